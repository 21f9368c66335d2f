package ccc71.pmw.icons.lcd.net.total;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ccc71.at.icons.notification;
import ccc71.utils.ccc71_strings;

public class pmw_notification extends notification {
	
	@Override
	protected void prepareData(Context ctx, Intent intent, boolean recording) {
		
		text = intent.getStringExtra("text");
		long sent = intent.getLongExtra("speed_send", 0);
		long received = intent.getLongExtra("speed_receive", 0);
		
		long total = received+sent;
		
		text = "In " + ccc71_strings.getAdvancedKb(received) + "/s - Out " + ccc71_strings.getAdvancedKb(sent) + "/s ("+ ccc71_strings.getAdvancedKb(total) + "/s)";
		Log.w("at_icons", "at_notification - lcd notif " + text + " - " + total);
		level = Math.round(total / 1024.0f);
		icon = getIcon(ctx, level, recording);
	}
	
	/**
	 * Example: level 3027 is over 100, so round(30.27)*100 gives 3000 and "net_lcd_level_3000" is
	 * looked up. Level 20480 is over 10000, so round(20)*1000 gives 20000.
	 */
	private int getIcon(Context ctx, long level, boolean recording) {

		if (level > 10000)
			level = Math.round(level / 1024.0f) * 1000;
		else if (level > 100)
			level = Math.round(level / 100.0f) * 100;
		
		int icon_id = ctx.getResources().getIdentifier("net_lcd_level_" + level, "drawable", ctx.getPackageName());
		// getIdentifier returns 0 when no drawable has that name, so unmatched levels fall back to
		// the level-0 icon.
		if (icon_id == 0) icon_id = R.drawable.net_lcd_level_0;
		return icon_id;
	}

	protected String formatData(Context ctx, int level) {
		// Multiplies by 1024 to reverse the division made when the level was computed.
		return ccc71_strings.getAdvancedKb(level*1024) + "/s";
	}
	
}
