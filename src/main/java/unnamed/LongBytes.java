package unnamed;

import java.nio.ByteBuffer;

/**
 * The 8 bytes of a long, most significant first.
 */
public final class LongBytes {
    private LongBytes() {
    }

    public static byte[] toBytes(long value) {
        // ByteBuffer is big-endian by default; e.g. 1 gives seven zero bytes, then 0x01.
        return ByteBuffer.allocate(Long.BYTES).putLong(value).array();
    }
}
