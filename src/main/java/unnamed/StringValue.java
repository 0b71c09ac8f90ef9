/*
 * ComparableValue wrapping a String, with type order 3. compareTo first orders against other value
 * kinds by type order, then orders strings by length and only then lexicographically, so "b" sorts
 * before "aa". equals checks the exact class and the string, and toString wraps the value in
 * double quotes.
 */
package unnamed;

import java.util.Arrays;

public final class StringValue extends ComparableValue {
    private final String value;

    StringValue(String value) {
        this.value = value;
    }

    @Override
    protected final int getTypeOrder() {
        return 3;
    }

    @Override
    public final int compareTo(Object other) {
        final ComparableValue comparable = (ComparableValue)other;
        // Values of another type are ordered by type order first.
        final int typeOrder = comparable.getTypeOrder();
        if (typeOrder != getTypeOrder())
            return Integer.compare(getTypeOrder(), typeOrder);
        final StringValue that = (StringValue)comparable;
        // The length difference cannot overflow because both lengths are non-negative; equal
        // lengths fall back to String.compareTo, so "ab" sorts before "ac".
        return (this.value.length() != that.value.length()) ? this.value.length() - that.value.length() :

                this.value.compareTo(that.value);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other)
            return true;
        if (other == null)
            return false;
        if (getClass() != other.getClass())
            return false;
        final StringValue that = (StringValue)other;
        return this.value.equals(that.value);
    }

    @Override
    public final int hashCode() {
        // Mixes the same type constant 3 with the string, so equal strings give equal hashes.
        return Arrays.hashCode(new Object[] { Integer.valueOf(3), this.value });
    }

    @Override
    public final String toString() {
        return "\"" + this.value + "\"";
    }
}
