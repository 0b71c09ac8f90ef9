/*
 * Describes one chart drawing object: its name, numeric type, colour, width, symbol, periods and
 * levels, plus a ChartObject model built from raw bytes. The type number drives the rest.
 * ChartObject.create builds the model from it, getObjectName and getGroupName map it to localized
 * labels for 0 to 23, and isFibonacci picks out a subset. getData returns bytes produced by the
 * model, not the array given to the constructor.
 */
package net.syronix.metatrader4.types;

import android.content.Context;
import android.content.res.Resources;

import java.io.Serializable;
import java.util.List;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.tools.MQString;

public class ObjectInfo implements Serializable {
    /**
     * A named level line with its value and drawing colour, width and style; Serializable like its
     * parent so a levels list can be written with it.
     */
    public static class Level implements Serializable {
        public String name;
        public double level;
        public int color;
        public int width;
        public int style;

        public Level(String n, double l, int c, int w, int s) {
            name = n;
            level = l;
            color = c;
            width = w;
            style = s;
        }
    }

    public String name;
    /**
     * Object kind from 0 to 23 as used by the name and group lookups; also passed to
     * ChartObject.create.
     */
    public int type;
    public int color;
    public int width;
    /**
     * Kept as passed, not copied, so later changes to the caller's array show here; the same holds
     * for levels.
     */
    public int[] periods;
    public String symbol;
    public List<Level> levels;
    /**
     * Built from the constructor's type and data; when null, getData returns null.
     */
    public ChartObject model;

    /**
     * The symbol text is copied out before the MQString is released, and a null symbol leaves the
     * field null. The model is created last, from type and the raw data bytes.
     */
    public ObjectInfo(String name, int type, int color, int width, byte[] data,
                      List<Level> levels, MQString symbol, int[] periods) {
        this.name = name;
        this.type = type;
        this.color = color;
        this.width = width;
        this.levels = levels;
        this.symbol = symbol == null ? null : symbol.toString();
        if (symbol != null) {
            symbol.release();
        }
        this.periods =periods;
        this.model = ChartObject.create(type, data);
    }

    /**
     * Maps a type to its localized group label: 0 to 4 lines, 6 to 9 channels, 10 to 12 Gann, 13
     * to 18 Fibonacci, 19 to 20 Elliott waves, 21 to 23 shapes. Type 5 and any number outside 0 to
     * 23 match no case and give "?".
     */
    public static String getGroupName(Context context, int type) {
        switch (type) {
            // Cases fall through to one shared lookup, so adding a type to a group only needs a
            // new case label.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                //  Lines
                try {
                    return context.getString(R.string.objects_group_lines);
                } catch (Resources.NotFoundException | NullPointerException ignored) {
                }
                // Reached only when the lookup threw, from a missing resource or a null context;
                // the break leads to the "?" fallback.
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                //  Channels
                try {
                    return context.getString(R.string.objects_group_channels);
                } catch (Resources.NotFoundException | NullPointerException ignored) {
                }
                break;
            case 10:
            case 11:
            case 12:
                // Gann
                try {
                    return context.getString(R.string.objects_group_grann);
                } catch (Resources.NotFoundException | NullPointerException ignored) {
                }
                break;
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                // Fibonacci
                try {
                    return context.getString(R.string.objects_group_fibonacci);
                } catch (Resources.NotFoundException | NullPointerException ignored) {
                }
                break;
            case 19:
            case 20:
                // Elliott waves
                try {
                    return context.getString(R.string.objects_group_elliott);
                } catch (Resources.NotFoundException | NullPointerException ignored) {
                }
                break;
            case 21:
            case 22:
            case 23:
                // Shapes
                try {
                    return context.getString(R.string.objects_group_shapes);
                } catch (Resources.NotFoundException | NullPointerException ignored) {
                }
                break;
        }
        // Shared fallback for unknown types and failed lookups, so callers get "?" instead of an
        // exception.
        return "?";
    }

    /**
     * Maps each type from 0 to 23 to its own localized name, with the same error handling as
     * getGroupName. A null context, a missing resource or any other number gives "?". Type 5 gets
     * a name here even though getGroupName returns "?" for it.
     */
    public static String getObjectName(Context context, int type) {
        switch (type) {
            case 0:
                try {
                    return context.getString(R.string.object_line_vertical);
                } catch (Resources.NotFoundException | NullPointerException ignored) {
                }
                break;
            case 1:
                try {
                    return context.getString(R.string.object_line_horizontal);
                } catch (Resources.NotFoundException | NullPointerException ignored) {
                }
                break;
            case 2:
                try {
                    return context.getString(R.string.object_line_trend);
                } catch (Resources.NotFoundException | NullPointerException ignored) {
                }
                break;
            case 3:
                try {
                    return context.getString(R.string.object_line_angle);
                } catch (Resources.NotFoundException | NullPointerException ignored) {
                }
                break;
            case 4:
                try {
                    return context.getString(R.string.object_line_cycle);
                } catch (Resources.NotFoundException | NullPointerException ignored) {
                }
                break;
            case 5:
                try {
                    return context.getString(R.string.object_line_arrowed);
                } catch (Resources.NotFoundException | NullPointerException ignored) {
                }
                break;

            case 6:
                try {
                    return context.getString(R.string.object_channel_equidistant);
                } catch (Resources.NotFoundException | NullPointerException ignored) {
                }
                break;
            case 7:
                try {
                    return context.getString(R.string.object_channel_stddev);
                } catch (Resources.NotFoundException | NullPointerException ignored) {
                }
                break;
            case 8:
                try {
                    return context.getString(R.string.object_channel_regression);
                } catch (Resources.NotFoundException | NullPointerException ignored) {
                }
                break;
            case 9:
                try {
                    return context.getString(R.string.object_channel_pitchfork);
                } catch (Resources.NotFoundException | NullPointerException ignored) {
                }
                break;

            case 10:
                try {
                    return context.getString(R.string.object_gann_line);
                } catch (Resources.NotFoundException | NullPointerException ignored) {
                }
                break;
            case 11:
                try {
                    return context.getString(R.string.object_gann_fan);
                } catch (Resources.NotFoundException | NullPointerException ignored) {
                }
                break;
            case 12:
                try {
                    return context.getString(R.string.object_gann_grid);
                } catch (Resources.NotFoundException | NullPointerException ignored) {
                }
                break;

            case 13:
                try {
                    return context.getString(R.string.object_fibo);
                } catch (Resources.NotFoundException | NullPointerException ignored) {
                }
                break;
            case 14:
                try {
                    return context.getString(R.string.object_fibo_times);
                } catch (Resources.NotFoundException | NullPointerException ignored) {
                }
                break;
            case 15:
                try {
                    return context.getString(R.string.object_fibo_fan);
                } catch (Resources.NotFoundException | NullPointerException ignored) {
                }
                break;
            case 16:
                try {
                    return context.getString(R.string.object_fibo_arc);
                } catch (Resources.NotFoundException | NullPointerException ignored) {
                }
                break;
            case 17:
                try {
                    return context.getString(R.string.object_fibo_channel);
                } catch (Resources.NotFoundException | NullPointerException ignored) {
                }
                break;
            case 18:
                try {
                    return context.getString(R.string.object_fibo_expansion);
                } catch (Resources.NotFoundException | NullPointerException ignored) {
                }
                break;

            case 19:
                try {
                    return context.getString(R.string.object_elliott_wave_5);
                } catch (Resources.NotFoundException | NullPointerException ignored) {
                }
                break;
            case 20:
                try {
                    return context.getString(R.string.object_elliott_wave_3);
                } catch (Resources.NotFoundException | NullPointerException ignored) {
                }
                break;

            case 21:
                try {
                    return context.getString(R.string.object_shape_rectangle);
                } catch (Resources.NotFoundException | NullPointerException ignored) {
                }
                break;
            case 22:
                try {
                    return context.getString(R.string.object_shape_triangle);
                } catch (Resources.NotFoundException | NullPointerException ignored) {
                }
                break;
            case 23:
                try {
                    return context.getString(R.string.object_shape_ellipse);
                } catch (Resources.NotFoundException | NullPointerException ignored) {
                }
                break;
        }
        return "?";
    }

    /**
     * Rebuilds the bytes from the model on each call rather than returning the constructor's data
     * array; null when there is no model.
     */
    public byte[] getData() {
        return model == null ? null : model.serialize();
    }

    /**
     * True for types 13 to 18 and also for type 9; all other types give false. Declared final, so
     * subclasses cannot change this test.
     */
    public final boolean isFibonacci() {
        switch (type) {
            case 9:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                return true;
        }
        return false;
    }

    /**
     * Returns name, so string conversion and list displays show the object's name; null if the
     * name was null.
     */
    @Override
    public String toString() {
        return name;
    }
}
