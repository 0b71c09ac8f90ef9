package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Loads an avatar into an ImageView: the bitmap is looked up on the executor (or at once without
 * one) and shown on the main thread; while there is none the placeholder is shown.
 */
public abstract class AvatarImageRequest<R extends AvatarImageRequest<R>> {
    protected ChatRepository repository;
    private TaskExecutor executor;
    private ImageView target;

    @SuppressWarnings("unchecked")
    public R setRepository(ChatRepository repository) {
        this.repository = repository;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R setExecutor(TaskExecutor executor) {
        this.executor = executor;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R into(ImageView target) {
        this.target = target;
        return (R) this;
    }

    /** The avatar bitmap, or null when there is none (yet). */
    protected abstract Bitmap loadBitmap();

    /** What the view shows while there is no bitmap. */
    protected abstract Drawable placeholder(ImageView view);

    public void load() {
        final ImageView view = target;
        // Without a target nothing happens, not even the lookup.
        if (view == null) {
            return;
        }
        // The view remembers its latest request, so a recycled row ignores a late older result.
        view.setTag(this);
        // The placeholder goes in first, so a recycled view never keeps showing the previous row's
        // image while loading.
        view.setImageDrawable(placeholder(view));
        Runnable lookup = () -> {
            // Without a repository nothing is loaded and the placeholder stays.
            final Bitmap bitmap = repository != null ? loadBitmap() : null;
            if (bitmap != null) {
                // This is always posted, even when run inline on the main thread, so the bitmap
                // appears only after load returns.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (view.getTag() == this) view.setImageBitmap(bitmap);
                });
            }
        };
        if (executor != null) {
            executor.execute(lookup);
        } else {
            lookup.run();
        }
    }
}
