/*
 * Passes the whole text of the field to ChatMessageFragment.setCounterText, with the fragment,
 * after each edit finishes, by way of onQueryChanged; the callbacks before and during the change
 * do nothing.
 */
package unnamed;

import android.text.Editable;

/**
 * Keeps the complaint sheet's character counter in step with its text field.
 */
public final class MessageCounterWatcher implements QueryTextWatcher {
    private final ChatMessageFragment fragment;

    public MessageCounterWatcher(ChatMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        onQueryChanged(s.toString());
    }

    @Override
    public void onQueryChanged(String query) {
        ChatMessageFragment.setCounterText(fragment, query);
    }
}
