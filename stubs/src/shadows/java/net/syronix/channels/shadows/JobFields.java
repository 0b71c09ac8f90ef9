// Stands in for the native library libchannels: reads and writes the transfer fields (UploadJob, DownloadJob) that the native side accesses directly.
package net.syronix.channels.shadows;

import java.lang.reflect.Field;

final class JobFields {
    private JobFields() {
    }

    private static Field field(Object job, String name) throws NoSuchFieldException {
        Field field = job.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static long getLong(Object job, String name) {
        try {
            return ((Number) field(job, name).get(job)).longValue();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return 0;
        }
    }

    static boolean getBoolean(Object job, String name) {
        try {
            return field(job, name).getBoolean(job);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    static void setInt(Object job, String name, int value) {
        try {
            field(job, name).setInt(job, value);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // the field is missing from this build of the job class
        }
    }
}
