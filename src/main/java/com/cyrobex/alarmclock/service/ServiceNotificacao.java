/*
 * Handles three notification actions sent as start commands, each keyed by the alarm id in the
 * "alarmeID" extra. ACTION_ATIVA_SONECA arms a snooze for the alarm, or rebroadcasts the request
 * in ActivityDesperta states 2 and 4. ACTION_PARAR_ALARME cancels the alarm's notification and
 * then either rebroadcasts the stop or resets and reschedules the alarm.
 * ACTION_NOTIFICACAO_PROXIMO_ALARME marks an enabled alarm with state 8. Each branch loads its
 * alarm through GetAlarmByIdTask and waits for it, and the service stops itself after every
 * command; ActivityDesperta.state and ActivityMain.resumed are static flags that are read here but
 * never written.
 */
package com.cyrobex.alarmclock.service;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import app.alarm.dao.AlarmDao;
import app.alarm.dao.AlarmDatabase;
import app.alarm.dao.GetAlarmByIdTask;
import app.alarm.dao.SaveAlarmTask;
import app.alarm.model.Alarm;
import app.scheduler.AlarmScheduler;
import app.scheduler.SnoozeScheduler;
import app.snooze.NotificationHelper;
import app.intent.AlarmIntents;

import com.cyrobex.alarmclock.R;
import com.cyrobex.alarmclock.activity.ActivityDesperta;
import com.cyrobex.alarmclock.activity.ActivityMain;

import java.util.Objects;
import java.util.concurrent.ExecutionException;

public class ServiceNotificacao extends Service {

    /**
     * Shared by the branches, but it is fetched again from getSystemService before each use, so no
     * value carries over from one command to the next.
     */
    private NotificationManager notificationManager;

    @Override
    public void onCreate() {
        Log.i("ServiceNotificacao", "onCreate");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Log.i("ServiceNotificacao", "ServiceNotificacao");
        Log.i("ServiceNotificacao", "Action -> " + intent.getAction());

        // An intent with no action skips the switch and goes straight to stopSelf, and an action
        // that is not listed is ignored the same way.
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "com.cyrobex.alarmclock.ACTION_ATIVA_SONECA":

                    Log.i("ServiceNotificacao", "intent" + intent.getExtras().getInt("opcao"));

                    // getInt returns 0 when the extra is absent, so the lookup then asks for alarm
                    // id 0.
                    int alarmeID = intent.getExtras().getInt("alarmeID");

                    AlarmDao alarmDao = AlarmDatabase.getInstance(getApplicationContext()).database.alarmDao();

                    GetAlarmByIdTask getAlarmByIdTask = new GetAlarmByIdTask(alarmDao);

                    Alarm alarme = null;
                    try {
                        // get() waits for the task's result. If it throws, the trace is printed
                        // and alarme stays null, so in state 1 no snooze is armed.
                        alarme = getAlarmByIdTask.execute(alarmeID).get();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Only state 1 arms the snooze here, and only for an alarm that was found. States
                    // 2 and 4 hand the request off by broadcast, and any other state does nothing.
                    if (ActivityDesperta.state == 1 && alarme != null) {

                        // Ativar soneca
                        final long timeAtivaAlarme = System.currentTimeMillis();

                        // The snooze fires snoozeMinutes after now. With 5 minutes and now at
                        // 1,000,000 ms, snoozeTime is 300,000 + 1,000,000 = 1,300,000 ms; the
                        // 60000L literal keeps the product in long.
                        final long snooze = (alarme.snoozeMinutes * 60000L) + timeAtivaAlarme;
                        alarme.snoozeTime = snooze;

                        NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
                        // The alarm's own notification, keyed by alarmId, is replaced by the
                        // snooze notification for the same alarm.
                        notificationHelper.cancelNotification(alarme.alarmId);
                        notificationHelper.showSnoozeNotification(alarme);

                        Context context = getApplicationContext();
                        AlarmDatabase db = AlarmDatabase.getInstance(context);
                        AlarmDao alarmeDAO = db.database.alarmDao();

                        // The new snoozeTime is stored before the system alarm is set for it.
                        alarmeDAO.update(alarme);

                        // Request code 222 with the alarm id identifies the snooze pending intent.
                        // ServiceReagendaAlarmes builds one with the same action and code when it
                        // cancels snoozes.
                        PendingIntent pendingIntent = AlarmIntents.getPendingIntent(context, "com.cyrobex.alarmclock.ACTION_ALARME_SONECA", 222, alarme.alarmId);
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                        if (alarmManager != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // From API 21, setAlarmClock is used and the same pending intent
                                // serves as both the info's show intent and the operation. Older
                                // versions fall back to an exact RTC_WAKEUP alarm at the same
                                // time.
                                AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(alarme.snoozeTime, pendingIntent);
                                alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
                            } else {
                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarme.snoozeTime, pendingIntent);
                            }
                        }

                    }  else if (ActivityDesperta.state == 4 || ActivityDesperta.state == 2) {

                        Context context = getApplicationContext();
                        Objects.requireNonNull(context);
                        // The broadcast carries only the action, with no alarm id.
                        Intent ativaSoneca = new Intent("com.cyrobex.alarmclock.ACTION_ATIVA_SONECA");
                        context.sendBroadcast(ativaSoneca);
                    }

                    break;

                case "com.cyrobex.alarmclock.ACTION_PARAR_ALARME":

                    Log.i("ServiceNotificacao", "Desativar Alarme -> " + intent.getExtras().getInt("opcao"));

                    Context context = getApplicationContext();

                    // On Android O and later, notifications need a channel, and "channelId" is
                    // created with sound turned off. Calling createNotificationChannel again with
                    // an existing id does not add a second channel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        CharSequence name = context.getString(R.string.channel_name);
                        String description = context.getString(R.string.channel_description);
                        String CHANNEL_ID = "channelId";

                        int importance = NotificationManager.IMPORTANCE_DEFAULT;
                        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
                        channel.setDescription(description);
                        channel.setSound(null, null);

                        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            notificationManager.createNotificationChannel(channel);
                        }
                    }

                    int alarmID = intent.getExtras().getInt("alarmeID");

                    // cancel(alarmID) removes the notification posted under this alarm's id.
                    // requireNonNull throws if the system returns no manager.
                    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Objects.requireNonNull(notificationManager);
                    notificationManager.cancel(alarmID);

                    AlarmDao alarmDao2 = AlarmDatabase.getInstance(getApplicationContext()).database.alarmDao();

                    GetAlarmByIdTask getAlarmByIdTask2 = new GetAlarmByIdTask(alarmDao2);

                    Alarm alarme2 = null;
                    try {
                        alarme2 = getAlarmByIdTask2.execute(alarmID).get();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // In states 2 and 4 the stop request is broadcast with the same action to the
                    // ringing ServiceAlarm. Otherwise an alarm that was found is set to state 1 and
                    // handed to AlarmScheduler.updateAlarm.
                    if (ActivityDesperta.state == 4 || ActivityDesperta.state == 2) {
                        final Intent pararAlarmeIntent = new Intent(intent.getAction());
                        sendBroadcast(pararAlarmeIntent);
                    }else if (alarme2 != null) {
                        alarme2.alarmState = 1;
                        AlarmScheduler scheduler = new AlarmScheduler(getApplicationContext());
                        scheduler.updateAlarm(alarme2);
                    }

                    // Runs on every stop request, whatever the state is and whether or not the
                    // alarm was found.
                    SnoozeScheduler agendaSoneca = new SnoozeScheduler(getApplicationContext());
                    agendaSoneca.rescheduleSnooze();

                    // Brings ActivityMain forward only while it is marked resumed.
                    startMainActivity();

                    break;
                case "com.cyrobex.alarmclock.ACTION_NOTIFICACAO_PROXIMO_ALARME":

                    Log.i("ServiceNotificacao", "intent" + intent.getExtras().getInt("opcao"));

                    int alarmeID3 = intent.getExtras().getInt("alarmeID");

                    AlarmDao alarmDao3 = AlarmDatabase.getInstance(getApplicationContext()).database.alarmDao();

                    GetAlarmByIdTask getAlarmByIdTask3 = new GetAlarmByIdTask(alarmDao3);

                    Alarm alarme3 = null;
                    try {
                        alarme3 = getAlarmByIdTask3.execute(alarmeID3).get();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (alarme3 != null) {

                        Context context3 = getApplicationContext();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                            CharSequence name = context3.getString(R.string.channel_name);
                            String description = context3.getString(R.string.channel_description);
                            String CHANNEL_ID = "channelId";

                            int importance = NotificationManager.IMPORTANCE_DEFAULT;
                            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
                            channel.setDescription(description);
                            channel.setSound(null, null);

                            notificationManager = (NotificationManager) context3.getSystemService(Context.NOTIFICATION_SERVICE);
                            if (notificationManager != null) {
                                notificationManager.createNotificationChannel(channel);
                            }
                        }

                        notificationManager = (NotificationManager) context3.getSystemService(Context.NOTIFICATION_SERVICE);
                        Objects.requireNonNull(notificationManager);
                        // This branch cancels the fixed id 111, not the per-alarm id that the stop
                        // branch uses.
                        notificationManager.cancel(111);

                        Log.i("ServiceNotificacao", " desativando proximo alarme ");

                        // A disabled alarm keeps its state, and only an enabled one is set to 8
                        // and saved. The save task is started but not waited on, so
                        // startMainActivity can run before the write finishes.
                        if (alarme3.enabled){
                            alarme3.alarmState = 8;
                            SaveAlarmTask saveTask = new SaveAlarmTask(alarmDao3);
                            saveTask.execute(alarme3);
                        }

                        // Unlike the stop branch, this one opens ActivityMain only when the alarm
                        // was found.
                        startMainActivity();
                    }

                    break;
            }
        }

        // Every command ends the service, whatever its action. START_NOT_STICKY keeps the system
        // from restarting the service after it is killed.
        stopSelf();
        return START_NOT_STICKY;

    }

    /**
     * Opens ActivityMain only while ActivityMain.resumed is set. FLAG_ACTIVITY_NEW_TASK is needed
     * to start an activity from a service context.
     */
    public final void startMainActivity() {

        if (ActivityMain.resumed) {
            Intent i = new Intent(getApplicationContext(), ActivityMain.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("ServiceNotificacao", "onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is used only through start commands.
        return null;
    }
}
