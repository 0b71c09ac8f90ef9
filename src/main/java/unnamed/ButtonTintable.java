package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * Tint settings for a compound button's drawable.
 */
public interface ButtonTintable {
  void setSupportButtonTintList(ColorStateList tint);

  /** @return The tint applied to the button drawable */
  ColorStateList getSupportButtonTintList();

  /** @param tintMode The blending mode used to apply the tint to the button drawable */
  void setSupportButtonTintMode(PorterDuff.Mode tintMode);
}
