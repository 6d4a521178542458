package com.cyrobex.alarmclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.concurrent.ExecutionException;

import app.alarm.adapter.AlarmListAdapter;
import app.alarm.dao.AlarmDao;
import app.alarm.dao.AlarmDatabase;
import app.alarm.dao.GetAlarmByIdTask;
import app.alarm.dao.GetAllAlarmsByIdTask;
import app.alarm.dao.InsertAlarmTask;
import app.alarm.model.Alarm;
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

    @Before
    public void resetState() {
        app = RuntimeEnvironment.getApplication();
        AlarmDatabase.instance = null;
        ActivityDesperta.state = 1;
        ActivityMain.ratingDialogShown = 0;
        ActivityMain.resumed = false;
        AlarmIntents.wakeLock = null;
        ServiceAlarm.alarmRinging = false;
        AlarmListAdapter.bound = false;
        ActivityListaMusicas.selectedIndex = -1;
    }

    @After
    public void closeDatabase() {
        if (AlarmDatabase.instance != null) {
            AlarmDatabase.instance.database.close();
            AlarmDatabase.instance = null;
        }
    }

    protected AlarmDao dao() {
        return AlarmDatabase.getInstance(app).database.alarmDao();
    }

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

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
