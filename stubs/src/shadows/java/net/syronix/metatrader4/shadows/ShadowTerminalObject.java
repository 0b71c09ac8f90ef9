// Stands in for the native library libmt4: chart objects of the in-memory core, kept per chart (none are drawn).
package net.syronix.metatrader4.shadows;

import static net.syronix.metatrader4.shadows.TerminalCore.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.syronix.metatrader4.terminal.TerminalObject;
import net.syronix.metatrader4.types.ObjectInfo;
import net.syronix.metatrader4.types.ObjectInfoLight;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TerminalObject.class)
public class ShadowTerminalObject extends ShadowTerminalHistory {
    /** Object types the drawing tools offer (0..23). */
    static final int TYPES = 24;
    /** Room for the largest object layout; each model reads and writes only its own fields. */
    private static final int DATA_SIZE = 256;
    /** Fibonacci default levels. */
    private static final double[] FIBO = {0.0, 0.236, 0.382, 0.5, 0.618, 1.0};
    /** A tap this close (px) to where an object was placed hits it. */
    private static final float TAP_SLOP = 24f;

    /** One object as the core keeps it. */
    static final class Stored {
        String name;
        int type;
        int color = 0xFFFF0000;
        int width = 1;
        byte[] data = new byte[DATA_SIZE];
        List<ObjectInfo.Level> levels = new ArrayList<>();
        String symbol;
        int[] periods;
        float x, y;
    }

    /** Objects by chart (symbol), each in the order they were placed; belongs to one core. */
    private static final Map<String, LinkedHashMap<String, Stored>> charts = new LinkedHashMap<>();
    private static TerminalCore owner;
    private static int selectedType = -1;

    /** The current chart's objects; a new core starts with none. */
    private static LinkedHashMap<String, Stored> chart() {
        if (owner != core) {
            owner = core;
            charts.clear();
            selectedType = -1;
        }
        final String symbol = symbolOrFirst();
        return charts.computeIfAbsent(symbol == null ? "" : symbol, k -> new LinkedHashMap<>());
    }

    private static List<ObjectInfo.Level> defaultLevels(int type, int color) {
        final List<ObjectInfo.Level> levels = new ArrayList<>();
        final ObjectInfo probe = new ObjectInfo("", type, color, 1, new byte[DATA_SIZE], null, null, null);
        if (probe.isFibonacci()) {
            for (double value : FIBO) {
                levels.add(new ObjectInfo.Level("", value, 0xFFC0C0C0, 1, 2));
            }
        }
        return levels;
    }

    private static List<ObjectInfo.Level> copy(List<ObjectInfo.Level> levels) {
        final List<ObjectInfo.Level> result = new ArrayList<>();
        if (levels != null) {
            for (ObjectInfo.Level l : levels) {
                if (l != null) {
                    result.add(new ObjectInfo.Level(l.name, l.level, l.color, l.width, l.style));
                }
            }
        }
        return result;
    }

    private static boolean nameFree(Map<String, Stored> objects, String name) {
        return name != null && !name.trim().isEmpty() && name.length() <= 63 && !objects.containsKey(name);
    }

    /** A tap on the chart in placing mode (cursor 1000) places the selected type there. */
    static synchronized void place(float x, float y) {
        final LinkedHashMap<String, Stored> objects = chart();
        if (selectedType < 0) {
            return;
        }
        final Stored o = new Stored();
        o.type = selectedType;
        String base = ObjectInfo.getObjectName(RuntimeEnvironment.getApplication(), o.type);
        int n = 1;
        while (objects.containsKey(base + " " + n)) {
            n++;
        }
        o.name = base + " " + n;
        o.levels = defaultLevels(o.type, o.color);
        o.x = x;
        o.y = y;
        objects.put(o.name, o);
        cursorMode = 0;
        TerminalCore.publish(3002, 0, 0, null);
    }

    private static ObjectInfo info(Stored o, List<ObjectInfo.Level> levels) {
        return new ObjectInfo(o.name, o.type, o.color, o.width, o.data.clone(), levels,
                o.symbol == null ? null : TerminalCore.mq(o.symbol), o.periods == null ? null : o.periods.clone());
    }

    @Implementation
    protected boolean objectsInfoGet(List<ObjectInfoLight> objects) {
        if (objects == null) {
            return false;
        }
        objects.clear();
        synchronized (ShadowTerminalObject.class) {
            for (Stored o : chart().values()) {
                objects.add(new ObjectInfoLight(o.type, o.name));
            }
        }
        return true;
    }

    @Implementation
    protected ObjectInfo objectInfoGet(String name) {
        synchronized (ShadowTerminalObject.class) {
            final Stored o = name == null ? null : chart().get(name);
            return o == null ? null : info(o, copy(o.levels));
        }
    }

    @Implementation
    protected ObjectInfo objectDefaultGet(String name) {
        synchronized (ShadowTerminalObject.class) {
            final Stored o = name == null ? null : chart().get(name);
            return o == null ? null : info(o, defaultLevels(o.type, o.color));
        }
    }

    @Implementation
    protected boolean objectSelect(int index) {
        if (index < 0 || index >= TYPES) {
            return false;
        }
        synchronized (ShadowTerminalObject.class) {
            chart();
            selectedType = index;
        }
        return true;
    }

    @Implementation
    protected int objectSelected() {
        synchronized (ShadowTerminalObject.class) {
            chart();
            return Math.max(selectedType, 0);
        }
    }

    @Implementation
    protected String objectTapTest(float x, float y) {
        synchronized (ShadowTerminalObject.class) {
            String hit = null;
            for (Stored o : chart().values()) {
                if (Math.abs(o.x - x) <= TAP_SLOP && Math.abs(o.y - y) <= TAP_SLOP) {
                    hit = o.name;
                }
            }
            return hit;
        }
    }

    @Implementation
    protected boolean objectValidateName(String name) {
        synchronized (ShadowTerminalObject.class) {
            return nameFree(chart(), name);
        }
    }

    @Implementation
    protected boolean updateObject(String name, ObjectInfo info) {
        if (name == null || info == null) {
            return false;
        }
        synchronized (ShadowTerminalObject.class) {
            final LinkedHashMap<String, Stored> objects = chart();
            final Stored o = objects.get(name);
            if (o == null) {
                return false;
            }
            final String newName = info.name == null ? name : info.name;
            if (!newName.equals(name) && !nameFree(objects, newName)) {
                return false;
            }
            o.color = info.color;
            o.width = info.width;
            if (info.model != null) {
                final byte[] data = info.model.serialize();
                o.data = java.util.Arrays.copyOf(data, Math.max(DATA_SIZE, data.length));
            }
            o.levels = copy(info.levels);
            o.symbol = info.symbol;
            o.periods = info.periods == null ? null : info.periods.clone();
            if (!newName.equals(name)) {
                // Renaming keeps the object's place in the list.
                final List<Stored> order = new ArrayList<>(objects.values());
                objects.clear();
                o.name = newName;
                for (Stored s : order) {
                    objects.put(s.name, s);
                }
            }
        }
        TerminalCore.publish(3000, 0, (int) System.nanoTime(), null);
        return true;
    }

    @Implementation
    protected boolean deleteObject(String name) {
        final boolean removed;
        synchronized (ShadowTerminalObject.class) {
            removed = name != null && chart().remove(name) != null;
        }
        if (removed) {
            TerminalCore.publish(7000, 0, 0, name);
        }
        return removed;
    }
}
