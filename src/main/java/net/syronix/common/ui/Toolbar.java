/*
 * Inflates the custom_title layout into itself and keeps references to its icon, phone, back and
 * right-image views, which the public methods then switch on and off. show and hide toggle the
 * whole bar. updateBackIcon sets the back icon and its clickability depending on whether the
 * device is a tablet and whether the screen is the root screen. An optional right image forwards
 * its clicks to a caller's listener, and back clicks go straight to the listener set on the back
 * button view.
 */
package net.syronix.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import net.syronix.metatrader4.R;

import unnamed.DisplayUtils;

public class Toolbar extends FrameLayout {

  private View appIcon;
  private View phoneView;
  private View leftPartView;
  private View backButton;
  private ImageView backIcon;
  private ImageView rightImage;

  public Toolbar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public Toolbar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews(context);
  }

  private void initViews(Context context) {
    inflate(context, R.layout.custom_title, this);

    appIcon = findViewById(R.id.actionbar_app_icon);
    phoneView = findViewById(R.id.action_bar_phone);
    leftPartView = null;
    backButton = findViewById(R.id.actionbar_back);
    backIcon = (ImageView) findViewById(R.id.actionbar_back_icon);
    rightImage = (ImageView) findViewById(R.id.actionbar_back_right_image);
  }

  /**
   * Lets the right image's click handler accept a null listener; the click is then ignored.
   */
  private static void dispatchClick(OnClickListener listener, View view) {
    if (listener != null) {
      listener.onClick(view);
    }
  }

  public void hide() {
    setVisibility(GONE);
  }

  public void hideRightImage() {
    rightImage.setVisibility(GONE);
  }

  // On tablets the back icon is hidden on the root screen; otherwise it switches
  // between the navigation drawer icon and the back arrow.
  public void updateBackIcon(boolean isRootScreen) {
    // Nothing changes when the layout has no back icon view.
    if (backIcon == null) {
      return;
    }

    if (DisplayUtils.isTablet()) {
      if (isRootScreen) {
        backIcon.setVisibility(View.INVISIBLE);
        // The button under the invisible icon also stops reacting to clicks; leaving the root
        // screen makes it clickable again.
        backButton.setClickable(false);
      } else {
        backIcon.setVisibility(View.VISIBLE);
        backButton.setClickable(true);
      }
    } else {
      // On phones only the icon image changes; clickability is left as it is.
      if (isRootScreen) {
        backIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_navigation_drawer));
      } else {
        backIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_actionbar_back));
      }
    }
  }

  public boolean isVisible() {
    return getVisibility() == VISIBLE;
  }

  public void setRightImage(Drawable drawable, OnClickListener listener) {
    if (drawable != null) {
      rightImage.setVisibility(VISIBLE);
      rightImage.setImageDrawable(drawable);
      // The lambda captures the listener given in this call; a later call replaces it.
      rightImage.setOnClickListener(view -> dispatchClick(listener, view));
    } else {
      // A null drawable only hides the image; its earlier click listener stays attached.
      hideRightImage();
    }
  }

  public void show() {
    setVisibility(VISIBLE);
  }

  @Override
  public void setBackgroundResource(int resId) {
    super.setBackgroundResource(resId);
  }

  public void setLeftPartVisible(boolean mode) {
    if (phoneView == null) {
      return;
    }

    // True shows the phone view and hides the left part view when one is set; false does the
    // reverse.
    phoneView.setVisibility(mode ? VISIBLE : GONE);
    if (leftPartView != null) {
      leftPartView.setVisibility(mode ? GONE : VISIBLE);
    }
  }

  public void setOnBackListener(OnClickListener listener) {
    if (backButton != null) {
      // Replaces any earlier listener on the back button; nothing happens when the layout has no
      // back button.
      backButton.setOnClickListener(listener);
    }
  }
}
