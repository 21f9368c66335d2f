/*
 * Android button that reads its compound drawable resource ids from layout attributes, keeps its
 * text gray while disabled, and re-filters its compound drawables whenever they or the enabled
 * state change. Each drawable setter passes its arguments to the base class and then calls
 * updateDrawables or updateDrawablesV17. Those methods mutate each drawable, set or clear a color
 * filter, and hand the drawables back through the base class so the overrides don't run again. The
 * int-id setters also store the ids in drawable_ids and, when usage_color is nonzero, build tinted
 * drawables first.
 */
package ccc71.utils.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import ccc71.utils.ccc71_drawables;

public class ccc71_raw_button extends AppCompatButton {
    /**
     * Resource ids in start or left, top, end or right, bottom order; 0 means no drawable in that
     * slot.
     */
    private int[] drawable_ids;
    /**
     * Tint color for drawables. When it is 0, the int-id setters pass ids to the base class
     * unchanged and enabled relative drawables get their filter cleared.
     */
    private int usage_color;

    public ccc71_raw_button(Context context) {
        super(context);

        init(null);
    }
    
    public ccc71_raw_button(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    /**
     * With attrs null, as for a button built in code, only the text color and typeface setup runs.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            drawable_ids = new int[4];

            // A reference attribute is read as text starting with "@", and the rest is parsed as
            // the resource id. A value that isn't a number leaves the slot at 0. The next three
            // attributes follow the same pattern.
            String attr_value = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "drawableStart");
            if (attr_value != null && attr_value.startsWith("@")) {
                try {
                    drawable_ids[0] = Integer.parseInt(attr_value.substring(1));
                } catch (NumberFormatException e) {

                }
            }

            attr_value = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "drawableTop");
            if (attr_value != null && attr_value.startsWith("@")) {
                try {
                    drawable_ids[1] = Integer.parseInt(attr_value.substring(1));
                } catch (NumberFormatException e) {

                }
            }

            attr_value = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "drawableEnd");
            if (attr_value != null && attr_value.startsWith("@")) {
                try {
                    drawable_ids[2] = Integer.parseInt(attr_value.substring(1));
                } catch (NumberFormatException e) {

                }
            }

            attr_value = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "drawableBottom");
            if (attr_value != null && attr_value.startsWith("@")) {
                try {
                    drawable_ids[3] = Integer.parseInt(attr_value.substring(1));
                } catch (NumberFormatException e) {

                }
            }

            boolean relative = false;

            // Start or end ids take priority. If either is set, left and right are never read and
            // the relative setter is used, so the drawables follow layout direction. Otherwise
            // left and right fill slots 0 and 2 and the absolute setter is used. Top and bottom
            // serve both cases.
            if (drawable_ids[0] != 0 || drawable_ids[2] != 0) {
                relative = true;
            } else {
                attr_value = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "drawableLeft");
                if (attr_value != null && attr_value.startsWith("@")) {
                    try {
                        drawable_ids[0] = Integer.parseInt(attr_value.substring(1));
                    } catch (NumberFormatException e) {

                    }
                }

                attr_value = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "drawableRight");
                if (attr_value != null && attr_value.startsWith("@")) {
                    try {
                        drawable_ids[2] = Integer.parseInt(attr_value.substring(1));
                    } catch (NumberFormatException e) {

                    }
                }
            }

            // Both calls reach this class's int-id overrides, which store drawable_ids and apply
            // the enabled or disabled filter.
            if (relative) {
                setCompoundDrawablesRelativeWithIntrinsicBounds(drawable_ids[0], drawable_ids[1], drawable_ids[2], drawable_ids[3]);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(drawable_ids[0], drawable_ids[1], drawable_ids[2], drawable_ids[3]);
            }
        }

        // Starts from whatever color the base constructor resolved from the layout or theme.
        ColorStateList csl = getTextColors();

        int default_color =  csl.getDefaultColor();

        // ColorStateList uses the first matching entry, so the disabled entry must come first. The
        // {0} spec matches any state and acts as the enabled fallback.
        setTextColor(new ColorStateList(
                        new int[][] {
                                new int[] {-android.R.attr.state_enabled}, //disabled
                                new int[] {0} //enabled
                        },
                        new int[] {
                                Color.GRAY, //disabled
                                default_color
                        }
                )
        );

        // Forces the default typeface in normal style, replacing any typeface or style set by
        // attributes.
        setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
    }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Clears drawables through the base method so updateDrawables is not triggered.
        super.setCompoundDrawables(null, null, null, null);
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Adds the gray filter on disable or clears it on enable, working on the absolute drawable
        // list.
        updateDrawables(enabled);
    }
    
    @Override
    public void setTextColor(int color) {
        // Wraps a single color so that any color a caller sets still turns gray when disabled. The
        // ColorStateList overload isn't overridden, so init's call goes straight to the base
        // class.
        ColorStateList csl = new ColorStateList(
                new int[][] {
                        new int[] {-android.R.attr.state_enabled}, // disabled
                        new int[] {0} // enabled
                },
                new int[] {
                        Color.GRAY, // disabled
                        color
                }
        );
            
        super.setTextColor(csl);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);

        // Every absolute drawable change is followed by a filter pass matching the current enabled
        // state.
        updateDrawables(isEnabled());
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
        drawable_ids = new int[] {left, top, right, bottom};

        // In the layout editor preview, or with no tint color, the raw ids go to the base class. A
        // zero id leaves its slot null in either path.
        if (!isInEditMode() && usage_color != 0) {
            Drawable[] ds = new Drawable[] {null, null, null, null};

            if (left != 0)
                ds[0] = ccc71_drawables.getTintDrawable(getContext(), left, usage_color);

            if (top != 0)
                ds[1] = ccc71_drawables.getTintDrawable(getContext(), top, usage_color);

            if (right != 0)
                ds[2] = ccc71_drawables.getTintDrawable(getContext(), right, usage_color);

            if (bottom != 0)
                ds[3] = ccc71_drawables.getTintDrawable(getContext(), bottom, usage_color);

            super.setCompoundDrawablesWithIntrinsicBounds(ds[0], ds[1], ds[2], ds[3]);
        } else {
            super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }

        updateDrawables(isEnabled());
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);

        updateDrawables(isEnabled());
    }

    @Override
    public void setCompoundDrawablesRelative(Drawable start, Drawable top, Drawable end, Drawable bottom) {
        super.setCompoundDrawablesRelative(start, top, end, bottom);

        updateDrawablesV17(isEnabled());
    }

    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(int start, int top, int end, int bottom) {
        drawable_ids = new int[] {start, top, end, bottom};

        if (usage_color != 0) {
            Drawable[] ds = new Drawable[] {null, null, null, null};

            if (start != 0)
                ds[0] = ccc71_drawables.getTintDrawable(getContext(), start, usage_color);

            if (top != 0)
                ds[1] = ccc71_drawables.getTintDrawable(getContext(), top, usage_color);

            if (end != 0)
                ds[2] = ccc71_drawables.getTintDrawable(getContext(), end, usage_color);

            if (bottom != 0)
                ds[3] = ccc71_drawables.getTintDrawable(getContext(), bottom, usage_color);

            super.setCompoundDrawablesRelativeWithIntrinsicBounds(ds[0], ds[1], ds[2], ds[3]);
        } else {
            super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        }

        updateDrawablesV17(isEnabled());
    }

    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(Drawable start, Drawable top, Drawable end, Drawable bottom) {
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);

        updateDrawablesV17(isEnabled());
    }

    /**
     * getCompoundDrawables returns left, top, right, bottom. mutate gives each drawable its own
     * state, so the filter doesn't spread to other views that loaded the same resource.
     */
    protected void updateDrawables(boolean enabled) {
        Drawable[] ds = getCompoundDrawables();

        int count = ds.length;

        for (int index = 0; index < count; index++) {
            Drawable d = ds[index];
            if (d != null) {
                d = d.mutate();
                if (enabled) {
                    d.setColorFilter(null);
                } else {
                    // MULTIPLY with gray darkens the drawable's colors while keeping its shading.
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                }

                ds[index] = d;
            }
        }
        // Goes to the base setter because this class's override would call updateDrawables again
        // and recurse without end.
        super.setCompoundDrawables(ds[0], ds[1], ds[2], ds[3]);
    }

    /**
     * Relative variant working on start, top, end, bottom.
     */
    protected void updateDrawablesV17(boolean enabled) {
        Drawable[] ds = getCompoundDrawablesRelative();

        int count = ds.length;

        for (int index = 0; index < count; index++) {
            Drawable d = ds[index];
            if (d != null) {
                d = d.mutate();
                if (enabled) {
                    if (usage_color != 0) {
                        // SRC_IN paints the drawable's visible pixels in usage_color and keeps
                        // their alpha.
                        d.setColorFilter(usage_color, PorterDuff.Mode.SRC_IN);
                    } else {
                        d.setColorFilter(null);
                    }
                } else {
                    // Gray SRC_ATOP turns every visible pixel gray, unlike the MULTIPLY used for
                    // absolute drawables.
                    d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }

                ds[index] = d;
            }
        }

        // Base setter again, to avoid re-entering the relative override.
        super.setCompoundDrawablesRelative(ds[0], ds[1], ds[2], ds[3]);
    }
}
