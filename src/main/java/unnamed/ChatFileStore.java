package unnamed;

/**
 * The runtime permissions the chat screens need: notifications, and storage for files.
 */
public interface ChatFileStore {
    boolean hasNotificationPermission();

    boolean hasStoragePermission();

    boolean hasPermission(String permission);

    /**
     * requestCode identifies this request when its result comes back.
     */
    void requestPermissions(String[] permissions, int requestCode);
}
