package com.cyrobex.alarmclock.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

import com.cyrobex.alarmclock.service.MyIntentService;

public class MyWakefulReceiver extends BroadcastReceiver {
    public static final SparseArray<PowerManager.WakeLock> activeWakeLocks = new SparseArray<>();
    public static int nextId = 1;

    @Override
    @SuppressLint("InvalidWakeLockTag")
    public void onReceive(Context context, Intent intent)
    {
        // Start the service while holding a partial wake lock, registered under an id passed in the intent
	    Intent serviceIntent = new Intent(context, MyIntentService.class);

        // Reading and advancing the id and storing the wake lock all happen under one lock, so
        // concurrent broadcasts never get the same id.
        synchronized (activeWakeLocks)
        {
            int id = nextId;
            nextId = id + 1;

            // Wraps after overflow: if the id was Integer.MAX_VALUE, the next id becomes negative
            // and is reset to 1.
            if (nextId <= 0)
                nextId = 1;

            serviceIntent.putExtra("androidx.contentpager.content.wakelockid", id);
            // A null result means no service was started. The id is still used up, but no wake
            // lock is taken.
            ComponentName comp = context.startService(serviceIntent);

            if (comp != null)
            {
                String tag = "androidx.core:wake:" + comp.flattenToShortString();
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
                // Not reference counted, with a 60 s timeout, so the lock releases itself even if
                // nothing releases it explicitly.
                wl.setReferenceCounted(false);
                wl.acquire(60000);
                activeWakeLocks.put(id, wl);
            }
        }
    }
}
