/*
 * Message tag that quotes another message. It holds that message's id and text and an author built
 * from the given id and sender name, and passes its start and end positions to MessageTag.
 */
package net.syronix.channels;

import java.util.Objects;

import unnamed.MessageAuthor;

public class QuoteMessageTag extends MessageTag
{
   private final long messageId;
   private final String text;
   private final MessageAuthor author;

   public QuoteMessageTag(int start, int end, long id, String text_message, long author_id, String sender)
   {
      super(start, end);
      messageId = id;
      this.text = text_message;
      author = new MessageAuthor(author_id, sender);
   }

   @Override
   public boolean equals(Object o)
   {
      if (this == o)
         return true;
      // Using getClass rather than instanceof keeps a subclass instance from equalling a
      // QuoteMessageTag; the fields compared are the same ones hashed in hashCode.
      if (o == null || getClass() != o.getClass())
         return false;
      QuoteMessageTag tag = (QuoteMessageTag) o;
      return !(messageId != tag.messageId ||
            !Objects.equals(text, tag.text) ||
            !Objects.equals(author, tag.author));
   }

   public MessageAuthor getAuthor()
   {
      return author;
   }

   public long getMessageId()
   {
      return messageId;
   }

   public String getText()
   {
      return text;
   }

   @Override
   public int hashCode()
   {
      return Objects.hash(messageId, text, author);
   }
}
