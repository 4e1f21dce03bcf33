package com.torratec.freeftpserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts ActivityMain after the device boots. ActivityMain decides from
 * KEY_OPTION_BASIC_AUTO_START_ON_BOOT whether to start the server or finish.
 */
public class BootCompleteReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
		{
			Intent intentMain = new Intent(context, ActivityMain.class);
			intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentMain.putExtra(SQZCommon.KEY_FLAG_BOOT_COMPLETE, "true");
			context.startActivity(intentMain);
		}
	}
}
