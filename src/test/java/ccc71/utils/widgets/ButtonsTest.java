/*
 * Tests ccc71_raw_button and ccc71_text_view inside a Robolectric activity: greying when disabled,
 * where drawables given as XML attributes end up among the compound drawables, and that a
 * textStyle attribute leaves the typeface alone. Drawables are identified by the resource they
 * were loaded from, through resId.
 */
package ccc71.utils.widgets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import ccc71.at.icons.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ButtonsTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void disabledGreysTextAndDrawables() {
		ccc71_raw_button b = new ccc71_raw_button(activity);
		b.setTextColor(Color.RED);
		b.setCompoundDrawablesWithIntrinsicBounds(R.drawable.holo_plus, 0, 0, 0);
		// Disabling turns the text grey and puts a colour filter on the left drawable; enabling
		// again brings back the red set earlier and clears the filter, so the previous colour
		// survives the change.
		b.setEnabled(false);
		assertEquals(Color.GRAY, b.getCurrentTextColor());
		assertNotNull(b.getCompoundDrawables()[0].getColorFilter());
		b.setEnabled(true);
		assertEquals(Color.RED, b.getCurrentTextColor());
		assertNull(b.getCompoundDrawables()[0].getColorFilter());
	}

	private static int resId(Drawable d) {
		// Empty slots give 0 so they compare with a plain 0; Robolectric's shadow records which
		// resource each drawable was created from.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void xmlDrawablesAreSetAndStartAndEndWin() {
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.drawableEnd, "@drawable/holo_plus")
				.addAttribute(android.R.attr.drawableLeft, "@drawable/holo_minus")
				.addAttribute(android.R.attr.drawableTop, "@drawable/content_undo").build();
		ccc71_raw_button b = new ccc71_raw_button(activity, attrs);
		// The relative order is start, top, end, bottom. Because drawableEnd is given,
		// drawableLeft is not used at all: the start slot stays empty while top and end hold their
		// drawables.
		Drawable[] ds = b.getCompoundDrawablesRelative();
		assertEquals(0, resId(ds[0]));
		assertEquals(R.drawable.content_undo, resId(ds[1]));
		assertEquals(R.drawable.holo_plus, resId(ds[2]));

		attrs = Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.drawableLeft, "@drawable/holo_minus").build();
		b = new ccc71_raw_button(activity, attrs);
		// With no start or end attribute, drawableLeft is applied and shows in the left slot.
		assertEquals(R.drawable.holo_minus, resId(b.getCompoundDrawables()[0]));
	}

	@Test
	public void textViewKeepsTheDefaultTypeface() {
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.textStyle, "bold").build();
		// The bold textStyle attribute is not applied: the typeface style stays NORMAL.
		assertEquals(Typeface.NORMAL, new ccc71_text_view(activity, attrs).getTypeface().getStyle());
	}
}
