// Stands in for the native library libmt4: server-charset strings (MQString) kept as byte arrays by handle.
package net.syronix.metatrader4.shadows;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.syronix.metatrader4.tools.MQString;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(MQString.class)
public class ShadowMQString {
    private static final Map<Long, byte[]> strings = new ConcurrentHashMap<>();
    private static final AtomicLong handles = new AtomicLong(0x1000);

    @RealObject
    private MQString realObject;

    @Implementation
    protected boolean add(byte[] value) {
        if (value == null) {
            return false;
        }
        int len = 0;
        while (len < value.length && value[len] != 0) {
            len++;
        }
        long link = ReflectionHelpers.getField(realObject, "_mLink");
        final byte[] old = link == 0 ? new byte[0] : strings.getOrDefault(link, new byte[0]);
        final byte[] joined = Arrays.copyOf(old, old.length + len);
        System.arraycopy(value, 0, joined, old.length, len);
        if (link == 0) {
            link = handles.incrementAndGet();
        }
        strings.put(link, joined);
        ReflectionHelpers.setField(realObject, "_mLink", link);
        ReflectionHelpers.setField(realObject, "_mCapacity", joined.length + 1);
        return true;
    }

    @Implementation
    protected int length(long link, int capacity) {
        final byte[] bytes = strings.get(link);
        return bytes == null ? 0 : bytes.length;
    }

    @Implementation
    protected void recycle(long link) {
        strings.remove(link);
    }

    @Implementation
    protected boolean getChars(byte[] chars, long link, int capacity) {
        final byte[] bytes = strings.get(link);
        if (bytes == null || chars == null) {
            return false;
        }
        System.arraycopy(bytes, 0, chars, 0, Math.min(bytes.length, chars.length));
        return true;
    }

    @Implementation
    protected byte charAt(int index, long link, int capacity) {
        final byte[] bytes = strings.get(link);
        return bytes == null || index < 0 || index >= bytes.length ? 0 : bytes[index];
    }
}
