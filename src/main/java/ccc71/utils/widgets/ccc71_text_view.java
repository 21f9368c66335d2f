/*
 * Text view that, in each of its three constructors, resets the typeface to the platform default
 * in normal style after the base class has applied layout attributes, so any typeface or text
 * style given there is replaced.
 */
package ccc71.utils.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ccc71_text_view extends AppCompatTextView {



    public ccc71_text_view(Context context) {
        super(context);

        setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
    }
    
    public ccc71_text_view(Context context, AttributeSet attrs) {
        super(context, attrs);

        setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
    }
    
    public ccc71_text_view(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
    }
}
