/*
 * Shows the about page in one of two ways. On a small screen it is a portrait-locked activity
 * hosting AboutFragment. On a large screen showAbout shows the same fragment as a dialog over the
 * caller. The caller's isLargeScreen decides which path is taken.
 */
package net.syronix.metatrader4.ui.about;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.ui.common.MetaTraderBaseActivity;

public class AboutActivity extends MetaTraderBaseActivity{
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitle(R.string.about);
        setContentView(R.layout.activity_about);
        getSupportFragmentManager().beginTransaction().replace(R.id.content,new AboutFragment()).commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Portrait is requested again after every configuration change, so a rotation cannot
        // unlock the orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected final boolean isDualPane(){
        return false;
    }

    public static void showAbout(MetaTraderBaseActivity activity){
	    // Large screens show the about page as a dialog
	    if(activity.isLargeScreen()){		
            AboutFragment dialog=new AboutFragment();
            // The dialog path uses a Holo Light dialog theme and is shown with no fragment tag.
            dialog.setStyle(DialogFragment.STYLE_NORMAL,android.R.style.Theme_Holo_Light_Dialog);
            dialog.show(activity.getSupportFragmentManager(),null);
        }
        else{
            Intent intent=new Intent(activity,AboutActivity.class);
            activity.startActivity(intent);
        }
    }
}
