package com.cyrobex.alarmclock.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.cyrobex.alarmclock.receiver.MyWakefulReceiver;

import java.util.Objects;

/**
 * Runs each queued intent on a worker thread: it acquires a partial wake lock, which keeps the CPU
 * running with the screen allowed off, and releases the one MyWakefulReceiver took for the start.
 */
public class MyIntentService extends IntentService {

    public MyIntentService() {
        super("MyIntentService");

        Log.i("WakefulServiceReceiver", " MyIntentService ");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Context context = this.getApplicationContext();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        Objects.requireNonNull(pm);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::MyWakelockTag");
        // The timeout caps the hold at 20 * 60 * 1000 = 1,200,000 ms. The L suffix keeps the
        // product in long arithmetic.
        wakeLock.acquire(20 * 60 * 1000L /*20 minutes*/);
        // This start is done: the receiver's wake lock for it is released and leaves its table.
        synchronized (MyWakefulReceiver.activeWakeLocks) {
            int id = intent.getIntExtra("androidx.contentpager.content.wakelockid", 0);
            PowerManager.WakeLock receiverLock = MyWakefulReceiver.activeWakeLocks.get(id);
            if (receiverLock != null) receiverLock.release();
            MyWakefulReceiver.activeWakeLocks.remove(id);
        }
    }
}
