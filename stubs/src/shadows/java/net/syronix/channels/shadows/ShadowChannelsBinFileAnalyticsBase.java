// Stands in for the native library libchannels: the analytics send-time base, one time per event key, saved to the base file.
package net.syronix.channels.shadows;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;

import net.syronix.analytics.ChannelsAnalyticsTrackInfo;
import net.syronix.analytics.data.ChannelsBinFileAnalyticsBase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ChannelsBinFileAnalyticsBase.class)
public class ShadowChannelsBinFileAnalyticsBase {
    private String path;
    private LinkedHashMap<String, Long> times = new LinkedHashMap<>();

    private void save() {
        if (path == null)
            return;
        File file = new File(path);
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(times);
        } catch (IOException ignored) {
            // kept in memory only
        }
    }

    @SuppressWarnings("unchecked")
    @Implementation
    protected boolean baseInitialize(String path) {
        this.path = path;
        File file = path == null ? null : new File(path);
        if (file != null && file.isFile()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                times = (LinkedHashMap<String, Long>) in.readObject();
            } catch (IOException | ClassNotFoundException | RuntimeException e) {
                times = new LinkedHashMap<>();
            }
        }
        return path != null;
    }

    @Implementation
    protected synchronized int total() {
        return times.size();
    }

    @Implementation
    protected synchronized boolean addTrackInfo(String key, long timeMs) {
        if (key == null || times.containsKey(key))
            return false;
        times.put(key, timeMs);
        save();
        return true;
    }

    @Implementation
    protected synchronized boolean updateTrackInfo(String key, long timeMs) {
        if (key == null || !times.containsKey(key))
            return false;
        times.put(key, timeMs);
        save();
        return true;
    }

    @Implementation
    protected synchronized ChannelsAnalyticsTrackInfo getInfoByKey(String key) {
        Long time = key == null ? null : times.get(key);
        return time == null ? null : new ChannelsAnalyticsTrackInfo(key, time);
    }
}
