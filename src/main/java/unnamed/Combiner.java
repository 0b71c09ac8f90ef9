/*
 * Folds a next TResult value into an accumulated TInput and returns the new accumulation.
 */
package unnamed;

public interface Combiner<TInput, TResult> {
    TInput combine(TInput combined, TResult next);
}
