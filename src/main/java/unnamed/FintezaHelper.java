/*
 * Manages a stored _fz_uniq identifier. initUniq may generate and save an unconfirmed value,
 * setConfirmedUniq stores a validated confirmed value once, and reset and flush act on the same
 * UniqStore. Both saving paths run under one shared lock, so a check of the confirmed flag and the
 * save that follows never interleave with the other path. Each saved value is passed to
 * MT4Application.dispatchMessage.
 */
package unnamed;

import android.content.Context;

import net.syronix.finteza.FintezaConnect;
import net.syronix.metatrader4.MT4Application;
import net.syronix.metatrader4.tools.ExceptionHandler;

public class FintezaHelper {

    private final static Object lock = new Object();

    /**
     * Returns 0 for null or for text Long.parseLong rejects, so "12" gives 12 and "12a" gives 0.
     */
    public static long parseLongSafe(String value) {
        if (value == null)
            return 0;

        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getUniqId(Context context) {
        return new UniqStore(context).getUniq();
    }

    public synchronized static void setConfirmedUniq(Context context, String uniq) {
        if (context == null || uniq == null) {
            return;
        }

        UniqValidator validator = new UniqValidator();
        if (!validator.isValid(uniq)) {
            ExceptionHandler.reportException(new Exception("Set invalid confirmed _fz_uniq: " + uniq));
            return;
        }

        synchronized (lock) {
            UniqStore uniqStore = new UniqStore(context);
            // Only the first confirmed value is stored; later calls leave the store as it is but
            // still refresh cookies.
            if (!uniqStore.isConfirmed()) {

                uniqStore.save(uniq, true);

                MT4Application.dispatchMessage(uniq);
            }
            FintezaConnect.refreshCookies(context);
        }
    }

    /**
     * Сбрасывает uniq.
     */
    public static void resetState(Context context) {
        if (context == null) {
            return;
        }
        new UniqStore(context).reset();
    }

    public static void flushState(Context context) {
        new UniqStore(context).flush();
    }

    /**
     * генерирует uniq, если он ещё не подтверждён и генерация разрешена.
     */
    public static void initUniq(Context context) {
        if (context == null) {
            return;
        }

        synchronized (lock) {
            UniqStore uniqStore = new UniqStore(context);
            if (uniqStore.isConfirmed()) {
                return;
            }
            // Generation needs the store to be both pending and allowed. The value is saved
            // unconfirmed, so setConfirmedUniq can still replace it.
            if (uniqStore.isPending() && uniqStore.isAllowed()) {
                UniqGenerator uniqGenerator = new UniqGenerator();
                String uniq = uniqGenerator.generate(context);
                uniqStore.save(uniq, false);

                MT4Application.dispatchMessage(uniq);
            }
        }
    }

}
