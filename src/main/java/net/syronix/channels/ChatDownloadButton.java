/*
 * Draws a round attachment status button on a Canvas and picks one of three looks from the
 * attachment, its local file and its download state. onDraw draws nothing until setFile and the
 * setters for the repository, the attachment store, the dispatcher and the file store have
 * supplied their objects; setDownloadManager must come before setFile, because setFile resolves
 * the local file through it. A downloaded file shows a circle with an icon, or nothing for an
 * image. A negative file state with a positive id shows a download arrow, and any other case shows
 * a close cross with a progress arc. Image buttons share one static bitmap in which the arrow is
 * cut out of the circle.
 */
package net.syronix.channels;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

import unnamed.AttachmentStore;
import unnamed.ChatFileStore;
import unnamed.ChatRepository;
import unnamed.DisplayUtils;

/**
 * Attachment file icon view attached to the top of the image
 */
public class ChatDownloadButton extends View {

    /**
     * Shared by every instance; drawCachedImage recreates both when the drawing view's size
     * differs, for example a 48x48 view drawing after a 40x40 one.
     */
    private static Bitmap cachedBitmap = null;
    private static Canvas cachedCanvas = null;

    /**
     * A single Paint reused by all draw helpers, so each helper sets the color, cap, width, style
     * or xfermode it needs; onDraw resets antialiasing and the xfermode first.
     */
    private final Paint       paint = new Paint();
    private final RectF       rect  = new RectF();
    private       AttachmentStore downloadManager;
    private       DownloadDispatcher downloadDispatcher;
    private       ChatFileStore permissionManager;
    private       ChatRepository     mql5Chat;
    private       MessageAttachment    attachment = null;
    private       File                 file       = null;
    // resources
    private Drawable icon                 = null;
    /**
     * Loaded once in setupUi: colorNormal for non-image circles, colorBackground for the cut-out
     * image circle, colorImage for image circles during a download.
     */
    private int      colorNormal, colorBackground, colorImage;

    public ChatDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUi(context);
    }

    public ChatDownloadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUi(context);
    }

    /**
     * Draw circle replacing an image
     */
    private void drawCircle(Canvas canvas, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawOval(rect, paint);
    }

    /**
     * Draw close sign over a circle
     */
    private void drawClose(Canvas canvas) {
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(DisplayUtils.dpToPx(3.0F));
        // Two diagonals between 35% and 65% of each side; on a 100x100 view they run from (35,35)
        // to (65,65) and from (65,35) to (35,65).
        canvas.drawLine((int) (getWidth() * 0.35), (int) (getHeight() * 0.35),
                (int) (getWidth() * 0.65), (int) (getHeight() * 0.65),
                paint);
        canvas.drawLine((int) (getWidth() * 0.65), (int) (getHeight() * 0.35),
                (int) (getWidth() * 0.35), (int) (getHeight() * 0.65),
                paint);

    }

    /**
     * Draw download arrow
     */
    private void drawDownloadArrow(Canvas canvas) {
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(DisplayUtils.dpToPx(3.0F));

        // The head lines are 20% of the width long on each axis; on a 100x100 view the shaft runs
        // from y 30 to 70 at x 50, and the head lines run from (30,50) and (70,50) to the tip at
        // (50,70).
        int arrowLength = (int) (getWidth() * 0.2);
        // arrow body
        canvas.drawLine(getWidth() / 2f, (int) (getHeight() * 0.3),
                getWidth() / 2f, (int) (getHeight() * 0.7),
                paint);
        // arrow left side
        canvas.drawLine((float) (getWidth() / 2f - arrowLength), (int) (getHeight() * 0.7) - arrowLength,
                getWidth() / 2f, (int) (getHeight() * 0.7),
                paint);
        // arrow right side
        canvas.drawLine(getWidth() / 2f + arrowLength, (int) (getHeight() * 0.7) - arrowLength,
                getWidth() / 2f, (int) (getHeight() * 0.7),
                paint);
    }


    /**
     * Draw a filled circle with the download arrow cut out of its center
     */
    private void drawCachedImage(Canvas canvas) {
        if (cachedBitmap == null ||
            cachedBitmap.getWidth() != getWidth() ||
            cachedBitmap.getHeight() != getHeight()) {
            cachedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888); // this creates a MUTABLE bitmap
            cachedCanvas = new Canvas(cachedBitmap);
        }

        Canvas cachedCanvas = ChatDownloadButton.cachedCanvas;
        // Cleared on every draw because the shared bitmap may still hold what another view drew.
        cachedBitmap.eraseColor(Color.TRANSPARENT); // clear to transparent
        drawCircle(cachedCanvas, colorBackground);
        // CLEAR mode makes the arrow strokes erase circle pixels and leave a transparent arrow;
        // the xfermode is reset before the bitmap is drawn so it is composited normally.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        drawDownloadArrow(cachedCanvas);
        paint.setXfermode(null);
        canvas.drawBitmap(cachedBitmap, 0, 0, paint);
    }

    /**
     * Draw icon from resources
     */
    private void drawIcon(Canvas canvas) {
        if (icon == null) {
            return;
        }

        // Centers the icon at its intrinsic size; a 24 px icon in a 48 px view gets bounds 12 to
        // 36 on each axis.
        int x = (getWidth() - icon.getIntrinsicWidth()) / 2;
        int y = (getHeight() - icon.getIntrinsicHeight()) / 2;
        icon.setBounds(x, y, x + icon.getIntrinsicWidth(), y + icon.getIntrinsicHeight());
        icon.draw(canvas);
    }

    /**
     * Draw progress bar
     */
    private void drawProgress(Canvas canvas) {
        if (attachment == null || mql5Chat == null || downloadDispatcher == null) {
            return;
        }

        int size = downloadDispatcher.getFileState(attachment.getId());
        // A negative file state means no arc is drawn.
        if (size < 0) {
            return;
        }

        // Fraction of the file size; 512 of 2048 gives 0.25, which draws a 90-degree arc starting
        // at the top (-90 degrees).
        float progress = size / (float) attachment.getFileSize();
        // The arc is inset 6 dp so its stroke stays inside the circle.
        int padding = (int) DisplayUtils.dpToPx(6.0F);

        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DisplayUtils.dpToPx(3.0F));
        rect.set(padding, padding, getWidth() - padding, getHeight() - padding);
        canvas.drawArc(rect, -90, 360 * progress, false, paint);
    }


    /**
     * Initiate layout stuff
     */
    private void setupUi(Context context) {
        Resources resources = context.getResources();
        icon = resources.getDrawable(R.drawable.q);
        colorNormal = resources.getColor(R.color.a);
        colorBackground = resources.getColor(R.color.i);
        colorImage = resources.getColor(R.color.h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setXfermode(null);
        if (attachment == null) {
            return;
        }
        // Draws nothing until every collaborator has been set.
        if (mql5Chat == null || downloadManager == null || downloadDispatcher == null || permissionManager == null) {
            return;
        }

        int size = downloadDispatcher.getFileState(attachment.getId());
        // The downloaded look requires READ_EXTERNAL_STORAGE; without it, drawing falls through to
        // the state checks even for a file that is present.
        boolean hasPermission = permissionManager.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        // file has been loaded
        if (hasPermission && downloadManager.isDownloaded(file, attachment.getFileSize())) {
            // A downloaded image draws nothing at all.
            if (attachment.isImage()) {
                // image
            } else {
                // other attachments
                drawCircle(canvas, colorNormal);
                drawIcon(canvas);
            }
        } else if (size < 0 && attachment.getId() > 0)  {
            if (attachment.isImage()) {
                // empty button with a cut-out arrow in the center
                drawCachedImage(canvas);
            } else {
                // other attachments
                drawCircle(canvas, colorNormal);
                drawDownloadArrow(canvas);
            }
        } else {
            // Any other case draws a circle colored by whether the attachment is an image, then a
            // close cross and the progress arc.
            if (attachment.isImage()) {
                drawCircle(canvas, colorImage);
            } else {
                drawCircle(canvas, colorNormal);
            }
            drawClose(canvas);
            drawProgress(canvas);
        }
    }

    public void setDownloadDispatcher(DownloadDispatcher downloadDispatcher) {
        this.downloadDispatcher = downloadDispatcher;
    }

    public void setDownloadManager(AttachmentStore downloadManager) {
        this.downloadManager = downloadManager;
    }

    /**
     * Set file to be used and invalidate UI
     */
    public void setFile(MessageAttachment attachment) {
        this.attachment = attachment;
        // The file is resolved here, so an attachment store set after setFile takes effect only at
        // the next setFile call.
        file = (attachment != null) && (downloadManager != null) ?
                       downloadManager.getFile(attachment) : null;
        invalidate();
    }

    public void setMql5Chat(ChatRepository mql5Chat) {
        this.mql5Chat = mql5Chat;
    }

    public void setPermissionManager(ChatFileStore permissionManager) {
        this.permissionManager = permissionManager;
    }
}
