/*
 * Holds a native byte string, reached through a handle and a capacity, as a CharSequence whose
 * bytes are decoded with one process-wide server charset. That charset is chosen from the default
 * locale when the class loads, and again on refreshCharset. It matches "language" or
 * "language-Script" against a table, then falls back to Chinese code pages or CP1252. addString
 * encodes Java text and passes the bytes to native code, while length, charAt and toString read
 * them back through native calls. Native memory is freed by release, with finalize as a logged
 * fallback.
 */
package net.syronix.metatrader4.tools;

import android.text.TextUtils;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Locale;

public class MQString implements CharSequence {
    // native string handle and its capacity
    private volatile long _mLink = 0;
    private volatile int _mCapacity = 0;
    /**
     * Reused by charAt, so decoding a single byte does not allocate a new buffer each call.
     */
    private final ByteBuffer singleByteBuffer = ByteBuffer.allocate(1);

    /**
     * The static block below replaces this starting value before any instance can use it.
     */
    private static Charset serverCharset = Charset.forName("CP1252");
    /**
     * Keys are Locale language codes, optionally followed by "-" and the script, matched exactly
     * with the first match winning; for example, sr with script Latn forms "sr-Latn" and selects
     * CP1250.
     */
    private static String localeCharsetTable[][] = new String[][]{
        {"ar", "CP1256"},
        {"az-Cyrl", "CP1251"},
        {"az-Latn", "CP1254"},
        {"be", "CP1251"},
        {"bs-Cyrl", "CP1251"},
        {"bs-Latn", "CP1250"},
        {"bg", "CP1251"},
        {"hr", "CP1250"},
        {"cs", "CP1250"},
        {"gbz", "CP1256"},
        {"el", "CP1253"},
        {"el", "CP1253"},
        {"et", "CP1257"},
        {"iw", "CP1255"},
        {"he", "CP1255"},
        {"hu", "CP1250"},
        {"ja", "SHIFT-JIS"},
        {"kk", "CP1251"},
        {"ko", "EUC-KR"},
        {"ky", "CP1251"},
        {"lv", "CP1257"},
        {"lt", "CP1257"},
        {"mk", "CP1251"},
        {"mn-Cyrl", "CP1251"},
        {"fa", "CP1256"},
        {"pl", "CP1250"},
        {"ro", "CP1250"},
        {"ru", "CP1251"},
        {"sr-Cyrl", "CP1251"},
        {"sr-Latn", "CP1250"},
        {"sr-Cyrl", "CP1251"},
        {"sr-Latn", "CP1250"},
        {"sk", "CP1250"},
        {"sl", "CP1250"},
        {"tg-Cyrl", "CP1251"},
        {"tt", "CP1251"},
        {"th", "CP874"},
        {"tr", "CP1254"},
        {"tk", "CP1251"},
        {"ug", "CP1256"},
        {"uk", "CP1251"},
        {"ur", "CP1256"},
        {"uz-Cyrl", "CP1251"},
        {"uz-Latn", "CP1254"},
        {"vi", "CP1258"},
        {"sah", "CP1251"},
        {"zh", "CP936"},
        {"zh-Hans", "CP936"},
        {"zh-Hant", "CP950"}
    };

    static {
        // Runs after the table exists, since static initializers run in source order; false keeps
        // the selection message out of the journal.
        selectCharset(false);
    }

    /**
     * Re-runs locale detection, for example after a language change, and journals the chosen code
     * page.
     */
    public static void refreshCharset() {
        selectCharset(true);
    }

    /**
     * Try to detect codepage using current locale. If failed, use fall-back solutions.
     * @param stringSelection display string selection results in journal
     */
    private static void selectCharset(boolean stringSelection) {
        final Locale locale = Locale.getDefault();
        String charSetName = null;
        String language = null;
        String script = null;

        if(null != locale && localeCharsetTable != null) {
            language = locale.getLanguage();
            script = locale.getScript();
            StringBuilder languageTag = new StringBuilder();
            languageTag.append(language);
            if(!TextUtils.isEmpty(script)) {
                languageTag.append("-").append(script);
            }
            for(String[] languageTable : localeCharsetTable) {
                if(languageTable[0].equals(languageTag.toString())) {
                    charSetName = languageTable[1];
                    break;
                }
            }
        }
        // No table match falls back by language: zh with script Hant gets CP950, any other zh gets
        // CP936, and everything else gets CP1252. For example, en_US journals "not found" and uses
        // CP1252.
        if (charSetName == null) {
            Journal.add("Terminal", "Charset not found for locale %s", locale.toString());
            /* Detect Chinese by default */
            if(null != language && language.equals(new Locale("zh").getLanguage())) {
                if(null != script && script.equals("Hant")) {
                    charSetName = "CP950";
                } else {
                    charSetName = "CP936";
                }
            } else {
                /* Set to ANSI codepage as a last one resort */
                charSetName = "CP1252";
            }
        } else if(!Charset.isSupported(charSetName)) {
            // A table charset the runtime cannot load is also replaced by CP1252 rather than
            // failing in Charset.forName.
            Journal.add("Terminal", "Charset %s doesn't supported", charSetName);
            charSetName = "CP1252";
        }

        if (stringSelection) {
            Journal.add("Terminal", "Codepage for current language (%s) is '%s'",
                locale == null ? "null" : locale.toString(), charSetName);
        }

        // Replaces the charset for every instance. Bytes already stored natively are not
        // re-encoded and are decoded with the new charset from then on.
        serverCharset = Charset.forName(charSetName);
    }

    public static void logServerCharset() {
        Journal.add("Terminal", "Using '%s' for server strings", serverCharset.displayName());
    }

    /**
     * Encodes value with the current server charset and appends the bytes natively; a null value
     * returns false without a native call. Charset.encode replaces characters the charset cannot
     * map instead of throwing.
     */
    public boolean addString(String value) {

        Charset charset = serverCharset;
        if(null == charset || value == null) return false;

        ByteBuffer buffer = charset.encode(value);
        if(buffer == null) return false;

        return add(buffer.array());
    }


    @Override
    public char charAt(int index) {
        if (serverCharset == null) {
            return 0;
        }
        // The native read returns a single byte; a zero byte is treated as past the end and
        // throws.
        byte b = charAt(index, _mLink, _mCapacity);
        if (b == 0)
            throw new IndexOutOfBoundsException();

        ((Buffer) singleByteBuffer).position(0);
        singleByteBuffer.put(b);
        ((Buffer) singleByteBuffer).position(0);
        CharBuffer buffer = serverCharset.decode(singleByteBuffer);

        // A byte that decodes to no character is also reported as out of range.
        if (buffer.length() == 0) {
            throw new IndexOutOfBoundsException();
        }
        ((Buffer) buffer).position(0);
        return buffer.get();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Refused because a copy would hold the same native handle, and releasing both would free
        // it twice.
        throw new CloneNotSupportedException();
    }

    /**
     * Frees the native string memory
     */
    public final void release() {
        // Clearing the handle and capacity after recycle turns a second release, or the later
        // finalizer, into a no-op.
        if (_mLink == 0)
            return;
        else {
            recycle(_mLink);
            _mLink = 0;
            _mCapacity = 0;
        }
    }

    /**
     * Frees native memory if release() was not called
     */
    @Override
    protected void finalize() throws Throwable {
        if (_mLink != 0) {
            Log.d("MetaTrader", "MQString wasn't recycled before garbage collector");
            release();
        }
        super.finalize();
    }

    @Override
    public int length() {
        // Zero capacity means no native storage, so the native call is skipped and the length is
        // 0.
        if (_mCapacity == 0) return 0;
        return length(_mLink, _mCapacity);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        throw new RuntimeException("Not implemented jet");
    }

    @Override
    public String toString() {
        // No handle gives null rather than "", so an unset string stays distinct from an empty
        // one.
        if (_mLink == 0) return null;
        int len = length(_mLink, _mCapacity);
        if (len == 0) {
            return "";
        };
        // The buffer is sized to the native length. getChars fills its backing array, and false
        // from it makes toString return null.
        ByteBuffer buffer = ByteBuffer.allocate(len);
        if (getChars(buffer.array(), _mLink, _mCapacity)) {
            ((Buffer) buffer).position(0);
            CharBuffer charBuffer = serverCharset.decode(buffer);

            return charBuffer.toString();
        }

        return null;
    }

    private native boolean add(byte[] value);

    private native int length(long nativeClass, int nativeStructSize);

    private native void recycle(long nativeClass);

    private native boolean getChars(byte[] chars, long nativeClass, int capacity);

    private native byte charAt(int index, long nativeClass, int capacity);
}
