package net.syronix.channels;

import java.util.Locale;

import unnamed.LocaleOptions;
import unnamed.ViewTagData;

public interface LocaleChangeListener {
	interface LocaleCallback {
		void onLocaleSelected(Locale locale);
	}

	/**
	 * The callback receives the locale the user picks.
	 */
	void chooseLocale(ViewTagData data, LocaleOptions types, Locale locale, LocaleCallback callback);
}
