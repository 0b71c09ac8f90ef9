/*
 * Dialog arguments holding a window number; building from a window also sets aspect ratio 0.75 and
 * scale 90.
 */
package unnamed;

import android.os.Bundle;

public class IndicatorsNavDirections extends DialogArguments {
    public IndicatorsNavDirections(Bundle args) {
        super(args);
    }

    public int getWindow() {
        return args.getInt("ARG_WINDOW");
    }

    public IndicatorsNavDirections(int window) {
        super(new Bundle());
        setAspectRatio(0.75);
        setScale(90);
        args.putInt("ARG_WINDOW", window);
    }
}
