/*
 * Base class for the Robolectric tests. Before each test it fetches the application and resets the
 * database singleton and the static flags kept by activities, the alarm service, the list adapter
 * and AlarmIntents. After each test it destroys any ServiceAlarm still running and closes the
 * database. Subclasses build Alarm objects with alarm() and store and read them through the app's
 * own tasks. Each of these task calls blocks on get(), so results are ready on return. Subclasses
 * then check scheduling and notifications through the shadow AlarmManager and NotificationManager,
 * using armed() to find a scheduled PendingIntent by its action or target class.
 */
package com.cyrobex.alarmclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;

import app.alarm.adapter.AlarmListAdapter;
import app.alarm.dao.AlarmDao;
import app.alarm.dao.AlarmDatabase;
import app.alarm.dao.GetAlarmByIdTask;
import app.alarm.dao.GetAllAlarmsByIdTask;
import app.alarm.dao.InsertAlarmTask;
import app.alarm.model.Alarm;
import app.alarm.ring.AlarmRingThread;
import app.intent.AlarmIntents;

import com.cyrobex.alarmclock.activity.ActivityDesperta;
import com.cyrobex.alarmclock.activity.ActivityListaMusicas;
import com.cyrobex.alarmclock.activity.ActivityMain;
import com.cyrobex.alarmclock.service.ServiceAlarm;

/**
 * Shared set-up: the app's static state is reset around each test (Robolectric keeps statics
 * between tests), and alarms are written and read through the app's own tasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    /**
     * Services started through startAlarmService and not yet destroyed; closeDatabase destroys
     * whatever is left here.
     */
    private final List<ServiceController<ServiceAlarm>> alarmServices = new ArrayList<>();

    @Before
    public void resetState() {
        app = RuntimeEnvironment.getApplication();
        // Cleared so a database instance from an earlier test is not reused; closeDatabase clears
        // it again after closing.
        AlarmDatabase.instance = null;
        ActivityDesperta.state = 1;
        ActivityMain.ratingDialogShown = 0;
        ActivityMain.resumed = false;
        AlarmIntents.wakeLock = null;
        ServiceAlarm.screenTurnedOn = false;
        AlarmListAdapter.bound = false;
        ActivityListaMusicas.selectedIndex = -1;
    }

    @After
    public void closeDatabase() throws InterruptedException {
        // Iterates over a copy because destroyAlarmService removes each controller from
        // alarmServices, and changing the list during its own iteration would throw
        // ConcurrentModificationException.
        for (ServiceController<ServiceAlarm> service : new ArrayList<>(alarmServices)) {
            destroyAlarmService(service);
        }
        // Only a test that opened the database, through dao() or code under test, leaves an
        // instance here to close.
        if (AlarmDatabase.instance != null) {
            AlarmDatabase.instance.database.close();
            AlarmDatabase.instance = null;
        }
    }

    protected AlarmDao dao() {
        return AlarmDatabase.getInstance(app).database.alarmDao();
    }

    /**
     * days is applied only when exactly seven flags are given; with none or any other count,
     * daysOfWeek keeps the value the Alarm constructor gave it. Every alarm built here gets the
     * same fixed tone URI.
     */
    protected Alarm alarm(String label, boolean enabled, int type, long timeMillis, boolean... days) {
        Alarm alarm = new Alarm();
        alarm.label = label;
        alarm.enabled = enabled;
        alarm.alarmType = type;
        alarm.timeMillis = timeMillis;
        alarm.toneUri = "content://media/internal/audio/media/1";
        if (days.length == 7) {
            alarm.daysOfWeek = days;
        }
        return alarm;
    }

    protected int insert(Alarm alarm) throws ExecutionException, InterruptedException {
        // get() blocks until the task returns the new row's id, which is written back into the
        // Alarm so later load calls and assertions can use alarm.alarmId.
        alarm.alarmId = new InsertAlarmTask(dao()).execute(alarm).get();
        return alarm.alarmId;
    }

    protected Alarm load(int id) throws ExecutionException, InterruptedException {
        return new GetAlarmByIdTask(dao()).execute(id).get();
    }

    protected List<Alarm> all() throws ExecutionException, InterruptedException {
        return new GetAllAlarmsByIdTask(dao()).execute().get();
    }

    protected ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Runs every task queued on the main looper. Needed after launches, clicks and dialog shows
     * whose effects are posted rather than run inline.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent AlarmeReceiver starts ServiceAlarm with. */
    protected Intent alarmServiceIntent(String action, int alarmId) {
        return new Intent(app, ServiceAlarm.class).setAction(action).putExtra("alarmeID", alarmId);
    }

    /** ServiceAlarm created and started with this intent; destroyed after the test if still running. */
    protected ServiceController<ServiceAlarm> startAlarmService(Intent intent) {
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1. The controller is
        // recorded so cleanup can destroy it if the test does not.
        ServiceController<ServiceAlarm> service =
                Robolectric.buildService(ServiceAlarm.class, intent).create().startCommand(0, 1);
        alarmServices.add(service);
        return service;
    }

    /** Destroys a started ServiceAlarm once every ring thread has made its controller (onDestroy reads it). */
    protected void destroyAlarmService(ServiceController<ServiceAlarm> service) throws InterruptedException {
        // Scans every live thread. For each AlarmRingThread still running without a
        // ringtoneController, it sleeps 5 ms up to 400 times, about 2 s per thread, then moves on.
        // A thread that never sets the controller therefore delays the test but cannot hang it.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (int i = 0; i < 400 && thread instanceof AlarmRingThread && thread.isAlive()
                    && ((AlarmRingThread) thread).ringtoneController == null; i++) {
                Thread.sleep(5);
            }
        }
        // Removed before destroy so closeDatabase does not destroy the same controller a second
        // time.
        alarmServices.remove(service);
        service.destroy();
    }

    /** The alarm AlarmManager holds whose PendingIntent has this action or targets this class, else null. */
    protected ScheduledAlarm armed(String actionOrClass) {
        // Returns the first match in the order the shadow lists scheduled alarms. For each one it
        // checks the saved intent's action first, then its component class name.
        for (ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (actionOrClass.equals(intent.getAction())
                    || actionOrClass.equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    protected ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The same hour and minute (seconds cleared) one day after t. */
    protected static long nextDayAt(long t) {
        // Calendar uses the default time zone, so adding a day of month keeps the wall-clock time
        // across a daylight-saving change instead of adding a fixed 86,400,000 ms. For example,
        // 06:00:30.250 becomes 06:00:00.000 on the following day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(t);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }
}
