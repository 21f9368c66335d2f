/*
 * Tests ccc71_drawables in native graphics mode, so colours and bitmap pixels are real. It covers
 * layered rect drawables with a lighter border and insets, and the hue colour for a red input. It
 * covers tint and hue shifts of a resource image, and updateHSV keeping alpha and returning the
 * source for a cancelled task. It also checks that the hue-drawable cache does not keep a
 * cancelled task's result, and that only the task currently in an ImageView's tag sets its image.
 */
package ccc71.utils;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ccc71.at.icons.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawablesTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Hue in degrees, 0 to 360, from the first HSV component.
	 */
	private static float hue(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		return hsv[0];
	}

	@Test
	public void rectDrawablesHaveALighterBorder() {
		// The border layer adds 0x50 to each channel: 0x10, 0x20, 0x30 become 0x60, 0x70, 0x80.
		// The border is inset 2 from the top, and the fill 3 from the top and 1 from the left.
		LayerDrawable ld = (LayerDrawable) ccc71_drawables.getRectDrawable(activity, 0xff102030, 255, 2);
		assertEquals(0xff607080, ((ShapeDrawable) ld.getDrawable(0)).getPaint().getColor());
		assertEquals(0xff102030, ((ShapeDrawable) ld.getDrawable(1)).getPaint().getColor());
		assertEquals(2, ld.getLayerInsetTop(0));
		assertEquals(3, ld.getLayerInsetTop(1));
		assertEquals(1, ld.getLayerInsetLeft(1));
		ld = (LayerDrawable) ccc71_drawables.getRectDrawableFree(activity, 0xff3655b3);
		// The free variant's fill halves each channel: 0x36, 0x55, 0xb3 become 0x1b, 0x2a, 0x59.
		assertEquals(0xff1b2a59, ((ShapeDrawable) ld.getDrawable(1)).getPaint().getColor());
	}

	@Test
	public void hueColorKeepsTheBlueHue() {
		// A red input comes back with the hue of 0xff3655b3, within 1 degree, while its brightest
		// channel keeps the input's 0x80.
		int c = ccc71_drawables.getHueColor(activity, 0xff800000);
		assertEquals(hue(0xff3655b3), hue(c), 1f);
		assertEquals(0x80, Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c))), 1);
	}

	@Test
	public void tintAndHueRepaintTheImage() {
		Bitmap tint = ccc71_drawables.getTintDrawable(activity, R.drawable.holo_plus, 0xff00ff00).getBitmap();
		// Tinting makes pixel (0,0) exactly the tint colour.
		assertEquals(0xff00ff00, tint.getPixel(0, 0));
		Bitmap hued = ccc71_drawables.getHueDrawable(activity, R.drawable.holo_plus, 0xffff0000).getBitmap();
		assertEquals(0f, hue(hued.getPixel(0, 0)), 1f);
		// A grey target has no saturation, so the hue-shifted pixel comes out grey, with equal
		// red, green and blue.
		Bitmap grey = ccc71_drawables.getHueDrawable(activity, R.drawable.holo_plus, 0xff808080).getBitmap();
		int p = grey.getPixel(0, 0);
		assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
	}

	@Test
	public void updateHsvKeepsAlphaAndCancelReturnsTheSource() {
		// A 2 × 1 bitmap: a half-alpha green pixel and a fully transparent one; shifting to hue
		// 240 keeps alpha 0x80 and lands within 2 degrees.
		Bitmap src = Bitmap.createBitmap(new int[] {0x8000ff00, 0}, 2, 1, Bitmap.Config.ARGB_8888);
		Bitmap out = ccc71_drawables.updateHSV(src, 240f, 1f, null);
		assertEquals(0x80, Color.alpha(out.getPixel(0, 0)));
		assertEquals(240f, hue(out.getPixel(0, 0)), 2f);
		ccc71.utils.android.ccc71_task<Void, Void, Void> cancelled = new ccc71.utils.android.ccc71_task<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		};
		cancelled.cancel(true);
		// For a task that is already cancelled, updateHSV returns the source bitmap itself.
		assertSame(src, ccc71_drawables.updateHSV(src, 240f, 1f, cancelled));
		// What a cancelled task got back is not kept as the default blue's image
		ccc71_drawables.deleteHueDrawables(activity);
		// Colour 0 with a cancelled task; the next call without a colour must still give the
		// default blue hue, not the unshifted image.
		ccc71_drawables.getHueDrawable(activity, R.drawable.holo_plus, 0, cancelled);
		Bitmap blue = ccc71_drawables.getHueDrawable(activity, R.drawable.holo_plus).getBitmap();
		assertEquals(hue(0xff3655b3), hue(blue.getPixel(0, 0)), 1f);
	}

	@Test
	public void onlyTheCurrentHueTaskSetsTheImage() {
		Background background = new Background();
		ImageView iv = new ImageView(activity);
		new FrameLayout(activity).addView(iv);
		ccc71_drawables.setHueDrawable(activity, iv, R.drawable.holo_plus, 0xffff0000);
		// Two calls on the same view before settling: the second image, 24 pixels wide, is the one
		// left.
		ccc71_drawables.setHueDrawable(activity, iv, R.drawable.net_lcd_level_5, 0xffff0000);
		background.settle();
		assertEquals(24, iv.getDrawable().getIntrinsicWidth());
		ccc71_drawables.setHueDrawable(activity, iv, R.drawable.holo_minus, 0xffff0000);
		// The earlier image is cleared, and a task no longer in the tag sets none
		iv.setTag(new Object[] {null, 0, 0});
		// The tag now holds no task, so the pending holo_minus task sets nothing, and the view
		// stays empty.
		background.settle();
		assertNull(iv.getDrawable());
	}

	@Test
	public void setBackgroundSetsIt() {
		ImageView iv = new ImageView(activity);
		ColorDrawable d = new ColorDrawable(Color.RED);
		ccc71_drawables.setBackground(iv, d);
		// The same drawable instance becomes the view's background.
		assertSame(d, iv.getBackground());
	}
}
