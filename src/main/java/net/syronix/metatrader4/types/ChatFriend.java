/*
 * Immutable record of one chat contact: login, names, avatar, message-cache bounds, last activity
 * time and unread count. The short constructor delegates to the full one, and getDisplayName,
 * which toString also returns, picks the label shown for the contact.
 */
package net.syronix.metatrader4.types;

public class ChatFriend {
   public final String login;
   public final String firstName;
   public final String lastName;
   public final String avatar;
   public final long cacheCut;
   public final long cacheEnd;
   public final long cacheStart;
   public final long firstMessageId;
   public final String titleMessage;
   public final long time;
   public final int unreadCount;

   public ChatFriend(
      String login,
      String firstName,
      String lastName,
      String avatar,
      long firstMessageId)
   {
      // Delegates with a null title and zero for cacheStart, cacheEnd, cacheCut, time and
      // unreadCount, so only identity and firstMessageId carry data.
      this(login, firstName, lastName, avatar, null, firstMessageId, 0, 0, 0, 0, 0);
   }

   public ChatFriend(
      String login,
      String firstName,
      String lastName,
      String avatar,
      String titleMessage,
      long firstMessageId,
      long cacheStart,
      long cacheEnd,
      long cacheCut,
      long time,
      int unreadCount)
   {
      this.login          = login;
      this.firstName      = firstName;
      this.lastName       = lastName;
      this.avatar         = avatar;
      this.titleMessage   = titleMessage;
      this.firstMessageId = firstMessageId;
      this.cacheStart     = cacheStart;
      this.cacheEnd       = cacheEnd;
      this.cacheCut       = cacheCut;
      this.time           = time;
      this.unreadCount    = unreadCount;
   }

   public final String getDisplayName() {
      // Falls back in order: both names joined by one space, then firstName alone, then login; a
      // lastName without a firstName is ignored, so (null, "Smith") yields the login.
      if (firstName != null && lastName != null)
         return firstName + " " + lastName;
      else if (firstName != null)
         return firstName;
      return login;
   }

   @Override
   public String toString() {
      return getDisplayName();
   }
}
