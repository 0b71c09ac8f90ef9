/*
 * Contract for building a typed Transmitter for a host from an Encoding and a parser from T to
 * bytes.
 */
package unnamed;

public interface RemoteCallFactory {
    <T> Transmitter<T> create(String host,
                                     Class<T> transmitterClazz,
                                     Encoding toMobBodyTransformer,
                                     Transformer2<T, byte[]> parserEncoding);
}
