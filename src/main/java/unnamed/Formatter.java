/*
 * Implements PreferenceStore by handing each call straight to the static Settings helpers, with no
 * caching or key mapping of its own; each put returns whatever Settings reports.
 */
package unnamed;

import java.io.Serializable;

import net.syronix.metatrader4.tools.Settings;

/**
 * The chat module's settings, kept in the application's shared preferences.
 */
public class Formatter implements PreferenceStore {

    @Override
    public Object get(String key) {
        return Settings.getObject(key);
    }

    @Override
    public boolean put(String key, Serializable value) {
        return Settings.putObject(key, value);
    }

    @Override
    public boolean putObject(String key, Serializable value) {
        // Same target as put: both names reach Settings.putObject, so a value stored through
        // either reads back through get.
        return Settings.putObject(key, value);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return Settings.getString(key, defaultValue);
    }

    @Override
    public boolean putString(String key, String value) {
        return Settings.putString(key, value);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return Settings.getInt(key, defaultValue);
    }

    @Override
    public boolean putInt(String key, int value) {
        return Settings.putInt(key, value);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return Settings.getLong(key, defaultValue);
    }

    @Override
    public boolean putLong(String key, long value) {
        return Settings.putLong(key, value);
    }
}
