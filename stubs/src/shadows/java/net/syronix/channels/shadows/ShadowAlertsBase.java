// Stands in for the native library libchannels: the economic-calendar alerts the user sets, each with the time it fires.
package net.syronix.channels.shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.syronix.channels.AlertsBase;
import net.syronix.channels.CalendarAlert;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(AlertsBase.class)
public class ShadowAlertsBase {
    private static final class Entry {
        final CalendarAlert alert;
        final long time;

        Entry(CalendarAlert alert, long time) {
            this.alert = alert;
            this.time = time;
        }
    }

    private static final List<Entry> ALERTS = new ArrayList<>();
    private static String path;

    @Resetter
    public static void reset() {
        synchronized (ALERTS) {
            ALERTS.clear();
            path = null;
        }
    }

    @Implementation
    protected boolean baseInitialize(String storagePath) {
        synchronized (ALERTS) {
            path = storagePath;
            return true;
        }
    }

    @Implementation
    protected int total() {
        synchronized (ALERTS) {
            return ALERTS.size();
        }
    }

    /**
     * Writes the count, then the event id and time of each alert, to alerts.dat in the base folder.
     */
    @Implementation
    protected boolean baseSave() {
        synchronized (ALERTS) {
            if (path == null)
                return false;
            File file = new File(path, "alerts.dat");
            if (file.getParentFile() != null)
                file.getParentFile().mkdirs();
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeInt(ALERTS.size());
                for (Entry entry : ALERTS) {
                    out.writeLong(entry.alert.eventId);
                    out.writeLong(entry.time);
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    @Implementation
    protected CalendarAlert[] queryAlerts(long timeFrom) {
        synchronized (ALERTS) {
            ArrayList<CalendarAlert> list = new ArrayList<>();
            for (Entry entry : ALERTS) {
                if (entry.time >= timeFrom)
                    list.add(entry.alert);
            }
            return list.toArray(new CalendarAlert[0]);
        }
    }

    @Implementation
    protected CalendarAlert alertById(long alertId) {
        synchronized (ALERTS) {
            for (Entry entry : ALERTS) {
                if (entry.alert.eventId == alertId)
                    return entry.alert;
            }
            return null;
        }
    }

    @Implementation
    protected CalendarAlert alertByPosition(int position) {
        synchronized (ALERTS) {
            return position >= 0 && position < ALERTS.size() ? ALERTS.get(position).alert : null;
        }
    }

    /**
     * Adds the alert, or replaces the one for the same event.
     */
    @Implementation
    protected boolean addAlert(CalendarAlert alert, long alertTime) {
        if (alert == null)
            return false;
        synchronized (ALERTS) {
            ALERTS.removeIf(entry -> entry.alert.eventId == alert.eventId);
            ALERTS.add(new Entry(alert, alertTime));
            ALERTS.sort((a, b) -> Long.compare(a.time, b.time));
            return true;
        }
    }

    @Implementation
    protected boolean delAlert(long[] alertIds) {
        if (alertIds == null)
            return false;
        synchronized (ALERTS) {
            boolean removed = false;
            for (long id : alertIds)
                removed |= ALERTS.removeIf(entry -> entry.alert.eventId == id);
            return removed;
        }
    }

    /**
     * The time of the first alert at or after the time, or 0 when none is due.
     */
    @Implementation
    protected long nextAlertTime(long timeFrom) {
        synchronized (ALERTS) {
            for (Entry entry : ALERTS) {
                if (entry.time >= timeFrom)
                    return entry.time;
            }
            return 0;
        }
    }
}
