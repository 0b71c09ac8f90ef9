/*
 * Describes one message attachment: fixed fields from the constructor plus a file state, full
 * image, local file and miniature that callers set later. The is* methods each test one bit of
 * flags. Equality and hashing cover every field, and the hash bytes are compared by content.
 */
package net.syronix.channels;

import android.graphics.Bitmap;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;

import unnamed.AttachmentInfo;

public class MessageAttachment
{
    private final long id;
    private final String fileName;
    private final int fileSize;
    private final byte[] fileHash;
    private final short mineInt;
    private final int flags;
    private int fileState;
    private Bitmap fullImage;
    private File file;
    private AttachmentInfo miniature;

    public MessageAttachment(long id, String fileName, int fileSize, final byte[] hash, short mime, int flags)
    {
        this.id = id;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.fileHash = hash;
        this.mineInt =  mime;
        this.flags = flags;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MessageAttachment that = (MessageAttachment) o;

        if (id != that.id) return false;
        if (fileSize != that.fileSize) return false;
        if (mineInt != that.mineInt) return false;
        if (flags != that.flags) return false;
        // The mutable fields take part in equality, so setting them changes equals and hashCode;
        // an instance used as a hash key must not be changed while it is stored.
        if (fileState != that.fileState) return false;
        if (!Objects.equals(fullImage, that.fullImage)) return false;
        if (!Objects.equals(miniature, that.miniature)) return false;
        if (!Objects.equals(fileName, that.fileName)) return false;
        if (!Objects.equals(file, that.file)) return false;
        // Compares the hash arrays element by element; two null arrays are equal.
        return Arrays.equals(fileHash, that.fileHash);
    }

    public File getFile() {
        return file;
    }

    public byte[] getFileHash() {
        return fileHash;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getFileState() {
        return fileState;
    }

    public Bitmap getFullImage() {
        return fullImage;
    }

    public long getId() {
        return id;
    }

    public short getMineInt() {
        return mineInt;
    }

    public AttachmentInfo getMiniature() {
        return miniature;
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(id, fileName, fileSize, mineInt, flags, fileState, fullImage, file, miniature);
        // Array contents are folded in separately, because Objects.hash would hash the array by
        // identity.
        result = 31 * result + Arrays.hashCode(fileHash);
        return result;
    }

    public final boolean isError()
    {
        // Example: flags 0x90 sets bits 0x80 and 0x10, so isImage and isPending are true while
        // isError and isFile are false.
        return (flags & 0x100) != 0;
    }

    public final boolean isFile()
    {
        return (flags & 8) != 0;
    }

    public final boolean isImage()
    {
        return (flags & 0x80) != 0;
    }

    /**
     * Tests the mineInt value, independent of the flag bit that isImage reads.
     */
    public final boolean isMimeImage() { return mineInt == 1;}
    public boolean isPending()
    {
        return (flags & 0x10) != 0;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setFileState(int fileState) {
        this.fileState = fileState;
    }

    public void setFullImage(Bitmap fullImage) {
        this.fullImage = fullImage;
    }

    public void setMiniature(AttachmentInfo miniature) {
        this.miniature = miniature;
    }
}
