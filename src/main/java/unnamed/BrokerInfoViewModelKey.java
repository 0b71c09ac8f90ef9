package unnamed;

/**
 * Key under which the ViewModel factory looks up BrokerInfoViewModel: its fully qualified class name.
 */
public final class BrokerInfoViewModelKey {
    public static String provide() {
        // Must stay equal to BrokerInfoViewModel's full class name, or the lookup misses.
        return "net.syronix.metatrader4.ui.accounts.BrokerInfoViewModel";
    }
}
