/*
 * Binds a chat view model to its layout. The constructor maps the views from the root and wires
 * send-click and text-change listeners. Pending work is tracked as bits in mDirtyFlags.
 * executeBindings reads the draft and hasMessages LiveData, sets the input text and the message
 * list's visibility, and observes both for later changes. A click on send calls sendMessage, and
 * edits to the input are written back through setDraft.
 */
package unnamed;

import net.syronix.channels.R;

import android.text.Editable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import net.syronix.channels.BR;
import net.syronix.channels.ChatTimeSpacer;
import net.syronix.channels.ChatViewModel;

public class ChatBinding extends BindingBase implements ClickHandler.Listener, ChangeHandler.Listener {

    /**
     * Slots 6 to 13 of the bindings array are filled with views found by these ids. The
     * constructor casts each slot to the type the base class expects.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btn_alert_mark_read, 6);
        sViewsWithIds.put(R.id.chat_background, 7);
        sViewsWithIds.put(R.id.chat_input_bottom, 8);
        sViewsWithIds.put(R.id.chat_spacer, 9);
        sViewsWithIds.put(R.id.chat_list, 10);
        sViewsWithIds.put(R.id.chat_system_ui_layer, 11);
        sViewsWithIds.put(R.id.chat_input_background, 12);
        sViewsWithIds.put(R.id.emoji, 13);
    }
    // views
    private final LinearLayout mboundView0;
    private final LinearLayout mboundView1;
    private final FrameLayout mboundView2;
    // listeners
    private final View.OnClickListener mCallback154;
    private final TextViewBindingAdapter.AfterTextChanged mCallback155;

    public ChatBinding(DataBindingComponent bindingComponent, View root) {
        // 14 is the size of the bindings array, covering slots 0 to 13.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, null, sViewsWithIds));
    }
    private ChatBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 matches the two observed LiveData fields, local ids 0 and 1, that onFieldChange
        // handles.
        super(bindingComponent, root, 2
            , (ImageButton) bindings[12]
            , (RecyclerView) bindings[3]
            , (LinearLayout) bindings[11]
            , (View) bindings[13]
            , (Button) bindings[10]
            , (RecyclerView) bindings[8]
            , (LinearLayout) bindings[7]
            , (EditText) bindings[4]
            , (View) bindings[6]
            , (ImageButton) bindings[5]
            , (ChatTimeSpacer) bindings[9]
            );
        // The tags served only to locate views while mapping, so they are cleared on each bound
        // view.
        this.messagesList.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (FrameLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.messageInput.setTag(null);
        this.sendButton.setTag(null);
        setRootTag(root);
        // listeners
        mCallback154 = new ClickHandler(this, 2);
        mCallback155 = new ChangeHandler(this, 1);
        // Sets the listener flag so that the first executeBindings installs the listeners and
        // reads both LiveData values.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only 0x8 is set, but it lies inside both masks 0xd and 0xe. A full invalidation
                // therefore also re-reads the draft and hasMessages and rebinds them.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any flag is set; executeBindings clears all of them at its start.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only BR.vm is accepted. Any other id returns false, so the caller knows this binding
        // does not own that variable.
        if (BR.vm == variableId) {
            setStaticViewModel((ChatViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setStaticViewModel(ChatViewModel StaticViewModel) {
        this.viewModel = StaticViewModel;
        synchronized(this) {
            // 0x4 lies in both 0xd and 0xe, so a new view model re-reads both LiveData fields and
            // moves their observers to the new model.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Ids 0 and 1 match the updateLiveDataRegistration slots used for the draft and
        // hasMessages in executeBindings.
        switch (localFieldId) {
            case 0 :
                return onChangeStaticViewModelDraft((LiveData<String>) object, fieldId);
            case 1 :
                return onChangeStaticViewModelHasMessages((LiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeStaticViewModelDraft(LiveData<String> StaticViewModelDraft, int fieldId) {
        // Only a BR._all change marks the draft dirty. Any other field id returns false, which
        // requests no rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStaticViewModelHasMessages(LiveData<Boolean> StaticViewModelHasMessages, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared together under the lock. Changes that arrive while
            // bindings run set new bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ChatViewModel staticViewModel = viewModel;
        // field element variables
        String staticViewModelDraftGet = null;
        int staticViewModelHasMessagesVisibility = View.VISIBLE;
        LiveData<String> staticViewModelDraft = null;
        // 0xf covers the draft, hasMessages, view model and listener bits, that is, any work that
        // needs values.
        if ((dirtyFlags & 0xfL) != 0) {

            // 0xd is 0x1|0x4|0x8: a draft change, a new view model, or a full invalidation. For
            // example, a change to hasMessages alone (0x2) skips this branch.
            if ((dirtyFlags & 0xdL) != 0) {

                if (staticViewModel != null) {
                    // read staticViewModel.draft
                    staticViewModelDraft = staticViewModel.getDraft();
                }
                // Registers the draft under id 0 so that its changes reach onFieldChange case 0.
                // With no view model, null is passed and the slot is cleared.
                updateLiveDataRegistration(0, staticViewModelDraft);


                if (staticViewModelDraft != null) {
                    // read staticViewModel.draft.getValue()
                    staticViewModelDraftGet = staticViewModelDraft.getValue();
                }
            }
            if ((dirtyFlags & 0xeL) != 0) {


                {
                    LiveData<Boolean> staticViewModelHasMessages = null;
                    if (staticViewModel != null) {
                        // read staticViewModel.hasMessages
                        staticViewModelHasMessages = staticViewModel.getHasMessages();
                    }
                    // Same as for the draft, under id 1, so that hasMessages changes reach
                    // onFieldChange case 1.
                    updateLiveDataRegistration(1, staticViewModelHasMessages);


                    boolean staticViewModelHasMessagesIsTrue1 = false;
                    if (staticViewModelHasMessages != null) {
                        // read staticViewModel.hasMessages.getValue()
                        Boolean staticViewModelHasMessagesGet = staticViewModelHasMessages.getValue();

                        // safeUnbox turns a null Boolean into false, so an unset hasMessages hides
                        // the list.
                        staticViewModelHasMessagesIsTrue1 = ViewDataBinding.safeUnbox(staticViewModelHasMessagesGet);
                    }
                if((dirtyFlags & 0xeL) != 0) {
                    if(staticViewModelHasMessagesIsTrue1) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }


                    // hasMessages ? View.VISIBLE : View.GONE
                    staticViewModelHasMessagesVisibility = staticViewModelHasMessagesIsTrue1 ? View.VISIBLE : View.GONE;
                }
            }
        }
        // Whenever this runs, the visibility was computed above. With no view model, hasMessages
        // counts as false and the list becomes GONE.
        if ((dirtyFlags & 0xeL) != 0) {
            this.messagesList.setVisibility(staticViewModelHasMessagesVisibility);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // The text is null when there is no view model or draft. The adapter leaves the field
            // alone if the text already matches, so a draft written back by the watcher does not
            // re-trigger an edit.
            TextViewBindingAdapter.setText(this.messageInput, staticViewModelDraftGet);
        }
        // Listeners are installed only on a full invalidation, which happens at construction.
        if ((dirtyFlags & 0x8L) != 0) {
            // Only the after-text-changed hook is set; the before and on-change hooks are passed
            // as null.
            TextViewBindingAdapter.setTextWatcher(this.messageInput, null, null, mCallback155, null);
            this.sendButton.setOnClickListener(mCallback154);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , View view) {
        // localize variables for thread safety
        ChatViewModel staticViewModel = viewModel;
        boolean staticViewModelJavaLangObjectNull = false;



        staticViewModelJavaLangObjectNull = (staticViewModel) != (null);
        // A click with no view model bound does nothing.
        if (staticViewModelJavaLangObjectNull) {



            staticViewModel.sendMessage();
        }
    }
    @Override
    public final void _internalCallbackAfterTextChanged(int sourceId, Editable editable) {
        // localize variables for thread safety
        Editable androidTextAfterChangesArg0 = editable;
        ChatViewModel staticViewModel = viewModel;
        boolean staticViewModelJavaLangObjectNull = false;
        boolean androidTextAfterChangesArg0JavaLangObjectNull = false;
        String androidTextAfterChangesArg0ToString = null;



        staticViewModelJavaLangObjectNull = (staticViewModel) != (null);
        androidTextAfterChangesArg0JavaLangObjectNull = (androidTextAfterChangesArg0) != (null);
        // The draft is updated only when both the view model and the Editable are non-null.
        if ((staticViewModelJavaLangObjectNull) && (androidTextAfterChangesArg0JavaLangObjectNull)) {

            androidTextAfterChangesArg0ToString = androidTextAfterChangesArg0.toString();
            // If setDraft changes the draft LiveData, the observer registered as id 0 sets flag
            // 0x1 and the text is rebound.
            staticViewModel.setDraft(androidTextAfterChangesArg0.toString());
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): staticViewModel.draft
        flag 1 (0x2L): staticViewModel.hasMessages
        flag 2 (0x4L): staticViewModel
        flag 3 (0x8L): null
        flag 4 (0x10L): staticViewModel.hasMessages ? View.VISIBLE : View.GONE
        flag 5 (0x20L): staticViewModel.hasMessages ? View.VISIBLE : View.GONE
    flag mapping end*/
}
