// Stands in for the native library libmt4: applies downloaded white labels (key=value blocks) to the servers base.
package net.syronix.metatrader4.shadows;

import static net.syronix.metatrader4.shadows.TerminalCore.core;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import net.syronix.metatrader4.network.WhiteLabelsLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WhiteLabelsLoader.class)
public class ShadowWhiteLabelsLoader {
    @Implementation
    protected boolean processLabels(ByteBuffer data, int size, String path, boolean test) {
        if (data == null || size < 0) {
            return false;
        }
        final byte[] bytes = new byte[size];
        final ByteBuffer copy = data.duplicate();
        copy.position(0);
        copy.get(bytes, 0, Math.min(size, copy.remaining()));
        String company = null, website = null;
        for (String line : new String(bytes, StandardCharsets.UTF_8).split("\n")) {
            final int eq = line.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            final String key = line.substring(0, eq).trim();
            final String value = line.substring(eq + 1).trim();
            switch (key) {
                case "company":
                    company = value;
                    website = null;
                    break;
                case "website":
                    website = value;
                    break;
                case "server":
                    if (!value.isEmpty()) {
                        core.serverPut(company, website, value, true);
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }
}
