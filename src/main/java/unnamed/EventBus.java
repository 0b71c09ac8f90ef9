package unnamed;

/**
 * Takes the chat module's analytics events.
 */
public interface EventBus {
    /**
     * A single abstract method, so a lambda can serve as the bus.
     */
    void post(AnalyticsEvent event);
}
