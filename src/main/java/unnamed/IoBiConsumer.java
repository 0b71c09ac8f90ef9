/*
 * Callback taking two untyped arguments that may throw IOException.
 */
package unnamed;

import java.io.IOException;

public interface IoBiConsumer<T> {
    void accept(Object stream, Object offset) throws IOException;
}
