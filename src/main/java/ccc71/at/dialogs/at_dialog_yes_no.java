/*
 * Shows a confirmation dialog (Yes/No, or OK only) whose "don't ask again" choice is stored per id
 * as a boolean in the default shared preferences. When the stored flag for the id is false, the
 * constructor reports yes to the listener at once and shows nothing. Otherwise it builds an
 * AlertDialog with either a plain message or, for any id other than -1, a scrolling message above
 * a checkbox. A checked box on the positive click stores false for that id. After show() it
 * resizes the dialog's panels so the checkbox stays visible. With delay_yes, it keeps the positive
 * button disabled through a short countdown.
 */
package ccc71.at.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ccc71.at.icons.BuildConfig;
import ccc71.at.icons.R;
import ccc71.at.icons.preferences;

public class at_dialog_yes_no {
	public interface OnYesNoListener {
		public void OnClicked(at_dialog_yes_no dialog,boolean yes);
	}

	Context ctx;

	private OnYesNoListener onYesNo;
	private static final String PREFSKEY_YESNO = "YesNo_Ask_";
	
	/**
	 * Each shorter constructor resolves the title and defaults to a Yes/No pair without the delay.
	 */
	public at_dialog_yes_no(final Activity context, final int id, int id_title, OnYesNoListener listener) {
		this(context,id,context.getString(id_title),listener,true,false);
	}
	
	public at_dialog_yes_no(final Activity context, final int id, String title, OnYesNoListener listener) {
		this(context,id,title,listener,true,false);
	}

	public at_dialog_yes_no(final Activity context, final int id, int id_title, OnYesNoListener listener, boolean show_no) {
		this(context,id,context.getString(id_title),listener,show_no,false);
	}

	public at_dialog_yes_no(final Activity context, final int id, int id_title, OnYesNoListener listener, boolean show_no, boolean delay_yes) {
		this(context,id,context.getString(id_title),listener,show_no,delay_yes);
	}

	public at_dialog_yes_no(final Activity context, final int id, String title, OnYesNoListener listener, final boolean show_no, boolean delay_yes) {
		ctx = context.getApplicationContext();
		onYesNo = listener;

		// The flag defaults to true, so an id never stored always shows the dialog. When
		// suppressed, the listener runs before the constructor returns.
		if ( !getAskYesNo(context,id)) {
			if ( onYesNo != null)
				onYesNo.OnClicked(this,true);
			return;
		}

		final CheckBox cb;
		// An id of -1 has no preference key, so no checkbox is added and the positive click never
		// writes a preference.
		if (id != -1) {
			cb = new CheckBox(context);
			// OK-only notices get "do not say again" wording instead of "do not ask again".
			if ( show_no )
				cb.setText(R.string.text_yes_no_do_not_ask_again);
			else
				cb.setText(R.string.text_yes_no_do_not_say_again);
		}
		else
			cb= null;
		
		AlertDialog.Builder adb = new AlertDialog.Builder(context);

		if ( cb != null) {
			// 12 dp of padding in pixels: at density 2.0 this gives 24 px.
			float den = context.getResources().getDisplayMetrics().density;
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setPadding((int) (12*den), (int) (12*den), (int) (12*den), (int) (12*den));
			ScrollView sv = new ScrollView(context);
			final TextView tv = new TextView(context);
			// The title is parsed as HTML only when it contains both '<' and '>'; otherwise it is
			// shown literally.
			if ( title.contains("<") && title.contains(">"))
				tv.setText(Html.fromHtml(title));
			else
				tv.setText(title);
			tv.setTextAppearance(context,android.R.style.TextAppearance_Medium);
			tv.setPadding((int) (5*den), (int) (5*den), (int) (5*den), (int) (5*den));
			sv.addView(tv);
			// Weight 1 with wrap height lets the scroll view take only the space left over, so
			// long text scrolls instead of pushing the checkbox out of view.
			ll.addView(sv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			ll.addView(cb);
			adb.setView(ll);
		}
		else {
			if ( title.contains("<") && title.contains(">"))
				adb.setMessage(Html.fromHtml(title));
			else
				adb.setMessage(title);
		}
		
		adb.setPositiveButton( (show_no ? android.R.string.yes : android.R.string.ok),
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (id != -1) {
					// Only a checked box on the positive button stores false. "No" never stores
					// the choice, so the dialog asks again next time.
					boolean do_not_ask_again = cb != null && cb.isChecked(); 
					if (do_not_ask_again)
						setAskYesNo(ctx,id, false);
				}
				if ( onYesNo != null)
					onYesNo.OnClicked(at_dialog_yes_no.this, true);
			}}
				);
		// With show_no false there is no negative button. Cancelling by back or outside touch
		// (cancelable) calls no listener at all.
		if ( show_no) {
			adb.setNegativeButton(android.R.string.no,
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if ( onYesNo != null)
						onYesNo.OnClicked(at_dialog_yes_no.this, false);

				}});
		}
		
		// The layout work comes after show(), so the checkbox's parents exist inside the dialog's
		// view tree.
		final AlertDialog ad = adb.setCancelable( true).show();
		if ( cb != null) {
			try {
				// Walk up from the checkbox to the dialog's content panel
				View v = (View) cb.getParent();
				if ( v != null)
					v = (View) v.getParent();
				if ( v != null)
					v = (View) v.getParent();
				if ( v != null) {
					// On Honeycomb and later, the panel gets full width, zero height and weight 1
					// when its parent is a LinearLayout. Its height then comes from the leftover
					// space instead of its content.
					if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						ViewGroup.LayoutParams lp = v.getLayoutParams();
						lp.width = LinearLayout.LayoutParams.FILL_PARENT;
						lp.height = 0;
						if ( lp instanceof LinearLayout.LayoutParams) {
							((LinearLayout.LayoutParams) lp).weight = 1;
							if ( BuildConfig.DEBUG)
								Log.d("at_icons", "Setting weight on message view" + v);
						}
						else {
							if ( BuildConfig.DEBUG)
								Log.w("at_icons", "Impossible to set weight on message view" + lp);
						}
						v.requestLayout();
					}
					else {
						// Before Honeycomb, this branch changes anything only in debug builds: it
						// zeroes the height of the first child of the panel's parent.
						View p = (View) v.getParent();
						if ( BuildConfig.DEBUG) {
							if ( p != null && p instanceof ViewGroup) {
								p = ((ViewGroup) p).getChildAt(0);
								ViewGroup.LayoutParams lp = p.getLayoutParams();
								lp.height = 0;
								if ( BuildConfig.DEBUG)
									Log.d("at_icons", "Setting height on title view (with CB) " + p + " = " + p.getId());
							}
						}
					}
				}
				else {
					if ( BuildConfig.DEBUG)
						Log.w("at_icons", "Impossible to set weight on message view - not found");
				}
			}
			catch(Exception e) {
				// Any failure while walking or resizing is logged in debug builds, and the dialog
				// stays as built.
				if ( BuildConfig.DEBUG) 
					Log.e("at_icons", "Failed to adjust checkbox within dialog box, checkbox may disappear", e);
			}
		}
		else if ( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			try {
				View v = ad.findViewById(android.R.id.message);
				v = (View) v.getParent();
				if ( v != null) {
					v = (View) v.getParent();
				}
				if ( v != null) {
					View p = (View) v.getParent();
					if ( BuildConfig.DEBUG) {
						if ( p != null && p instanceof ViewGroup) {
							p = ((ViewGroup) p).getChildAt(0);
							ViewGroup.LayoutParams lp = p.getLayoutParams();
							lp.height = 0;
							if ( BuildConfig.DEBUG)
								Log.d("at_icons", "Setting height on title view " + p + " = " + p.getId());
						}
					}
				}
				else {
					if ( BuildConfig.DEBUG)
						Log.w("at_icons", "Impossible to set weight on message view - not found");
				}
			}
			catch(Exception e) {
				if ( BuildConfig.DEBUG) 
					Log.e("at_icons", "Failed to adjust checkbox within dialog box, checkbox may disappear", e);
			}
		}			

		if ( delay_yes) {
			final Button b = ad.getButton(DialogInterface.BUTTON_POSITIVE);
			if ( BuildConfig.DEBUG)
				Log.d("at_icons", "Delay YES with button " + b);
			if ( b != null) {
				if ( BuildConfig.DEBUG) 
					Log.d("at_icons", "Disabling button " + b);
				b.setEnabled(false);
				// Handler() binds to the calling thread's Looper, so the constructor must run on a
				// thread with one, such as the UI thread.
				final Handler handler = new Handler();
				// Count down on the positive button before enabling it
				handler.postDelayed(new Runnable() {
					// Trace: runs at 50 ms, 1050 ms and 2050 ms show "(3)", "(2)" and "(1)" as
					// count falls from 3 to 0. The run at 3050 ms finds zero, enables the button
					// and restores its plain label.
					int count = 3;
					@Override
					public void run() {
						if ( count-- == 0) {
							if ( BuildConfig.DEBUG)
								Log.d("at_icons", "Enabling button " + b);
							b.setEnabled(true);
							b.setText(show_no ? android.R.string.yes : android.R.string.ok);
						}
						else {
							b.setText(context.getString(show_no ? android.R.string.yes : android.R.string.ok) + " (" + (count+1) + ")");
							handler.postDelayed(this, 1000);
						}
					}}, 50);
			}
		}
	}

	public static boolean getAskYesNo(final Context context, final int id) {
		// As a side effect, the static preferences.sharedPrefs is replaced with the default
		// preferences.
		preferences.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.sharedPrefs.getBoolean(PREFSKEY_YESNO + id, true);
	}

	public static void setAskYesNo(final Context ctx, final int id, boolean ask) {
		preferences.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor e = preferences.sharedPrefs.edit();
		e.putBoolean(PREFSKEY_YESNO + id, ask);
		// apply() updates the in-memory preferences at once and writes to disk in the background.
		e.apply();
	}


}
