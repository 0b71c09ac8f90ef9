/*
 * Maps a dialog type to an analytics event name: 2 is group, 3 is channel, and any other value is
 * the plain chat read event.
 */
package unnamed;

public class ChatReadEventFactory {

    public AnalyticsEvent createReadEvent(int dialogType) {
        String name;
        switch (dialogType) {
            case 2: {
                name = "Chat Group Message Read";
                break;
            }
            case 3: {
                name = "Chat Channel Message Read";
                break;
            }
            default: {
                name = "Chat Message Read";
            }
        }

        return new AnalyticsEvent(name);
    }
}
