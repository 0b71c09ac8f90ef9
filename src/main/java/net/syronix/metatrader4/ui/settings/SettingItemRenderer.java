/*
 * Contract for a settings row that can draw its own list view and open a dialog.
 */
package net.syronix.metatrader4.ui.settings;

import android.view.View;
import android.view.ViewGroup;

interface SettingItemRenderer
{
    interface Callback
    {
        /**
         * Called once the dialog has finished its work, so the caller can refresh.
         */
        void onDone();
    }

    void showDialog(Callback callback);
    View bindView(final SettingItem item, View convertView, ViewGroup parent);
}
