package net.syronix.common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;


/**
 * Card container drawing a rounded CardShadowDrawable background and a circle ripple that grows from
 * the touch point.
 */
public class CardView extends FrameLayout {
    /** Initial background color. */
    private int backgroundColor;
    /** Top radius of corners of background drawable. */
    private float topRadius = 2.0f;
    /** Bottom radius of corners of background drawable. */
    private float bottomRadius = 2.0f;
    /** Amount of shadow. */
    private float elevation = 0;
    /** Ripple animation circle color. */
    private int rippleColor;
    /** Animation duration. */
    private int duration = 400;
    /** Color alpha. */
    private int alpha = 128;
    /** Current animated background */
    private CardShadowDrawable background;
    /** Paint used to draw the ripple circle. */
    private Paint paint;
    /** Will hold the biggest side, needed to calc animation ending state. */
    private float maxRadius = 0;
    /** Internal flag to indicate current animation state. */
    private boolean animating = false;
    /** Animation must be stopped. */
    private boolean released = false;
    /** Animation tick count. */
    private int elapsed = 0;
    /** Animation center X. */
    private float centerX = -1;
    /** Animation center Y. */
    private float centerY = -1;
    /**	Height. */
    private int height;
    /**	Width. */
    private int width;
    /**	Handler to run animation. */
    private Handler handler;
    /** Runnable drives animation. */
    private final Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };
    /**
     * Set on touch down; while set, draw lowers the view alpha until reset.
     */
    private boolean pressed = false;

    /**
     * Creates instance with specified context and attributes.
     *
     * @param context Underlying context.
     * @param set     Attribute set.
     */
    public CardView(final Context context, AttributeSet set) {
        this(context, set, 0);
    }

    /**
     * Creates instance with specified context, attributes, and style definition.
     *
     * @param context  Underlying context.
     * @param set      Attribute set.
     * @param defStyle Style definition.
     */
    public CardView(final Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        init(context, set);
    }

    /**
     * Starts the ripple animation at the specified point.
     *
     * @param x Animation center X.
     * @param y Animation center Y.
     */
    private void startRipple(float x, float y) {
        // The larger side is the end radius scale; width and height come from onSizeChanged, so
        // both are 0 before the first layout.
        maxRadius = Math.max(width, height);
        centerX = x;
        centerY = y;
        animating = true;
        released = false;
        invalidate();
    }
    /**
     * Initializes instance parameters.
     *
     * @param context Underlying context.
     * @param attrs   Attribute set.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
			// Attributes are read by index within net.syronix.metatrader4.R.styleable.CardView, so the indices here
			// must match that table's order.
			TypedArray array = context.obtainStyledAttributes(attrs, net.syronix.metatrader4.R.styleable.CardView);
			backgroundColor = array.getColor(2, backgroundColor);
			topRadius = array.getDimension(5, topRadius);
			bottomRadius = array.getDimension(4, bottomRadius);
			elevation = array.getDimension(3, elevation);
			// The ripple colour falls back to the background colour when the attribute is absent.
			rippleColor = array.getColor(15, rippleColor = backgroundColor);
			// Alpha and duration are read with getColor, so they hold whatever integer the
			// attribute gives.
			alpha = array.getColor(14, alpha);
			duration = array.getColor(16, duration);
            array.recycle();
		}

        // Init handler
        handler = new Handler();

        // Create animation paint
        paint = new Paint();
        // setColor replaces the alpha too, so the alpha set just before is taken from rippleColor
        // instead.
        paint.setAlpha(alpha);
        paint.setColor(rippleColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        setClickable(true);
        setFocusable(true);
        setWillNotDraw(false);

        /* Do not override existing background. */
        Drawable background = getBackground();
        // A background set from layout is kept; only otherwise is a CardShadowDrawable built from the
        // colour and radii.
        if (background == null) {
            Resources resources = getResources();
            this.background = new CardShadowDrawable(resources,
                    backgroundColor, bottomRadius, topRadius, topRadius);
            // This goes through the override below, which also stores the drawable in the
            // background field.
            setBackgroundDrawable(this.background);
        }
    }

    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);

        /* Decrease alpha. */
        if (pressed && (getAlpha() > 0.4f)) {
            setAlpha(getAlpha() - 0.05f);
        }

            // Radius grows with ticks; for example with maxRadius 300, duration 400 and 20 ticks
            // it is 300 * 200 / 400 = 150.
            float radius = maxRadius * (elapsed * 10f) / (float) duration;
            // After release the radius grows four times faster per frame, so the ripple finishes
            // quickly.
            int step = released ? 4 : 1;

            /* Has animation ended? */
            if (isOutsideRadius(radius) && released) {
                reset();
            }

            if (animating) {
                // Each frame schedules the next one after 10 ms, so frames stop once reset clears
                // animating.
                handler.postDelayed(invalidateRunnable, 10);
                // The circle is clipped to the background bounds, or to the view when those are
                // empty.
                if (background != null && !background.bounds.isEmpty()) {
                    canvas.clipRect(background.bounds);
                } else {
                    canvas.clipRect(0, 0, getWidth(), getHeight());
                }
                canvas.drawCircle(centerX, centerY, radius, paint);
                if (paint.getAlpha() > 0.4f )
                    paint.setAlpha((int)(alpha - 0.05f));
                elapsed += step;
            }
    }

    /**
     * Some animation helper methods follow. One of the most
     * important methods is {@link CardView#isOutsideRadius(float)},
     * takes care of the moment when ripple animation should
     * stop. It does a logical check whether all corners of the
     * container view lays within the bounds of current animation
     * radius.
     * @param radius Animation radius.
     * @return Whether all view corners lay within the bounds of animation circle.
     */
    private boolean isOutsideRadius(final float radius) {
            CardShadowDrawable background = this.background;
            if (background != null && background.bounds != null) {
                float left = background.bounds.left;
                float top = background.bounds.top;
                float right = background.bounds.right;
                float bottom = background.bounds.bottom;
                float x = centerX;
                float y = centerY;
                // Squared distances avoid square roots; all four corners must be strictly inside
                // the circle.
                return (left - x) * (left - x) + (top - y) * (top - y) < (radius * radius)
                        && (right - x) * (right - x) + (bottom - y) * (bottom - y) < (radius * radius)
                        && (left - x) * (left - x) + (bottom - y) * (bottom - y) < (radius * radius)
                        && (right - x) * (right - x) + (top - y) * (top - y) < (radius * radius);
            }
        // With no CardShadowDrawable background this counts as outside, so the ripple ends as soon as
        // it is released.
        return true;
    }

    /**
     * Helps decide whether specified coordinates lay outside current widget bounds.
     * @param x X coordinate.
     * @param y Y coordinate.
     * @return Whether specified coordinates lay outside current widget bounds.
     */
    private boolean isOutsideBounds(final float x, final float y) {
            // With a non-empty background the drawable's bounds are the hit area; otherwise the
            // view's own size is.
            if (background != null && !background.bounds.isEmpty()) {
                return !background.bounds.contains((int)x, (int)y);
            }

        return (x < 0) || (x > getWidth()) || (y < 0) || (y > getHeight());
    }


    /**
     * Ripple animation launcher. Called from {@link CardView#onTouchEvent(MotionEvent)}
     * and {@link CardView#onInterceptTouchEvent(MotionEvent)}.
     * @param event Current touch event.
     */
    private void handleTouch(final MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                startRipple(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_MOVE:
                // Dragging out of the card releases the ripple, so it runs out quickly.
                if (isOutsideBounds(event.getX(), event.getY()) && !released) {
                    released = true;
                }
                break;

            // Up, cancel and all other actions release the ripple.
            default:
                if (!released) {
                    released = true;
                }
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event);
        return super.onTouchEvent(event);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches are also seen here so that the ripple starts when a child view consumes them.
        handleTouch(ev);
        return super.onInterceptTouchEvent(ev);
    }


    @Override
    protected void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.width = width;
        this.height = height;
    }

    /**
     * Resets internal state of card view.
     */
    private void reset() {
        pressed = false;
        setAlpha(1.0f);
        animating = false;
        elapsed = 0;
        invalidate();
    }
    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        // Any other drawable clears the field, which turns off the background clipping and corner
        // checks.
        background = (drawable instanceof CardShadowDrawable) ? (CardShadowDrawable) drawable : null;
        super.setBackgroundDrawable(drawable);
    }
}
