// Stands in for androidx.emoji2.text.EmojiCompat (AndroidX emoji2); no emoji font is loaded, so no text holds its emoji spans.
package androidx.emoji2.text;

import android.text.Editable;
import android.view.KeyEvent;

public class EmojiCompat {

    private EmojiCompat() {
    }

    /** Deletes a whole emoji span on a delete key; text never holds one here, so the key is left to the caller. */
    public static boolean handleOnKeyDown(Editable editable, int keyCode, KeyEvent event) {
        return false;
    }
}
