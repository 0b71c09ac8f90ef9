// Stands in for the native library libmt4: the chart's indicators, kept per chart window (main window 0, sub-windows 1..n).
package net.syronix.metatrader4.shadows;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader4.types.IndicatorInfo;

final class ChartIndicators {

    /** What the core knows of one kind of indicator: where its parameters sit in the data block and their defaults. */
    private static final class Kind {
        final String name;
        final boolean separate;     // drawn in a sub-window of its own
        final int[] ints;           // default int slots (int index i = byte offset 4 * i)
        final int[] periods;        // int slots that are periods: 1 or more
        final int method;           // int slot holding an averaging method (0..3), or -1
        final double[] doubles;     // default doubles at byte offset 8 + 8 * i (Parabolic SAR: at 0 + 8 * i)
        final int doubleBase;
        final int graphs;
        final int apply;            // default apply-to, or -1 when the indicator takes none
        final double[] levels;
        final int[] shifts;         // default shift of each graph

        Kind(String name, boolean separate, int[] ints, int[] periods, int method, double[] doubles, int doubleBase,
             int graphs, int apply, double[] levels, int[] shifts) {
            this.name = name;
            this.separate = separate;
            this.ints = ints;
            this.periods = periods;
            this.method = method;
            this.doubles = doubles;
            this.doubleBase = doubleBase;
            this.graphs = graphs;
            this.apply = apply;
            this.levels = levels;
            this.shifts = shifts;
        }
    }

    private static final int[] NONE = {};
    private static final double[] NO_LEVELS = {};
    private static final List<Kind> KINDS = new ArrayList<>();

    private static void kind(String name, boolean separate, int[] ints, int[] periods, int method, double[] doubles,
                             int doubleBase, int graphs, int apply, double[] levels, int[] shifts) {
        KINDS.add(new Kind(name, separate, ints, periods, method, doubles, doubleBase, graphs, apply, levels, shifts));
    }

    private static int[] ints(int... v) {
        return v;
    }

    private static double[] doubles(double... v) {
        return v;
    }

    static {
        final int[] p0 = {0};
        kind("Moving Average", false, ints(14, 0), p0, 1, null, 0, 1, 0, NO_LEVELS, NONE);
        kind("Standard Deviation", true, ints(20, 0), p0, 1, null, 0, 1, 0, NO_LEVELS, NONE);
        kind("Bollinger Bands", false, ints(20), p0, -1, doubles(2.0), 8, 3, 0, NO_LEVELS, NONE);
        kind("Envelopes", false, ints(14, 0), p0, 1, doubles(0.1), 8, 2, 0, NO_LEVELS, NONE);
        kind("Average Directional Movement Index", true, ints(14), p0, -1, null, 0, 3, 0, NO_LEVELS, NONE);
        kind("Ichimoku Kinko Hyo", false, ints(9, 26, 52, 1), ints(0, 1, 2), -1, null, 0, 5, -1, NO_LEVELS, NONE);
        kind("Parabolic SAR", false, NONE, NONE, -1, doubles(0.02, 0.2), 0, 1, -1, NO_LEVELS, NONE);
        kind("Average True Range", true, ints(14), p0, -1, null, 0, 1, -1, NO_LEVELS, NONE);
        kind("Bears Power", true, ints(13), p0, -1, null, 0, 1, 0, NO_LEVELS, NONE);
        kind("Bulls Power", true, ints(13), p0, -1, null, 0, 1, 0, NO_LEVELS, NONE);
        kind("Commodity Channel Index", true, ints(14), p0, -1, null, 0, 1, 5, doubles(100, -100), NONE);
        kind("DeMarker", true, ints(14), p0, -1, null, 0, 1, -1, doubles(0.3, 0.7), NONE);
        kind("Force Index", true, ints(13, 0), p0, 1, null, 0, 1, 0, NO_LEVELS, NONE);
        kind("MACD", true, ints(12, 26, 9), ints(0, 1, 2), -1, null, 0, 2, 0, NO_LEVELS, NONE);
        kind("Momentum", true, ints(14), p0, -1, null, 0, 1, 0, doubles(100), NONE);
        kind("Moving Average of Oscillator", true, ints(12, 26, 9), ints(0, 1, 2), -1, null, 0, 1, 0, NO_LEVELS, NONE);
        kind("Relative Strength Index", true, ints(14), p0, -1, null, 0, 1, 0, doubles(30, 70), NONE);
        kind("Relative Vigor Index", true, ints(10), p0, -1, null, 0, 2, -1, NO_LEVELS, NONE);
        kind("Stochastic Oscillator", true, ints(5, 3, 3, 0, 0), ints(0, 1, 2), 4, null, 0, 2, -1, doubles(20, 80), NONE);
        kind("Williams' Percent Range", true, ints(14), p0, -1, null, 0, 1, -1, doubles(-20, -80), NONE);
        kind("Accumulation/Distribution", true, NONE, NONE, -1, null, 0, 1, -1, NO_LEVELS, NONE);
        kind("Money Flow Index", true, ints(14), p0, -1, null, 0, 1, -1, doubles(20, 80), NONE);
        kind("On Balance Volume", true, NONE, NONE, -1, null, 0, 1, 0, NO_LEVELS, NONE);
        kind("Volumes", true, NONE, NONE, -1, null, 0, 1, -1, NO_LEVELS, NONE);
        kind("Accelerator Oscillator", true, NONE, NONE, -1, null, 0, 1, -1, NO_LEVELS, NONE);
        kind("Awesome Oscillator", true, NONE, NONE, -1, null, 0, 1, -1, NO_LEVELS, NONE);
        kind("Alligator", false, ints(13, 8, 5, 2), ints(0, 1, 2), 3, null, 0, 3, 4, NO_LEVELS, ints(8, 5, 3));
        kind("Gator Oscillator", true, ints(13, 8, 8, 5, 5, 3, 2), ints(0, 2, 4), 6, null, 0, 2, 4, NO_LEVELS, NONE);
        kind("Fractals", false, NONE, NONE, -1, null, 0, 2, -1, NO_LEVELS, NONE);
        kind("Market Facilitation Index", true, NONE, NONE, -1, null, 0, 1, -1, NO_LEVELS, NONE);
    }

    private static final int[] COLORS = {0xFFFF0000, 0xFF1E90FF, 0xFF32CD32, 0xFFFFA500, 0xFF8A2BE2};

    /** One indicator on the chart. */
    private static final class Indicator {
        final Kind kind;
        final IndicatorInfo info = new IndicatorInfo();
        int window;

        Indicator(Kind kind, int window) {
            this.kind = kind;
            this.window = window;
            settingsDefault();
            levelsDefault();
        }

        void settingsDefault() {
            final ByteBuffer data = buffer(info.data);
            for (int i = 0; i < info.data.length; i++) {
                info.data[i] = 0;
            }
            for (int i = 0; i < kind.ints.length; i++) {
                data.putInt(4 * i, kind.ints[i]);
            }
            if (kind.doubles != null) {
                for (int i = 0; i < kind.doubles.length; i++) {
                    data.putDouble(kind.doubleBase + 8 * i, kind.doubles[i]);
                }
            }
            info.apply = Math.max(0, kind.apply);
            info.graph.clear();
            for (int g = 0; g < kind.graphs; g++) {
                final IndicatorInfo.GraphInfo graph = new IndicatorInfo.GraphInfo();
                graph.name = kind.name;
                graph.width = 1;
                graph.colorsTotal = 4;
                for (int c = 0; c < 4; c++) {
                    graph.colors[c] = COLORS[(g + c) % COLORS.length];
                }
                graph.shift = g < kind.shifts.length ? kind.shifts[g] : 0;
                info.graph.add(graph);
            }
        }

        void levelsDefault() {
            info.levels.clear();
            for (double level : kind.levels) {
                info.levels.add(new IndicatorInfo.LevelInfo("", level, 0xFFC0C0C0, 1, 2));
            }
        }
    }

    private static ByteBuffer buffer(byte[] data) {
        return ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
    }

    /** The chart's windows, main window first; a sub-window goes when its last indicator does. */
    private final List<List<Indicator>> windows = new ArrayList<>();
    /** The indicator being added, not on the chart yet. */
    private Indicator pending;

    ChartIndicators() {
        windows.add(new ArrayList<>());
    }

    private static Kind kind(String name) {
        for (Kind kind : KINDS) {
            if (kind.name.equals(name)) {
                return kind;
            }
        }
        return null;
    }

    private Indicator at(int window, int index) {
        // the main window's entry 0 is the chart itself, so its indicators count from 1
        final int i = window == 0 ? index - 1 : index;
        if (window < 0 || window >= windows.size() || i < 0 || i >= windows.get(window).size()) {
            return null;
        }
        return windows.get(window).get(i);
    }

    synchronized List<String[]> names(String symbol) {
        final List<String[]> result = new ArrayList<>();
        for (int w = 0; w < windows.size(); w++) {
            final List<Indicator> list = windows.get(w);
            final List<String> names = new ArrayList<>();
            if (w == 0) {
                names.add(symbol);
            }
            for (Indicator indicator : list) {
                names.add(indicator.kind.name);
            }
            result.add(names.toArray(new String[0]));
        }
        return result;
    }

    synchronized boolean create(int window, String name) {
        final Kind kind = kind(name);
        if (kind == null || window < 0 || window >= windows.size()) {
            return false;
        }
        pending = new Indicator(kind, window);
        // in a sub-window an indicator that takes a price may take the data of the indicators there instead
        final boolean onData = window > 0 && kind.apply >= 0;
        pending.info.canCalculateFromPrevious = onData;
        pending.info.canCalculateFromBase = onData;
        return true;
    }

    synchronized boolean add() {
        if (pending == null) {
            return false;
        }
        final Indicator indicator = pending;
        pending = null;
        if (indicator.window == 0 && indicator.kind.separate) {
            windows.add(new ArrayList<>());
            indicator.window = windows.size() - 1;
        }
        windows.get(indicator.window).add(indicator);
        return true;
    }

    synchronized boolean discard() {
        final boolean had = pending != null;
        pending = null;
        return had;
    }

    synchronized boolean delete(int window, int index) {
        final Indicator indicator = at(window, index);
        if (indicator == null) {
            return false;
        }
        windows.get(window).remove(indicator);
        if (window > 0 && windows.get(window).isEmpty()) {
            windows.remove(window);
        }
        return true;
    }

    synchronized boolean info(int window, int index, IndicatorInfo out) {
        final Indicator indicator = window < 0 ? pending : at(window, index);
        if (indicator == null || out == null) {
            return false;
        }
        copy(indicator.info, out);
        return true;
    }

    synchronized boolean settingsDefault(int window, int index) {
        final Indicator indicator = window < 0 ? pending : at(window, index);
        if (indicator == null) {
            return false;
        }
        indicator.settingsDefault();
        return true;
    }

    synchronized boolean levelsDefault(int window, int index) {
        final Indicator indicator = window < 0 ? pending : at(window, index);
        if (indicator == null) {
            return false;
        }
        indicator.levelsDefault();
        return true;
    }

    /** Takes the new settings when each of them is in its range; otherwise keeps the old ones. */
    synchronized boolean update(int window, int index, IndicatorInfo in) {
        final Indicator indicator = window < 0 ? pending : at(window, index);
        if (indicator == null || in == null || !valid(indicator, in)) {
            return false;
        }
        copy(in, indicator.info);
        return true;
    }

    private static boolean valid(Indicator indicator, IndicatorInfo in) {
        final Kind kind = indicator.kind;
        final ByteBuffer data = buffer(in.data);
        for (int slot : kind.periods) {
            if (data.getInt(4 * slot) < 1) {
                return false;
            }
        }
        if (kind.method >= 0) {
            final int method = data.getInt(4 * kind.method);
            if (method < 0 || method > 3) {
                return false;
            }
        }
        if (kind.doubles != null) {
            for (int i = 0; i < kind.doubles.length; i++) {
                if (!(data.getDouble(kind.doubleBase + 8 * i) > 0)) {
                    return false;
                }
            }
        }
        final int applyMax = in.canCalculateFromBase ? 8 : in.canCalculateFromPrevious ? 7 : 6;
        if (kind.apply >= 0 && (in.apply < 0 || in.apply > applyMax)) {
            return false;
        }
        for (IndicatorInfo.GraphInfo graph : in.graph) {
            if (graph != null && (graph.width < 1 || graph.width > 5)) {
                return false;
            }
        }
        return in.levels.size() <= 32;
    }

    private static void copy(IndicatorInfo from, IndicatorInfo to) {
        System.arraycopy(from.data, 0, to.data, 0, to.data.length);
        to.apply = from.apply;
        to.canCalculateFromPrevious = from.canCalculateFromPrevious;
        to.canCalculateFromBase = from.canCalculateFromBase;
        to.graph.clear();
        for (IndicatorInfo.GraphInfo graph : from.graph) {
            final IndicatorInfo.GraphInfo copy = new IndicatorInfo.GraphInfo();
            copy.copyFrom(graph);
            to.graph.add(copy);
        }
        to.levels.clear();
        for (IndicatorInfo.LevelInfo level : from.levels) {
            if (level != null) {
                to.levels.add(new IndicatorInfo.LevelInfo(level.name, level.level, level.color, level.width, level.style));
            }
        }
    }
}
