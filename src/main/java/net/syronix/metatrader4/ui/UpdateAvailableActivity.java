/*
 * Shows a single dialog offering an app update, with this activity serving only as its host.
 * Choosing download starts an ACTION_VIEW intent for an Android package archive. Download, cancel
 * and a back-press or outside touch all end with finish(), so no blank activity stays behind.
 */
package net.syronix.metatrader4.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import net.syronix.metatrader4.R;

public class UpdateAvailableActivity extends Activity implements DialogInterface.OnCancelListener,DialogInterface.OnClickListener{
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);		
		Context context=this;
		// From API 11 the dialog is built on a Holo Light themed context; older versions use the
		// activity's own theme.
		if(Build.VERSION.SDK_INT>=11)
			context=new ContextThemeWrapper(this,android.R.style.Theme_Holo_Light);	
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setTitle(R.string.update_app);
		builder.setMessage(R.string.update_available);
		builder.setPositiveButton(R.string.download,this);
		builder.setNegativeButton(R.string.cancel, this);
		builder.setCancelable(true);
		// A back-press or outside touch reaches onCancel rather than onClick, so the activity must
		// also finish there.
		builder.setOnCancelListener(this);
		AlertDialog dialog=builder.create();
		dialog.show();
	}

	@Override
    public void onCancel(DialogInterface dialog){
		finish();
    }

	@Override
	public void onClick(DialogInterface dialog,int which){
		if(which==DialogInterface.BUTTON_POSITIVE){
			Intent intent=new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("https://downloads.example/mobile/app.apk"),"application/vnd.android.package-archive");
			// If no app can handle a package archive, the exception is only logged, and the
			// activity still finishes below.
			try{
				startActivity(intent);
			}
			catch(ActivityNotFoundException e){
				e.printStackTrace();
			}
		}
		finish();
	}
}
