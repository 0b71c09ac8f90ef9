/*
 * Holds the language choices and the current selection as LiveData. loadLanguages puts an
 * automatic entry with a null locale first, then one entry per locale from LocaleProvider;
 * findLanguage maps a locale tag back to an entry.
 */
package net.syronix.channels;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.ItemModel;
import androidx.lifecycle.MutableLiveData;
import unnamed.LocaleProvider;
import unnamed.StringIdResolver;

public class LanguageListViewModel extends ViewModel {
    /**
     * Starts with an empty list, so the list value is never null.
     */
    private final MutableLiveData<List<ItemModel>> languages = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<ItemModel> selectedLanguage = new MutableLiveData<>();
    private final StringIdResolver resources;
    private final LocaleProvider localeProvider;

    public LanguageListViewModel(final StringIdResolver resources,
                                 final LocaleProvider localeProvider) {
        this.resources = resources;
        this.localeProvider = localeProvider;
    }

    public void loadLanguages() {
        final List<ItemModel> languages = new ArrayList<>();

        final String auto = resources.getString(R.string.language_auto);
        languages.add(new ItemModel(auto, null));

        for(final Locale locale: localeProvider.getLocales()) {
            final String display = localeProvider.getDisplayName(locale);
            languages.add(new ItemModel(display, locale));
        }

        // setValue replaces the whole list and must run on the main thread.
        this.languages.setValue(languages);
    }

    /**
     * Linear scan that returns the first item whose locale string equals tag; a null tag matches
     * only an item with a null locale, and no match returns null.
     */
    public ItemModel findLanguage(final String tag, final List<ItemModel> items) {
        for (int i = 0; i < items.size(); i++) {
            final Locale locale = items.get(i).getLocale();
            if (TextUtils.equals(tag, locale != null ? locale.toString() : null)) {
                return items.get(i);
            }
        }
        return null;
    }

    public LiveData<List<ItemModel>> getLanguages() {
        return this.languages;
    }

    public LiveData<ItemModel> getSelectedLanguage() {
        return this.selectedLanguage;
    }

    public void selectLanguage(final ItemModel language) {
        this.selectedLanguage.setValue(language);
    }
}
