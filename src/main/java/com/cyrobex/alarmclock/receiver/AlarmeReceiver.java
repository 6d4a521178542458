/*
 * Forwards any broadcast that has an action to ServiceAlarm, copying the action and the int extra
 * alarmeID. From Android 8.0 up it starts a foreground service, and below that a plain service.
 */
package com.cyrobex.alarmclock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.cyrobex.alarmclock.service.ServiceAlarm;

public class AlarmeReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i("AlarmeReceiver", "onReceive -> " + intent.getAction());
		if (intent.getAction() != null)
		{
			Intent intent1 = new Intent(context, ServiceAlarm.class);
			intent1.setAction(intent.getAction());
			// getInt yields 0 when the key is absent, so the service then receives alarmeID 0.
			intent1.putExtra("alarmeID", intent.getExtras().getInt("alarmeID"));

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				//Rodar em segundo plano a partir do Android 8.0
				context.startForegroundService(intent1);
			} else {
				context.startService(intent1);
			}
		}
	}
}
