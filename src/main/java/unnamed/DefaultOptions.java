/*
 * Dialog arguments preset to a 0.75 aspect ratio and a scale of 90, held in a new or supplied
 * Bundle.
 */
package unnamed;

import android.os.Bundle;

public class DefaultOptions extends DialogArguments {

    public DefaultOptions() {
        this(new Bundle());
    }

    public DefaultOptions(Bundle args) {
        super(args);

        setAspectRatio(0.75);
        setScale(90);
    }
}
