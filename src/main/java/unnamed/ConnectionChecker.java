package unnamed;

/**
 * Reports active exactly when DeviceUtils reports the device as connected.
 */
public class ConnectionChecker implements AuthStatus {
    @Override
    public boolean isActive() {
        return DeviceUtils.isConnected();
    }
}
