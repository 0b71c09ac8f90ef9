/*
 * Immutable value that pairs a library name with a version string. Both are rejected when null,
 * and equality and hashing use the two strings.
 */
package unnamed;

final class LibraryVersionValue extends LibraryInfo {
    private final String libraryName;
    private final String version;

    LibraryVersionValue(String libraryName, String version) {
        if (libraryName == null) {
            throw new NullPointerException("Null libraryName");
        }
        this.libraryName = libraryName;
        if (version == null) {
            throw new NullPointerException("Null version");
        }
        this.version = version;
    }

    @Override
    public String getLibraryName() {
        return this.libraryName;
    }

    @Override
    public String getVersion() {
        return this.version;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any LibraryInfo with an equal name and version counts as equal, not only instances of
        // this class.
        if (o instanceof LibraryInfo) {
            LibraryInfo that = (LibraryInfo) o;
            return this.libraryName.equals(that.getLibraryName())
                    && this.version.equals(that.getVersion());
        }
        return false;
    }

    public int hashCode() {
        // Mixes the two string hashes by multiplying by 1000003 and XOR-ing each one in, so both
        // strings and their order affect the result.
        int h = 1;
        h *= 1000003;
        h ^= this.libraryName.hashCode();
        h *= 1000003;
        h ^= this.version.hashCode();
        return h;
    }

    public String toString() {
        return "LibraryVersion{"
                + "libraryName=" + libraryName + ", "
                + "version=" + version
                + "}";
    }
}
