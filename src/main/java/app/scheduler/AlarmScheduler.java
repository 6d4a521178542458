/*
 * Picks the next alarm to ring and arms it with the system AlarmManager, along with a notification
 * twenty minutes earlier. scheduleNextAlarm cancels what was armed, loads the sorted alarms, and
 * arms the first enabled, future alarm in state 1 or 8. updateAlarm recomputes an alarm's next
 * time, saves it, and then calls scheduleNextAlarm so the armed alarm matches the saved data.
 */
package app.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import app.alarm.dao.AlarmDao;
import app.alarm.dao.AlarmDatabase;
import app.alarm.dao.GetAllAlarmsByDateTask;
import app.alarm.model.Alarm;

import app.intent.AlarmIntents;

import com.cyrobex.alarmclock.receiver.ReceiverNotificacaoVinteMinutos;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class AlarmScheduler {
    public final Context context;

    public AlarmScheduler(Context context) {
        this.context = context;
    }

    public void scheduleNextAlarm() {
        // Both the AlarmManager entry and the PendingIntent itself are cancelled, which clears the
        // previous normal alarm before a new one is chosen.
        PendingIntent pendingAlarmIntent = AlarmIntents.getPendingIntent(context, "com.cyrobex.alarmclock.ACTION_ALARME_NORMAL", 0, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingAlarmIntent);
        }
        pendingAlarmIntent.cancel();
        // The same request code is used again when the notification is rearmed below, so the new
        // broadcast replaces the one cleared here.
        int requestCode = 171;
        Intent intent = new Intent(context, ReceiverNotificacaoVinteMinutos.class);
        // Any earlier notification broadcast under request code 171 is cleared first, so none
        // remains when no alarm is armed below or the new alarm is less than twenty minutes away.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
        pendingIntent.cancel();
        AlarmDao alarmDao = AlarmDatabase.getInstance(context).database.alarmDao();

        List<Alarm> alarmeList = null;
        try {
            // execute().get() blocks the calling thread until the background query finishes; an
            // exception or interruption is only printed, and the null list is then treated as
            // empty.
            alarmeList = new GetAllAlarmsByDateTask(alarmDao).execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (alarmeList == null) {
            alarmeList = new ArrayList<>();
        }
        Alarm nextAlarm = null;
        if (alarmeList.size() > 0) {
            // The query puts enabled rows first and orders them by time, so the first match that is
            // still ahead is the earliest candidate and the loop can stop there.
            for (int x = 0; x < alarmeList.size(); x++) {
                // For example, with now at 1000 and enabled state-1 alarms at 800, 1200 and 1500,
                // the alarm at 800 is skipped as past and the one at 1200 is chosen.
                if (alarmeList.get(x).enabled && (alarmeList.get(x).alarmState == 1 || alarmeList.get(x).alarmState == 8)
                        && alarmeList.get(x).timeMillis > System.currentTimeMillis()) {
                    nextAlarm = alarmeList.get(x);
                    break;
                }
            }
        }
        String mensagem;
        if (nextAlarm != null) {
            // The loop above already passed over alarms whose time has gone by.
            if (nextAlarm.enabled && nextAlarm.timeMillis > System.currentTimeMillis()) {
                PendingIntent pendingAlarmIntent1 = AlarmIntents.getPendingIntent(context, "com.cyrobex.alarmclock.ACTION_ALARME_NORMAL", 0, nextAlarm.alarmId);
                if (alarmManager != null) {
                    // From API 21, setAlarmClock fires exactly, wakes the device and reports the
                    // alarm as the next alarm clock; older versions use setExact with RTC_WAKEUP.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(nextAlarm.timeMillis, pendingAlarmIntent1);
                        alarmManager.setAlarmClock(ac, pendingAlarmIntent1);
                    } else {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextAlarm.timeMillis, pendingAlarmIntent1);
                    }
                }

                // Reschedules the notification shown twenty minutes before the alarm
                Log.i("AgendaNotificacao", "AgendaNotificacao");
                // 20 * 60000 is 1,200,000 ms, or twenty minutes; for an alarm at 08:00 the
                // notification is set for 07:40, but only if now is before 07:40.
                if (System.currentTimeMillis() < (nextAlarm.timeMillis - (20 * 60000))) {
                    Log.i("AgendaNotificacao", "AGENDANDO");

                    Intent intent1 = new Intent(context, ReceiverNotificacaoVinteMinutos.class);
                    // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with
                    // this request code, so the receiver gets the new alarm id.
                    intent1.putExtra("alarmeID", nextAlarm.alarmId);
                    PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, requestCode, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
                    if (alarmManager != null) {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, (nextAlarm.timeMillis - (20 * 60000)), pendingIntent1);
                    }
                }

            }
            mensagem = " ******************   AGENDADNDO ALARME -> " + nextAlarm.label;
        } else {
            mensagem = " ******************   SEM ALARMES PARA AGENDAR";
        }
        Log.i("AgendarAlarme", mensagem);
    }

    /**
     * Recomputes the next ring time, saves it and re-arms the alarm; for state 1 it first sets the
     * enabled flag and the days from alarmType.
     */
    public void updateAlarm(Alarm alarm) {
        if (alarm.alarmState == 1) {
            Log.i("AgendarAlarme", " ******************   verificaAlarmes ");
            if (alarm.alarmType == 1) {
                alarm.enabled = false;
            }
            // Type 0 stays enabled only if at least one day flag is true; when all flags are
            // false, it is disabled.
            if (alarm.alarmType == 0) {
                alarm.enabled = false;
                for (int i = 0; i < alarm.daysOfWeek.length; i++) {
                    if (alarm.daysOfWeek[i]) {
                        alarm.enabled = true;
                    }
                }
            }
            if (alarm.alarmType == 5) {
                boolean[] dias = alarm.daysOfWeek;
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the switch sees 0 to 6; on
                // a Monday the value is 1, and the second pattern replaces the stored days.
                switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1) {
                    case 0:
                        dias = new boolean[]{false, false, true, false, true, false, true};
                        break;
                    case 1:
                        dias = new boolean[]{true, false, false, true, false, true, false};
                        break;
                    case 2:
                        dias = new boolean[]{false, true, false, false, true, false, true};
                        break;
                    case 3:
                        dias = new boolean[]{true, false, true, false, false, true, false,};
                        break;
                    case 4:
                        dias = new boolean[]{false, true, false, true, false, false, true};
                        break;
                    case 5:
                        dias = new boolean[]{true, false, true, false, true, false, false};
                        break;
                    case 6:
                        dias = new boolean[]{false, true, false, true, false, true, false};
                        break;
                }
                alarm.daysOfWeek = dias;
            }
        }

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Only the hour and minute of the stored time carry over, read in the default time zone; a
        // stored 07:30 gives 7 and 30.
        calendar.setTimeInMillis(alarm.timeMillis);
        int horaTemp = calendar.get(Calendar.HOUR_OF_DAY);
        int minutoTemp = calendar.get(Calendar.MINUTE);

        alarm.timeMillis = AlarmIntents.nextAlarmTimeMillis(alarm.daysOfWeek, horaTemp, minutoTemp);

        AlarmDao alarmDao = AlarmDatabase.getInstance(context).database.alarmDao();
        // The alarm is saved before scheduleNextAlarm reloads the list from the database, so the
        // new time and enabled flag are what it sees; this write runs on the calling thread.
        alarmDao.update(alarm);

        scheduleNextAlarm();
    }
}
