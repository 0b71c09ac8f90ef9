/*
 * Routes app events through a single Android Handler and to per-event listeners. publish and
 * pumpMessage build a Message for the handler given to setHandler. The message is dropped when no
 * handler is set, and skipped when it repeats the last sent message (same what, arguments and
 * object identity) until clearLast releases that message. Listeners are stored per what as weak
 * references under _sLock, and notifyHandlers calls their navigateTo; the last-message state is
 * guarded separately by the class monitor.
 */
package net.syronix.metatrader4.terminal;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.annotation.Keep;
import net.syronix.metatrader4.tools.ExceptionHandler;

import unnamed.ScreenNavigator;

@Keep
public class Publisher {
    private static volatile Handler _sHandler;
    private static final Map<Integer, List<WeakReference<ScreenNavigator>>> _sHandlers = new HashMap<>();
    private static final Object _sLock = new Object();
    /**
     * Last message handed to the handler, used only to suppress an identical immediate repeat.
     */
    private static Message _sLast;

    /**
     * Pair of a long key and a value, with getters only.
     */
    public static class KeyValue {
        private long key;
        private Object value;

        public KeyValue(long key, Object value) {
            this.key = key;
            this.value = value;
        }

        public long getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }
    }

    /**
     * Matches by identity. Passing null returns true when the list holds a cleared reference,
     * because a collected listener reads back as null.
     */
    public static boolean hasHandler(int what, ScreenNavigator handler) {
        synchronized (_sLock) {
            List<WeakReference<ScreenNavigator>> list = _sHandlers.get(what);
            if (list != null) {
                if (!list.isEmpty()) {
                    for (int i = list.size() - 1; i >= 0; i--) {
                        WeakReference<ScreenNavigator> ref = list.get(i);
                        if (ref != null) {
                            Object listener = ref.get();
                            if (listener == handler) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * The list is copied under the lock and the copy is walked without it, so a subscribe or
     * unsubscribe on another thread cannot change it during the loop. A listener that throws is reported and the
     * loop moves on to the others.
     */
    public static void notifyHandlers(int what, int arg1, int arg2, Object object) {
        List<WeakReference<ScreenNavigator>> list;
        synchronized (_sLock) {
            list = _sHandlers.get(what);
            if (list != null)
                list = new ArrayList<>(list);
        }

        if (list == null)
            return;

        for (int i = 0; i < list.size(); i++) {
            WeakReference<ScreenNavigator> ref = list.get(i);
            if (ref != null) {
                ScreenNavigator h = ref.get();
                if (h != null) {
                    try {
                        h.navigateTo(arg1, arg2, object);
                    } catch (Exception e) {
                        ExceptionHandler.reportCrash(Thread.currentThread(), e);
                    }
                }
            }
        }
    }

    public static void publish(int what) {
        pumpMessage(what, 0, 0, null);
    }

    public static void publish(int what, int arg1, int arg2) {
        pumpMessage(what, arg1, arg2, null);
    }

    public static void publish(int what, int arg1, int arg2, Object object) {
        pumpMessage(what, arg1, arg2, object);
    }

    @Keep
    public static boolean pumpMessage(int what, int arg1, int arg2, Object object) {
        if (_sHandler != null) {
            return sendMessage(what, arg1, arg2, object);
        }
        return false;
    }

    /**
     * For example, publish(5, 1, 0) twice in a row sends one message; the second call returns
     * false unless clearLast was called with the first message in between.
     */
    private static synchronized boolean sendMessage(int what, int arg1, int arg2, Object object) {
        Message msg = _sLast;
        if (msg != null) {
            if (msg.what == what) {
                if (msg.arg1 == arg1 && msg.arg2 == arg2 && msg.obj == object) {
                    return false;
                }
            }
        }

        msg = Message.obtain(_sHandler, what, arg1, arg2, object);
        // _sLast is updated only when the handler accepted the message, so a failed send does not
        // block the next identical one.
        if (_sHandler.sendMessage(msg)) {
            _sLast = msg;
            return true;
        }

        return false;
    }

    public static void setHandler(Handler handler) {
        _sHandler = handler;
    }

    /**
     * Compares by identity so clearing an older message leaves a newer _sLast in place.
     */
    public static synchronized void clearLast(Message last) {
        if (_sLast == last) {
            _sLast = null;
        }
    }

    /**
     * Duplicates are not checked, so a listener subscribed twice is called twice per notification.
     */
    public static void subscribe(int what, ScreenNavigator handler) {
        if (handler == null)
            return;
        synchronized (_sLock) {
            List<WeakReference<ScreenNavigator>> list;
            Map<Integer, List<WeakReference<ScreenNavigator>>> map = _sHandlers;
            if (map.containsKey(what)) {
                list = map.get(what);
            } else {
                list = new ArrayList<>();
                map.put(what, list);
            }
            if (list != null) {
                list.add(new WeakReference<ScreenNavigator>(handler));
            }
        }
    }

    /**
     * Scanning from the end removes only the most recently added entry for this handler, pruning
     * cleared references met on the way; the key is dropped once its list is empty, so a later
     * subscribe starts a fresh list.
     */
    public static void unsubscribe(int what, ScreenNavigator handler) {
        synchronized (_sLock) {
            List<WeakReference<ScreenNavigator>> list;
            list = _sHandlers.get(what);
            if (list == null)
                return;
            for (int i = list.size() - 1; i >= 0; i--) {
                WeakReference<ScreenNavigator> ref = list.get(i);
                if (ref != null) {
                    Object listener = ref.get();
                    if (listener == null) {
                        list.remove(i);
                        continue;
                    }
                    if (listener == handler) {
                        list.remove(i);
                        break;
                    }
                }
            }

            if (list.size() == 0)
                _sHandlers.remove(Integer.valueOf(what));
        }
    }
}
