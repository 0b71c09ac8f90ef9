/*
 * Ringtone picker preference whose current selection, when the picker asks for it, comes from the
 * ringtoneUri field instead of from RingtonePreference's own stored value.
 */
package net.syronix.metatrader4.ui.widgets;

import android.content.Context;
import android.net.Uri;
import android.preference.RingtonePreference;
import android.util.AttributeSet;

public class NotifyRingtonePreference extends RingtonePreference {
    private Uri ringtoneUri;

    public NotifyRingtonePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NotifyRingtonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Uri onRestoreRingtone() {
        return ringtoneUri;
    }
}
