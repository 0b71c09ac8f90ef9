/*
 * Maps a drawing-tool index from 0 to 23 to its drawable icon resource and returns -1 for any
 * other index.
 */
package unnamed;

import net.syronix.metatrader4.R;

public class DrawingToolIcons {
    public static int getToolIconRes(int id) {
        switch (id) {
            // Indexes 0 to 5 are the line tools: vertical, horizontal, trend, angle, cycle and
            // arrowed.
            case 0:
                return R.drawable.ic_line_vertical;
            case 1:
                return R.drawable.ic_line_horisontal;
            case 2:
                return R.drawable.ic_line_trend;
            case 3:
                return R.drawable.ic_line_angle;
            case 4:
                return R.drawable.ic_line_cycle;
            case 5:
                return R.drawable.ic_line_arrowed;
            // Indexes 6 to 9 are the channel tools.
            case 6:
                return R.drawable.ic_channel_equidistant;
            case 7:
                return R.drawable.ic_channel_stddev;
            case 8:
                return R.drawable.ic_channel_regression;
            case 9:
                return R.drawable.ic_channel_andrews_pitchfork;
            // Indexes 10 to 12 are the Gann tools.
            case 10:
                return R.drawable.ic_gann_line;
            case 11:
                return R.drawable.ic_gann_fan;
            case 12:
                return R.drawable.ic_gann_grid;
            // Indexes 13 to 18 are the Fibonacci tools.
            case 13:
                return R.drawable.ic_fibonacci_retracement;
            case 14:
                return R.drawable.ic_fibonacci_time_zones;
            case 15:
                return R.drawable.ic_fibonacci_fan;
            case 16:
                return R.drawable.ic_fibonacci_arcs;
            case 17:
                return R.drawable.ic_fibonacci_channel;
            case 18:
                return R.drawable.ic_fibonacci_expansion;
            // Indexes 19 and 20 are the Elliott waves.
            case 19:
                return R.drawable.ic_elliott_motive_wave;
            case 20:
                return R.drawable.ic_elliott_corrective_wave;
            // Indexes 21 to 23 are shapes.
            case 21:
                return R.drawable.ic_shape_rectangle;
            case 22:
                return R.drawable.ic_shape_triangle;
            case 23:
                return R.drawable.ic_shape_ellipse;
            // -1 is not a real resource id, so callers must check for it before passing the result
            // to resource APIs.
            default:
                return -1;
        }
    }
}
