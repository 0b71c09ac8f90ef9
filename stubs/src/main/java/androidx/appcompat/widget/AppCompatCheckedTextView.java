// Stands in for androidx.appcompat.widget.AppCompatCheckedTextView (AppCompat), on the platform android.widget.CheckedTextView.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Unlike AppCompat, this stub has no one-argument constructor and applies no background or
 * check-mark tinting.
 */
public class AppCompatCheckedTextView extends android.widget.CheckedTextView {

    public AppCompatCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
