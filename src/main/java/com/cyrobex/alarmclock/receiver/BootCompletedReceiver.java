package com.cyrobex.alarmclock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyrobex.alarmclock.service.ServiceReagendaAlarmes;

/**
 * After boot, resets overdue alarms and arms the next one through ServiceReagendaAlarmes.
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            context.startService(new Intent(context, ServiceReagendaAlarmes.class).putExtra("boot_completed", true));
        }
    }
}
