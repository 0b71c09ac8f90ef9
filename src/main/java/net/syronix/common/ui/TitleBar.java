package net.syronix.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import net.syronix.metatrader4.R;

// Top part of the application interface: back button, title, subtitle and a layout for menu actions.
public class TitleBar extends FrameLayout implements View.OnClickListener {

  private View        backButton;
  private TextView    titleView;
  private TextView    subtitleView;
  private ViewGroup   menuLayout;

  /**
   * Weak view of the back listener. The listener stays alive through heldBackListener for as long
   * as it is set, so an inline lambda referenced only here still receives back clicks.
   */
  private WeakReference<OnClickListener> backListener;
  private OnClickListener heldBackListener;

  public TitleBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    setupUi(context);
  }

  public TitleBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    
    setupUi(context);
  }

  // Init component's user interface: load the layout and find internal views.
  private void setupUi(Context context) {
    inflate(context, R.layout.record_titlebar, this);

    backButton   = findViewById(R.id.actionbar_back);
    menuLayout   = (ViewGroup) findViewById(R.id.main_menu);
    titleView    = (TextView) findViewById(R.id.main_title);
    subtitleView = (TextView) findViewById(R.id.main_subtitle);

    if (backButton != null) {
      // The bar handles the click itself and forwards it through the weak reference in onClick.
      backButton.setOnClickListener(this);
    }
  }

  //Get a layout inside action bar that is used for adding custom actions menu.
  public ViewGroup getMenuLayout() {
    return menuLayout;
  }

  // Get a notification about a click on the back button and forward it
  // to the back listener, if one is set.
  @Override
  public void onClick(View v) {
    // Null before any setOnBackListener call, or after null was set.
    OnClickListener l = backListener == null ? null : backListener.get();
    if (l != null) {
      l.onClick(v);
    }
  }

  // Set a listener notified about back button clicks. The bar keeps the listener alive.
  public void setOnBackListener(OnClickListener listener) {
    heldBackListener = listener;
    // Passing null wraps null, which drops back clicks.
    backListener = new WeakReference<OnClickListener>(listener);
  }
}
