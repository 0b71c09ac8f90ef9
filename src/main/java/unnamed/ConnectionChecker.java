package unnamed;

/**
 * Reports active exactly when NetworkMonitor reports the device as online.
 */
public class ConnectionChecker implements TabletLayoutStatus {
    @Override
    public boolean isActive() {
        return NetworkMonitor.isOnline();
    }
}
