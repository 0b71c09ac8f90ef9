/*
 * Contract for attaching a listener to a named channel, detaching by name, and checking whether a
 * name is subscribed.
 */
package unnamed;

public interface Subscriptions {
    void subscribe(String channelName, SubscriptionListener listener);
    void unsubscribe(String channelName);
    boolean isSubscribed(String channelName);
}
