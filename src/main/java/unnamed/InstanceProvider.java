/*
 * Lazily creates a FinalStub on first call and returns that same instance on every later call.
 */
package unnamed;

public abstract class InstanceProvider {
    private static InstanceProvider instance;

    public static InstanceProvider getInstance() {
        if (instance == null) {
            instance = new FinalStub();
        }
        return instance;
    }
}
