/*
 * Static wrappers over android.os.Trace; every beginSection must be matched by an endSection on
 * the same thread.
 */
package unnamed;

import android.os.Trace;

public final class TraceUtils {
    
    public static void beginSection (final String sectionName) {
        Trace.beginSection(sectionName);
    }

    public static void endSection () {
        Trace.endSection();
    }
}
