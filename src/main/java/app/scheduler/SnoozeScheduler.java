/*
 * Arms or clears the system alarm for the earliest pending snooze. rescheduleSnooze asks
 * GetNextSnoozeTask for that alarm and blocks until it returns. It then arms the alarm at its
 * snooze time, or cancels the snooze intent when none is found or the query fails.
 */
package app.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import app.alarm.dao.AlarmDao;
import app.alarm.dao.AlarmDatabase;
import app.alarm.dao.GetNextSnoozeTask;
import app.alarm.model.Alarm;

import app.intent.AlarmIntents;

import java.util.Objects;
import java.util.concurrent.ExecutionException;

public class SnoozeScheduler {

    public final Context context;

    public SnoozeScheduler(Context context) {
        this.context = context;
    }

    public void rescheduleSnooze() {
        AlarmDao alarmDao = AlarmDatabase.getInstance(context).database.alarmDao();
        Alarm nextAlarm = null;
        try {
            // A failed or interrupted query only prints its stack trace and leaves the result
            // null, which leads to the snooze being cancelled.
            nextAlarm = new GetNextSnoozeTask(alarmDao).execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (nextAlarm == null) {
            Log.i("AgendarSoneca", "  ------------  reagendaProximaSoneca -->>  Cancelando intent ");
            cancelSnooze();
        } else {
            scheduleSnooze(nextAlarm);
        }
    }

    public final void scheduleSnooze(Alarm alarm) {
        PendingIntent pendingAlarmIntent = AlarmIntents.getPendingIntent(context, "com.cyrobex.alarmclock.ACTION_ALARME_SONECA", 222, alarm.alarmId);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The trigger is snoozeTime, not the alarm's main time; on API 21 and later,
                // setAlarmClock also reports it as the next alarm clock.
                AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(alarm.snoozeTime, pendingAlarmIntent);
                alarmManager.setAlarmClock(alarmClockInfo, pendingAlarmIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarm.snoozeTime, pendingAlarmIntent);
            }
        }
    }

    public final void cancelSnooze() {
        PendingIntent pendingAlarmIntent = AlarmIntents.getPendingIntent(context, "com.cyrobex.alarmclock.ACTION_ALARME_SONECA", 222, 0);
        // This cancels the PendingIntent itself as well as the AlarmManager entry below.
        pendingAlarmIntent.cancel();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Unlike scheduleSnooze, which skips a missing AlarmManager, this method throws
        // NullPointerException when there is none.
        Objects.requireNonNull(alarmManager);
        alarmManager.cancel(pendingAlarmIntent);
    }
}
