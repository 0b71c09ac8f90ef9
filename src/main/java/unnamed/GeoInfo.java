package unnamed;

/**
 * Where the label service places the client: its address, country, city and coordinates, as the
 * service's "geo" object gives them. The country is the one the terminal shows server status for.
 */
public class GeoInfo {

    public final String ip;
    public final String country;
    public final String city;
    /**
     * Longitude and latitude stay the strings the service sent; nothing here parses or checks
     * them.
     */
    public final String longitude;
    public final String latitude;

    public GeoInfo(String ip, String country, String city, String longitude, String latitude) {
        this.ip = ip;
        this.country = country;
        this.city = city;
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
