/*
 * Shows the terminal settings screen: the preference list is loaded from an XML resource and a
 * helper built on the preference manager reports Push ID clicks back to this activity. The
 * terminal is started in onStart and stopped in onStop, and a single notification listener is
 * registered on resume and removed on pause. The Push ID click opens a dialog whose text and extra
 * button depend on a stored status value. When the service connects, the listener is added only if
 * it is not already registered.
 */
package net.syronix.metatrader4.ui.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceActivity;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Terminal;
import net.syronix.metatrader4.terminal.TerminalCallback;
import net.syronix.metatrader4.terminal.TerminalListener;
import net.syronix.metatrader4.tools.Preferences;

//+------------------------------------------------------------------+
//| Provides settings activity for the terminal:                     |
//|    1) loads settings from the resource                           |
//|    2) listens for terminal notifications                         |
//|    3) shows the Push ID info-dialog                              |
//+------------------------------------------------------------------+
public class SettingsActivity extends PreferenceActivity
  implements ServiceConnection, PushIdListener
  {
  //--- settings helper
  SettingsPreferenceHelper preferenceHelper;
  //--- notification from the terminal
  private final TerminalListener terminalListener;
  //+------------------------------------------------------------------+
  //| Activity constructor                                             |
  //+------------------------------------------------------------------+
  public SettingsActivity()
    {
    // The listener is created once per activity and kept in a final field, so the same instance is
    // passed to add and remove; removal needs the instance that was added.
    super();
    terminalListener=new SettingsNotifyListener(this);
    }
  //+------------------------------------------------------------------+
  //| Create activity                                                  |
  //+------------------------------------------------------------------+
  @Override
  public void onCreate(final Bundle savedInstanceState)
    {
    //--- Apply theme
    setTheme(R.style.ActivityWithCustomTitle);
    super.onCreate(savedInstanceState);
    //--- get settings from the resource
    addPreferencesFromResource(R.xml.settings);
    }
  //+------------------------------------------------------------------+
  //| Resume activity                                                  |
  //+------------------------------------------------------------------+
  @Override
  protected void onResume()
    {
    super.onResume();
    // Terminal.get() can be null, so registration happens only when a terminal instance exists.
    if(Terminal.get()!=null)
      Terminal.addNotifyListener((short)32761,terminalListener);
    }
  //+------------------------------------------------------------------+
  //| Pause activity                                                   |
  //+------------------------------------------------------------------+
  @Override
  protected void onPause()
    {
    super.onPause();
    // Mirrors onResume: the listener is removed on every pause, so no notifications reach a paused
    // settings screen.
    if(Terminal.get()!=null)
      Terminal.removeNotifyListener((short)32761,terminalListener);
    }
  //+------------------------------------------------------------------+
  //| Start activity                                                   |
  //+------------------------------------------------------------------+
  @Override
  protected void onStart()
    {
    // Terminal.start runs on every onStart, paired with Terminal.stop in onStop, and no completion
    // callback is passed.
    super.onStart();
    //--- open the terminal
    Terminal.start((Context)this,(TerminalCallback)null);
    //--- create a helper
    if(preferenceHelper==null)
      {
      // onStart can run many times for one activity, so the null check keeps a single helper per
      // instance.
      preferenceHelper=new SettingsPreferenceHelper(getPreferenceManager());
      // Push ID clicks from the helper arrive in onPushIdClick below.
      preferenceHelper.setPushIdListener(this);
      }
    }
  //+------------------------------------------------------------------+
  //| Stop activity                                                    |
  //+------------------------------------------------------------------+
  @Override
  protected void onStop()
    {
    // Passes whether the activity is finishing, so the terminal is told the difference between a
    // final close and a temporary stop.
    super.onStop();
    //--- close the terminal if the activity is finished
    Terminal.stop(isFinishing());
    }
  //+------------------------------------------------------------------+
  //| Show Push ID information                                         |
  //+------------------------------------------------------------------+
  @Override
  public final boolean onPushIdClick()
    {
    //--- show dialog
    final Dialog dialog=createPushIdDialog(this);
    // The dialog is shown at once, and returning true marks the click as consumed.
    dialog.show();
    //--- handled
    return(true);
    }
  //+------------------------------------------------------------------+
  //| Create information dialog for Push ID                            |
  //+------------------------------------------------------------------+
  protected static Dialog createPushIdDialog(Context context)
    {
    // The context is used for the dialog and to resolve the message strings.
    final AlertDialog.Builder builder=new AlertDialog.Builder(context);
    //--- add text message
    int value=Preferences.getInt("GCM.Status",4);
    // The status defaults to 4 when unset, so a missing value takes the not-registered branch with
    // a Retry button.
    switch(value)
      {
      case 0:
        {
        // The same id string goes into both the message and the Copy button listener, so the
        // copied text matches the shown text.
        String id=Preferences.getString("GCM.UID","");
        StringBuilder sb=new StringBuilder(context.getString(R.string.my_id,id));
        // The blank line separates the id line from the description in one message.
        sb.append("\n\n").append(context.getString(R.string.push_id_description));
        builder.setMessage(sb.toString());
        builder.setNeutralButton(R.string.copy,new CopyIdListener(context,id));
        }
      break;
      case 1:
        builder.setMessage(R.string.error_not_supported);
        break;
      case 2:
      // Values 2 and 3 fall through to the same invalid-account message.
      case 3:
        builder.setMessage(R.string.error_invalid_account);
        break;
      case 4:
        builder.setMessage(R.string.error_not_registered);
        builder.setNeutralButton(R.string.retry,new RetryListener(context));
        break;
      // For any other value no message and no neutral button are set, so the dialog shows only the
      // title and OK.
      default:
        break;
      }
    builder.setTitle(R.string.push_id);
    // A null listener is enough because AlertDialog buttons dismiss the dialog after a click.
    builder.setPositiveButton(R.string.ok,null);
  
    // Only builds the dialog; the caller decides when to show it.
    return(builder.create());
    }
  //+------------------------------------------------------------------+
  //| Called when a connection to the Service has been established     |
  //+------------------------------------------------------------------+
  @Override
  public void onServiceConnected(ComponentName name,IBinder service)
    {
    //--- register terminal notification
    if(Terminal.get()!=null)
      if(!Terminal.hasNotifyListener((short)32761,terminalListener))
        Terminal.addNotifyListener((short)32761,terminalListener);
    }
  //+------------------------------------------------------------------+
  //| Called when a connection to the Service has been lost            |
  //+------------------------------------------------------------------+
  @Override
  public void onServiceDisconnected(ComponentName name)
    {
    }
  //+------------------------------------------------------------------+
  }
//+------------------------------------------------------------------+
