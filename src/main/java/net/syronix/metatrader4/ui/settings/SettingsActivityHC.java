/*
 * Settings screen that hosts a settings fragment inside its own layout and adapts its chrome to
 * the action bar mode. With an emulated action bar the layout's Done button closes the activity;
 * otherwise the button and a vertical divider are hidden. The theme is switched to a
 * dialog-when-large style in the emulated case.
 */
package net.syronix.metatrader4.ui.settings;

import android.os.Bundle;
import android.view.View;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.ui.common.MetaTraderBaseActivity;

//+------------------------------------------------------------------+
//| SettingsActivityHC displays Terminal settings.                   |
//+------------------------------------------------------------------+
public class SettingsActivityHC extends MetaTraderBaseActivity
  implements View.OnClickListener
  {
  //+------------------------------------------------------------------+
  //| Create activity                                                  |
  //+------------------------------------------------------------------+
  @Override
  protected void onCreate(final Bundle savedInstanceState)
    {
    //--- Create activity
    super.onCreate(savedInstanceState);
    //--- Apply layout
    setContentView(R.layout.activity_settings);
    // This runs after setContentView, because the R.id.settings container must already exist
    // before the fragment can be placed in it.
    getFragmentManager().beginTransaction().replace(R.id.settings,new SettingsFragment()).commit();
    View view=this.findViewById(R.id.button_done);
    if(view!=null)
      {
      // The Done button only gets a click handler in emulated mode; otherwise it is removed from
      // the layout.
      if(isEmulatedActionBar())
        view.setOnClickListener(this);
      else
        view.setVisibility(View.GONE);
      }
    // The divider is looked up separately so it can be hidden even when the Done button is absent.
    if(!isEmulatedActionBar())
      {
      view=this.findViewById(R.id.vertical_divider);
      if(view!=null)
        view.setVisibility(View.GONE);
      }
    //--- Set title
    setTitle(R.string.menu_settings);
    }
  //+------------------------------------------------------------------+
  //| Get activity theme                                               |
  //+------------------------------------------------------------------+
  @Override
  protected final int getActivityTheme()
    {
    // Declared final so subclasses keep this choice: emulated mode gets
    // Theme_Holo_Light_DialogWhenLarge and every other case gets the inherited theme.
    return(isEmulatedActionBar() ? android.R.style.Theme_Holo_Light_DialogWhenLarge : super.getActivityTheme());
    }
  //+------------------------------------------------------------------+
  //| Listener of activity events                                      |
  //+------------------------------------------------------------------+
  @Override
  public void onClick(View v)
    {
    //--- close activity
    finish();
    }
  //+------------------------------------------------------------------+
  }
//+------------------------------------------------------------------+
