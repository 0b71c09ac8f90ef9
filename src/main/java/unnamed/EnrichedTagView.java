/*
 * Shows a link preview inside a message, with a title, a linkified description and an optional
 * image, and forwards long clicks and URL clicks to callbacks set by the caller. bind fills the
 * text and tags the image view with the message id. It then shows the given bitmap, or a blank of
 * the preview's size while asking the loader for a miniature. The fetch callback later calls
 * deliverBitmap, which posts to the container's UI queue and shows the result only if the image
 * view still carries the same message id. Bitmaps larger than 150 px on either side are stretched
 * to fill, and smaller ones are fitted to the start.
 */
package unnamed;

import net.syronix.channels.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.syronix.channels.ChatLinks;
import net.syronix.channels.EnrichMessageTag;
import net.syronix.channels.ViewControllerBase;

public class EnrichedTagView extends ViewControllerBase {

    /**
     * Used only to fetch miniatures for previews that arrive without a bitmap.
     */
    private final ChatRepository loader;

    private LinearLayout container;
    private TextView titleView;
    private TextView descriptionView;
    private ImageView imageView;
    private ClickListener longClickCallback;
    private ResultCallback5<String> urlCallback;

    public EnrichedTagView(Context context, View parent, ChatRepository loader) {
        super(context, parent);
        this.loader = loader;
        // Views are bound in the constructor, so they exist before the first bind call.
        bindViews();
    }

    @Override
    protected int getContentViewId() {
        return R.id.enrich_container;
    }

    private void bindViews() {
        container = (LinearLayout) findView(R.id.enrich_container);
        titleView = (TextView) findView(R.id.enrich_title);
        descriptionView = (TextView) findView(R.id.enrich_description);
        imageView = (ImageView) findView(R.id.enrich_image);
        contentView.setOnLongClickListener(this::onImageLongClick);
        descriptionView.setOnLongClickListener(this::onDescriptionLongClick);
    }

    /**
     * Returns true and consumes the long press only when a callback is set; otherwise the press
     * passes on to other handlers.
     */
    private boolean onImageLongClick(View view) {
        if (longClickCallback != null)
            longClickCallback.onClick();
        return longClickCallback != null;
    }

    /**
     * Behaves like the content long-click handler, so a long press on the description is handled
     * the same way.
     */
    private boolean onDescriptionLongClick(View view) {
        if (longClickCallback != null)
            longClickCallback.onClick();
        return longClickCallback != null;
    }

    public EnrichedTagView setLongClickCallback(ClickListener callback) {
        longClickCallback = callback;
        return this;
    }

    public EnrichedTagView setUrlCallback(ResultCallback5<String> urlCallback) {
        this.urlCallback = urlCallback;
        return this;
    }

    /**
     * A null URL callback makes the click do nothing.
     */
    private void onUrlClick(EnrichMessageTag tag, View view) {
        if (urlCallback != null)
            urlCallback.onResult(tag.getUrl());
    }

    public void bind(long messageId, EnrichMessageTag tag, Bitmap bitmap) {
        bindTag(tag);
        // The image view keeps the id of the message it now shows, so that a miniature fetched
        // for an earlier message is dropped when it arrives.
        imageView.setTag(messageId);
        container.setVisibility(View.VISIBLE);
        // The listener is replaced on every bind, so a reused view opens the URL of the tag bound
        // last.
        container.setOnClickListener((v) -> onUrlClick(tag, v));

        PreviewData preview = tag.getPreview();
        // With no preview the image view is hidden, but the bitmap it showed before is not
        // cleared.
        imageView.setVisibility(preview != null ? View.VISIBLE : View.GONE);
        if (preview != null) {
            // A bitmap passed in is shown directly and no fetch is started.
            if (bitmap != null)
                applyBitmap(bitmap);
            else {
                // Shows a blank of the preview's size while loading; if createPreviewBitmap
                // returns null, applyBitmap shows the placeholder drawable.
                applyBitmap(createPreviewBitmap(preview));
                // The callback carries the message id so that a late miniature can be matched
                // against the image view's tag.
                loader.fetchMiniature(messageId, preview.getUrl(), new EnrichedTagBitmapCallback(this, messageId));
            }
        }
    }

    private void bindTag(EnrichMessageTag tag) {
        TextSetter.bindText(titleView, tag.getTitle());
        TextSetter.bindText(descriptionView, tag.getDescription());
        // Runs after the description text is set, so links in that text become clickable.
        ChatLinks.linkify(descriptionView);
    }

    private void applyBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // Small means both sides are under 150 px. For example, 120x80 is fitted to the start
            // with bounds left alone, while 200x80 is stretched with FIT_XY and the view bounds
            // adjusted.
            boolean isSmall = bitmap.getWidth() < 150 && bitmap.getHeight() < 150;
            imageView.setAdjustViewBounds(!isSmall);
            imageView.setScaleType(isSmall ? ImageView.ScaleType.FIT_START : ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.ic_preview_placeholder);
        }
    }

    private Bitmap createPreviewBitmap(PreviewData previewData) {
        // Returns null for a missing preview, a non-positive width or height, or a non-positive
        // screen width.
        if (previewData == null
                || previewData.getHeight() <= 0
                || previewData.getWidth() <= 0)
            return null;

        Bitmap bitmap = Bitmap.createBitmap(previewData.getWidth(),
                previewData.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0)
            return null;

        float widthPixels = DisplayUtils.getScreenWidth();
        int screenWidth = (int) widthPixels;
        if (screenWidth <= 0)
            return null;

        // Scales to the screen width and keeps the height when twice the width exceeds it. For
        // example, a 600x300 blank on a 1080 px screen becomes 1080x300, while a 500 px width
        // (1000 ≤ 1080) is kept.
        if (2 * bitmap.getWidth() > screenWidth)
            bitmap = BitmapScaler.scale(bitmap, screenWidth, bitmap.getHeight());
        Canvas canvas = new Canvas(bitmap);
        int color = ContextCompat.getColor(context, R.color.preview_background);
        // Fills the whole bitmap with the preview background colour, giving a plain block of the
        // preview's size.
        canvas.drawColor(color);
        return bitmap;
    }

    private void postBitmap(final Bitmap bitmap) {
        // Posting to the container's queue moves the display onto the UI thread whatever thread
        // delivers the bitmap.
        container.post(() -> showBitmap(bitmap));
    }

    private void showBitmap(Bitmap bitmap) {
        applyBitmap(bitmap);
    }

    /**
     * Delivers without the message-id check, so the bitmap is shown even if the view has since
     * been rebound.
     */
    public static void deliverBitmap(EnrichedTagView instance, Bitmap bitmap) {
        instance.postBitmap(bitmap);
    }

    /**
     * Posts like postBitmap, but on the UI thread the miniature is shown only while the image
     * view is still bound to the message it was fetched for.
     */
    public static void deliverBitmap(EnrichedTagView instance, long messageId, Bitmap bitmap) {
        instance.container.post(() -> {
            // Long.valueOf boxes the id so equals compares the numbers against the Long tag stored
            // in bind; == would compare references.
            if (Long.valueOf(messageId).equals(instance.imageView.getTag()))
                instance.showBitmap(bitmap);
        });
    }
}
