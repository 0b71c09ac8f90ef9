package unnamed;

/**
 * A server found by the broker search, not yet in the terminal's server base.
 */
public class BrokerServerItem extends ServerItem {
    private final ItemDescriptor server;

    public BrokerServerItem(ItemDescriptor server, String company, String website, String logoHash) {
        // The base item gets only the server's name. The full descriptor is kept below.
        super(server.getName(), company, website, logoHash);
        this.server = server;
    }

    public ItemDescriptor getServer() {
        return server;
    }
}
