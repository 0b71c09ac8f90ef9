/*
 * Stores app settings in a private SharedPreferences file named "mt4", through typed get and put
 * helpers keyed by string. init must run first. Until it sets the static context, every getter
 * returns its default and every putter returns false without writing. Objects are written with
 * Java serialization and kept as Base64 text, so putObject and getObject round-trip any
 * Serializable through a string entry. Named helpers wrap fixed keys for the push UID, the API
 * keys, the news switch and the last seen SDK level, and the UID and SDK-level accessors are
 * synchronized on the class.
 */
package net.syronix.metatrader4.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import unnamed.MqidConverter;
import unnamed.MqidValidator;

public class Settings {
    /**
     * Application context set by init; null until then, which every accessor treats as "no
     * storage".
     */
    private static Context context = null;

    public static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return defaultValue;
        }
        return prefs.getBoolean(key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return defaultValue;
        }
        return prefs.getFloat(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return defaultValue;
        }
        return prefs.getInt(key, defaultValue);
    }

    /**
     * With no saved value the default is the running SDK level, so before saveAndroidVersion has
     * ever run this equals Build.VERSION.SDK_INT.
     */
    public static synchronized int getLastAndroidVersion() {
        return getInt("System.LastAndroidVersion", Build.VERSION.SDK_INT);
    }

    public static long getLong(String key, long defaultValue) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return defaultValue;
        }
        return prefs.getLong(key, defaultValue);
    }

    /**
     * Trimming happens before validation, so " abc " is checked and returned as "abc". Blank
     * values give null rather than an empty string.
     */
    public static synchronized String getGcmUid() {
        String uid = getString("GCM.UID", null);
        if (uid == null) {
            return null;
        }

        // Trim and check uid is empty
        uid = uid.trim();
        if (uid.isEmpty()) {
            return null;
        }

        // Return the UID as is when it is valid
        if (MqidValidator.isValid(uid)) {
            return uid;
        }

        // Otherwise return the converted value
        return MqidConverter.convert(uid);
    }

    /**
     * A missing key, or text that cannot be read back as an object, yields null, because the
     * NullPointerException, IOException and ClassNotFoundException that may arise are swallowed.
     */
    public static Object getObject(String key) {
        Object result = null;
        try {
            result = deserialize(getString(key, null));
        } catch (NullPointerException | IOException | ClassNotFoundException ignored) {
        }
        return result;
    }

    /**
     * HMS and GCM keys live under separate entries, so setting one never overwrites the other;
     * null when the chosen key was never stored.
     */
    public static String getApiKey(boolean isHms) {
        return isHms ? getString("HMS.API_KEY", null) : getString("GCM.API_KEY", null);
    }

    private static SharedPreferences getPreferences() {
        if (context == null)
            return null;
        else
            return context.getSharedPreferences("mt4", Context.MODE_PRIVATE);
    }

    public static boolean isNewsEnabled() {
        return getBoolean("News.LoadEnabled", true);
    }

    public static String getString(String key, String defaultValue) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return defaultValue;
        }
        return prefs.getString(key, defaultValue);
    }

    /**
     * Keeps the application context rather than ctx itself, so the static field does not hold a
     * shorter-lived component such as an Activity; ctx must not be null.
     */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Reverses serialize: Base64 text back to bytes, then a single object read from the Java
     * serialization stream.
     */
    private static Object deserialize(String str) throws IOException, ClassNotFoundException {
        byte[] data = Base64.decode(str, Base64.DEFAULT);
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
        Object result  = ois.readObject();
        ois.close();
        return result;
    }

    /**
     * Serializes the object, then Base64-encodes the bytes. DEFAULT mode inserts line breaks, and
     * decoding in the same mode accepts them. The encoded bytes are ASCII, so building the String
     * with the platform charset keeps them intact.
     */
    private static String serialize(Serializable object) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(object);
        oos.close();
        return new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
    }

    public static boolean putBoolean(String key, boolean value) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null)
            return false;
        else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            // commit writes synchronously and returns whether the change reached storage; every
            // put method follows this pattern.
            return editor.commit();
        }
    }

    public static boolean putFloat(String key, float value) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null)
            return false;
        else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(key, value);
            return editor.commit();
        }
    }

    public static boolean putInt(String key, int value) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null)
            return false;
        else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            return editor.commit();
        }
    }

    public static boolean putLong(String key, long value) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null)
            return false;
        else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            return editor.commit();
        }
    }

    /**
     * Returns false when serialization fails, a NullPointerException occurs or storage is
     * unavailable.
     */
    public static boolean putObject(String key, Serializable object) {
        boolean success = false;
        try {
            success = putString(key, serialize(object));
        } catch (IOException | NullPointerException ignored) {
        }
        return success;
    }

    public static boolean putString(String key, String value) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null)
            return false;
        else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            return editor.commit();
        }
    }

    public static boolean putApiKey(String value, boolean isHms) {
        return isHms ? putString("HMS.API_KEY", value) : putString("GCM.API_KEY", value);
    }

    /**
     * A null uid passes the check and is written, and on Android putString with a null value
     * removes the entry. An invalid non-null uid is not stored: it is reported through
     * ExceptionHandler and the previous value stays.
     */
    public static synchronized void setGcmUid(String uid) {
        if (uid == null || MqidValidator.isValid(uid)) {
            // Save new/cleared UID
            putString("GCM.UID", uid);
        } else {
            ExceptionHandler.reportException(new Exception("MQID is invalid: [" + uid + "]"));
        }

    }

    /**
     * Records the current SDK level; getLastAndroidVersion returns it from then on, even after a
     * system upgrade.
     */
    public static void saveAndroidVersion() {
        putInt("System.LastAndroidVersion", Build.VERSION.SDK_INT);
    }
}
