/*
 * Binds outgoing messages to image rows. Each row shows a bitmap decoded from the message's image
 * URI string, an optional title, and a button that reports the message to one click listener. The
 * base SelectableListAdapter calls the overrides here for the layout, holder creation and binding.
 * It also calls the two diff checks: identity by id, and contents by image string.
 */
package unnamed;

import net.syronix.channels.R;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ImageListAdapter extends SelectableListAdapter<OutgoingMessage, ImageListAdapter.ViewHolder> {

    /**
     * Must be set through setClickListener before any row button is clicked, because onItemClick
     * calls it without a check.
     */
    private ResultCallback<OutgoingMessage> clickListener;

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.image_item;
    }

    @Override
    protected boolean areContentsTheSame(OutgoingMessage item, OutgoingMessage item2) {
        boolean equals;
        // Contents match when both images are null or the strings are equal. If only the first is
        // null, the third branch's equals(null) gives false.
        if (item.getImage() == null && item2.getImage() == null) {
            equals = true;
        }
        else if (item.getImage() != null) {
            equals = item.getImage().equals(item2.getImage());
        }
        else if (item2.getImage() != null) {
            equals = item2.getImage().equals(item.getImage());
        }
        else {
            equals = false;
        }
        return equals;
    }

    @Override
    protected boolean areItemsTheSame(OutgoingMessage item, OutgoingMessage item2) {
        return item.getId() == item2.getId();
    }

    @Override
    protected void bindViewHolder(final ViewHolder holder, final OutgoingMessage item) {
        // Decodes on the binding thread every time a row is bound; when the decode gives null,
        // setImage is skipped.
        final Bitmap image = item.getImage() == null ? null
                : ChatRepository.decodeBitmapFromUri(holder.itemView.getContext(), android.net.Uri.parse(item.getImage()));
        if (image != null) {
            holder.setImage(image);
        }
        holder.setTitle(item.getTitle());
        // The lambda captures this row's item, so a recycled holder gets a new listener on each
        // bind.
        holder.setButtonClickListener(v -> onItemClick(item, v));
    }

    @Override
    protected ViewHolder createViewHolder(View holder, int viewType) {
        final ViewHolder vh = new ViewHolder(holder);
        return vh;
    }

    private void onItemClick(OutgoingMessage item, View v) {
        clickListener.onResult(item);
    }

    /**
     * Returns the adapter so the call can be chained.
     */
    public ImageListAdapter setClickListener(ResultCallback<OutgoingMessage> cb) {
        clickListener = cb;
        return this;
    }

    /**
     * Looks up its three views once, by id, from the image_item layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final ImageButton imageButton;
        private final ImageView imageView;

        public ViewHolder(final View view) {
            super(view);
            imageView = view.findViewById(R.id.image);
            imageButton = view.findViewById(R.id.button);
            titleView = view.findViewById(R.id.title);
        }

        public void setTitle(String text) {
            // A null title hides the view with GONE, so it takes no space.
            titleView.setVisibility(text == null ? View.GONE : View.VISIBLE);
            titleView.setText(text);
        }

        public void setButtonClickListener(View.OnClickListener listener) {
            imageButton.setOnClickListener(listener);
        }

        public void setImage(Bitmap image) {
            imageView.setImageBitmap(image);
        }
    }
}
