package unnamed;

/**
 * A row of the server list: the server's name with its broker's company, website and logo.
 */
public class ServerItem {
    private final String name;
    private final String company;
    private final String website;
    private final String logoHash;

    public ServerItem(String name, String company, String website, String logoHash) {
        this.name = name;
        this.company = company;
        this.website = website;
        this.logoHash = logoHash;
    }

    public String getName() {
        return name;
    }

    public String getCompany() {
        return company;
    }

    public String getWebsite() {
        return website;
    }

    public String getLogoHash() {
        return logoHash;
    }

    /** The line shown under the name: the broker's company. */
    public String getAddress() {
        // Never null, so a missing company gives an empty line rather than a null.
        return company == null ? "" : company;
    }

    /** The icon is stored under the logo hash. */
    public String getIconName() {
        // The same value as getLogoHash, null included.
        return logoHash;
    }
}
