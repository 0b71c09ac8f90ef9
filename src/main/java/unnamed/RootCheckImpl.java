package unnamed;

/**
 * Delegates the root check to DeviceSecurity.
 */
public class RootCheckImpl extends NetworkMonitor implements RootCheck {
    @Override
    public boolean isRooted() {
        return DeviceSecurity.isRooted();
    }
}
