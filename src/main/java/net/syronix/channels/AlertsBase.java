/*
 * Java face of a native calendar-alert store. Alerts can be queried from a time, fetched by id or
 * position, added with an alert time and deleted in batches by id. nextAlertTime looks ahead from
 * a time, and a static storage path is set separately.
 */
package net.syronix.channels;

public final class AlertsBase {
    private static final Object lock = new Object();
    private static String storagePath;

    public static void setStoragePath(String path) {
        storagePath = path;
    }

    private native boolean baseInitialize(String storagePath);
    public native int total();
    public native boolean baseSave();

    public native CalendarAlert[] queryAlerts(long timeFrom);
    public native CalendarAlert alertById(long alertId);
    public native CalendarAlert alertByPosition(int position);
    public native boolean addAlert(CalendarAlert alert, long alertTime);
    public native boolean delAlert(long[] alertIds);

    public native long nextAlertTime(long timeFrom);

}
