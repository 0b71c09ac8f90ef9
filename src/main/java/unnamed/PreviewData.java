/*
 * Holds a link preview's width, height and reference bytes, and compares previews by value.
 */
package unnamed;

import java.util.Arrays;

/**
 * The preview image of a link: its size and the reference of its encrypted miniature.
 */
public class PreviewData {
    private final int width;
    private final int height;
    private final byte[] reference;

    public PreviewData(int width, int height, byte[] reference) {
        this.width = width;
        this.height = height;
        this.reference = reference;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public byte[] getReference() {
        return reference;
    }

    /**
     * Returns the same array as getReference.
     */
    public byte[] getUrl() {
        return reference;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        PreviewData that = (PreviewData) o;
        // Arrays.equals compares contents, so separate arrays with the same bytes count as equal.
        return width == that.width && height == that.height && Arrays.equals(reference, that.reference);
    }

    @Override
    public int hashCode() {
        // Agrees with equals by hashing the array's contents. E.g. width 2 and height 3 give 31 *
        // 65 plus the array hash.
        return 31 * (31 * width + height) + Arrays.hashCode(reference);
    }
}
