/*
 * ScrollView that holds a requested vertical position until layout: onLayout scrolls there only
 * after super.onLayout has placed the content, then clears the request so later layouts leave the
 * scroll position alone.
 */
package net.syronix.channels;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView
{
    /**
     * Null means no pending position.
     */
    private Integer startPosition;

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public CustomScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
       super.onLayout(changed, l, t, r, b);
       // Applies the stored position once, on the next layout.
       if (startPosition != null) {
           scrollTo(0, startPosition);
           startPosition = null;
       }
    }

    public void setStartPosition(int position)
    {
        startPosition = position;
    }
}
