/*
 * Immutable value for one stored push message, as returned by NotificationsBase lookups, with its
 * category converted from an ordinal and its tags exposed as a list.
 */
package net.syronix.channels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ChatSection;
import unnamed.Identifiable;

public class PushMessage implements Identifiable
{
   public static final int VIBRATION_NEVER = 0;
   public static final int VIBRATION_SILENT = 1;
   public static final int VIBRATION_ALWAYS = 2;

   public final long id;
   private final ChatSection category;
   private final String author;
   public final String payload;
   private final long time;
   private final boolean isNew;
   private final List<MessageTag> tags;

   public PushMessage(long id, int category, String author, String payload, long time, boolean isNew, MessageTag[] tags)
   {
      this.id = id;
      this.category = ChatSection.fromOrdinal(category);
      this.author = author;
      this.payload = payload;
      this.time = time;
      this.isNew = isNew;
      // A null array becomes an empty ArrayList; otherwise Arrays.asList wraps the given array,
      // which gives a fixed-size list that writes through to that array.
      if (tags == null)
         this.tags = new ArrayList<>();
      else
         this.tags = Arrays.asList(tags);
   }

   public String getAuthor()
   {
      return author;
   }

   public ChatSection getCategory()
   {
      return category;
   }

   public String getGroup()
   {
      // Builds the group key from the author and the category ordinal, so author "news" in the
      // category with ordinal 2 gives "news_2".
      return author + "_" + category.ordinal();
   }

   @Override
   public long getId()
   {
      return id;
   }

   public String getPayload()
   {
      return payload;
   }

   public List<MessageTag> getTags()
   {
      return tags;
   }

   public long getTime()
   {
      return time;
   }

   public boolean isNew()
   {
      return isNew;
   }
}
