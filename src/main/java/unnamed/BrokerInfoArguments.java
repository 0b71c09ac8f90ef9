package unnamed;

import android.os.Bundle;

/**
 * Arguments of the broker information screen: the company whose details it shows.
 */
public class BrokerInfoArguments extends DialogArguments {
    /**
     * The bundle key both constructors use.
     */
    static final String COMPANY = "BROKER_COMPANY";

    public BrokerInfoArguments(final String company) {
        super(new Bundle());
        args.putString(COMPANY, company);
    }

    /** Wraps the screen's own arguments for reading. */
    public BrokerInfoArguments(final Bundle bundle) {
        super(bundle);
    }

    public String getCompany() {
        // Null when the bundle holds no company.
        return args.getString(COMPANY);
    }
}
