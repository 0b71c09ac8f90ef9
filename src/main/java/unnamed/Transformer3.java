/*
 * Declares one operation that maps a Spec to another Spec.
 */
package unnamed;

public interface Transformer3 {
    Spec transform(final Spec spec);
}
