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
	    Intent intent1 = new Intent(context, MyIntentService.class);

        // Reading and advancing the id and storing the wake lock all happen under one lock, so
        // concurrent broadcasts never get the same id.
        SparseArray<PowerManager.WakeLock> sActiveWakeLocks = activeWakeLocks;

        synchronized (sActiveWakeLocks)
        {
            int id = nextId;
            int i = id + 1;
            nextId = i;

            // Wraps after overflow: if the id was Integer.MAX_VALUE, i becomes negative and the
            // next id is reset to 1.
            if (i <= 0)
                nextId = 1;

            intent1.putExtra("androidx.contentpager.content.wakelockid", id);
            // A null result means no service was started. The id is still used up, but no wake
            // lock is taken.
            ComponentName comp = context.startService(intent1);

            if (comp != null)
            {
                String tag = "androidx.core:wake:" + comp.flattenToShortString();
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
                // Not reference counted, with a 60 s timeout, so the lock releases itself even if
                // nothing releases it explicitly.
                wl.setReferenceCounted(false);
                wl.acquire(60000);
                sActiveWakeLocks.put(id, wl);
            }
        }
    }
}
