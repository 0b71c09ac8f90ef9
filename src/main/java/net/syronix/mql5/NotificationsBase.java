/*
 * Keeps one process-wide instance wrapping a native message store in messages.dat under the app
 * data directory. getInstance and ensureInstance create it lazily under a lock, and creation opens
 * the store. releaseInstance shuts the native side down and clears the instance, so a later
 * getInstance opens the store again. Every other member except getTotalUnread is a native method
 * on that store. getTotalUnread combines per-category native counts with an unread count taken
 * from Mql5Manager.
 */
package net.syronix.mql5;

import net.syronix.metatrader4.MT4Application;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.types.PushMessage;

import unnamed.FileUtils;

public class NotificationsBase {
    /**
     * Guards creation and release of the instance so concurrent callers end up sharing one.
     */
    private static final Object instanceLock = new Object();
    private static NotificationsBase instance;

    private NotificationsBase() {
        openMessages();
    }

    public static NotificationsBase getInstance() {
        synchronized (instanceLock) {
            if (instance == null)
                instance = new NotificationsBase();
            return instance;
        }
    }

    public static void ensureInstance() {
        synchronized (instanceLock) {
            if (instance == null)
                instance = new NotificationsBase();
        }
    }

    /**
     * Открываем БД сообщений
     * @return true в случае успешного открытия БД
     */
    private boolean openMessages() {
        StringBuilder path = FileUtils.getDataDir(MT4Application.getInstance());
        // Without a data directory nothing is opened and the method reports failure.
        if (path == null)
            return false;
        path.append("messages.dat");
        try {
            boolean reset;
            int build = Settings.getInt("Build.Version", 0);
            int version = Settings.getInt("Notifications.Version", 0);
            // A stored build of 0, which is also the default when none is stored, skips the reset
            // even for an old store. For example, build 500 with notifications version 402 gives
            // reset true.
            reset = build != 0 && version < 403;
            boolean success = baseInitialize(path.toString(), reset);
            // Recording 403 only after success means a failed open asks for the reset again next
            // time.
            if (success)
                Settings.setInt("Notifications.Version", 403);
            return success;
        } catch (UnsatisfiedLinkError ignored) {
            return false;
        }
    }

    public static void releaseInstance() {
        synchronized (instanceLock) {
            // Shuts down the native store before dropping the reference; with no instance, the
            // reference simply stays null.
            if (instance != null)
                instance.baseShutdown();
            instance = null;
        }
    }

    // counts one extra for every category 1..5 that has unread messages
    public final int getTotalUnread() {
        // With 3 from the manager and unread messages in categories 2 and 4, the total is 3 + 2 =
        // 5.
        int count = (int) Mql5Manager.getInstance().getUnreadCount();
        for (int category = 1; category < 6; category++) {
            if (unread(category) > 0)
                count++;
        }
        return count;
    }

    private native boolean baseInitialize(String path, boolean reset);

    private native void baseShutdown();

    public final native void filter(String filter);

    public final native int filteredCount();

    public final native int total();

    public final native int unread(int id);

    public final native int totalCategory(int id);

    public final native boolean add(PushMessage item);

    public final native boolean delete(long id);
    
    public final native void deleteAll();

    public final native void deleteAll(int id);

    public final native PushMessage getByPosition(int category, int position);

    public final native PushMessage getFiltered(int position);

    public final native PushMessage getById(long id);

    public final native long lastId(int category);

    public final native void markReadCategory(long category);
}
