package unnamed;

import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public final class EditTextInputFilter {

  private final DelegateBase delegate;
  private int minLength = 0;
  private int maxLength = Integer.MAX_VALUE;

  /**
   * @param editText the editText on which to enable this input filter.
   * @param enabled true if this filter should initially be enabled, false otherwise.
   */
  public EditTextInputFilter(EditText editText, boolean enabled) {
    ArgumentChecks.checkNotNull(editText, "editText cannot be null");
    
    // Only one delegate exists, so filtering is switched by the watcher's enabled flag rather than
    // by swapping delegates.
    this.delegate = new EnabledDelegate(editText, enabled);
  }

  /**
   * Wraps the key listener of the edit text; {@link NumberKeyListener}s are returned as they are.
   *
   * @param keyListener the keylistener to wrap
   *
   * @return the wrapped keyListener
   */
  public KeyListener wrapKeyListener(KeyListener keyListener) {
    return delegate.wrapKeyListener(keyListener);
  }

  /**
   * Wraps the input connection created for the edit text.
   * <p>
   * This method will no-op and return {@code null} if the input {@code ic} is null.
   *
   * @param ic the InputConnection to wrap
   * @param outAttrs EditorInfo passed into onCreateInputConnection
   *
   * @return the input connection or null if the passed in input connection was null
   */
  public InputConnection wrapInputConnection(
      InputConnection ic, EditorInfo outAttrs) {
    if (ic == null) {
      return null;
    }

    return delegate.wrapInputConnection(ic, outAttrs);
  }

  /**
   * @param enabled when false, disables the filter.
   */
  public void setFilterEnabled(boolean enabled) {
    delegate.setFilterEnabled(enabled);
  }

  /**
   * Delegate base; its methods are always overridden.
   */
  static class DelegateBase {
    KeyListener wrapKeyListener(KeyListener keyListener) {
      // Reaching these methods means a subclass failed to override them; throw null raises a
      // NullPointerException.
      throw null;
    }

    InputConnection wrapInputConnection(InputConnection ic, EditorInfo outAttrs) {
      throw null;
    }

    void setFilterEnabled(boolean enabled) {
      throw null;
    }
  }

  /**
   * Delegate that watches the edit text and wraps its key listener and input connection.
   */
  private static class EnabledDelegate
      extends DelegateBase {
    private final EditText editText;
    private final LengthWatcher textWatcher;

    EnabledDelegate(EditText editText, boolean enabled) {
      this.editText = editText;
      this.textWatcher = new LengthWatcher(editText, enabled);
      // Installs the length watcher and the editable factory at construction, so building a filter
      // changes the edit text immediately.
      editText.addTextChangedListener(textWatcher);
      editText.setEditableFactory(EditableFactory.getInstance());
    }

    @Override
    KeyListener wrapKeyListener(KeyListener keyListener) {
      // Already wrapped listeners are returned unchanged, so repeated calls never stack wrappers.
      if (keyListener instanceof KeyListenerWrapper) {
        return keyListener;
      } else if (keyListener == null) {
        return null;
      } else if (keyListener instanceof NumberKeyListener) {
        // never never never wrap NumberKeyListener
        return keyListener;
      } else {
        return new KeyListenerWrapper(keyListener);
      }
    }

    @Override
    InputConnection wrapInputConnection(InputConnection ic, EditorInfo outAttrs) {
      // Returns an existing FilterInputConnection as is to avoid double wrapping.
      if (ic instanceof FilterInputConnection) {
        return ic;
      } else {
        return new FilterInputConnection(editText, ic, outAttrs);
      }
    }

    @Override
    void setFilterEnabled(boolean enabled) {
      textWatcher.setFilterEnabled(enabled);
    }
  }
}
