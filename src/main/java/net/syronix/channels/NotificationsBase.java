/*
 * Wraps a native message store: construction derives a file path from the label provider's title
 * and runs the native initialization once, after which every public operation is a native call. A
 * preference value records the last storage version initialized, and that value decides whether
 * the native side is asked to fix older data.
 */
package net.syronix.channels;

import java.util.List;

import unnamed.LabelProvider;
import unnamed.PreferenceStore;

public class NotificationsBase
{
   private final PreferenceStore prefs;

   public NotificationsBase(PreferenceStore prefs,
                            LabelProvider labels)
   {
      this.prefs = prefs;

      // prefs must be assigned before this point because initializeStorage reads and writes it;
      // the boolean it returns is dropped, so construction still completes when initialization
      // fails.
      String path = getMessagesPath(labels);
      initializeStorage(path);
   }

   private String getMessagesPath(LabelProvider labels)
   {
      String path = labels.getTitle();
      if (path == null)
         throw new NullPointerException("Notification base path can't be null.");
      // The file name is appended with no separator, so a title of "/data/app/" gives
      // "/data/app/messages.dat"; a null title throws before any native call.
      path += "messages.dat";
      return path;
   }

   private boolean initializeStorage(String path)
   {
      try
      {
         int version = prefs.getInt("Notifications.Version", 0);
         int buildVersion = prefs.getInt("Build.Version", 0);
         // fixVersion is true only when a build version has been recorded and the stored
         // notification version is below 503; for example Build.Version 7 with
         // Notifications.Version 0 gives true, while Build.Version 0 or Notifications.Version 503
         // gives false.
         boolean fixVersion = (buildVersion != 0) && (version < 503);

         boolean res = baseInitialize(path, fixVersion);

         if (res)
            prefs.putInt("Notifications.Version", 503);

         return res;
      }
      catch (UnsatisfiedLinkError ignored)
      {
         // UnsatisfiedLinkError means the native method has no loaded implementation; it is
         // treated like any other failed initialization, and no version is stored.
         return false;
      }
   }

   private native boolean baseInitialize(String path, boolean fixVersion);

   private native void baseShutdown();

   public final native boolean add(long id, long timestamp, int category, String icon, String encrypted);

   public native boolean addEnrichment(long messageId,
                                       String title,
                                       String description,
                                       String action,
                                       String image,
                                       byte[] icon,
                                       int color,
                                       int vibration);

   public final native boolean delete(long id);

   public final native void deleteAll();

   public final native void deleteAllInGroup(String group);

   public final native void filter(String substring);

   public final native int filteredCount();

   public native PushDialogItem[] getAllGroups();

   public final native PushMessage getById(long id);

   public final native PushMessage getByPosition(int position, String group);

   public final native int getCountInGroup(String group);

   public final native PushMessage getFiltered(int position);

   public native PushDialogItem getGroup(String id);

   public final native PushMessage getLastMessage(String group);

   public final native int getUnreadCount(String group);

   public final native void markCategoryAsRead(String group);

   public native void markMessageAsRead(long messageId);

   public native boolean searchGroups(String search, List<PushDialogItem> ret);

   public native boolean searchMessages(String query, List<PushDialogItem> ret);

   public final native int total();
}
