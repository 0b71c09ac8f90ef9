package unnamed;

/**
 * Container to ease passing around a tuple of two objects. This object provides a sensible
 * implementation of equals(), returning true if equals() is true on each of the contained
 * objects.
 */
public class Pair<F, S> {

    /**
     * Both fields are final, but the objects they hold may still change, which would change
     * hashCode.
     */
    public final F first;
    public final S second;

    /**
     * Constructor for a Pair.
     *
     * @param first the first object in the Pair
     * @param second the second object in the pair
     */
    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Convenience method for creating an appropriately typed pair.
     *
     * @param a the first object in the Pair
     * @param b the second object in the pair
     *
     * @return A Pair that is well-typed based on the types of a and b
     */
    public static <A, B> Pair<A, B> create(A a, B b) {
        return new Pair<A, B>(a, b);
    }

    /**
     * Checks the two objects for equality by delegating to their respective
     * {@link Object#equals(Object)} methods.
     *
     * @param o the {@link Pair} to which this one is to be checked for equality.
     *
     * @return true if the underlying objects of the Pair are both considered
     *         equal.
     */
    @Override
    public boolean equals(Object o) {
        // A null o fails instanceof and returns false. Any Pair, including a subclass, is compared
        // by its two fields.
        if (!(o instanceof Pair)) {
            return false;
        }

        Pair<?, ?> other = (Pair<?, ?>) o;

        return androidx.core.util.ObjectsCompat.equals(other.first, first) &&
            androidx.core.util.ObjectsCompat.equals(other.second, second);
    }

    @Override
    public int hashCode() {
        // XOR makes (x, y) and (y, x) hash alike, and two fields with the same hash give 0. Null
        // fields count as 0.
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Pair{");
        // Separates the values with one space, so Pair.create("a", null) prints Pair{a null}.
        sb.append(first + " " + second);
        sb.append("}");
        return sb.toString();
    }
}
