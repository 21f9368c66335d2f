/*
 * Builds one activity holding a vertical LinearLayout and uses each of the library's controls and
 * helpers once, printing what it shows. The steps are a seek value bar stepped by its plus button,
 * a disabled raw button with a left icon, a hue-shifted icon on a rect background, a yes/no dialog
 * answered yes, a toast from an AsyncTaskToast, and a help URL opened. Native graphics mode makes
 * bitmap pixels real. The Background instance settles the main looper and the paused AsyncTask
 * executor after each asynchronous step, so each print sees the finished work.
 */
package ccc71.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ccc71.at.dialogs.at_dialog_yes_no;
import ccc71.at.icons.R;
import ccc71.utils.AsyncTaskToast;
import ccc71.utils.Background;
import ccc71.utils.ccc71_drawables;
import ccc71.utils.ccc71_strings;
import ccc71.utils.ccc71_utils;
import ccc71.utils.widgets.ccc71_raw_button;
import ccc71.utils.widgets.ccc71_seek_value_bar;
import ccc71.utils.widgets.ccc71_text_view;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The controls and helpers on one activity: each is used once and what it shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsExample {
	private final Background background = new Background();

	@Test
	public void run() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout screen = new LinearLayout(activity);
		screen.setOrientation(LinearLayout.VERTICAL);
		activity.setContentView(screen);

		ccc71_text_view title = new ccc71_text_view(activity);
		title.setText("Refresh delay");
		screen.addView(title);
		ccc71_seek_value_bar bar = new ccc71_seek_value_bar(activity);
		// Range 100 to 2000, with 500 both as the current value and the default.
		bar.setValueRange(100, 2000);
		bar.setValue(500);
		bar.setDefaultValue(500);
		screen.addView(bar);
		// The bar's child with id 1 is clicked as the plus button; child 0, a Button, then carries
		// the value text that is printed.
		bar.findViewById(1).performClick();
		System.out.println("Seek bar after plus: " + ((Button) bar.findViewById(0)).getText());

		ccc71_raw_button apply = new ccc71_raw_button(activity);
		apply.setText("Apply");
		apply.setCompoundDrawablesWithIntrinsicBounds(R.drawable.holo_plus, 0, 0, 0);
		screen.addView(apply);
		// Disabled after the icon is set; the print masks the text colour to its RGB part and
		// reports whether the left drawable got a colour filter.
		apply.setEnabled(false);
		System.out.printf("Button disabled: text #%06X, icon filtered %b%n", apply.getCurrentTextColor() & 0xffffff,
				apply.getCompoundDrawables()[0].getColorFilter() != null);

		ImageView icon = new ImageView(activity);
		screen.addView(icon);
		// DrawablesTest shows setHueDrawable fills the ImageView from an AsyncTask, so the settle
		// below must run before pixel (0,0) of its bitmap is read.
		ccc71_drawables.setHueDrawable(activity, icon, R.drawable.holo_plus, Color.RED);
		ccc71_drawables.setBackground(screen, ccc71_drawables.getRectDrawable(activity, 255, 0));
		background.settle();
		System.out.printf("Hue icon: pixel #%06X%n", ((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0) & 0xffffff);

		// The dialog is not kept; the latest AlertDialog is looked up and its positive button
		// clicked, and the settle after lets the listener print "yes".
		new at_dialog_yes_no(activity, 1, "Apply the new delay?", (dialog, yes) -> System.out.println("Dialog answered: " + (yes ? "yes" : "no")));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		background.settle();

		// doInBackground runs only when settle drains the paused executor, so the toast text is
		// read after that settle.
		new AsyncTaskToast(activity) {
			@Override
			protected Void doInBackground(Void... params) {
				showToast("Saved " + ccc71_strings.getAdvancedKb(5144) + ", " + ccc71_strings.getMhz(1500));
				return null;
			}
		}.execute();
		background.settle();
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

		// showUrl starts an activity; the shadow hands back that intent, whose data string is the
		// URL.
		ccc71_utils.showUrl(activity, "https://example.com/help");
		System.out.println("Opened: " + shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
