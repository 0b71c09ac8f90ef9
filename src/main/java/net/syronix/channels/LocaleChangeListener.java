/*
 * Callback contract for reacting to a locale change, with a nested callback that receives the
 * chosen locale.
 */
package net.syronix.channels;

import java.util.Locale;

import androidx.navigation.NavController;
import androidx.lifecycle.LifecycleOwner;

public interface LocaleChangeListener {
	interface LocaleCallback {
		void onLocaleSelected(Locale locale);
	}

	void onLocaleChanged(LifecycleOwner data, NavController topLevelScope, Locale locale, LocaleCallback callback);
}
