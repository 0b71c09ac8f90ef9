/*
 * Lets a view receive a tint list and blend mode for its compound drawables.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public interface TintableCompoundDrawables {

   void setSupportCompoundDrawablesTintList(ColorStateList tintList);

   void setSupportCompoundDrawablesTintMode(PorterDuff.Mode tintMode);
}
