/*
 * Session contract: an activity check, token setting, and adding subscriptions as varargs.
 */
package unnamed;

public interface SessionClient {
  boolean isActive();
  void setToken(String clientId);
  void addSubscriptions(Subscription... subscriptions);
}
