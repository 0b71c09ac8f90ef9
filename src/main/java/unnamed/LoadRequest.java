package unnamed;

import java.io.Serializable;

/**
 * One of the web API's access points that ApiPointScanner probes and ranks by ping, and the point
 * a loader's request goes to. Id 0 is the default point; ids 1 to 13 are the scanned ones. The
 * URL is the point's base, ending with '/'.
 */
public class LoadRequest implements Serializable {
    /**
     * Changing this value makes earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;
    private static final String DEFAULT_URL = "https://api.example/";

    private final int id;
    /**
     * Stays -1 until setPing is called.
     */
    private int ping = -1;
    private int resultCode;

    public LoadRequest(int id) {
        this.id = id;
    }

    public static String getDefaultUrl() {
        return DEFAULT_URL;
    }

    public int getId() {
        return id;
    }

    /** e.g. id 3 gives "https://api3.example/". */
    public String getUrl() {
        return "https://api" + id + ".example/";
    }

    /** Milliseconds, -1 while unmeasured or unreachable. */
    public int getPing() {
        return ping;
    }

    public void setPing(int ping) {
        this.ping = ping;
    }

    /** -1 after a failed request. */
    public void setResultCode(int code) {
        resultCode = code;
    }
}
