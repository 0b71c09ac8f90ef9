/*
 * Exposes one boolean flag built at class load by a FlagFactory bound to a package's provider URI,
 * defaulting to false. isEnabled reads the flag's value on each call.
 */
package unnamed;

public final class ClickIdentifierFlag implements BooleanFlag {
    public static final Flag<Boolean> clickIdentifierControl;

    static {
        clickIdentifierControl = new FlagFactory(ProviderUri.forPackage("com.google.android.gms.measurement")).configure()
                .createFlag("measurement.service.click_identifier_control", false);
    }

    @Override
    public final boolean isEnabled() {
        return clickIdentifierControl.get();
    }
}
