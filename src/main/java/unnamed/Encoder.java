/*
 * Declares one step that encodes an object into a given context and may fail with IOException.
 */
package unnamed;

import java.io.IOException;

public interface Encoder<T> {
    void encode(Object object, Object ctx) throws IOException;
}
