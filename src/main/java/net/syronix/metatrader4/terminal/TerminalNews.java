package net.syronix.metatrader4.terminal;

import android.content.Context;

import java.util.List;

import net.syronix.metatrader4.types.NewsCategory;
import net.syronix.metatrader4.types.NewsMessage;

/*
   Description of the news native module
*/

public abstract class TerminalNews
   extends TerminalObject {
   // constructor
   protected TerminalNews(final Context i_context) {
      super(i_context);
   }

   // news count
   public final native int newsTotal();

   // news of selected categories or favorites
   public final native boolean newsGetByCategoriesOrFavorites(final int i_language, final List<NewsMessage> i_news);

   // request news body
   public final native boolean newsBodyGet(final long i_id);

   // news body text (MQString or String), null if not loaded
   public final native Object newsBodyGetText(final long i_id);

   // mark message (news or mail) as read
   public final native void setReaded(final long i_id);

   /**
    * Ids here are the long message ids also taken by newsBodyGet and setReaded; the boolean is the
    * only result returned.
    */
   public final native boolean newsDelete(final long i_id);

   public final native void newsDeleteAll();

   public final native void newsAddToFavorites(final long i_id);

   public final native void newsRemoveFromFavorites(final long i_id);

   public final native boolean newsNeedFavorites();

   /**
    * Passes the whole category list in one call and returns nothing to check.
    */
   public final native void newsSetCategories(final List<NewsCategory> i_categories);

   public final native void newsSave();
}
