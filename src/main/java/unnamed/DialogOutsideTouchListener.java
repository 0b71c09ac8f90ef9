/*
 * Forwards touches that land outside the dialog's content area to the dialog as outside touches.
 * Touches inside the area are left to the view's normal handling.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

public class DialogOutsideTouchListener implements View.OnTouchListener {

    @NonNull
    private final Dialog dialog;
    private final int left;
    private final int top;
    private final int touchSlop;

    public DialogOutsideTouchListener(@NonNull Dialog dialog, @NonNull Rect area) {
        this.dialog = dialog;
        this.left = area.left;
        this.top = area.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(@NonNull View view, @NonNull MotionEvent motionEvent) {
        View content = view.findViewById(android.R.id.content);
        // The area is the stored offset plus the content view's position and size. For example,
        // left 20 with content left 0 and width 300 covers x from 20 to 320.
        int areaLeft  = left + content.getLeft();
        int areaRight  = areaLeft + content.getWidth();
        int areaTop  = top + content.getTop();
        int areaBottom = areaTop + content.getHeight();
        RectF area = new RectF(areaLeft, areaTop, areaRight, areaBottom);
        // Returning false lets touches inside the content be handled as usual.
        if (area.contains(motionEvent.getX(), motionEvent.getY())) {
            return false;
        }
        // A copy is changed so that the original event passed in stays untouched.
        MotionEvent event = MotionEvent.obtain(motionEvent);
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            event.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        // Below API 28 the copy becomes a DOWN event placed just beyond the window touch slop
        // above and to the left of the origin, outside the window.
        if (Build.VERSION.SDK_INT < 28) {
            event.setAction(MotionEvent.ACTION_DOWN);
            event.setLocation(-touchSlop - 1, -touchSlop - 1);
        }
        view.performClick();
        return dialog.onTouchEvent(event);
    }
}
