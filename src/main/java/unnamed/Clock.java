package unnamed;

import android.util.Log;

import net.syronix.metatrader4.tools.Journal;

/**
 * The chat log: lines go to the terminal journal and to logcat.
 */
public class Clock implements Logger {

    @Override
    public void log(String tag, String message) {
        // The same tag and message go to logcat at info level and to the terminal journal.
        Log.i(tag, message);
        Journal.add(tag, message);
    }
}
