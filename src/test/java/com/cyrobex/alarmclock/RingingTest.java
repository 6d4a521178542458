/*
 * Runs whole alarm flows under Robolectric: arming by AlarmScheduler, firing the armed
 * PendingIntent and starting the recorded service, then ringing, snoozing, stopping after a
 * confirm dialog, the 20-minute notice, rescheduling after boot and every 12 hours, and the
 * wakeful start of MyIntentService. Robolectric only records service starts, so each step sends an
 * intent, idles the main looper and builds the service from shadowOf(app).getNextStartedService().
 * The stored alarm state links the steps: 2 ringing, 4 snoozed, 8 skipped, and 1 after a reset, as
 * the assertions use them. Timers such as the 3-minute ring limit are reached by advancing the
 * main looper's clock.
 */
package com.cyrobex.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.cyrobex.alarmclock.activity.ActivityDesperta;
import com.cyrobex.alarmclock.activity.ActivityMain;
import com.cyrobex.alarmclock.receiver.MyWakefulReceiver;
import com.cyrobex.alarmclock.receiver.ReceiverNotificacaoVinteMinutos;
import com.cyrobex.alarmclock.service.MyIntentService;
import com.cyrobex.alarmclock.service.ServiceAlarm;
import com.cyrobex.alarmclock.service.ServiceNotificacao;
import com.cyrobex.alarmclock.service.ServiceReagendaAlarmes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.List;

import app.alarm.model.Alarm;
import app.scheduler.AlarmScheduler;

/**
 * Its helpers (alarm, insert, load, armed, startAlarmService, idle) come from AppTest.
 */
public class RingingTest extends AppTest {
    private static final String P = "com.cyrobex.alarmclock.";
    private static final String NORMAL = P + "ACTION_ALARME_NORMAL", SONECA = P + "ACTION_ALARME_SONECA";
    private static final boolean[] ALL = {true, true, true, true, true, true, true};

    /**
     * Advances the main looper's clock by d and runs every task that falls due in that span.
     */
    private static void idleFor(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /**
     * Action of the most recent broadcast; throws if nothing has been broadcast yet.
     */
    private String lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    private static String text(ActivityDesperta a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Intent screenIntent(int id) {
        return new Intent(app, ActivityDesperta.class).putExtra("alarmeID", id);
    }

    /**
     * Time text of the first row of the main list, read through MainScreenTest's helpers.
     */
    private static String rowTime(ActivityMain main) {
        return MainScreenTest.text(MainScreenTest.row(main, 0), R.id.tv_tempo_despertar);
    }

    /** The armed alarm fires and rings (notification, screen, volume) and turns itself off after 3 minutes; the open list follows. */
    @Test
    public void alarmRings() throws Exception {
        // Due 5 s ahead with tone volume 60; a disabled alarm three days (3 × 86,400,000 ms) later
        // is stored too.
        Alarm alarm = alarm("Acordar", true, 2, System.currentTimeMillis() + 5000, ALL);
        alarm.toneVolume = 60;
        int id = insert(alarm);
        insert(alarm("Depois", false, 2, alarm.timeMillis + 3 * 86400000L, ALL));
        new AlarmScheduler(app).scheduleNextAlarm();
        app.getSharedPreferences("MyPrefsFile", 0).edit().putBoolean("primeira_inicializacao", false)
                .putBoolean("service_reagenda_alarmes", true).commit();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ScheduledAlarm armed = armed(NORMAL);
        assertEquals(alarm.timeMillis, armed.getTriggerAtMs());
        // Sends the armed PendingIntent as AlarmManager would; after idle() the start is recorded,
        // and getNextStartedService returns and removes it.
        armed.operation.send();
        idle();
        ServiceController<ServiceAlarm> controller = startAlarmService(shadowOf(app).getNextStartedService());
        ServiceAlarm service = controller.get();
        idle();

        assertEquals(2, load(id).alarmState);
        // While it rings, the open list shows the running text in the alarm's row.
        assertEquals(app.getString(R.string.aviso_alarme_executando), rowTime(main));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(2, notification.actions.length);
        // The ringing screen is built from the notification's full-screen intent, as the system
        // would open it.
        Intent screen = shadowOf(notification.fullScreenIntent).getSavedIntent();
        assertEquals(ActivityDesperta.class.getName(), screen.getComponent().getClassName());
        ActivityDesperta activity = Robolectric.buildActivity(ActivityDesperta.class, screen).create().get();
        assertEquals("Acordar", text(activity, R.id.tv_alarmedesperta_nome_alarme));
        // 5 min is the snooze length the alarm helper gave, the same 300,000 ms the snooze test
        // checks.
        assertEquals(" + 5 min", text(activity, R.id.tv_alarme_desperta_tempo_soneca));
        assertEquals(app.getString(R.string.alarme_desperta_soneca), text(activity, R.id.tv_alarme_desperta_soneca));

        AudioManager audio = app.getSystemService(AudioManager.class);
        // Expected stream volume is 60 % of the maximum with integer division; a maximum of 7
        // gives 420 / 100 = 4.
        int volume = 60 * audio.getStreamMaxVolume(AudioManager.STREAM_ALARM) / 100;
        // Waits up to 100 × 20 ms = 2 s of real time for the stream to reach that volume.
        for (int i = 0; i < 100 && audio.getStreamVolume(AudioManager.STREAM_ALARM) != volume; i++) {
            Thread.sleep(20);
        }
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_ALARM));

        // 179 s in it still rings; at 180 s, the 3-minute limit, it returns to state 1 and the
        // service stops itself.
        idleFor(Duration.ofSeconds(179));
        assertEquals(2, load(id).alarmState);
        idleFor(Duration.ofSeconds(1));
        assertEquals(1, load(id).alarmState);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // After the service is destroyed and the looper idles, the row shows the next-ring text
        // again.
        destroyAlarmService(controller);
        idle();
        assertTrue(rowTime(main).startsWith(app.getString(R.string.nome_ira_despertar)));
    }

    /** The snooze button and the volume key snooze the ringing alarm (state 4, snooze armed, notice); the snooze alarm rings it again. */
    @Test
    public void snooze() throws Exception {
        // Due 10 s ago, so the service rings it at once.
        int id = insert(alarm("Soneca", true, 2, System.currentTimeMillis() - 10000, ALL));
        ServiceController<ServiceAlarm> first = startAlarmService(alarmServiceIntent(NORMAL, id));
        ActivityDesperta activity = Robolectric.buildActivity(ActivityDesperta.class, screenIntent(id)).create().get();
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.tv_alarme_desperta_soneca).performClick();
        assertEquals(P + "ACTION_ATIVA_SONECA", lastBroadcast());
        // The volume-up key sends the same snooze broadcast as the button.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(P + "ACTION_ATIVA_SONECA", lastBroadcast());
        idle();

        Alarm snoozed = load(id);
        assertEquals(4, snoozed.alarmState);
        // Snooze time is 300,000 ms = 5 min after the click, bounded by the clock before the click
        // and now.
        assertTrue(snoozed.snoozeTime >= before + 300000 && snoozed.snoozeTime <= System.currentTimeMillis() + 300000);
        ScheduledAlarm armed = armed(SONECA);
        assertEquals(snoozed.snoozeTime, armed.getTriggerAtMs());
        // 222 is the snooze PendingIntent's request code.
        assertEquals(222, shadowOf(armed.operation).getRequestCode());
        assertEquals(app.getString(R.string.notificacao_alarme_soneca).replace("-a", "Soneca"),
                notifications().getNotification(id).extras.getString(Notification.EXTRA_TITLE));
        // Snoozing stops the first service; it is destroyed before the snooze fires.
        assertTrue(shadowOf(first.get()).isStoppedBySelf());
        destroyAlarmService(first);

        // Firing the snooze starts ServiceAlarm with the SONECA action; it rings again (state 2),
        // clears snoozeTime to 0 and removes the snooze notification.
        armed.operation.send();
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SONECA, started.getAction());
        ServiceAlarm again = startAlarmService(started).get();
        Alarm ringing = load(id);
        assertEquals(2, ringing.alarmState);
        assertEquals(0, ringing.snoozeTime);
        assertNotNull(shadowOf(again).getLastForegroundNotification());
        assertNull(notifications().getNotification(id));
    }

    /** Stop through the confirm dialog: the no-repeat alarm is back in state 1, next day, switched off. */
    @Test
    public void stopAfterConfirm() throws Exception {
        long time = System.currentTimeMillis() - 10000;
        // Made with 1, the no-repeat kind, due 10 s ago.
        int id = insert(alarm("Parar", true, 1, time));
        ServiceController<ServiceAlarm> service = startAlarmService(alarmServiceIntent(NORMAL, id));
        // With this preference on, the stop click opens a confirm dialog instead of stopping at
        // once.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("switch_preference_confirmacao_desativar_alarme", true).commit();
        ActivityDesperta activity = Robolectric.buildActivity(ActivityDesperta.class, screenIntent(id)).setup().get();
        activity.findViewById(R.id.linear_desativar_activity_desperta).performClick();
        // idle() lets the dialog fragment be added before it is looked up by its tag.
        idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("alertdialog");
        dialog.getDialog().findViewById(R.id.bt_alert_dialog_desativar_alarme_sim).performClick();
        assertEquals(P + "ACTION_PARAR_ALARME", lastBroadcast());
        idle();

        Alarm stopped = load(id);
        assertEquals(1, stopped.alarmState);
        // Moved to the next day at the same time, but switched off since it does not repeat.
        assertEquals(nextDayAt(time), stopped.timeMillis);
        assertFalse(stopped.enabled);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** The notice 20 min before an alarm; its button puts the alarm in state 8, so that ring is skipped. */
    @Test
    public void twentyMinutesBefore() throws Exception {
        // 2 h (7,200,000 ms) ahead, so the notice is due at 2 h − 1,200,000 ms = 1 h 40 min from
        // now.
        long time = System.currentTimeMillis() + 7200000;
        int id = insert(alarm("Reuniao", true, 2, time, ALL));
        new AlarmScheduler(app).scheduleNextAlarm();
        ScheduledAlarm notice = armed(ReceiverNotificacaoVinteMinutos.class.getName());
        assertEquals(time - 1200000, notice.getTriggerAtMs());
        notice.operation.send();
        idle();

        // The notice is notification 111 and its first action is the skip.
        PendingIntent skip = notifications().getNotification(111).actions[0].actionIntent;
        assertEquals(P + "ACTION_NOTIFICACAO_PROXIMO_ALARME", shadowOf(skip).getSavedIntent().getAction());
        skip.send();
        idle();
        // The skip is handled by building ServiceNotificacao from the recorded start.
        Robolectric.buildService(ServiceNotificacao.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals(8, load(id).alarmState);
        assertNull(notifications().getNotification(111));

        // The state-8 alarm is not rung when due; it goes back to state 1.
        ServiceAlarm service = startAlarmService(alarmServiceIntent(NORMAL, id)).get();
        assertEquals(1, load(id).alarmState);
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** After boot the next alarm is armed; the 12-hourly run resets overdue alarms and snoozes. */
    @Test
    public void everyTwelveHoursAndAfterBoot() throws Exception {
        long now = System.currentTimeMillis();
        int next = insert(alarm("Proximo", true, 2, now + 3 * 3600000, ALL));
        // The boot broadcast leads to a ServiceReagendaAlarmes start marked with boot_completed.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent boot = shadowOf(app).getNextStartedService();
        assertTrue(boot.getBooleanExtra("boot_completed", false));
        Robolectric.buildService(ServiceReagendaAlarmes.class, boot).create().startCommand(0, 1);
        assertEquals(next, shadowOf(armed(NORMAL).operation).getSavedIntent().getIntExtra("alarmeID", 0));
        // The run arms a repeat every 43,200,000 ms = 12 h and sets the service_reagenda_alarmes
        // preference.
        ScheduledAlarm twelveHours = armed(ServiceReagendaAlarmes.class.getName());
        assertEquals(43200000, twelveHours.getIntervalMs());
        assertTrue(app.getSharedPreferences("MyPrefsFile", 0).getBoolean("service_reagenda_alarmes", false));

        // An alarm 1 h overdue, then a snooze (state 4) whose time passed 1 min ago.
        int late = insert(alarm("Atrasado", true, 2, now - 3600000, ALL));
        Alarm snoozed = alarm("Soneca", true, 2, now - 1800000, ALL);
        snoozed.alarmState = 4;
        snoozed.snoozeTime = now - 60000;
        insert(snoozed);
        // The 12-hour run resets both: state 1, snoozeTime 0 and a time after now.
        twelveHours.operation.send();
        idle();
        Robolectric.buildService(ServiceReagendaAlarmes.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        for (int id : new int[] {late, snoozed.alarmId}) {
            Alarm reset = load(id);
            assertEquals(1, reset.alarmState);
            assertEquals(0, reset.snoozeTime);
            assertTrue(reset.timeMillis > now);
        }
    }

    /** MyWakefulReceiver starts MyIntentService holding a partial wake lock; the service takes its own. */
    @Test
    public void wakefulStart() {
        app.sendBroadcast(new Intent(app, MyWakefulReceiver.class));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyIntentService.class.getName(), started.getComponent().getClassName());
        // The latest wake lock is the receiver's; it is held and kept in activeWakeLocks under the
        // id put in the started intent.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertSame(lock, MyWakefulReceiver.activeWakeLocks.get(
                started.getIntExtra("androidx.contentpager.content.wakelockid", 0)));

        ServiceController<MyIntentService> service = Robolectric.buildService(MyIntentService.class, started).create();
        // onHandleIntent runs directly on the test thread; the service takes a second, separate
        // lock with its own tag.
        service.get().onHandleIntent(started);
        PowerManager.WakeLock own = ShadowPowerManager.getLatestWakeLock();
        assertNotSame(lock, own);
        assertTrue(own.isHeld());
        assertEquals("MyApp::MyWakelockTag", shadowOf(own).getTag());
        service.destroy();
    }
}
