// Stands in for the native library libmt4: the journal, written to a daily text file in the log directory.
package net.syronix.metatrader4.shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.syronix.metatrader4.tools.Journal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(Journal.class)
public class ShadowJournal {
    private static File directory;
    private static Writer writer;
    private static String day;

    @Resetter
    public static void reset() {
        synchronized (ShadowJournal.class) {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception ignored) {
            }
            writer = null;
            directory = null;
            day = null;
        }
    }

    @Implementation
    protected static long getPtr() {
        return 0x4A4F55524E414CL;
    }

    @Implementation
    protected void initialize(String dir) {
        synchronized (ShadowJournal.class) {
            directory = dir == null ? null : new File(dir);
            if (directory != null) {
                directory.mkdirs();
            }
        }
    }

    private static Writer writer() throws java.io.IOException {
        final String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (writer == null || !today.equals(day)) {
            if (writer != null) {
                writer.close();
            }
            day = today;
            writer = new OutputStreamWriter(new FileOutputStream(new File(directory, today + ".log"), true),
                StandardCharsets.UTF_8);
        }
        return writer;
    }

    @Implementation
    protected void internalAdd(String tag, String msg) {
        synchronized (ShadowJournal.class) {
            if (directory == null) {
                return;
            }
            try {
                final String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
                final Writer w = writer();
                w.write(time + "\t" + tag + "\t" + msg + "\r\n");
                w.flush();
            } catch (Exception ignored) {
            }
        }
    }

    @Implementation
    protected void internalDebug(String msg) {
        internalAdd("Debug", msg);
    }

    @Implementation
    protected void internalFlush() {
        synchronized (ShadowJournal.class) {
            try {
                if (writer != null) {
                    writer.flush();
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Implementation
    protected void internalClose() {
        synchronized (ShadowJournal.class) {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception ignored) {
            }
            writer = null;
        }
    }

    @Implementation
    protected void internalShutdown() {
        internalClose();
    }
}
