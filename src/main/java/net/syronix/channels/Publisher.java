/*
 * Routes integer-typed events. publish hands an event to the Android Handler given to setHandler
 * and drops an exact repeat of the last message sent, while notifyHandlers delivers an event to
 * each live listener subscribed to its type. Listeners are held weakly, so a subscriber must keep
 * its own strong reference. The listener map is guarded by _sLock, and the last-message state is
 * guarded by the class monitor of the synchronized methods.
 */
package net.syronix.channels;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.PublisherListener;

public class Publisher
{
   private static final Map<Integer, List<WeakReference<PublisherListener>>> _sHandlers = new HashMap<>();
   private static final Object _sLock = new Object();
   private static Message _sLast = null;
   private static volatile Handler _sHandler = null;

   public static synchronized void clearLast(Message msg)
   {
      // The comparison is by identity, so only the exact Message instance last sent resets the
      // repeat filter; any other message leaves it unchanged.
      if (_sLast == msg)
         _sLast = null;
   }

   /**
    * The list is copied under the lock and the copy is iterated outside it, so a concurrent
    * subscribe or unsubscribe cannot change it during the loop.
    */
   public static void notifyHandlers(int what, int arg1, int arg2, Object obj)
   {
      List<WeakReference<PublisherListener>> list;
      synchronized (_sLock)
      {
         list = _sHandlers.get(what);
         if (list != null)
            list = new ArrayList<>(list);
      }

      if (list == null)
         return;

      for (int i = 0; i < list.size(); i++)
      {
         WeakReference<PublisherListener> ref = list.get(i);
         PublisherListener h;
         // Cleared references are skipped here and are only pruned during unsubscribe; a listener
         // that throws has its stack trace printed, and the remaining listeners still run.
         if ((h = ref.get()) != null)
         {
            try
            {
               h.onEvent(arg1, arg2, obj);
            }
            catch (Exception e)
            {
               e.printStackTrace();
            }
         }
      }
   }

   public static void publish(int what, int arg1, int arg2, Object obj)
   {
      pumpMessage(what, arg1, arg2, obj);
   }

   public static boolean pumpMessage(int what, int arg1, int arg2, Object obj)
   {
      if (_sHandler != null)
         return sendMessage(what, arg1, arg2, obj);
      return false;
   }

   private static synchronized boolean sendMessage(int what, int arg1, int arg2, Object obj)
   {
      // An event identical to the last one sent, with obj compared by reference, is dropped until
      // clearLast runs; for example, two publish(1020, 35, 0, item) calls in a row queue only one
      // message.
      if (_sLast != null && _sLast.what == what && _sLast.arg1 == arg1 && _sLast.arg2 == arg2 && _sLast.obj == obj)
         return false;
      Message message = Message.obtain(_sHandler, what, arg1, arg2, obj);
      if (_sHandler.sendMessage(message))
      {
         _sLast = message;
         return true;
      }
      return false;
   }

   public static void setHandler(Handler handler)
   {
      _sHandler = handler;
   }

   public static void subscribe(int type, PublisherListener listener)
   {
      if (listener == null)
         return;
      synchronized (_sLock)
      {
         List<WeakReference<PublisherListener>> handlers;
         if (_sHandlers.containsKey(type))
         {
            handlers = _sHandlers.get(type);
         }
         else
         {
            // Each call adds a new weak reference even for a listener that is already registered,
            // so subscribing twice needs two unsubscribes.
            handlers = new ArrayList<>();
            _sHandlers.put(type, handlers);
         }
         if (handlers != null)
            handlers.add(new WeakReference<>(listener));
      }
   }

   public static void unsubscribe(int type, PublisherListener listener)
   {
      synchronized (_sLock)
      {
         List<WeakReference<PublisherListener>> handlers = _sHandlers.get(type);
         PublisherListener h;
         if (handlers == null)
            return;
         // Walking backwards keeps the earlier indices valid after a removal; dead references met
         // on the way are pruned, and the loop stops at the most recently added match.
         for (int i = handlers.size() - 1; i >= 0; i--)
         {
            WeakReference<PublisherListener> ref = handlers.get(i);
            h = ref.get();
            if (h == null)
            {
               handlers.remove(i);
            }
            else if (h == listener)
            {
               handlers.remove(i);
               break;
            }
         }
         if (handlers.size() == 0)
            _sHandlers.remove(type);
      }
   }

   public static void publish(int msg, int arg1, int arg2)
   {
      pumpMessage(msg, arg1, arg2, null);
   }

   public static void publish(int msg)
   {
      pumpMessage(msg, 0, 0, null);
   }
}
