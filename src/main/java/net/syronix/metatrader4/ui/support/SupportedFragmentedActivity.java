/*
 * Base fragment activity that gives screens a single action bar API whether or not the platform
 * offers a native one. Reflection in the constructor checks for getActionBar and
 * invalidateOptionsMenu, and whether getActionBar is present decides the theme, window features,
 * content layout and menu handling. Without it, onCreate installs a frame layout with an emulated
 * bar, subclass layouts are inflated into its content area, and items from onCreateMenu are copied
 * into that bar, whose clicks go back into onOptionsItemSelected. A static flag, set from the
 * screen size and API level, records whether the emulated style is preferred.
 */
package net.syronix.metatrader4.ui.support;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import net.syronix.metatrader4.R;

//+------------------------------------------------------------------+
//| FragmentedActivity                                               |
//+------------------------------------------------------------------+
public class SupportedFragmentedActivity extends FragmentActivity implements MenuItem.OnMenuItemClickListener
  {
  /**
   * Empty parameter list for looking up no-argument methods by reflection.
   */
  private static final Class[] NO_ARGS = new Class[0];
  /**
   * Static, so all instances share one value; each onCreate recomputes it and isEmulatedActionBar
   * reports the latest result.
   */
  private static boolean useEmulatedActionBar;
  //--- methods
  private final Method getActionBarMethod;
  /**
   * Null when the method is absent, in which case refreshOptionsMenu rebuilds the emulated bar
   * instead.
   */
  private final Method invalidateMenuMethod;
  //--- emulated actionbar
  protected EmulatedActionBar emulatedActionBar=null;
  //+------------------------------------------------------------------+
  //| FragmentedActivity                                               |
  //+------------------------------------------------------------------+
  public SupportedFragmentedActivity()
    {
    //--- Obtain supported methods
    Method method=null;
    // getMethod also finds inherited public methods; a failed lookup leaves null, and that null is
    // the signal for the non-native path throughout the class.
    try
      {
      method=getClass().getMethod("getActionBar",NO_ARGS);
      }
    catch(NoSuchMethodException e)
      {
      }
    getActionBarMethod=method;
    // Reset before the second lookup so a failure there cannot reuse the first method.
    method=null;
    try
      {
      method=getClass().getMethod("invalidateOptionsMenu",NO_ARGS);
      }
    catch(NoSuchMethodException e)
      {
      }
    invalidateMenuMethod=method;
    }
  //+------------------------------------------------------------------+
  //| Obtain ActionBarCompat                                           |
  //+------------------------------------------------------------------+
  public final ActionBarCompat getActionBarCompat()
    {
    // Stays null if invoking getActionBar throws.
    ActionBarCompat actionBarCompat=null;
    if(getActionBarMethod!=null)
      {
      Object actionBar=null;
      try
        {
        actionBar=getActionBarMethod.invoke(this,new Object[0]);
        actionBarCompat=new ActionBarWrapper(actionBar);
        }
      catch(IllegalAccessException e)
        {
        e.printStackTrace();
        }
      catch(InvocationTargetException e)
        {
        e.printStackTrace();
        }
      }
    // The fallback returns null when getActionBar exists, so a failed invocation on a
    // native-capable device gives the caller null.
    return(actionBarCompat==null ? obtainEmulatedActionBar() : actionBarCompat);
    }
  //+------------------------------------------------------------------+
  //| Obtain emulated ActionBar                                        |
  //+------------------------------------------------------------------+
  private synchronized EmulatedActionBar obtainEmulatedActionBar()
    {
    //--- supported native?
    if(getActionBarMethod!=null) return(null);
    //--- return emulated
    if(emulatedActionBar==null)
      emulatedActionBar=new EmulatedActionBar((ViewGroup)findViewById(R.id.supported_action_bar),useEmulatedActionBar);
    // Created lazily once per instance from the supported_action_bar view, so it needs the
    // emulated layout that onCreate installs on the non-native path.
    return(emulatedActionBar);
    }
  //+------------------------------------------------------------------+
  //| Application OnCreate                                             |
  //+------------------------------------------------------------------+
  @Override
  protected void onCreate(final Bundle savedInstanceState)
    {
    //--- Obtain configuration
    useEmulatedActionBar=SupportedFragmentedActivity.shouldUseEmulatedActionBar(this);
    //--- Native support?
    if(getActionBarMethod!=null)
      {
      //--- Native support
      super.onCreate(savedInstanceState);
      //--- native actionbar?
      if(!useEmulatedActionBar)
        {
        //--- request native ActionBar, if needed
        if(useActionBar()) requestWindowFeature(Window.FEATURE_ACTION_BAR);
        //--- set activitiy theme
        setTheme(getActivityTheme());
        }
      else
        {
        // In emulated mode on a native-capable device only the theme is applied; no action bar
        // window feature is requested.
        setTheme(getActivityTheme());
        }
      }
    else
      {
      //--- request emulated ActionBar
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      //--- set activity theme
      setTheme(getActivityTheme());
      // On the non-native path the window feature and theme are set before super.onCreate, and the
      // frame is then installed through super.setContentView so that the overridden setContentView
      // below does not wrap it.
      super.onCreate(savedInstanceState);
      //--- Set layout
      super.setContentView(R.layout.activity_emulated_actionbar);
      //--- if no ActionBar requred - hide it
      if(!useActionBar())
        {
        // When a subclass disables the action bar, the emulated bar view is hidden but stays in
        // the layout.
        final View view=findViewById(R.id.supported_action_bar);
        if(view!=null)
          view.setVisibility(View.GONE);
        }
      else
        {
        // The emulated bar is filled right away from onCreateMenu, without waiting for the options
        // menu callback.
        final MenuBuilder menuBuilder=new MenuBuilder(this);
        if(onCreateMenu(menuBuilder)) populateMenu(menuBuilder);
        }
      }
    }
  //+------------------------------------------------------------------+
  //| Set content layout                                               |
  //+------------------------------------------------------------------+
  @Override
  public void setContentView(final int layoutResID)
    {
    // On the native path layouts go straight to the window; otherwise they are inflated into
    // supported_content of the emulated frame. If that container is missing, nothing is inflated
    // and no error is raised.
    if(getActionBarMethod!=null)
      //--- Native support
      super.setContentView(layoutResID);
    else
      {
      //--- Find layout for content and inflate
      final ViewGroup content=(ViewGroup)findViewById(R.id.supported_content);
      if(content!=null)
        View.inflate(this,layoutResID,content);
      }
    }
  //+------------------------------------------------------------------+
  //| Application Create options menu                                  |
  //+------------------------------------------------------------------+
  @Override
  public final boolean onCreateOptionsMenu(final Menu menu)
    {
    // The platform menu is wrapped so subclasses fill both the native and the emulated menu
    // through the same onCreateMenu.
    final MenuBuilder menuBuilder=new MenuBuilder(menu);
    if(onCreateMenu(menuBuilder))
      {
      //--- If emulated ActionBar is used - fill it from onCreateMenu
      if(getActionBarMethod==null && useActionBar())
        populateMenu(menuBuilder);
      // If onCreateMenu returns false, this method returns false instead of reaching here, and the
      // options menu is not shown.
      return(super.onCreateOptionsMenu(menu));
      }
    else
      return(false);
    }
  //+------------------------------------------------------------------+
  //| Fill emulated ActionBar                                          |
  //+------------------------------------------------------------------+
  private void populateMenu(final MenuBuilder menuBuilder)
    {
    // Capacity is sized from the builder, and fillItems copies the items into the list.
    final ArrayList<MenuItemWrapper> items=new ArrayList<MenuItemWrapper>(menuBuilder.size());
    menuBuilder.fillItems(items);
    // This activity becomes the click listener, so taps on emulated items reach onMenuItemClick.
    obtainEmulatedActionBar().setItems(items,this);
    }
  //+------------------------------------------------------------------+
  //| Set homebutton behaviour                                         |
  //+------------------------------------------------------------------+
  protected final boolean configureActionBar()
    {
    // Returns true whenever getActionBar exists, even if the action bar itself is null; it returns
    // false on the emulated path, where nothing is configured.
    if(getActionBarMethod!=null)
      {
      //--- Native support
      final ActionBar actionBar=getActionBar();
      if(actionBar!=null)
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO,ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO);
      return(true);
      }
    return(false);
    }
  //+------------------------------------------------------------------+
  //| Create menu                                                      |
  //+------------------------------------------------------------------+
  public boolean onCreateMenu(MenuBuilder menuBuilder)
    {
    // Default adds nothing and allows the menu; subclasses override it to add items or return
    // false to suppress the menu.
    return(true);
    }
  //+------------------------------------------------------------------+
  //| Process menuItem selection (emulated ActionBar)                  |
  //+------------------------------------------------------------------+
  @Override
  public boolean onMenuItemClick(MenuItem item)
    {
    // Emulated bar clicks go to the same handler as native menu selections.
    return(onOptionsItemSelected(item));
    }
  //+------------------------------------------------------------------+
  //| Refresh menu                                                     |
  //+------------------------------------------------------------------+
  public final void refreshOptionsMenu()
    {
    // With native invalidation the platform calls onCreateOptionsMenu again; without it the
    // emulated bar is rebuilt here directly.
    if(invalidateMenuMethod!=null)
      {
      try
        {
        invalidateMenuMethod.invoke(this);
        }
      catch(IllegalAccessException e)
        {
        e.printStackTrace();
        }
      catch(InvocationTargetException e)
        {
        e.printStackTrace();
        }
      }
    else
      {
      //--- refresh emulated ActionBar
      final MenuBuilder menuBuilder=new MenuBuilder(this);
      if(onCreateMenu(menuBuilder))
        populateMenu(menuBuilder);
      }
    }
  //+------------------------------------------------------------------+
  //| useActionBar method (overridable)                                |
  //+------------------------------------------------------------------+
  protected boolean useActionBar()
    {
    // Subclasses return false to hide the bar; that choice also changes the theme in
    // getActivityTheme.
    return(true);
    }
  //+------------------------------------------------------------------+
  //| Is application using emulated ActionBar                          |
  //+------------------------------------------------------------------+
  public final boolean isEmulatedActionBar()
    {
    return(useEmulatedActionBar);
    }
  //+------------------------------------------------------------------+
  //| Should application use emulated ActionBar                        |
  //+------------------------------------------------------------------+
  public static boolean shouldUseEmulatedActionBar(Context context)
    {
    final double sizeInches=getScreenSizeInches(context);
    // API levels from Honeycomb up to but not including Ice Cream Sandwich always give true; on
    // other levels the answer depends only on size, e.g. a 7-inch screen gives true and a 5-inch
    // screen gives false.
    return((Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? true : sizeInches>6.5);
    }
  //+------------------------------------------------------------------+
  //| Detect large screens                                             |
  //+------------------------------------------------------------------+
  public static boolean isLargeScreen(Context context)
    {
    // Inclusive threshold: exactly 5.0 inches counts as large, 4.95 does not.
    return(getScreenSizeInches(context)>=5);
    }
  //+------------------------------------------------------------------+
  //| Calculate screen diagonal size in inches                         |
  //+------------------------------------------------------------------+
  private static double getScreenSizeInches(Context context)
    {
    if(context!=null)
      {
      final Resources resources=context.getResources();
      if(resources!=null)
        {
        final DisplayMetrics metrics=resources.getDisplayMetrics();
        if(metrics!=null)
          {
          // Nominal dpi from the density scale, e.g. density 2.0 gives 320.
          float dpi=160*metrics.density;
          float xdpi=metrics.xdpi;
          float ydpi=metrics.ydpi;
          // Relative deviation of each reported dpi from the nominal one, e.g. xdpi 400 against
          // 320 gives 0.25.
          float xPercent=Math.abs((float)xdpi/dpi-1.0f);
          float yPercent=Math.abs((float)ydpi/dpi-1.0f);
          //--- both reported values deviate from the density - use the density dpi
          if(xPercent>0.05 && yPercent>0.05)
            {
            // Only when both axes deviate by more than 5% are both replaced; if only one deviates,
            // the reported values are kept.
            xdpi=dpi;
            ydpi=dpi;
            }
          // Diagonal by Pythagoras: 1080x1920 pixels at 320 dpi gives 3.375 and 6.0 inches, so
          // about 6.88 inches, which exceeds 6.5 and selects the emulated bar.
          return(Math.sqrt(Math.pow(metrics.widthPixels/xdpi,2.0D)+Math.pow(metrics.heightPixels/ydpi,2.0D)));
          }
        }
      }
    // 0 when the context, resources or metrics are unavailable, so both size checks treat the
    // screen as small.
    return(0);
    }
  //+------------------------------------------------------------------+
  //| get activity theme                                               |
  //+------------------------------------------------------------------+
  protected int getActivityTheme()
    {
    // Without native support the theme is Theme_Light; with native support it is Holo Light
    // NoActionBar when the bar is disabled, otherwise MainActivityStyle.
    return(getActionBarMethod==null ? android.R.style.Theme_Light : (!useActionBar() ? android.R.style.Theme_Holo_Light_NoActionBar : R.style.MainActivityStyle));
    }
  //+------------------------------------------------------------------+
  }
//+------------------------------------------------------------------+
