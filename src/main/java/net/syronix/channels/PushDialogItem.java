/*
 * Immutable summary of one push group, as returned by NotificationsBase.getAllGroups and getGroup;
 * its getGroup value is the key passed to the group-scoped NotificationsBase calls.
 */
package net.syronix.channels;

import unnamed.ChatSection;

public class PushDialogItem implements DialogItem
{
   private final String group;
   private final ChatSection category;
   private final LastMessage lastMessage;
   private final String title;

   public PushDialogItem(String title, String group, int category, LastMessage lastMessage)
   {
      this.title = title;
      this.group = group;
      // The int category is converted to a ChatSection once, when the object is constructed.
      this.category = ChatSection.fromOrdinal(category);
      this.lastMessage = lastMessage;
   }

   public ChatSection getCategory()
   {
      return category;
   }

   public String getGroup()
   {
      return group;
   }

   public LastMessage getLastMessage()
   {
      return lastMessage;
   }

   @Override
   public String getTitle()
   {
      return title;
   }
}
