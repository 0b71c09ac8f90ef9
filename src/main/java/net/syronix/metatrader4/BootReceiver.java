/*
 * Broadcast receiver whose onReceive takes no action for any intent it is given.
 */
package net.syronix.metatrader4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
