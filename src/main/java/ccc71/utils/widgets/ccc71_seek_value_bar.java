/*
 * Horizontal composite control for picking an integer value. Its children are a hidden text label,
 * a minus image, a seek bar, a plus image, a button showing the value with its unit, and an
 * optional reset button added by setDefaultValue. The seek bar's progress counts steps of
 * step_value above min_value. Drags, plus and minus clicks, reset and typed values all end in
 * applyChanges, which runs the background listener on an AsyncTask and then, on the UI thread,
 * shows the result and calls the changed listener. The typed-value dialog needs an Activity given
 * through setDialogContext.
 */
package ccc71.utils.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ccc71.at.icons.R;
import ccc71.at.icons.preferences;

import java.lang.ref.WeakReference;

public class ccc71_seek_value_bar extends LinearLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Value shown on the button and label; the seek position is derived from it.
     */
    private int current_value;
    private int default_value;
    private ImageView value_minus;
    private ImageView value_plus;
    private Button value_manual;
    private SeekBar value_seek;
    private int min_value;
    private int max_value;
    /**
     * Weak so this view doesn't keep the Activity alive; used only as the dialog's context.
     */
    private WeakReference<Activity> wr;
    private boolean prevent_value_updates = false;
    private String unit = "ms";
    private OnValueChangedBackground valueChangedBackground;
    private OnValueChanged valueChanged;
    private OnValueChanging valueChanging;
    /**
     * Value from the latest drag, applied when the touch ends.
     */
    private int last_value;
    /**
     * Size of one seek step and of one plus or minus change. It must not be 0, since ranges are
     * divided by it.
     */
    private int step_value = 25;
    /**
     * Read once per instance at construction, choosing light or dark icons.
     */
    private boolean light = preferences.isLight;
    private TextView value_text;
    
    /**
     * Called on a worker thread; its return value is what gets displayed afterwards.
     */
    public interface OnValueChangedBackground {
        int onValueChangedBackground(ccc71_seek_value_bar seek, int value);
    }
    
    /**
     * Called on the UI thread after the value is shown, with the requested value.
     */
    public interface OnValueChanged {
        void onValueChanged(ccc71_seek_value_bar seek, int value);
    }

    /**
     * Called for each user progress change during a drag, before anything is applied.
     */
    public interface OnValueChanging {
        void onValueChanging(ccc71_seek_value_bar seek, int value);
    }

    public void setOnValueChangedBackground(OnValueChangedBackground listener) {
        valueChangedBackground = listener;
    }

    public void setOnValueChanged(OnValueChanged listener) {
        valueChanged = listener;
    }

    public void setOnValueChanging(OnValueChanging listener) {
        valueChanging = listener;
    }
    
    public ccc71_seek_value_bar(Context context) {
        this(context, null);
    }
    
    public ccc71_seek_value_bar(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);

        value_text = new TextView(context);

        // Hidden unless hideButton(true) swaps it in for the manual button.
        value_text.setVisibility(GONE);
        value_text.setGravity(Gravity.CENTER);
        LayoutParams lp_txt = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp_txt.gravity = Gravity.CENTER;
        lp_txt.setMargins(5, 0, 2, 0);
        addView(value_text, lp_txt);

        value_minus = new ImageView(context);
        // The ids -1, 1 and 0 let onClick tell minus, plus and the manual button apart by sign.
        value_minus.setId(-1);
        value_minus.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (light)
            value_minus.setImageResource(R.drawable.holo_minus_light);
        else
            value_minus.setImageResource(R.drawable.holo_minus);
        value_minus.setOnClickListener(this);
        LayoutParams lp_buttons = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Five density-independent pixels; for example, at density 2.0 the margin is 10 px.
        int margins = (int) (getResources().getDisplayMetrics().density * 5);
        lp_buttons.setMargins(margins, margins, margins, margins);
        lp_buttons.gravity = Gravity.CENTER;

        addView(value_minus, lp_buttons);

        value_seek = new SeekBar(context);
        value_seek.setPadding(0, 0, 0, 0);
        // Progress counts steps, so a key press moves one step.
        value_seek.setKeyProgressIncrement(1);
        value_seek.setOnSeekBarChangeListener(this);
        // Weight 1 lets the seek bar take all width left after the other children.
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 1.0f);
        lp.setMargins(4, 0, 4, 0);
        lp.gravity =  Gravity.CENTER;
        addView(value_seek, lp);

        value_plus = new ImageView(context);
        value_plus.setId(1);
        value_plus.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (light)
            value_plus.setImageResource(R.drawable.holo_plus_light);
        else
            value_plus.setImageResource(R.drawable.holo_plus);
        value_plus.setOnClickListener(this);
        addView(value_plus, lp_buttons);

        value_manual = new Button(context);
        value_manual.setGravity(Gravity.CENTER);
        value_manual.setOnClickListener(this);
        value_manual.setId(0);

        LayoutParams lp_button = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_button.gravity = Gravity.CENTER;
        addView(value_manual, lp_button);

        // Sample values for the layout preview. setValue(500) runs before a range exists, so it
        // skips the seek bar. setValueRange(100, 2000) then sets max (2000-100)/25 = 76 and
        // progress (500-100)/25 = 16.
        if (isInEditMode()) {
            setUnit("ms");
            setValue(500);
            setValueRange(100, 2000);
        }
    }

    public void setDialogContext(Activity act) {
        // Keeps the first Activity while it is alive; later calls take effect only after it has
        // been collected.
        if (wr == null || wr.get() == null)
            wr = new WeakReference<>(act);
    }
    
    public int getValue() {
        return current_value;
    }

    public void hideButton(boolean hide) {
        value_manual.setVisibility(hide ? GONE : VISIBLE);
        value_text.setVisibility(hide ? VISIBLE : GONE);
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setStep(int step) {
        // A zero step is ignored, since it would divide by zero in setValueRange and setValue.
        // Call this before setValueRange, because max progress is computed with the current step.
        if (step != 0) {
            step_value = step;
        }
    }

    public void setValueRange(int min, int max) {                
        min_value = min;
        max_value = max;
        // A range of 0..0 means no range, and the seek bar is left alone. Integer division
        // truncates: 100..2010 with step 25 gives max 1910/25 = 76, so 2010 is reachable only by
        // plus or typed input.
        if (min != 0 || max != 0) {
            value_seek.setMax((max_value-min_value) / step_value);
            value_seek.setProgress((current_value-min_value) / step_value);
        }
    }

    public void setDefaultValue(int value) {
        int cnt = getChildCount();
        // If the last child is already an ImageButton, the reset button exists and this returns
        // early, so later calls don't change default_value either.
        if (cnt != 0) {
            View v = getChildAt(cnt - 1);
            if (v instanceof ImageButton)
                return;
        }

        default_value = value;

        ImageButton ib = new ImageButton(getContext());
        if (light)
            ib.setImageResource(R.drawable.content_undo_light);
        else
            ib.setImageResource(R.drawable.content_undo);
        ib.setOnClickListener(this);
        // onClick identifies the reset button by this id.
        ib.setId(R.id.button_reset);

        LayoutParams lp_button = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_button.gravity = Gravity.CENTER;
        addView(ib, lp_button);
    }

    /**
     * Shows text only; current_value and the seek bar stay unchanged.
     */
    public void setValue(String value) {
        value_manual.setText(value);
        value_text.setText(value);
    }

    public void setValue(int value) {
        current_value = value;
        
        value_manual.setText(String.valueOf(current_value) + unit);
        value_text.setText(String.valueOf(current_value) + unit);
        
        // The text always updates, but the seek bar needs a set range and a value not below min.
        // Values between steps round down: 510 with min 100 and step 25 gives progress 16, the
        // position of 500.
        if (min_value == 0 && max_value == 0)
            return;

        if (current_value < min_value)
            return;

        // Max is recomputed on every call, so a step changed after setValueRange takes effect
        // here.
        value_seek.setMax((max_value-min_value) / step_value);
        value_seek.setProgress((current_value-min_value) / step_value);
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user moves count. setProgress calls from setValue report fromUser false, so they
        // don't loop back into this method.
        if (fromUser) {
            // Maps progress to a value; for example, progress 16 with min 100 and step 25 gives
            // 500.
            last_value = getValue(progress);
            setValue(last_value);
            if (valueChanging != null)
                valueChanging.onValueChanging(this, last_value);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // A touch that does not move applies the value shown, not an earlier drag's.
        last_value = current_value;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Listeners get one apply per touch, on release, with the last dragged value.
        applyChanges(last_value);
    }

    @Override
    public void onClick(View v) {
        // Starts from the current value; each branch adjusts it or returns.
        int new_seek = current_value;
        
        // Tested first because the reset id is a positive resource id and would otherwise match
        // the plus branch.
        if (v.getId() == R.id.button_reset) {
            new_seek = default_value;
            // Shows the default at once; applyChanges at the end then applies it.
            setValue(default_value);
        } else if (v.getId() > 0) {
            // Plus and minus move one step from the current value without snapping to the step
            // grid. For example, 510 plus 25 is 535, clamped to max_value.
            new_seek += step_value;
            if (new_seek > max_value)
                new_seek = max_value;
        } else if (v.getId() < 0) {
            new_seek -= step_value;
            if (new_seek < min_value)
                new_seek = min_value;
        } else if(wr != null) {
            // Reached for id 0, the manual button, only when a dialog context was set. Without
            // one, id 0 falls through and reapplies the current value.
            Activity activityCtx = wr.get();
            
            if (activityCtx != null) {
                
                final EditText input_seek = new EditText(activityCtx);
                
                input_seek.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Pre-filled with the current value; the cursor is moved to the end after the
                // dialog is shown.
                input_seek.setText(String.valueOf(new_seek));
                
                new AlertDialog.Builder(activityCtx)
                .setMessage(R.string.text_select_value)
                .setCancelable(true)
                .setView(input_seek)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int new_seek;
                        try {
                            // Empty or unparsable input, including numbers too large for int,
                            // closes the dialog with no change.
                            new_seek = Integer.parseInt(input_seek.getText().toString());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        
                        // Typed values are clamped to the range but not snapped to a step.
                        if (new_seek > max_value)
                            new_seek = max_value;
                        else if (new_seek < min_value)
                            new_seek = min_value;
                        
                        applyChanges(new_seek);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();

                input_seek.setSelection(String.valueOf(new_seek).length());
            }

            // The dialog applies its own value on OK, so nothing is applied here.
            return;
        }
        
        applyChanges(new_seek);
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        
        // Each child is set one by one, since disabling the LinearLayout alone doesn't disable its
        // children.
        value_minus.setEnabled(enabled);
        value_plus.setEnabled(enabled);
        value_seek.setEnabled(enabled);
        value_manual.setEnabled(enabled);
    }

    private void applyChanges(final int value) {
        // With no listeners, the value is shown directly on the calling thread.
        if (valueChangedBackground != null || valueChanged != null) {
            new AsyncTask<Void, Void, Void>() {
                int new_value;

                @Override
                protected Void doInBackground(Void... params) {
                    // Runs off the UI thread, so the listener must not touch views.
                    if (valueChangedBackground != null)
                        new_value = valueChangedBackground.onValueChangedBackground(ccc71_seek_value_bar.this, value);
                    else new_value = value;
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    prevent_value_updates = false;
                    // Displays the value the background listener returned, or the requested one if
                    // it returned the same.
                    if (new_value != value)
                        setValue(new_value);
                    else
                        setValue(value);

                    // The changed listener gets the requested value even when the background
                    // listener returned a different one.
                    if (valueChanged != null)
                        valueChanged.onValueChanged(ccc71_seek_value_bar.this, value);
                }
            }.execute();
        } else {
            prevent_value_updates = false;
            setValue(value);
        }
    }
    
    private int getValue(int seek) {
        // seek times step_value is already a multiple of the step, so getClosest returns it
        // unchanged. The result is min_value plus progress times step.
        int actualChange = getClosest(seek * step_value);
        
        return min_value + actualChange;
    }
    
    private int getClosest(int change) {
        // Rounds to the nearest whole step; for example, change 410 with step 25 is 16.4, giving
        // 16*25 = 400.
        int closestIndex = Math.round((float) change / step_value); 
        return closestIndex * step_value;
    }
}
