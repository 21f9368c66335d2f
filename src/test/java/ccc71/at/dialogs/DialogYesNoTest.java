/*
 * Tests at_dialog_yes_no through Robolectric's ShadowAlertDialog registry. A yes or no reaches the
 * listener as true or false. A ticked box on yes is remembered for that dialog id, so later
 * dialogs with the id are skipped while the listener still gets true. Id -1 shows a plain message
 * with no box, the box text changes when there is no No button, and a delayed Yes counts down
 * before it enables.
 */
package ccc71.at.dialogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import ccc71.at.icons.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogYesNoTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final ArrayList<Boolean> answers = new ArrayList<>();

	private AlertDialog ask(int id, boolean show_no, boolean delay_yes) {
		// Clearing the registry first makes a null result mean this constructor showed no dialog,
		// rather than returning one left from an earlier call.
		ShadowAlertDialog.reset();
		new at_dialog_yes_no(activity, id, "Apply?", (dialog, yes) -> answers.add(yes), show_no, delay_yes);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static CheckBox box(AlertDialog ad) {
		// The dialog's custom view is a LinearLayout whose second child is the checkbox.
		return (CheckBox) ((LinearLayout) shadowOf(ad).getView()).getChildAt(1);
	}

	private static void answer(AlertDialog ad, int which) {
		ad.getButton(which).performClick();
		// Idling runs whatever the click posted to the main looper, so the listener has recorded
		// its answer before any assert.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void yesAndNoReachTheListener() {
		answer(ask(1, true, false), DialogInterface.BUTTON_POSITIVE);
		answer(ask(1, true, false), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(java.util.Arrays.asList(true, false), answers);
	}

	@Test
	public void aTickedYesIsKeptPerId() {
		AlertDialog ad = ask(2, true, false);
		assertEquals(activity.getString(R.string.text_yes_no_do_not_ask_again), box(ad).getText().toString());
		box(ad).setChecked(true);
		answer(ad, DialogInterface.BUTTON_POSITIVE);
		// Id 2 after a ticked yes: no dialog appears, yet the listener is still called with true,
		// giving [true, true]; id 3 is unaffected and still asks.
		assertNull(ask(2, true, false));
		assertEquals(java.util.Arrays.asList(true, true), answers);
		assertNotNull(ask(3, true, false));
	}

	@Test
	public void idMinusOneHasNoBoxAndAlwaysAsks() {
		AlertDialog ad = ask(-1, true, false);
		// No custom view, so there is no box; the text goes in as the dialog's own message.
		assertNull(shadowOf(ad).getView());
		assertEquals("Apply?", shadowOf(ad).getMessage().toString());
		answer(ad, DialogInterface.BUTTON_POSITIVE);
		assertNotNull(ask(-1, true, false));
	}

	@Test
	public void withoutNoTheBoxSaysDoNotSayAgain() {
		AlertDialog ad = ask(4, false, false);
		assertEquals(activity.getString(R.string.text_yes_no_do_not_say_again), box(ad).getText().toString());
		assertFalse(ad.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
	}

	@Test
	public void delayedYesCountsDownThenEnables() {
		Button yes = ask(5, true, true).getButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(yes.isEnabled());
		// At 50 ms the label reads "Yes (3)"; at 2950 ms the button is still disabled; by 3150 ms
		// it is enabled and the count is gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(activity.getString(android.R.string.yes) + " (3)", yes.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertFalse(yes.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(yes.isEnabled());
		assertEquals(activity.getString(android.R.string.yes), yes.getText().toString());
	}
}
