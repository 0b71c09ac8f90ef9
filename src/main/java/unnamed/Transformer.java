/*
 * Single-method conversion from a TransformInput to a value of type T.
 */
package unnamed;

public interface Transformer<T> {

    T apply(TransformInput input);

}
