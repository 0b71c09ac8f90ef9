/*
 * Text watcher for the chat properties screen: the three TextWatcher callbacks are handed to
 * TextChangeDefaults together with this watcher, and onQueryChanged passes the text on to
 * ChatPropertiesFragment.onDescriptionChange for the held fragment.
 */
package unnamed;

import net.syronix.channels.ChatPropertiesFragment;

public final class ChatPropertiesWatcher implements QueryTextWatcher {

    public final ChatPropertiesFragment fragment;

    public ChatPropertiesWatcher(ChatPropertiesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(android.text.Editable s) {
        TextChangeDefaults.afterTextChanged(this, s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        TextChangeDefaults.beforeTextChanged(this, s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        TextChangeDefaults.onTextChanged(this, s, start, before, count);
    }

    @Override
    public final void onQueryChanged(String query) {
        // The fragment is passed explicitly because onDescriptionChange is called as a static
        // method.
        ChatPropertiesFragment.onDescriptionChange(fragment, query);
    }
}
