/*
 * Checks the rules for when an alarm rings, is re-armed, snoozed or stopped, and how the next
 * alarm is chosen, by running ServiceAlarm, ServiceNotificacao, ActivityDesperta, AlarmRingThread
 * and AlarmScheduler under Robolectric. Each test stores alarms with a chosen state and time
 * through the AppTest helpers and drives the code through intents, clicks or direct calls. It then
 * reads the stored row back and inspects the shadow AlarmManager, the foreground notification and
 * the list of sent broadcasts. Timed behaviour is reached by idling the main looper instead of
 * waiting, and the static ActivityDesperta.state is set by the tests to pick the branch
 * ServiceNotificacao takes.
 */
package com.cyrobex.alarmclock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import com.cyrobex.alarmclock.activity.ActivityDesperta;
import com.cyrobex.alarmclock.receiver.ReceiverNotificacaoVinteMinutos;
import com.cyrobex.alarmclock.service.ServiceAlarm;
import com.cyrobex.alarmclock.service.ServiceNotificacao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import app.alarm.model.Alarm;
import app.alarm.ring.AlarmRingThread;
import app.alarm.ring.RingtoneController;
import app.scheduler.AlarmScheduler;
import app.snooze.NotificationHelper;

/**
 * The action strings must equal the ones the app puts on its intents, because armed alarms and
 * broadcasts are matched against them; P is the shared package prefix.
 */
public class RingingRulesTest extends AppTest {
    private static final String P = "com.cyrobex.alarmclock.";
    private static final String NORMAL = P + "ACTION_ALARME_NORMAL", SONECA = P + "ACTION_ALARME_SONECA";
    private static final String SNOOZE = P + "ACTION_ATIVA_SONECA", STOP = P + "ACTION_PARAR_ALARME";
    /**
     * Seven true flags: the alarm repeats on every day of the week.
     */
    private static final boolean[] ALL = {true, true, true, true, true, true, true};
    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    private static final long HOUR = 3600000;

    /**
     * Stores an enabled alarm made with 2 and every day set, after forcing alarmState, so a test
     * can start from any state; returns the new row's id.
     */
    private int insert(String label, int state, long time) throws Exception {
        Alarm alarm = alarm(label, true, 2, time, ALL);
        alarm.alarmState = state;
        return insert(alarm);
    }

    /**
     * Reads the alarmeID extra from the PendingIntent armed for the action; gives 0 when nothing
     * is armed, so a comparison with a real id fails as an assertion instead of a
     * NullPointerException.
     */
    private int armedId(String action) {
        ScheduledAlarm armed = armed(action);
        return armed == null ? 0 : shadowOf(armed.operation).getSavedIntent().getIntExtra("alarmeID", 0);
    }

    /**
     * Starts ServiceAlarm for the alarm and requires that it did not ring: the stored state ends
     * at 1, no foreground notification was posted and the service stopped itself.
     */
    private void assertNotRung(int id) throws Exception {
        ServiceAlarm service = startAlarmService(alarmServiceIntent(NORMAL, id)).get();
        assertEquals(1, load(id).alarmState);
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Each call builds a fresh ServiceNotificacao and runs one start command with start id 1, so
     * only stored data and static fields carry over between calls.
     */
    private void startNotificationService(String action, int id) {
        Intent intent = new Intent(app, ServiceNotificacao.class).setAction(action).putExtra("alarmeID", id);
        Robolectric.buildService(ServiceNotificacao.class, intent).create().startCommand(0, 1);
    }

    /** The ringing screen of an alarm without snooze: its one button reads "desativar" and stops the alarm; with no alarm the screen stops it and closes. */
    @Test
    public void ringingScreenWithoutSnoozeStops() throws Exception {
        Alarm alarm = alarm("Sem soneca", true, 2, System.currentTimeMillis(), ALL);
        // A snooze length of 0 is what turns the snooze button into the stop button and removes
        // the snooze-time text.
        alarm.snoozeMinutes = 0;
        int id = insert(alarm);
        ActivityDesperta screen = Robolectric.buildActivity(ActivityDesperta.class,
                new Intent(app, ActivityDesperta.class).putExtra("alarmeID", id)).setup().get();
        TextView button = screen.findViewById(R.id.tv_alarme_desperta_soneca);
        assertEquals(app.getString(R.string.alarme_desperta_desativar), button.getText().toString());
        assertNull(screen.findViewById(R.id.tv_alarme_desperta_tempo_soneca));
        button.performClick();
        // The last broadcast in the list is the one the click produced.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(STOP, sent.get(sent.size() - 1).getAction());

        // id + 1 has no stored alarm; only create() is run because the activity must already be
        // finishing after onCreate.
        ActivityDesperta missing = Robolectric.buildActivity(ActivityDesperta.class,
                new Intent(app, ActivityDesperta.class).putExtra("alarmeID", id + 1)).create().get();
        assertTrue(missing.isFinishing());
        assertEquals(STOP, sent.get(sent.size() - 1).getAction());
    }

    /** ServiceAlarm: a second due alarm during a ring is re-armed, not shown; state 8 and over a minute ahead never ring; a snooze of a gone alarm stops the service. */
    @Test
    public void serviceAlarmStartRules() throws Exception {
        long now = System.currentTimeMillis();
        // Two due alarms, 70 s and 10 s late; the first starts ringing and the second arrives
        // while it rings, as start id 2 on the same service.
        int first = insert("Primeiro", 1, now - 70000);
        int second = insert("Segundo", 1, now - 10000);
        ServiceController<ServiceAlarm> service = startAlarmService(alarmServiceIntent(NORMAL, first));
        service.withIntent(alarmServiceIntent(NORMAL, second)).startCommand(0, 2);
        // Only the first rings: state 2 and its label in the foreground notification text.
        assertEquals(2, load(first).alarmState);
        assertTrue(shadowOf(service.get()).getLastForegroundNotification().extras
                .getCharSequence(Notification.EXTRA_TEXT).toString().contains("Primeiro"));
        // The second stays in state 1, is moved to nextDayAt of its old time and is armed as the
        // next normal alarm at exactly that trigger.
        Alarm rearmed = load(second);
        assertEquals(1, rearmed.alarmState);
        assertEquals(nextDayAt(now - 10000), rearmed.timeMillis);
        assertEquals(second, armedId(NORMAL));
        assertEquals(rearmed.timeMillis, armed(NORMAL).getTriggerAtMs());

        // A due alarm in state 8 is not rung; assertNotRung also requires it to be back in state
        // 1.
        assertNotRung(insert("Pulado", 8, now - 10000));
        // Due in 120 s, beyond the one-minute window, so it is not rung either.
        assertNotRung(insert("Cedo", 1, now + 120000));
        // Id 999 has no stored alarm, so the snooze start ends with the service stopping itself.
        assertTrue(shadowOf(startAlarmService(alarmServiceIntent(SONECA, 999)).get()).isStoppedBySelf());
    }

    /** AlarmRingThread: a tone that can't be played gives way to the phone's default alarm sound. */
    @Test
    public void unplayableToneFallsBackToTheDefaultAlarmSound() {
        Alarm alarm = alarm("Sem som", true, 2, System.currentTimeMillis(), ALL);
        // The alarm's own tone URI fails with an IOException when the player loads it.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(alarm.toneUri)), new IOException("gone"));
        // The default alarm URI gets media info of 1000 ms length and no preparation delay, so it
        // can be played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        AlarmRingThread ring = new AlarmRingThread(app, alarm);
        // The controller and its volume table are set directly on the thread's fields; the thread
        // is never started and playSound runs on the test thread.
        ring.ringtoneController = new RingtoneController(app, alarm.toneVolume, alarm.toneUri);
        ring.ringtoneController.volumeTable = app.getResources().getStringArray(R.array.array_vol_30_50);
        ring.playSound();
        ring.playSound();
        assertTrue(ring.ringtoneController.player.isPlaying());
    }

    /** AlarmCountdownTimer: with the screen off the 3rd tick opens ActivityDesperta for the alarm; with it on, no later check does. */
    @Test
    public void countdownOpensScreenOnlyWhenScreenOff() throws Exception {
        int id = insert("Tela", 1, System.currentTimeMillis() - 10000);
        PowerManager power = app.getSystemService(PowerManager.class);
        // Screen off, so the countdown is allowed to open the ringing screen.
        shadowOf(power).setIsInteractive(false);
        startAlarmService(alarmServiceIntent(NORMAL, id));
        // At 1.5 s of looper time nothing has been opened; one second later, 2.5 s in,
        // ActivityDesperta has been started for this alarm.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityDesperta.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getIntExtra("alarmeID", 0));

        // getNextStartedActivity removes what it returns, so the null after 5 more seconds with
        // the screen on means no new start.
        shadowOf(power).setIsInteractive(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** scheduleNextAlarm: first enabled alarm in state 1 or 8 still ahead, with its 20-min notice; none left or under 20 min: no notice. */
    @Test
    public void scheduleNextAlarmRules() throws Exception {
        long now = System.currentTimeMillis();
        // Four candidates in time order: the 1 h alarm is disabled and the 2 h one is ringing
        // (state 2), so the 3 h alarm in state 8 is the first that qualifies, ahead of the 4 h one
        // in state 1.
        insert(alarm("Desligado", false, 2, now + HOUR, ALL));
        insert("Tocando", 2, now + 2 * HOUR);
        int skipped = insert("Pulado", 8, now + 3 * HOUR);
        int later = insert("Depois", 1, now + 4 * HOUR);
        AlarmScheduler scheduler = new AlarmScheduler(app);
        scheduler.scheduleNextAlarm();
        assertEquals(skipped, armedId(NORMAL));
        assertEquals(now + 3 * HOUR, armed(NORMAL).getTriggerAtMs());
        ScheduledAlarm notice = armed(ReceiverNotificacaoVinteMinutos.class.getName());
        // The notice is 1,200,000 ms = 20 min before the alarm, here 2 h 40 min from now, and
        // carries the same alarm id.
        assertEquals(now + 3 * HOUR - 1200000, notice.getTriggerAtMs());
        assertEquals(skipped, shadowOf(notice.operation).getSavedIntent().getIntExtra("alarmeID", 0));
        // Cancelling the reminder for that alarm removes the armed notice.
        new NotificationHelper(app).cancelReminder(load(skipped));
        assertNull(armed(ReceiverNotificacaoVinteMinutos.class.getName()));

        // An enabled alarm one hour in the past does not displace the 3 h alarm.
        Alarm past = alarm("Passado", true, 2, now - HOUR, ALL);
        insert(past);
        scheduler.scheduleNextAlarm();
        assertEquals(skipped, armedId(NORMAL));
        // Disabling the two remaining candidates leaves only the past, ringing and disabled
        // alarms, so neither an alarm nor a notice is armed.
        for (int id : new int[] {skipped, later}) {
            Alarm off = load(id);
            off.enabled = false;
            dao().update(off);
        }
        scheduler.scheduleNextAlarm();
        assertNull(armed(NORMAL));
        assertNull(armed(ReceiverNotificacaoVinteMinutos.class.getName()));

        // With the past alarm off, a state-1 alarm 600,000 ms = 10 min ahead is armed, but 10 min
        // is under the 20 min lead, so it gets no notice.
        past.enabled = false;
        dao().update(past);
        int soon = insert("Logo", 1, now + 600000);
        scheduler.scheduleNextAlarm();
        assertEquals(soon, armedId(NORMAL));
        assertNull(armed(ReceiverNotificacaoVinteMinutos.class.getName()));
    }

    /** updateAlarm: no-repeat and day-less custom alarms switched off, custom with a day kept on, alternate days get today's pattern. */
    @Test
    public void updateAlarmByType() throws Exception {
        long time = System.currentTimeMillis() + HOUR;
        // Built with 1, 0, 0 and 5; all but oneDay have no day list, and oneDay has only the
        // fourth day flag set.
        Alarm once = alarm("Uma vez", true, 1, time);
        Alarm noDay = alarm("Sem dia", true, 0, time);
        Alarm oneDay = alarm("Um dia", true, 0, time, false, false, false, true, false, false, false);
        Alarm alternate = alarm("Alternado", true, 5, time);
        AlarmScheduler scheduler = new AlarmScheduler(app);
        // Each alarm is stored before updateAlarm, so the update acts on a stored row and the
        // checks read it back.
        for (Alarm alarm : new Alarm[] {once, noDay, oneDay, alternate}) {
            insert(alarm);
            scheduler.updateAlarm(alarm);
        }
        assertFalse(load(once.alarmId).enabled);
        assertFalse(load(noDay.alarmId).enabled);
        assertTrue(load(oneDay.alarmId).enabled);

        Calendar expected = Calendar.getInstance();
        // Day index 0 to 6 with Sunday as 0, from Calendar's 1-based DAY_OF_WEEK.
        int today = expected.get(Calendar.DAY_OF_WEEK) - 1;
        boolean[] days = new boolean[7];
        // Expected pattern: the days 2, 4 and 6 after today. Example: today Wednesday, index 3,
        // gives indexes 5, 0 and 2, Friday, Sunday and Tuesday.
        days[(today + 2) % 7] = days[(today + 4) % 7] = days[(today + 6) % 7] = true;
        Alarm updated = load(alternate.alarmId);
        assertArrayEquals(days, updated.daysOfWeek);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(time);
        // The expected next ring is two days from today at the alarm's hour and minute, with
        // seconds and milliseconds cleared.
        expected.add(Calendar.DAY_OF_MONTH, 2);
        expected.set(Calendar.HOUR_OF_DAY, at.get(Calendar.HOUR_OF_DAY));
        expected.set(Calendar.MINUTE, at.get(Calendar.MINUTE));
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(expected.getTimeInMillis(), updated.timeMillis);
    }

    /** ServiceNotificacao: snooze arms it with ActivityDesperta.state 1 and only forwards it with state 2; stop with state 1 resets the alarm, with state 2 stops the ringing one; a gone alarm is passed over. */
    @Test
    public void notificationActionsByScreenState() throws Exception {
        long now = System.currentTimeMillis();
        // A snoozed alarm (state 4) set 10 min ago with a 10 min snooze whose time passed 1 s ago.
        Alarm alarm = alarm("Soneca", true, 2, now - 600000, ALL);
        alarm.alarmState = 4;
        alarm.snoozeMinutes = 10;
        alarm.snoozeTime = now - 1000;
        int id = insert(alarm);
        startNotificationService(SNOOZE, id);
        Alarm snoozed = load(id);
        // The new snooze time is 600,000 ms after the moment of the call, so it lies between now +
        // 10 min and the current clock + 10 min.
        assertTrue(snoozed.snoozeTime >= now + 600000 && snoozed.snoozeTime <= System.currentTimeMillis() + 600000);
        ScheduledAlarm armed = armed(SONECA);
        assertEquals(snoozed.snoozeTime, armed.getTriggerAtMs());
        // 222 is the request code of the armed snooze PendingIntent; the notification title is the
        // snooze string with -a replaced by the label.
        assertEquals(222, shadowOf(armed.operation).getRequestCode());
        assertEquals(app.getString(R.string.notificacao_alarme_soneca).replace("-a", "Soneca"),
                notifications().getNotification(id).extras.getString(Notification.EXTRA_TITLE));

        // With state 2 the snooze is only broadcast on, and the stored snooze time must not
        // change.
        ActivityDesperta.state = 2;
        startNotificationService(SNOOZE, id);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(SNOOZE, sent.get(sent.size() - 1).getAction());
        assertEquals(snoozed.snoozeTime, load(id).snoozeTime);

        // With state 1 stop resets the alarm itself: state 1, moved to the next day of its time,
        // snooze alarm cancelled and notification removed.
        ActivityDesperta.state = 1;
        startNotificationService(STOP, id);
        Alarm stopped = load(id);
        assertEquals(1, stopped.alarmState);
        assertEquals(nextDayAt(now - 600000), stopped.timeMillis);
        assertNull(armed(SONECA));
        assertNull(notifications().getNotification(id));
        // Id 999 has no stored alarm; both calls must simply complete without throwing.
        startNotificationService(SNOOZE, 999);
        startNotificationService(STOP, 999);

        // A second alarm is made to ring so the stop with state 2 has a running ServiceAlarm to
        // reach.
        int ringing = insert("Tocando", 1, now - 10000);
        ServiceController<ServiceAlarm> service = startAlarmService(alarmServiceIntent(NORMAL, ringing));
        ActivityDesperta.state = 2;
        startNotificationService(STOP, ringing);
        sent = shadowOf(app).getBroadcastIntents();
        // On a device a broadcast addressed to a component reaches no registered receiver.
        assertNull(sent.get(sent.size() - 1).getComponent());
        // Pending looper work runs before the checks; the ringing alarm then ends in state 1 and
        // its service stops itself.
        idle();
        assertEquals(1, load(ringing).alarmState);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
