/*
 * A compound price field that inflates one of two layouts into itself, wires the inner AmountEdit
 * and optional back/forward buttons, and passes amount changes on to a weakly held listener.
 * Holding a button starts auto-repeat: onTouch sets a direction and posts this view as a Runnable
 * on the main-thread handler, and run steps the edit and reposts itself with a shrinking delay.
 * Release, cancel, focus loss and detaching all stop the loop by zeroing repeatDirection and
 * removing pending callbacks. Constructors must call applyLayoutAttributes before setupUI, which
 * inflates the chosen layout, and applyTextAttributes after it, because that step needs the
 * inflated views.
 */
package net.syronix.metatrader4.ui.trade.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import net.syronix.metatrader4.R;


public class PriceSpinner
        extends FrameLayout
        implements AmountEdit.AmountChangeListener, View.OnFocusChangeListener, View.OnTouchListener, Runnable {
    private View backButton;
    private View forwardButton;

    /**
     * Bound to the main looper so the repeat loop runs on the UI thread, where the edit may be
     * touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Sign of the step while a button is held: -1 for back, +1 for forward, 0 when idle; run stops
     * rescheduling itself once this is 0.
     */
    private int repeatDirection = 0;
    private int repeatDelay = 0;
    private long repeatCount = 0;
    /**
     * Set while the finger has slid off the pressed button; run keeps ticking without stepping so
     * sliding back in resumes at once.
     */
    private boolean touchOutside = false;

    /**
     * Weak references mean the spinner never keeps its listeners alive; callers must hold them
     * strongly or callbacks silently stop.
     */
    private WeakReference<AmountEdit.AmountChangeListener> amountListener = null;
    private WeakReference<OnInitialPriceListener> initialPriceListener = null;
    private AmountEdit amountEdit = null;
    private TextView hintView = null;
    private int digits = 0;
    private int layoutResId = R.layout.control_price;

    public interface OnInitialPriceListener {
        double getInitialPrice(View view);
    }

    /**
     * Only picks which layout to inflate, so it must run before setupUI; a true boolean at
     * styleable index 1 selects the deviation layout.
     */
    private void applyLayoutAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PriceSpinner, 0, 0);
        try {
            boolean isDeviation = array.getBoolean(1, false);
            if (isDeviation)
                layoutResId = R.layout.control_deviation;
        } finally {
            array.recycle();
        }
    }

    /**
     * In the normal layout the title becomes the edit's hint and the text is centered; in the
     * deviation layout it is shown in a separate hint view and the text is left-aligned.
     */
    private void applyTextAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PriceSpinner, 0, 0);
        try {
            String title = array.getString(0);
            boolean isDeviation = array.getBoolean(1, false);

            if (amountEdit != null && title != null && !isDeviation)
                amountEdit.setHint(title);

            if (title != null && hintView != null) {
                if (isDeviation) {
                    hintView.setText(title);
                    hintView.setVisibility(View.VISIBLE);
                    if (amountEdit != null)
                        amountEdit.setGravity(Gravity.LEFT);
                } else {
                    if (amountEdit != null)
                        amountEdit.setGravity(Gravity.CENTER_HORIZONTAL);
                }
            }

            // Moves this view's next-focus-forward target onto the inner edit and clears its own,
            // so the keyboard's next action from the edit reaches the configured view.
            if (amountEdit != null) {
                int tmp = this.getNextFocusForwardId();
                this.setNextFocusForwardId(0);
                amountEdit.setNextFocusForwardId(tmp);
            }
        } finally {
            array.recycle();
        }
    }

    public void clearAmount() {
        amountEdit.applyPendingValue();
    }

    /**
     * Digits are stored even when no edit exists so that later initial-price seeding in onTouch
     * formats with them.
     */
    public void setDoubleValue(double value, int digits) {
        this.digits = digits;
        if (amountEdit == null)
            return;
        amountEdit.setDoubleValue(value, digits);
    }

    public double getDoubleValue() {
        return amountEdit == null ? 0.0 : amountEdit.getDoubleValue();
    }

    public PriceSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyLayoutAttributes(context, attrs);
        setupUI(context);
        applyTextAttributes(context, attrs);
    }

    public PriceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyLayoutAttributes(context, attrs);
        setupUI(context);
        applyTextAttributes(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        repeatDirection = 0;
        handler.removeCallbacks(this);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            amountEdit.applyPendingValue();
            repeatDirection = 0;
            handler.removeCallbacks(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        if (amountEdit == null)
            return false;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Any button other than R.id.back counts as forward.
                repeatDirection = v.getId() == R.id.back ? -1 : +1;
                repeatDelay = 0;
                repeatCount = 0;
                touchOutside = false;
                // An empty field is seeded from the initial-price listener before the first step,
                // so stepping starts from a real price rather than from 0.
                if (amountEdit.getValue() == 0) {
                    if (initialPriceListener != null) {
                        OnInitialPriceListener listener = initialPriceListener.get();
                        if (listener != null)
                            amountEdit.setDoubleValue(listener.getInitialPrice(this), digits);
                    }
                }
                // Posted with no delay, so the first step happens right away; run then sets the
                // 300 ms wait before the second.
                handler.post(this);
                v.setPressed(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                repeatDirection = 0;
                handler.removeCallbacks(this);
                v.setPressed(false);
                return true;
            // Press state follows the finger: leaving the button's screen rectangle unpresses it
            // and resets the cadence to 100 ms with the acceleration count cleared, and returning
            // repaints it pressed.
            case MotionEvent.ACTION_MOVE:
                int location[] = new int[2];
                float x = event.getRawX();
                float y = event.getRawY();
                v.getLocationOnScreen(location);

                if (x > location[0] && y > location[1] &&
                        x < location[0] + v.getMeasuredWidth() &&
                        y < location[1] + v.getMeasuredHeight()) {
                    if (touchOutside) {
                        touchOutside = false;
                        v.setPressed(true);
                    }
                } else if (!touchOutside) {
                    touchOutside = true;
                    repeatDelay = 100;
                    repeatCount = 0;
                    v.setPressed(false);
                }
                // MOVE falls through to return false, so only DOWN, UP and CANCEL consume the
                // event.
                break;
        }

        return false;
    }

    @Override
    public void run() {
        if (repeatDirection == 0 || amountEdit == null)
            return;

        // While the finger is outside the button the loop keeps posting but does not step the
        // value.
        if (!touchOutside) {
            if (repeatDirection > 0)
                amountEdit.stepUp();
            else
                amountEdit.stepDown();
        }

        // Delay sequence: 0 on the first run becomes 300, then 100, and after 35 further runs at
        // 100 it drops to 30. Trace: steps at 0, 300, 400 ms and every 100 ms after; the 37th run,
        // at 3800 ms, switches to 30 ms. While outside, the delay stays where it is.
        if (repeatDelay == 0)
            repeatDelay = 300;
        else if (!touchOutside) {
            if (repeatDelay == 300)
                repeatDelay = 100;
            else if (repeatDelay == 100) {
                repeatCount++;
                if (repeatCount == 35)
                    repeatDelay = 30;
            }
        }
        handler.postDelayed(this, repeatDelay);
    }

    public void setAsStatic(String status) {
        if (amountEdit != null)
            amountEdit.setAsStatic(status);
    }

    public void setDeferCorrectEnabled(boolean enabled) {
        amountEdit.setDeferCorrectEnabled(enabled);
    }

    public void setDigits(int digits) {
        this.digits = digits;
        if (amountEdit != null)
            amountEdit.setDigits(digits);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (amountEdit != null)
            amountEdit.setEnabled(enabled);
        if (forwardButton != null)
            forwardButton.setEnabled(enabled);
        if (backButton != null)
            backButton.setEnabled(enabled);
    }

    public void setOnAmountChangeListener(AmountEdit.AmountChangeListener listener) {
        amountListener = new WeakReference<>(listener);
    }

    public void setOnInitialPriceListener(OnInitialPriceListener listener) {
        initialPriceListener = new WeakReference<>(listener);
    }

    /**
     * Sizes of zero or below become a step of 1, so the step is always positive.
     */
    public void setTickSize(int size) {
        if (size > 0)
            amountEdit.setStep(size);
        else
            amountEdit.setStep(1);
    }

    public void setValue(int value) {
        if (amountEdit == null)
            return;
        amountEdit.setValue(value);
    }

    protected void setupUI(final Context context) {
        // The view's own background is captured before inflation and later moved onto the inner
        // root view, so it is drawn behind the inflated content instead of on this container.
        Drawable background = getBackground();
        View.inflate(context, layoutResId, this);

        amountEdit = (AmountEdit) findViewById(R.id.price_edit);
        amountEdit.setOnAmountChangeListener(this);
        amountEdit.setOnFocusChangeListener(this);
        hintView = (TextView) findViewById(R.id.price_hint);
        if (hintView != null && amountEdit != null) {
            // Tapping the hint or the container focuses the edit and asks for the soft keyboard,
            // so the whole control acts as one input target.
            hintView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    amountEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.showSoftInput(amountEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
        View editContainer = findViewById(R.id.container);
        if (editContainer != null && amountEdit != null) {
            editContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    amountEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.showSoftInput(amountEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
        backButton = findViewById(R.id.back);
        if (backButton != null)
            backButton.setOnTouchListener(this);
        forwardButton = findViewById(R.id.forward);
        if (forwardButton != null)
            forwardButton.setOnTouchListener(this);

        if (background != null) {
            findViewById(R.id.root).setBackgroundDrawable(background);
            setBackgroundDrawable(null);
        }
    }

    /**
     * Relays the edit's change with this spinner as the target rather than the inner edit, so
     * listeners can tell spinners apart.
     */
    @Override
    public void onAmountChanged(View target, int value) {
        AmountEdit.AmountChangeListener listener = amountListener == null ? null : amountListener.get();
        if (listener != null)
            listener.onAmountChanged(this, value);
    }
}
