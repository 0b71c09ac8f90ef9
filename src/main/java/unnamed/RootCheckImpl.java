package unnamed;

/**
 * Delegates the root check to DeviceSecurity.
 */
public class RootCheckImpl extends NetworkMonitor implements RootCheck, SessionState, LoginState {
    @Override
    public boolean isRooted() {
        return DeviceSecurity.isRooted();
    }

    @Override
    public boolean isActive() {
        return isOnline();
    }

    @Override
    public boolean isLoggedIn() {
        return isOnline();
    }
}
