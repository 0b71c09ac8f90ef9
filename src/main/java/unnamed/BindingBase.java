/*
 * Holds typed references to the views of a chat layout, built on top of ViewDataBinding: two
 * RecyclerViews, the message input, send, attach and scroll-down buttons, layouts, a divider, an
 * overlay and a ChatTimeSpacer. The class is abstract, so a concrete subclass is what gets
 * instantiated. Its constructor stores every view in a final field, so the references are fixed
 * once built.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import net.syronix.channels.ChatTimeSpacer;
import net.syronix.channels.ChatViewModel;

public abstract class BindingBase extends ViewDataBinding {
    public final ImageButton attachButton;

    public final RecyclerView messagesList;

    public final LinearLayout inputLayout;

    public final View divider;

    public final Button sendButton;

    public final RecyclerView replyList;

    public final LinearLayout emptyLayout;

    public final EditText messageInput;

    public final View overlay;

    public final ImageButton scrollDownButton;

    public final ChatTimeSpacer timeSpacer;

    /**
     * Not set by the constructor; it starts as null until something assigns it.
     */
    protected ChatViewModel viewModel;

    protected BindingBase(Object component, View root, int localFieldCount,
                          ImageButton attachButton, RecyclerView messagesList, LinearLayout inputLayout, View divider,
                          Button sendButton, RecyclerView replyList, LinearLayout emptyLayout,
                          EditText messageInput, View overlay, ImageButton scrollDownButton, ChatTimeSpacer timeSpacer) {
        // The component, root view and local field count go unchanged to ViewDataBinding before
        // any view field is assigned.
        super(component, root, localFieldCount);
        this.attachButton = attachButton;
        this.messagesList = messagesList;
        this.inputLayout = inputLayout;
        this.divider = divider;
        this.sendButton = sendButton;
        this.replyList = replyList;
        this.emptyLayout = emptyLayout;
        this.messageInput = messageInput;
        this.overlay = overlay;
        this.scrollDownButton = scrollDownButton;
        this.timeSpacer = timeSpacer;
    }
}
