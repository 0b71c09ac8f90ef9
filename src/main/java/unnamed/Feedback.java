package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import net.syronix.metatrader4.tools.Settings;

/**
 * The sound of a trade result, played when "Trade.Sound" is on: 0 a done request, 2 an alert
 * (a requote waiting for an answer), any other kind a failed one.
 */
public final class Feedback {
    private static final int DURATION_MS = 200;

    private Feedback() {
    }

    public static void play(int kind, Context context) {
        // When "Trade.Sound" has never been set, sounds play.
        if (context == null || !Settings.getBoolean("Trade.Sound", true)) {
            return;
        }
        int tone;
        switch (kind) {
            case 0:
                tone = ToneGenerator.TONE_PROP_ACK;
                break;
            case 2:
                tone = ToneGenerator.TONE_PROP_BEEP;
                break;
            default:
                tone = ToneGenerator.TONE_PROP_NACK;
                break;
        }
        try {
            // MAX_VOLUME is relative to the notification stream's volume, so a muted stream stays
            // silent.
            final ToneGenerator generator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            // startTone returns at once, and the tone stops by itself after DURATION_MS.
            generator.startTone(tone, DURATION_MS);
        } catch (RuntimeException e) {
            // no audio output: the result is still shown on screen
        }
    }
}
