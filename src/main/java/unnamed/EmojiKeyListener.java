package unnamed;

import android.text.Editable;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;

/**
 * Wraps a key listener and lets an emoji key handler process each key press
 * before it is passed on to the wrapped listener.
 */
final class EmojiKeyListener implements KeyListener {

    private final KeyListener delegate;
    private final EmojiKeyHandler emojiKeyHandler;

    /**
     * Wrap keyListener with a EmojiKeyListener
     *
     * @param delegate to be wrapped and to delegate calls to.
     */
    EmojiKeyListener(KeyListener delegate) {
        // Uses a fresh default handler; the other constructor allows a replacement.
        this(delegate, new EmojiKeyHandler());
    }

    /**
     * Wrap keyListener with a EmojiKeyListener
     *
     * @param delegate        to be wrapped and to delegate calls to.
     * @param emojiKeyHandler handler that gets each key press first.
     */
    EmojiKeyListener(
            KeyListener delegate,
            EmojiKeyHandler emojiKeyHandler) {
        this.delegate = delegate;
        this.emojiKeyHandler = emojiKeyHandler;
    }

    @Override
    public int getInputType() {
        return delegate.getInputType();
    }

    /**
     * The handler sees key down first, and the wrapped listener runs only when the handler returns
     * false, so a handled key never reaches it.
     */
    @Override
    public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
        return emojiKeyHandler.handleEmojiKey(text, keyCode, event)
                || delegate.onKeyDown(view, text, keyCode, event);
    }

    /**
     * Key up, other keys and meta state bypass the handler and go straight to the wrapped
     * listener.
     */
    @Override
    public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
        return delegate.onKeyUp(view, text, keyCode, event);
    }

    @Override
    public boolean onKeyOther(View view, Editable text, KeyEvent event) {
        return delegate.onKeyOther(view, text, event);
    }

    @Override
    public void clearMetaKeyState(View view, Editable content, int states) {
        delegate.clearMetaKeyState(view, content, states);
    }


    public static class EmojiKeyHandler {
        /**
         * Returns the result of EmojiCompat.handleOnKeyDown, which decides whether the wrapped
         * listener sees the key down.
         */
        public boolean handleEmojiKey(Editable content, int keyCode, KeyEvent event) {
            return androidx.emoji2.text.EmojiCompat.handleOnKeyDown(content, keyCode, event);
        }

    }
}
