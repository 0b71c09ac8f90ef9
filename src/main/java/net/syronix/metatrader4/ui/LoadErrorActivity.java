package net.syronix.metatrader4.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import net.syronix.metatrader4.R;

/**
 * Tells why the terminal can't start (the string id in the "message" extra, by default the
 * unsupported device) in a dialog over this activity; closing the dialog finishes it.
 */
public class LoadErrorActivity extends Activity implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog uses Holo Light whatever theme the activity itself has.
		Context context = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light);
		// A string resource id; without the extra the unsupported device message is shown.
		int message = getIntent().getIntExtra("message", R.string.device_not_supported);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.close_app, this);
		// Back cancels the dialog, and onCancel then finishes, so the activity does not stay open
		// without its dialog.
		builder.setCancelable(true);
		builder.setOnCancelListener(this);
		builder.create().show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		finish();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}
}
