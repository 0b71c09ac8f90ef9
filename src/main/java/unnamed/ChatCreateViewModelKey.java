/*
 * Returns a fixed, fully qualified view-model class name as a string.
 */
package unnamed;

public final class ChatCreateViewModelKey {

    public static String getViewModelClassName() {
        return "net.syronix.channels.ChatCreateViewModel";
    }
}
