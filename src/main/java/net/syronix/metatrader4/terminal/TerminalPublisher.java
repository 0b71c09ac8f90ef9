/*
 * Forwards event subscription and publishing to the static methods of Publisher. Any subscriber
 * state behind these calls therefore belongs to that class, not to this terminal instance.
 */
package net.syronix.metatrader4.terminal;

import android.content.Context;

import unnamed.ScreenNavigator;

/*
   Description of the terminal events module
*/

public abstract class TerminalPublisher
   extends TerminalNative {
   // constructor
   protected TerminalPublisher(final Context i_context) {
      super(i_context);
   }

   // post message to subscribers
   public static boolean pumpMessage(final int i_what, final int i_arg1, final int i_arg2, final Object i_object) {
      // Static, so messages can be posted without a terminal instance; Publisher's result is
      // returned unchanged.
      return Publisher.pumpMessage(i_what, i_arg1, i_arg2, i_object);
   }

   // subscribe to terminal event
   public final void subscribe(final short i_event, final ScreenNavigator i_listener) {
      Publisher.subscribe(i_event, i_listener);
   }

   // unsubscribe from terminal event
   public final void unsubscribe(final short i_event, final ScreenNavigator i_listener) {
      Publisher.unsubscribe(i_event, i_listener);
   }

   // publish terminal event
   public final void publishEvent(final int i_event) {
      Publisher.publish(i_event);
   }

   /**
    * This overload carries two int arguments and an object with the event, the same shape
    * pumpMessage takes.
    */
   public final void publishEvent(final int i_event, final int i_arg1, final int i_arg2, final Object i_object) {
      Publisher.publish(i_event, i_arg1, i_arg2, i_object);
   }
}
