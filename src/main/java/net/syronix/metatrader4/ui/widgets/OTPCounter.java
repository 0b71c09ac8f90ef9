/*
 * Draws a 270-degree ring gauge with a six-digit one-time code in the middle and a logo under it.
 * setProgress takes a value from 0 to 1000 that sets the filled part of the ring, and it reloads
 * the code from the terminal accounts whenever the passed time is later than the last one. onDraw
 * paints the background, three stacked arcs, the code and the logo in that order. Colors, sizes
 * and strokes are static, so every instance shares them and each new instance overwrites them.
 */
package net.syronix.metatrader4.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalAccounts;
import net.syronix.metatrader4.terminal.TerminalInstance;

import unnamed.DisplayUtils;
import unnamed.TypefaceCache;
import unnamed.IconLoader;

public class OTPCounter extends View {
    private final Paint paint = new Paint();
    private final RectF ringBounds = new RectF();
    private float progress = 0.0f;
    private String otpText;
    /**
     * Static style values are written again by each constructor through initStyle.
     */
    private static int backgroundColor;
    private static int borderColor;
    private static int lossColor;
    private static int progressColor;
    private static int textColor;
    private static float otpTextSize;
    private static float baseStroke;
    private static float lossStroke;
    private static float progressStroke;
    private long lastTime = 0L;
    private Drawable logo;

    public OTPCounter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle();
    }

    public OTPCounter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyle();
    }

    private void initStyle() {
        try {
            backgroundColor = getResources().getColor(R.color.otp_background);
            borderColor = getResources().getColor(R.color.otp_progress_border);
            lossColor = getResources().getColor(R.color.otp_progress_los);
            progressColor = getResources().getColor(R.color.otp_progress);
            textColor = getResources().getColor(R.color.otp_text);
            float fontScale = getResources().getDisplayMetrics().scaledDensity;
            if (DisplayUtils.isCompactLayout()) {
                otpTextSize = fontScale * 28.0f;
            } else {
                otpTextSize = fontScale * 35.0f;
            }
            logo = new IconLoader(getContext()).getTintedIcon(R.drawable.ic_otp_logo, R.color.otp_progress);
            baseStroke = DisplayUtils.getDensity() * 8.0f;
            lossStroke = DisplayUtils.getDensity() * 6.0f;
            progressStroke = DisplayUtils.getDensity() * 2.0f;
        } catch (NullPointerException e) {
            backgroundColor = Color.WHITE;
            borderColor = Color.WHITE;
            lossColor = Color.WHITE;
            progressColor = Color.BLACK;
            textColor = Color.WHITE;
            otpTextSize = 35.0f;
            baseStroke = 8.0f;
            lossStroke = 7.0f;
            progressStroke = 1.0f;
        }
    }

    public boolean setProgress(float progress, long time) {
        // Only values in 0..1000 are accepted; values outside that range return false and leave
        // the view unchanged.
        if (!(progress < 0.0f) && !(progress > 1000.0f)) {
            // lastTime starts at 0, so the first call with a positive time loads a code. lastTime
            // is stored even when time goes back, so the next larger time reloads again.
            if (lastTime < time) {
                loadOtp();
            }
            lastTime = time;
            this.progress = progress;
            invalidate();

            return true;
        }
        return false;
    }

    public void loadOtp() {
        TerminalAccounts accounts = TerminalInstance.getInstance();
        if (accounts != null) {
            // Zero-padded to six digits in US locale, so 4821 becomes 004821 with ASCII digits.
            otpText = String.format(java.util.Locale.US, "%06d", accounts.accountsOTPGet());
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

        // stroke base
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // The ring is inset by half the widest stroke so that stroke stays inside the view.
        // Example: width 200 and baseStroke 16 give left 8 and right 192.
        ringBounds.left = baseStroke / 2f;
        ringBounds.right = canvas.getWidth() - baseStroke / 2f;
        ringBounds.top = baseStroke / 2f;
        ringBounds.bottom = canvas.getHeight() - baseStroke / 2f;

        paint.setColor(borderColor);
        paint.setStrokeWidth(baseStroke);
        // Angles run clockwise from three o'clock, so the arc goes from lower left, over the top,
        // to lower right, leaving the bottom quarter open.
        canvas.drawArc(ringBounds, 135f, 270f, false, paint);

        // stroke loss
        paint.setColor(lossColor);
        paint.setStrokeWidth(lossStroke);
        // The thinner loss stroke is drawn over the base arc, so the base shows only as an edge on
        // each side (8 versus 6 times density leaves 1 on each side).
        canvas.drawArc(ringBounds, 135f, 270f, false, paint);

        // stroke progress
        paint.setColor(progressColor);
        paint.setStrokeWidth(progressStroke);
        // The sweep scales with progress. Example: 500 gives 500/1000*270 = 135 degrees, which is
        // half the ring.
        canvas.drawArc(ringBounds, 135f, progress / 1000f * 270f, false, paint);

        // draw otp, if any
        if (otpText != null && !otpText.isEmpty()) {
            paint.setColor(textColor);
            paint.setTextSize(otpTextSize);
            paint.setStyle(Paint.Style.FILL);
            paint.setTypeface(TypefaceCache.getTypeface(1, getContext()));

            float textWidth = paint.measureText(otpText);
            float textLeft = canvas.getWidth() / 2 - textWidth / 2f;
            // The text is centered horizontally by its measured width, with the baseline a descent
            // below the vertical middle.
            canvas.drawText(otpText, textLeft, canvas.getHeight() / 2 + paint.descent(), paint);
        }

        // draw logo
        if (logo != null) {
            // Math.sin takes radians, so sin(45.0) is about 0.85. Example: a ring 184 px wide
            // gives logoTop of about 92 + 78 = 170.
            float logoTop = (float) ((ringBounds.width() / 2f) + (ringBounds.width() / 2f)
                    * Math.sin(45.0));
            // dx pulls each edge inward, so the logo is drawn 12 density-scaled units smaller than
            // its intrinsic size in each direction.
            float dx = DisplayUtils.getDensity() * 6.0f;
            int left = (int) (canvas.getWidth() / 2.0f - logo.getIntrinsicWidth() / 2.0f + dx);
            int right = (int) (canvas.getWidth() / 2.0f + logo.getIntrinsicWidth() / 2.0f - dx);
            int top = (int) (logoTop - logo.getIntrinsicHeight() / 2.0f + dx);
            int bottom = (int) (logoTop + logo.getIntrinsicHeight() / 2.0f - dx);

            logo.setBounds(left, top, right, bottom);
            logo.draw(canvas);
        }
    }
}
