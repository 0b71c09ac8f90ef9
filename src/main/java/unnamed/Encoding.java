/*
 * Immutable value type naming an encoding. Two instances with the same name are equal and hash
 * alike, so they work as set members.
 */
package unnamed;

/**
 * 按名称区分的编码类型
 */
public final class Encoding {
    private final String name;

    private Encoding(String name) {
        // The name is required, because equals and hashCode call methods on it.
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        this.name = name;
    }

    public static Encoding of(String name) {
        return new Encoding(name);
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (!(object instanceof Encoding)) {
            return false;
        }

        Encoding that = (Encoding) object;
        return this.name.equals(that.name);
    }

    @Override
    public int hashCode() {
        // Hashes the fixed seed 1 * 1000003 XOR name.hashCode(), which depends only on the name,
        // matching equals.
        int h = 1;
        h *= 1000003;
        h ^= name.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "Encoding{"
                + "name=\"" + name + "\""
                + "}";
    }
}
