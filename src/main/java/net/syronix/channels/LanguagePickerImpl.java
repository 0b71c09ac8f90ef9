/*
 * Opens the language selection screen and routes the chosen locale back to a callback. It clears
 * any previous "language" result on the current back stack entry and observes that key's LiveData
 * for the lifetime of the given owner. It then navigates, passing the initial locale and the
 * current destination id as arguments.
 */
package net.syronix.channels;

import android.os.Bundle;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;

import java.util.Locale;

import unnamed.ItemModel;
import androidx.lifecycle.LifecycleOwner;

public class LanguagePickerImpl implements LocaleChangeListener {

    private static void notifyLanguageChosen(final LocaleCallback callback, final Object value) {
        // The value has to be an ItemModel. The cast runs even when callback is null.
        ItemModel item = (ItemModel) value;
        if (callback!=null) {
            callback.onLocaleSelected(item.getLocale());
        }
    }

    @Override
    public void onLocaleChanged(final LifecycleOwner viewTag, final NavController topLevelScope, final Locale initialLocale, final LocaleCallback callback) {
        NavBackStackEntry entry = topLevelScope.getCurrentBackStackEntry();
        // With an empty back stack there is no entry to carry the result, so nothing is observed
        // and no navigation happens.
        if (entry == null) {
            return;
        }

        Bundle args = new Bundle();
        // A null locale is stored as a null string. For example, Locale("en","US") becomes
        // "en_US".
        String localStr = initialLocale ==null ? null : initialLocale.toString();
        args.putString("INITIAL_LANGUAGE", localStr);
        args.putInt("BACK_STACK_ENTRY", entry.getDestination().getId());

        // LiveData delivers its current value to a new observer. Removing the key first stops a
        // result from an earlier pick from firing the callback immediately.
        entry.getSavedStateHandle().remove("language");
        entry.getSavedStateHandle()
                .getLiveData("language")
                .observe(viewTag, value -> notifyLanguageChosen(callback, value));

        topLevelScope.navigate(R.id.language_screen, args);

    }
}
