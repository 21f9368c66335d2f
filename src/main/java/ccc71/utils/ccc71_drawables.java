/*
 * Builds and applies recoloured drawables, with the blue 0xFF3655B3 as the default colour
 * throughout. getHueDrawable recolours a bitmap resource, either to grayscale or by giving each
 * visible pixel a new hue and scaled saturation through updateHSV. It caches results for the
 * default colour in a static SparseArray keyed by resource id. setHueDrawable runs that work in a
 * ccc71_task and records the task, drawable id and colour in the ImageView's tag. A later call can
 * then skip a repeated request or cancel a stale one, and only the newest task writes its result.
 * Other helpers build layered rectangles, a flat fill and matrix tints, and choose the drawable or
 * background API by SDK level.
 */
package ccc71.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import ccc71.at.icons.BuildConfig;
import ccc71.utils.android.ccc71_task;

public class ccc71_drawables {
	static float[] mat;
	
	//Use Context.getDrawable on API 21+, the Resources call before that
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static Drawable getDrawable(Context context, int drawable_id) {

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				return context.getDrawable(drawable_id);
			} else {
				return context.getResources().getDrawable(drawable_id);
			}
		} catch (Exception e) {
			//Just in case we have an unsupported drawable, return null		
			return null;
		}
	}
	
	/**
	 * The background layer takes the colour with each nonzero channel raised by 0x50 and clamped.
	 * For the default blue, 0x36, 0x55 and 0xB3 become 0x86, 0xA5 and 0xFF. The top layer is inset
	 * one pixel on every side, so the background shows as a one-pixel border. Both layers are
	 * inset vertically by vertical_padding.
	 */
	public static Drawable getRectDrawable(Context context, int color, int alpha, int vertical_padding) {
		
		ShapeDrawable roundRectShape = new ShapeDrawable(new RectShape());
		roundRectShape.getPaint().setColor(color);
		roundRectShape.setAlpha(alpha);
		
		ShapeDrawable darkBackground = new ShapeDrawable(new RectShape());
		darkBackground.getPaint().setColor(ccc71_utils.getLowerColor(color, -0x50, 0x0));
		darkBackground.setAlpha(alpha);
		
		ShapeDrawable []layer_items = new ShapeDrawable[2];
		//draw the larger box first as the background
		layer_items[0] = darkBackground;
		//draw the smaller box on top of the larger box
		layer_items[1] = roundRectShape;
		LayerDrawable layerDrawable = new LayerDrawable(layer_items);
		//Draw 1 pixel smaller (top, left, right, bottom)
		layerDrawable.setLayerInset(0, 0, vertical_padding, 0, vertical_padding);
		layerDrawable.setLayerInset(1, 1, vertical_padding+1, 1, vertical_padding+1);
		return layerDrawable;
	}
	
	public static Drawable getFlatGradient(Context context) {
			
		ShapeDrawable roundRectShape = new ShapeDrawable(new RectShape());
		roundRectShape.getPaint().setColor(0xFF3655B3);
		
		return roundRectShape;
	}
	
	public static Drawable getRectDrawableFree(Context context, int color) {

		// Halves each channel and forces full opacity; for example 0xFF3655B3 becomes 0xFF1B2A59.
		int half_color = Color.argb(255, Color.red(color)/2, Color.green(color)/2, Color.blue(color)/2);
		return getRectDrawable(context, half_color, 255, 0);
	}
	
	public static Drawable getRectDrawableUsed(Context context, int color) {

		return getRectDrawable(context, color, 255, 0);
	}

	
	public static Drawable getRectDrawable(Context context, int alpha, int vertical_padding) {
		
		//Default to blue
		return getRectDrawable(context, 0xFF3655B3, alpha, vertical_padding);
	}
	
	/**
	 * Keeps the hue of the default blue but takes saturation and value from hue_color. A grey
	 * input, with zero saturation, therefore gives a grey result.
	 */
	public static int getHueColor(Context context, int hue_color) {
		//Default to blue
		int usage_color = 0xFF3655B3;
		
		float[] hsv = new float[3];
		Color.colorToHSV(usage_color, hsv);
		float[] hsv_hue = new float[3];
		Color.colorToHSV(hue_color, hsv_hue);
		
		hsv[1] = hsv_hue[1];
		hsv[2] = hsv_hue[2];
		return Color.HSVToColor(hsv);
	}
	
	public static void setTintDrawable(ImageView iv, int drawable_id) {
		//Default to blue
		iv.setImageResource(drawable_id);
		iv.setColorFilter(0xFF3655B3);
	}
	
	public static void setHueDrawable(Context context, ImageView iv, int drawable_id) {
		setHueDrawable(context, iv, drawable_id, 0);
	}
	
	/**
	 * A hue_color of 0 is treated by getHueDrawable as the default blue.
	 */
	public static void setHueDrawable(Context context, ImageView iv, int drawable_id, int hue_color) {
		if (drawable_id == 0) {
			if (BuildConfig.DEBUG) Log.w("at_icons", "Trying to set 0 icon", new Exception());
			return;
		}
		
		//we have a tag, does it have a task?
		Object[] objs = (Object[]) iv.getTag();
		if (objs != null) {
			@SuppressWarnings("unchecked")			
			ccc71_task<Void, Void, Void> tmp = (ccc71_task<Void, Void, Void>) objs[0];
			int tmp_drawable = (Integer) objs[1];
			int tmp_color = (Integer) objs[2];
			//If it has the same drawable, and the same color, do nothing
			if ((tmp_drawable == drawable_id) && (tmp_color == hue_color)) return;
			if (tmp != null) {
				//Task is not the same, however, we may have received a wrong color
				//We should cancel the task if we have a task
				tmp.cancel(true);
				//And we should set the drawable to null, or we may
				//end up with a drawable with the wrong color
				if (BuildConfig.DEBUG) Log.v("at_icons", "Clearing hue icon " + drawable_id);
				iv.setImageDrawable(null);
			}
		}
		
		// The task builds the drawable in doInBackground. onPostExecute applies it only if the
		// view's tag still holds this same task and the view still has a parent; otherwise a newer
		// request has taken over.
		ccc71_task<Void, Void, Void> at = new ccc71_task<Void, Void, Void>() {
			BitmapDrawable bd;
			
			@Override
			protected Void doInBackground(Void... params) {
				bd = ccc71_drawables.getHueDrawable(context, drawable_id, hue_color, this);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Object obj = iv.getTag();
				if (obj instanceof Object[]) {
					@SuppressWarnings("unchecked")
					ccc71_task<Void, Void, Void> tmp = (ccc71_task<Void, Void, Void>) ((Object[]) obj)[0];
					if (tmp == this) {
						if (iv.getParent() != null) {
							if (BuildConfig.DEBUG) Log.v("at_icons", "Updating hue icon " + drawable_id);
							iv.setImageDrawable(bd);
							iv.invalidate();
						}
					} else {
						if (BuildConfig.DEBUG) Log.v("at_icons", "Not updating hue icon " + drawable_id + " - already changed");
					}
				} else {
					if (BuildConfig.DEBUG) Log.w("at_icons", "Cannot load hue icon on tampered tag from " + iv);
				}
			}
		}.executeUI();
		// Records the task with its request; later calls and onPostExecute compare against this
		// array.
		iv.setTag(new Object[] {at, drawable_id, hue_color});
	}
	
	/**
	 * Holds only default-colour results, keyed by resource id; deleteHueDrawables empties it.
	 */
	private static SparseArray<BitmapDrawable> hue_drawables = new SparseArray<BitmapDrawable>();

	public static void deleteHueDrawables(Context context)  {
		hue_drawables.clear();	
	}
	
	public static BitmapDrawable getTintDrawable(Context context, int drawable_id) {
		//Default to blue
		return getTintDrawable(context, drawable_id, 0xFF3655B3);		
	}

	/**
	 * The matrix ignores the source RGB and adds the colour's channels as constant offsets, while
	 * alpha passes through unchanged. Every pixel therefore becomes the given colour with its own
	 * transparency; for 0xFF3655B3 the offsets are 54, 85 and 179. The bitmap size comes from the
	 * drawable's intrinsic width and height.
	 */
	public static BitmapDrawable getTintDrawable(Context context, int drawable_id, int color) {
		Drawable d = getDrawable(context, drawable_id);
		Bitmap b = Bitmap.createBitmap( d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	    Canvas c = new Canvas(b);

	    float []data = {
	            0, 0, 0, 0, (color & 0xff0000) >> 16,
	            0, 0, 0, 0, (color & 0xff00) >> 8,
	            0, 0, 0, 0, (color & 0xff),
	            0, 0, 0, 1, 0f
	        };
	    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
	    d.setColorFilter(new ColorMatrixColorFilter(data));
	    d.draw(c);
	    // Removes the filter from d once the bitmap has been drawn.
	    d.setColorFilter(null);

		return new BitmapDrawable(context.getResources(), b);
	}

	public static BitmapDrawable getHueDrawable(Context context, int drawable_id) {
		return getHueDrawable(context, drawable_id, 0, null);
	}
	
	public static BitmapDrawable getHueDrawable(Context context, int drawable_id, int color) {
		return getHueDrawable(context, drawable_id, color, null);
	}

	/**
	 * Only the default colour is cached. Only BitmapDrawable resources are handled; any other
	 * drawable type returns null.
	 */
	public static BitmapDrawable getHueDrawable(Context context, int drawable_id, int color, ccc71_task<Void, Void, Void> at) {
		//Default to blue
		int usage_color = 0xFF3655B3;
		
		if (color == 0) color = usage_color;
		
		if (color == usage_color) {
			BitmapDrawable bd = hue_drawables.get(drawable_id);
			if (bd != null) return bd;
		}
		
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);

		Drawable d = context.getResources().getDrawable(drawable_id);
		if (d instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) d;
			// Zero saturation means hue carries no meaning, so the source is redrawn through a
			// matrix with saturation 0 instead.
			if (hsv[1] == 0) {
				//No saturation (grey, black or white), render as grayscale
				bd.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
				Bitmap b = Bitmap.createBitmap(bd.getIntrinsicWidth(), bd.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			    Canvas canvas = new Canvas(b);
			    Paint paint = new Paint();
			    ColorMatrix matrix = new ColorMatrix();
			    matrix.setSaturation(0);

			    paint.setColorFilter(new ColorMatrixColorFilter(matrix));
			    canvas.drawBitmap(bd.getBitmap(), 0, 0, paint);
			    bd = new BitmapDrawable(context.getResources(), b);
			    
			} else {			
				Bitmap b = bd.getBitmap();			
				// Passes the target hue and uses the target saturation as a multiplier on each
				// pixel's own saturation.
				bd = new BitmapDrawable(context.getResources(), updateHSV(b, hsv[0], hsv[1], at));
			}
			// A cancelled task got the unmodified source, which is not kept.
			if(color == usage_color && (at == null || !at.isCancelled())) hue_drawables.put(drawable_id, bd);
			return bd;
		}
		return null;
	}

	/**
	 * Each pixel whose top byte is nonzero gets its hue replaced by settingHue and its saturation
	 * multiplied by settingSat, keeping its value. For example, saturation 0.8 with settingSat 0.5
	 * becomes 0.4. Fully transparent pixels are left unchanged.
	 */
	public static Bitmap updateHSV(Bitmap src, float settingHue, float settingSat, ccc71_task<Void, Void, Void> at)
	{
		int W = src.getWidth();
		int H = src.getHeight();

		int[] mapSrcColor = new int[W*H];
		float[] pixelHSV = new float[3];
		src.getPixels(mapSrcColor, 0, W, 0, 0, W, H);

		for (int i = 0, max = W*H; i < max; i++) {
			int src_color = mapSrcColor[i];
			// The right shift keeps the sign, so alpha 0xFF gives -1 here; that is still nonzero
			// and still rebuilds the right mask.
			int alpha = src_color >> 24;

			if(alpha != 0) {
				if (at != null && at.isCancelled()) {
					// On cancellation the source bitmap is returned unchanged.
					return src;
				}

				Color.colorToHSV(src_color, pixelHSV);

				pixelHSV[0] = settingHue;	

				// Grey pixels keep zero saturation, so they stay grey after the hue is replaced.
				if (pixelHSV[1] != 0) {
					pixelHSV[1] *= settingSat;
				}
				mapSrcColor[i] = Color.HSVToColor(pixelHSV);

				// HSVToColor returns an opaque colour, so this mask puts back the original alpha.
				// For alpha -1 the mask is 0xFFFFFFFF, and for alpha 0x80, shifted to -128, it is
				// 0x80FFFFFF.
				mapSrcColor[i] &= ((alpha << 24) + 0x00ffffff);	        
			}
		}

		return Bitmap.createBitmap( mapSrcColor, W, H, Bitmap.Config.ARGB_8888 );
	}

	/**
	 * Clamps p_val into the range from -p_limit to p_limit; for example (5, 3) gives 3 and (-5, 3)
	 * gives -3.
	 */
	protected static float cleanValue( float p_val, float p_limit )
	{
		return Math.min( p_limit, Math.max( -p_limit, p_val ) );
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static void setBackground(View contentView, Drawable drawable) {
		// setBackground exists from Jelly Bean; older versions need setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			contentView.setBackground(drawable);
		else
			contentView.setBackgroundDrawable(drawable);
	}
	
}
