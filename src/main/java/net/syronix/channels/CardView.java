/*
 * FrameLayout card with a rounded background drawable and a hand-drawn touch ripple. A press
 * starts a circle at the touch point. While rippling, each draw posts another invalidate 10 ms
 * later, and the radius grows with frameCount. Release makes frames advance four times faster.
 * Once the circle covers all four corners of the card bounds, the ripple resets and the view alpha
 * returns to 1.
 */
package net.syronix.channels;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import unnamed.CardViewStyleable;

public class CardView extends FrameLayout {
    private int backgroundColor;
    private CardBackgroundDrawable backgroundDrawable;
    private float cornerRadius = 2;
    private float borderWidth = 0;
    private int rippleDuration = 400;
    private int rippleColor;
    private int rippleAlpha = 128;
    private int width;
    private int height;
    private float rippleRadius = 0;
    private boolean rippling = false;
    private boolean released = false;
    /**
     * Frames since the ripple began. radius = rippleRadius * frameCount * 10 / rippleDuration, so
     * with the default 400 the radius reaches rippleRadius at frame 40.
     */
    private int frameCount = 0;
    private float touchX = -1;
    private float touchY = -1;
    private boolean pressed = false;
    private Paint paint;
    private Handler handler;

    /**
     * Redraws the view for the next ripple frame.
     */
    private final Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    public CardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAttributes(context, attrs);
    }

    private void startRipple(float x, float y) {
        // Target radius is the larger side. Sizes come from onSizeChanged, so before layout this
        // is 0 and the circle stays invisible.
        rippleRadius = Math.max(width, height);
        touchX = x;
        touchY = y;
        rippling = true;
        released = false;
        invalidate();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        float elevation = 0;
        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, CardViewStyleable.CARD_VIEW);

            backgroundColor = arr.getColor(CardViewStyleable.CARD_VIEW_BACKGROUND_COLOR, backgroundColor);
            elevation = arr.getDimension(CardViewStyleable.CARD_VIEW_ELEVATION, 2);

            cornerRadius = arr.getDimension(CardViewStyleable.CARD_VIEW_CORNER_RADIUS, cornerRadius);
            borderWidth = arr.getDimension(CardViewStyleable.CARD_VIEW_BORDER_WIDTH, borderWidth);

            rippleColor = backgroundColor;
            rippleColor = arr.getColor(CardViewStyleable.CARD_VIEW_RIPPLE_COLOR, rippleColor);
            rippleAlpha = arr.getColor(CardViewStyleable.CARD_VIEW_RIPPLE_ALPHA, rippleAlpha);
            rippleDuration = arr.getColor(CardViewStyleable.CARD_VIEW_RIPPLE_DURATION, rippleDuration);

            arr.recycle();
        }
        // new Handler() binds to the constructing thread's Looper, which runs the delayed
        // invalidates.
        handler = new Handler();
        paint = new Paint();
        paint.setAlpha(rippleAlpha);
        paint.setColor(rippleColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        setClickable(true);
        setFocusable(true);
        setWillNotDraw(false);
        // The card installs its own drawable only when no background exists; the override of
        // setBackgroundDrawable records it in backgroundDrawable.
        if (getBackground() == null) {
            setBackgroundDrawable(backgroundDrawable = new CardBackgroundDrawable(getResources(), backgroundColor,
                    cornerRadius, elevation, elevation));
        }
    }

    /**
     * True when all four corners of the card bounds lie strictly inside the circle of this radius
     * around the touch point. With no card drawable or bounds it returns true, so a released
     * ripple resets on the next frame.
     */
    private boolean coversAllCorners(float radius) {
        if (backgroundDrawable != null && backgroundDrawable.bounds != null) {
            float left = backgroundDrawable.bounds.left;
            float right = backgroundDrawable.bounds.right;
            float top = backgroundDrawable.bounds.top;
            float bottom = backgroundDrawable.bounds.bottom;
            float radiusPow = radius * radius;
            return ((left - touchX) * (left - touchX) + (top - touchY) * (top - touchY) < radiusPow)
                    && ((right - touchX) * (right - touchX) + (bottom - touchY) * (bottom - touchY) < radiusPow)
                    && ((left - touchX) * (left - touchX) + (bottom - touchY) * (bottom - touchY) < radiusPow)
                    && ((right - touchX) * (right - touchX) + (top - touchY) * (top - touchY) < radiusPow);
        }
        return true;
    }

    private boolean isOutsideBounds(float x, float y) {
        // Falls back to the view rectangle when there is no card drawable or its bounds are empty.
        if (backgroundDrawable == null || backgroundDrawable.bounds.isEmpty()) {
            return x < 0 || x > getWidth() || y < 0 || y > getHeight();
        }
        return !backgroundDrawable.bounds.contains((int) x, (int) y);
    }

    private void handleTouch(MotionEvent event) {
        // DOWN starts the ripple. Moving outside the card, or any other action such as UP or
        // CANCEL, marks it released, which speeds it up and lets it finish.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                startRipple(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (isOutsideBounds(event.getX(), event.getY()) && !released) {
                    released = true;
                }
                break;
            default:
                if (!released) {
                    released = true;
                }
                break;
        }
    }

    private void resetRipple() {
        pressed = false;
        setAlpha(1);
        rippling = false;
        frameCount = 0;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // While pressed, each frame lowers the view alpha by 0.05 until it is no longer above 0.4:
        // from 1.0 that takes about 12 frames.
        if (pressed && getAlpha() > 0.4f) {
            setAlpha(getAlpha() - 0.05f);
        }
        // Example: rippleRadius 600, frameCount 20 and duration 400 give 600 * 200 / 400 = 300 px.
        float radius = rippleRadius * (frameCount * 10f) / ((float) rippleDuration);
        int frameStep = 1;

        if (released) {
            frameStep = 4;
        }

        // Reset happens only after release, so a held press keeps growing past the corners.
        if (coversAllCorners(radius) && released) {
            resetRipple();
        }
        if (rippling) {
            // Self-scheduling loop: each frame posts the next invalidate, and it stops once
            // resetRipple clears rippling.
            handler.postDelayed(invalidateRunnable, 10);

            if (backgroundDrawable != null && !backgroundDrawable.bounds.isEmpty()) {
                canvas.clipRect(backgroundDrawable.bounds);
            } else {
                canvas.clipRect(0, 0, getWidth(), getHeight());
            }

            canvas.drawCircle(touchX, touchY, radius, paint);
            if (paint.getAlpha() > 0.4f) {
                paint.setAlpha((int)(rippleAlpha - 0.05f));
            }
            frameCount += frameStep;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Seeing events here lets touches aimed at child views drive the ripple. Since
        // onTouchEvent also calls handleTouch, one event can be handled twice.
        handleTouch(event);
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // A non-card background clears backgroundDrawable, moving clipping and hit tests to the
        // view rectangle.
        if (background instanceof CardBackgroundDrawable) {
            backgroundDrawable = (CardBackgroundDrawable) background;
        } else {
            backgroundDrawable = null;
        }
        super.setBackgroundDrawable(background);
    }
}
