// Stands in for com.google.android.material.progressindicator.LinearProgressIndicator (Material), on the platform ProgressBar.
package com.google.android.material.progressindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class LinearProgressIndicator extends ProgressBar {

    public LinearProgressIndicator(Context context, AttributeSet attrs) {
        // Material attributes such as indicatorColor are not read.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
