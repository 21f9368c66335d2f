/*
 * Drives a ccc71_seek_value_bar with range 100 to 200 and value 150 through its children: id 0 is
 * the value button, child 1 the minus image, id 1 the plus image, child 2 the SeekBar and
 * R.id.button_reset the reset image. JUnit builds a new instance for each test, so the constructor
 * gives every test a fresh bar in a fresh activity. Clicks go through click, which calls settle on
 * the Background before values are read back.
 */
package ccc71.utils.widgets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import ccc71.at.icons.R;
import ccc71.at.icons.preferences;
import ccc71.utils.Background;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SeekValueBarTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final Background background = new Background();
	private final ccc71_seek_value_bar bar = new ccc71_seek_value_bar(activity);
	private final ArrayList<String> heard = new ArrayList<>();

	public SeekValueBarTest() {
		activity.setContentView(bar);
		bar.setValueRange(100, 200);
		bar.setValue(150);
	}

	private void click(int id) {
		// -1, the minus button's id, is View.NO_ID, which findViewById never finds
		(id == -1 ? bar.getChildAt(1) : bar.findViewById(id)).performClick();
		background.settle();
	}

	private String label() {
		// The value button shows the value followed by ms, such as 200ms.
		return ((Button) bar.findViewById(0)).getText().toString();
	}

	@Test
	public void plusMinusStepClampAndReset() {
		bar.setDefaultValue(125);
		// Each plus press adds 25: 150 becomes 175, then 200, and the third press would give 225
		// but is held at the 200 maximum.
		click(1);
		assertEquals(175, bar.getValue());
		click(1);
		click(1);
		assertEquals(200, bar.getValue());
		assertEquals("200ms", label());
		bar.setValue(110);
		// 110 less 25 is 85, held at the 100 minimum; reset then returns to the default of 125 set
		// above.
		click(-1);
		assertEquals(100, bar.getValue());
		click(R.id.button_reset);
		assertEquals(125, bar.getValue());
	}

	@Test
	public void aDragReportsChangingThenAppliesOnRelease() {
		bar.setOnValueChanging((seek, value) -> heard.add("changing " + value));
		bar.setOnValueChanged((seek, value) -> heard.add("changed " + value));
		bar.setOnValueChangedBackground((seek, value) -> value - 10);
		SeekBar seek = (SeekBar) bar.getChildAt(2);
		// Progress counts steps of 25 from the minimum, so 3 means 100+3*25=175; during the drag
		// only the changing listener hears it.
		bar.onProgressChanged(seek, 3, true);
		assertEquals("[changing 175]", heard.toString());
		bar.onStopTrackingTouch(seek);
		// After release the changed listener gets 175, but the label shows 165, the value the
		// background listener returned.
		background.settle();
		assertEquals("[changing 175, changed 175]", heard.toString());
		assertEquals("165ms", label());
	}

	@Test
	public void aTouchWithoutAMoveKeepsTheValue() {
		SeekBar seek = (SeekBar) bar.getChildAt(2);
		click(1);
		bar.onStartTrackingTouch(seek);
		// A start and stop with no progress change between them leaves the 175 from the plus press
		// in place.
		bar.onStopTrackingTouch(seek);
		assertEquals(175, bar.getValue());
	}

	@Test
	public void aTypedValueIsClamped() {
		bar.setDialogContext(activity);
		for (String typed : new String[] {"5000", ""}) {
			// Clicking the value button opens an AlertDialog whose view is an EditText; 5000 is
			// held at the 200 maximum, and the empty entry on the second pass leaves 200 as it
			// was.
			click(0);
			AlertDialog ad = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			((EditText) shadowOf(ad).getView()).setText(typed);
			ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			background.settle();
			assertEquals(200, bar.getValue());
		}
	}

	@Test
	public void imagesFollowTheTheme() {
		bar.setDefaultValue(125);
		assertEquals(R.drawable.holo_minus, shadowOf(((ImageView) bar.getChildAt(1)).getDrawable()).getCreatedFromResId());
		preferences.isLight = true;
		try {
			// preferences.isLight is static and is taken up by a bar built after it is set, so a
			// new bar is made here; the finally block puts it back so later tests see the dark
			// images.
			ccc71_seek_value_bar light = new ccc71_seek_value_bar(activity);
			light.setDefaultValue(125);
			assertEquals(R.drawable.holo_plus_light, shadowOf(((ImageView) light.findViewById(1)).getDrawable()).getCreatedFromResId());
			assertEquals(R.drawable.content_undo_light, shadowOf(((ImageView) light.findViewById(R.id.button_reset)).getDrawable()).getCreatedFromResId());
		} finally {
			preferences.isLight = false;
		}
	}
}
