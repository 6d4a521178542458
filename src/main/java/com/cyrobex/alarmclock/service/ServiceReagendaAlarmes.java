/*
 * Resets stored alarms whose time has passed and keeps itself running about every 12 hours. When
 * ActivityDesperta.state is 1, it loads the alarms through GetAllAlarmsByDateTask. Each enabled
 * alarm with an expired snooze, or with no snooze and a past timeMillis, goes back to
 * AlarmScheduler.updateAlarm with state 1, and an expired snooze also triggers
 * limpaDatabaseSonecas. It then registers the repeating alarm, records a preference flag and, on a
 * start carrying "boot_completed", schedules the next alarm.
 */
package com.cyrobex.alarmclock.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import app.alarm.dao.AlarmDao;
import app.alarm.dao.AlarmDatabase;
import app.alarm.dao.GetAllAlarmsByDateTask;
import app.alarm.dao.GetAllAlarmsByIdTask;
import app.alarm.model.Alarm;
import app.scheduler.AlarmScheduler;
import app.snooze.NotificationHelper;
import app.intent.AlarmIntents;

import com.cyrobex.alarmclock.activity.ActivityDesperta;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

public class ServiceReagendaAlarmes extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Context context = getApplicationContext();

        // The scheduler is built even outside state 1 because the boot path at the end uses it.
        AlarmScheduler agendaAlarme = new AlarmScheduler(context);

        if (ActivityDesperta.state == 1) {

            AlarmDao alarmDao = AlarmDatabase.getInstance(context).database.alarmDao();

            GetAllAlarmsByDateTask getAllAlarmsTask = new GetAllAlarmsByDateTask(alarmDao);

            List<Alarm> alarms = null;
            try {
                alarms = getAllAlarmsTask.execute().get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            NotificationHelper notificationHelper = new NotificationHelper(agendaAlarme.context);

            // The state is read again after the query, so a change made while the list loaded
            // skips the loop.
            if (ActivityDesperta.state == 1) {

                if (alarms.size() > 0) {
                    for (int f = 0; f < alarms.size(); f++) {
                        Alarm alarme = alarms.get(f);
                        Log.i("AgendarAlarme", " ******************   verificaErrosAlarmesReagendando ");
                        if (alarme.enabled) {
                            // A snoozeTime above 0 marks a pending snooze, and such an alarm is
                            // reset only once that time has passed, without timeMillis being
                            // checked. For example, a snoozeTime of 1,300,000 with now at
                            // 1,400,000 is reset, but with now at 1,200,000 it is left alone.
                            if (alarme.snoozeTime > 0) {
                                if (alarme.snoozeTime < System.currentTimeMillis()) {
                                    Log.i("AgendarAlarme", " ******************   11111111111111111  ");
                                    notificationHelper.cancelNotification(alarme.alarmId);
                                    notificationHelper.cancelReminder(alarme);
                                    // snoozeTime is zeroed before updateAlarm so that the stored
                                    // alarm no longer counts as snoozed on the next run.
                                    alarme.snoozeTime = 0;
                                    alarme.alarmState = 1;
                                    agendaAlarme.updateAlarm(alarme);
                                    // Runs once for each expired snooze found, and each call sets
                                    // every stored alarm's state to 1.
                                    limpaDatabaseSonecas(agendaAlarme.context);
                                }

                            } else if (alarme.timeMillis < System.currentTimeMillis()) {
                                Log.i("AgendarAlarme", " ******************   2222222222222222222  ");
                                notificationHelper.cancelNotification(alarme.alarmId);
                                notificationHelper.cancelReminder(alarme);
                                alarme.snoozeTime = 0;
                                alarme.alarmState = 1;
                                agendaAlarme.updateAlarm(alarme);
                            }
                        }
                    }
                }
            }
        }

        // criando alarme para rodar o servico a cada 12 horas
        final Intent intentReagendaAlarmes = new Intent(getApplicationContext(), ServiceReagendaAlarmes.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same pending intent on each run, so
        // the repeating alarm below replaces the earlier one instead of adding another.
        final PendingIntent pendingIntentReagendaAlarmes = PendingIntent.getService( getApplicationContext(), 0, intentReagendaAlarmes, PendingIntent.FLAG_UPDATE_CURRENT);
        final AlarmManager alarmMAgenda = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // 12 hours is 43,200,000 ms, which fits in an int. The first run comes 12 hours from now,
        // and setInexactRepeating lets the system shift each run.
        long temporizadorAgendaAlarmes = 12*60*60*1000;
        if (alarmMAgenda != null) {
            alarmMAgenda.setInexactRepeating(AlarmManager.RTC_WAKEUP, temporizadorAgendaAlarmes + System.currentTimeMillis(), temporizadorAgendaAlarmes, pendingIntentReagendaAlarmes);
        }
        SharedPreferences sharedPreferencesReagendaAlarmes = getApplicationContext().getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferencesReagendaAlarmes.edit();
        editor.putBoolean("service_reagenda_alarmes", true);
        editor.apply();

        // Only a start carrying the "boot_completed" extra schedules the next alarm; the 12-hour
        // runs do not.
        if (intent.hasExtra("boot_completed")) {
            agendaAlarme.scheduleNextAlarm();
        }

        // The work is done; the repeating alarm above starts the service again.
        stopSelf();
        return START_NOT_STICKY;
    }

    /**
     * Sets every alarm from GetAllAlarmsByIdTask to state 1 and writes each one through the DAO.
     * It then cancels the pending intent built with the snooze action and request code 222, using
     * alarm id 0.
     */
    private void limpaDatabaseSonecas(Context context) {
        Log.i("AgendarSoneca", "  ----------------------------------------->    Limpando Sonecas --> ");
        AlarmDatabase db = AlarmDatabase.getInstance(context);
        AlarmDao alarmDao = db.database.alarmDao();
        GetAllAlarmsByIdTask getAlarmsTask = new GetAllAlarmsByIdTask(alarmDao);
        List<Alarm> snoozeAlarm = null;
        try {
            snoozeAlarm = getAlarmsTask.execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (snoozeAlarm.size() > 0) {
            for (int i = 0; i < snoozeAlarm.size(); i++) {
                snoozeAlarm.get(i).alarmState = 1;
                alarmDao.update(snoozeAlarm.get(i));
            }
        }

        // cancela todos os pending intent de soneca
        final PendingIntent sonecaIntent = AlarmIntents.getPendingIntent(context, "com.cyrobex.alarmclock.ACTION_ALARME_SONECA", 222, 0);
        // The pending intent is cancelled itself and is also removed from AlarmManager.
        // requireNonNull throws if no alarm service is returned.
        sonecaIntent.cancel();
        AlarmManager sonecaAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Objects.requireNonNull(sonecaAlarmManager).cancel(sonecaIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service runs only through start commands.
        return null;
    }
}
