/*
 * Receives a font request's outcome: a failure reason code, or the typeface with a
 * weight-adjustment flag.
 */
package unnamed;

import android.graphics.Typeface;

public abstract class FontCallback {

    public abstract void onFontRetrievalFailed(int reason);

    public abstract void onFontRetrieved(Typeface typeface,
            boolean fontWeightAdjustmentSupported);
}
