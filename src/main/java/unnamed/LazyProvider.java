package unnamed;

import dagger.Lazy;

/**
 * A handle whose value is created on the first get() and returned again afterwards.
 */
public interface LazyProvider<T> extends Lazy<T> {
}
