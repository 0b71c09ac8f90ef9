/*
 * Settings by string key. The typed getters take a default value, and each put returns a boolean.
 * put and putObject both accept any Serializable value.
 */
package unnamed;

import java.io.Serializable;

/**
 * Key/value settings of the chat module.
 */
public interface PreferenceStore {
    Object get(String key);

    boolean put(String key, Serializable value);

    boolean putObject(String key, Serializable value);

    String getString(String key, String defaultValue);

    boolean putString(String key, String value);

    int getInt(String key, int defaultValue);

    boolean putInt(String key, int value);

    long getLong(String key, long defaultValue);

    boolean putLong(String key, long value);
}
