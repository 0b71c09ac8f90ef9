package unnamed;

import android.text.Editable;

import androidx.databinding.adapters.TextViewBindingAdapter;

/**
 * After-text-changed listener of a generated binding: forwards the edited text to the binding with
 * the id of the expression that set it.
 */
public final class ChangeHandler implements TextViewBindingAdapter.AfterTextChanged {
    final Listener mListener;
    final int mSourceId;

    public ChangeHandler(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    /**
     * The source id lets one listener serve several bound fields and still tell which field's text
     * changed.
     */
    @Override
    public void afterTextChanged(Editable callbackArg_0) {
        // The Editable is passed on as is, not copied into a String.
        mListener._internalCallbackAfterTextChanged(mSourceId, callbackArg_0);
    }

    public interface Listener {
        void _internalCallbackAfterTextChanged(int sourceId, Editable callbackArg_0);
    }
}
