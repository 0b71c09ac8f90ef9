/*
 * Text watcher that hands the three standard TextWatcher callbacks to TextChangeDefaults, passing
 * itself along. Query changes are reported to the held chat properties fragment as a name change.
 */
package unnamed;

import android.text.Editable;

import net.syronix.channels.ChatPropertiesFragment;

public final class ChatPropertiesTextWatcher implements QueryTextWatcher {
  public final ChatPropertiesFragment chatPropertiesFragment;

  public ChatPropertiesTextWatcher(ChatPropertiesFragment chatPropertiesFragment) {
    this.chatPropertiesFragment = chatPropertiesFragment;
  }

  @Override
  public void afterTextChanged(Editable editable) {
    TextChangeDefaults.afterTextChanged(this, editable);
  }

  @Override
  public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    TextChangeDefaults.beforeTextChanged(this, sequence, start, count, after);
  }

  @Override
  public void onTextChanged(CharSequence sequence, int start, int before, int count) {
    TextChangeDefaults.onTextChanged(this, sequence, start, before, count);
  }

  /**
   * Each query string becomes the fragment's new name through its static onNameChange.
   */
  @Override
  public final void onQueryChanged(String query) {
    ChatPropertiesFragment.onNameChange(chatPropertiesFragment, query);
  }
}
