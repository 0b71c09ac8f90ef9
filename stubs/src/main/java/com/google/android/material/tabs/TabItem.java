// Stands in for com.google.android.material.tabs.TabItem (Material): a tab declared in layout XML.
package com.google.android.material.tabs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

/** Only carries android:text into the TabLayout it is inflated into; it is never shown itself. */
public class TabItem extends View {

    final CharSequence text;

    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        text = a.getText(0);
        a.recycle();
    }
}
