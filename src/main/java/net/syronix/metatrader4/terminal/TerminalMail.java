/*
 * Adds the mail layer above the news layer. It provides native calls to count, read, mark, delete
 * and send internal mail messages, and to list mail addresses.
 */
package net.syronix.metatrader4.terminal;

import android.content.Context;

import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.MailAddress;
import net.syronix.metatrader4.types.MailMessage;

/*
   Description of the mail native module
*/

public abstract class TerminalMail
   extends TerminalNews {
   // constructor
   protected TerminalMail(final Context i_context) {
      super(i_context);
   }

   public final native int mailTotal();

   /**
    * Reads by list position as an int, while the calls below identify a message by its long id.
    */
   public final native MailMessage mailViewGet(final int i_position);

   public final native MailMessage mailGetById(final long i_id);

   // mail body text (MQString or String)
   public final native Object mailViewGetText(final long i_id);

   public final native void mailSetReaded(final long i_id);

   public final native boolean mailDelete(final long i_id);

   public final native void mailDeleteAll();

   public final native boolean mailIsMailEnabled();

   public final native int mailAddressTotal();

   public final native MailAddress mailAddressGet(final int i_position);

   /**
    * The subject is given both as an MQString and as a String. The body is an MQString whose
    * length is passed separately.
    */
   public final native boolean mailSend(final long i_address, final MQString i_subject, final String i_subject_text,
                                        final MQString i_body, final int i_body_length);
}
