/*
 * Serializable description of an indicator: a 256-byte data buffer, calculation flags, and lists
 * of per-graph and per-level drawing settings. The nested types are Serializable too, since
 * serializing the lists writes each element.
 */
package net.syronix.metatrader4.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IndicatorInfo implements Serializable {
    // Data
    public byte[] data = new byte[256];

    public int apply;

    public boolean canCalculateFromPrevious;

    public boolean canCalculateFromBase;

    public static class GraphInfo implements Serializable {
        public String name;
        public int width;
        public int colorsTotal;
        public final int[] colors = new int[16];
        public int shift;

        /**
         * Copies every field from obj. colors is final, so its sixteen entries are copied into the
         * existing array instead of replacing it.
         */
        public void copyFrom(GraphInfo obj) {
            name = obj.name;
            width = obj.width;
            colorsTotal = obj.colorsTotal;
            System.arraycopy(obj.colors, 0, colors, 0, colors.length);
            shift = obj.shift;
        }
    }

    // Array of graph info
    public final List<GraphInfo> graph = new ArrayList<>();

    // Indicator levels
    public static class LevelInfo implements Serializable {
        public String name;
        public double level;
        public int color;
        public int width;
        public int style;

        public LevelInfo(String n, double l, int c, int w, int s) {
            name = n;
            level = l;
            color = c;
            width = w;
            style = s;
        }
    }

    public final List< LevelInfo > levels = new ArrayList<>();
}
