package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.syronix.channels.R;
import net.syronix.channels.ViewControllerBase;

/**
 * The quoted-message card: the author and text of the message a reply refers to. In a message
 * row it shows the quoted message; above the input field it shows the message being answered, with
 * a close button that cancels the reply.
 */
public class LinkPreviewPresenter extends ViewControllerBase {
    private final ChatRepository repository;
    private TextView authorView;
    private TextView textView;
    private View closeButton;
    private ClickListener closeListener;

    public LinkPreviewPresenter(Context context, View parent, ChatRepository repository) {
        super(context, parent);
        this.repository = repository;
        // Null while the card still sits behind an uninflated ViewStub. Binding then waits for
        // inflate().
        if (contentView != null) {
            bindViews();
        }
    }

    @Override
    protected int getContentViewId() {
        return R.id.reply_container;
    }

    /**
     * Looks the card up again, for a card whose ViewStub was inflated after construction.
     */
    public LinkPreviewPresenter inflate() {
        // Searches the root again and rebinds all views, including the close button's click
        // handler.
        contentView = rootView.findViewById(getContentViewId());
        bindViews();
        return this;
    }

    public LinkPreviewPresenter init() {
        return inflate();
    }

    private void bindViews() {
        authorView = findView(R.id.reply_author);
        textView = findView(R.id.reply_text);
        closeButton = findView(R.id.reply_close);
        if (closeButton != null) {
            // The listener is read at click time, so setOnCloseListener works before or after
            // binding.
            closeButton.setOnClickListener(v -> {
                if (closeListener != null) {
                    closeListener.onClick();
                }
            });
        }
    }

    public View getView() {
        return contentView;
    }

    public LinkPreviewPresenter setOnCloseListener(ClickListener listener) {
        closeListener = listener;
        return this;
    }

    public LinkPreviewPresenter setOnClickListener(View.OnClickListener listener) {
        // Needs the card found first. With contentView null this throws.
        contentView.setOnClickListener(listener);
        return this;
    }

    public void bind(ChatMessageItem message) {
        String author = message.getTitle();
        if (author == null || author.isEmpty()) {
            // A missing or empty title falls back to the repository's name for the author id.
            author = repository.getUserName(message.getAuthorId());
        }
        // Unlike setMessage this does not check for a bound card. The views must already be found.
        authorView.setText(author);
        textView.setText(message.getText());
    }

    /**
     * Shows the card for the message being answered, or hides it when there is none.
     */
    public void setMessage(ChatMessageItem message) {
        // With no card inflated the message is ignored.
        if (contentView == null) {
            return;
        }
        // A null message hides the card but leaves its old text in place.
        setContentVisible(message != null);
        if (message != null) {
            bind(message);
        }
    }
}
