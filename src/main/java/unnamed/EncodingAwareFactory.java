/*
 * Creates transmitters bound to one channel and encoding after checking that the encoding is one
 * this factory was built with. Every transmitter shares the factory's serializer and transport.
 */
package unnamed;

import java.util.Set;

/**
 * RemoteCallFactory 的实现类
 * 核心 create 方法
 */
final class EncodingAwareFactory implements RemoteCallFactory {

    // 支持的编码类型
    private final Set<Encoding> encodings;
    private final TransportContext serializer;
    private final Transport transport;

    EncodingAwareFactory(Set<Encoding> encodings,
                         TransportContext serializer,
                         Transport transport) {
        this.encodings = encodings;
        this.serializer = serializer;
        this.transport = transport;
    }

    @Override
    public <T> Transmitter<T> create(String channel,
                                     Class<T> type,
                                     Encoding encoding,
                                     Transformer2<T, byte[]> transformer) {
        // Membership uses Encoding.equals, so a fresh Encoding.of with a supported name passes. An
        // unsupported encoding throws IllegalArgumentException listing the supported set.
        if (!encodings.contains(encoding)) {
            throw new IllegalArgumentException(
                    String.format(
                            "%s is not supported byt this factory. Supported encodings are: %s.",
                            encoding,
                            encodings));
        }
        return new EncodedTransmitter<T>(serializer, channel, encoding, transformer, transport);
    }
}
