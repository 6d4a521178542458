/*
 * Starts ActivityMain from a launcher intent and checks what it does with stored alarms. The tests
 * cover first-launch seeding, row contents and order, the row switch, the delete and time dialogs
 * (also across recreate), the settings screen, the rate and share menu items with the rating
 * prompt, and banner listener logs. Apart from the first-launch test, each test marks the app as
 * already launched so nothing is seeded, inserts its own alarms through AppTest, and launches. It
 * then checks the database, the shadow AlarmManager, broadcasts sent and the view tree. Dialogs
 * are found by fragment tag after idling, because showing them is posted.
 */
package com.cyrobex.alarmclock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.cyrobex.alarmclock.activity.ActivityDesperta;
import com.cyrobex.alarmclock.activity.ActivityMain;
import com.cyrobex.alarmclock.service.ServiceReagendaAlarmes;
import com.cyrobex.alarmclock.settings.SettingsActivity;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

import app.alarm.model.Alarm;
import app.intent.AlarmIntents;

/** Started from the main screen: first launch, the list and its rows, menu, settings, ads. */
public class MainScreenTest extends AppTest {
    /**
     * One hour in milliseconds, 60 × 60 × 1000.
     */
    private static final long HOUR = 3600000L;
    /**
     * Action of the PendingIntent armed for a normally scheduled alarm; armed(NORMAL) looks it up.
     */
    private static final String NORMAL = "com.cyrobex.alarmclock.ACTION_ALARME_NORMAL";
    /**
     * Broadcast action counted by stopsSent; these tests expect switching and rebinding rows never
     * to send it.
     */
    private static final String STOP = "com.cyrobex.alarmclock.ACTION_PARAR_ALARME";
    private static final boolean[] EVERY_DAY = {true, true, true, true, true, true, true};

    /**
     * setup() runs create, start and resume; idle then lets posted loads fill the list before the
     * test reads rows.
     */
    private ActivityController<ActivityMain> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, ActivityMain.class.getName());
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class, intent).setup();
        idle();
        return controller;
    }

    /**
     * Must run before launch(): with this flag false in MyPrefsFile, launching seeds no alarms, so
     * the list holds only what the test inserted.
     */
    private void notFirstLaunch() {
        app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit()
                .putBoolean("primeira_inicializacao", false).commit();
    }

    /**
     * Only Boolean and String values are handled; any other type reaches the String cast and
     * throws ClassCastException.
     */
    private void setting(String key, Object value) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.commit();
    }

    /**
     * getChildAt indexes laid-out rows only, so position is an on-screen index, and it returns
     * null past the last visible row.
     */
    static View row(ActivityMain activity, int position) {
        return ((ListView) activity.findViewById(R.id.lista_alarme_listview)).getChildAt(position);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Intent savedIntent(PendingIntent pendingIntent) {
        return shadowOf(pendingIntent).getSavedIntent();
    }

    private long stopsSent() {
        // Counts every STOP broadcast the shadow application has recorded since the test began.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> STOP.equals(i.getAction())).count();
    }

    /**
     * Idles first because DialogFragment.show commits its transaction asynchronously. Without the
     * idle, findFragmentByTag would still return null and the cast chain would throw.
     */
    private AlertDialog dialog(ActivityMain activity, String tag) {
        idle();
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The first launch seeds the two alarms, arms the next one and starts the rescheduling service. */
    @Test
    public void firstLaunchSeedsTwoAlarmsAndArmsTheNextOne() throws Exception {
        launch();
        List<Alarm> alarms = all();
        // Exactly two alarms are seeded. The test expects the enabled weekday alarm first in
        // all()'s order and the disabled alternate-days alarm second.
        assertEquals(2, alarms.size());
        Alarm weekdays = alarms.get(0);
        Alarm alternate = alarms.get(1);
        assertEquals(app.getString(R.string.menu_opcao_tipo_dias_uteis), weekdays.label);
        assertTrue(weekdays.enabled);
        assertEquals(3, weekdays.alarmType);
        assertArrayEquals(new boolean[]{false, true, true, true, true, true, false}, weekdays.daysOfWeek);
        // formatTime with HH:mm reads the stored millis in 24-hour form, so the seeds are checked
        // by wall-clock time only.
        assertEquals("08:00", AlarmIntents.formatTime(weekdays.timeMillis, "HH:mm"));
        assertEquals(app.getString(R.string.menu_opcao_tipo_dias_alternados), alternate.label);
        assertFalse(alternate.enabled);
        assertEquals(5, alternate.alarmType);
        assertArrayEquals(new boolean[]{false, true, false, true, false, true, false}, alternate.daysOfWeek);
        assertEquals("06:00", AlarmIntents.formatTime(alternate.timeMillis, "HH:mm"));

        // Only the enabled seed is armed. Its trigger equals its stored time, and the
        // PendingIntent carries its id under alarmeID.
        ScheduledAlarm armed = armed(NORMAL);
        assertEquals(weekdays.timeMillis, armed.getTriggerAtMs());
        assertEquals(weekdays.alarmId, savedIntent(armed.operation).getIntExtra("alarmeID", 0));
        // The first launch also starts the rescheduling service, the next service recorded by the
        // shadow application.
        assertEquals(ServiceReagendaAlarmes.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A second launch must not seed again, so the count stays at 2.
        launch();
        assertEquals(2, all().size());
    }

    /** Rows show time, AM/PM, label, days, remaining time and on/off look, in the chosen order. */
    @Test
    public void alarmListShowsEachAlarmInTheChosenOrder() throws Exception {
        notFirstLaunch();
        setting("list_preference_formato_hora", "hh");
        // Times relative to now: sooner at +1 h 1 min, off at +2 h, later at +3 h. They are
        // inserted as later, sooner, off but must show as Antes, Depois, Desligado: enabled alarms
        // by time, then the disabled one last even though it is due before Depois.
        long now = System.currentTimeMillis();
        Alarm later = alarm("Depois", true, 2, now + 3 * HOUR, EVERY_DAY);
        // The seven flags set only indexes 1 to 5, so the first row's textView_Dom must show the
        // disabled color and textView_Seg black.
        Alarm sooner = alarm("Antes", true, 3, now + HOUR + 60000, false, true, true, true, true, true, false);
        Alarm off = alarm("Desligado", false, 2, now + 2 * HOUR, EVERY_DAY);
        insert(later);
        insert(sooner);
        insert(off);

        ActivityMain activity = launch().get();
        View first = row(activity, 0);
        assertEquals("Antes", text(first, R.id.tv_lista_alarme_titulo_alarme));
        assertEquals(AlarmIntents.formatTime(sooner.timeMillis, "hh"), text(first, R.id.tv_listar_alarme_hora));
        assertEquals(AlarmIntents.formatTime(sooner.timeMillis, "mm"), text(first, R.id.tv_listar_alarme_minutos));
        // The row's AM and PM texts, joined, must equal the first letter of the time's AM/PM
        // marker followed by M; for example, "PM" for an afternoon time in an English locale.
        assertEquals(AlarmIntents.formatTime(sooner.timeMillis, "a").substring(0, 1) + "M",
                text(first, R.id.tv_lista_alarme_am) + text(first, R.id.tv_lista_alarme_pm));
        // About 1 h 1 min away, so the remaining-time text must be nome_ira_despertar followed by
        // " 1 ".
        assertTrue(text(first, R.id.tv_tempo_despertar).startsWith(app.getString(R.string.nome_ira_despertar) + " 1 "));
        assertTrue(((Switch) first.findViewById(R.id.botao_on_off)).isChecked());
        int black = app.getColor(R.color.corPreta);
        int disabled = app.getColor(R.color.corDesativado);
        assertEquals(disabled, ((TextView) first.findViewById(R.id.textView_Dom)).getCurrentTextColor());
        assertEquals(black, ((TextView) first.findViewById(R.id.textView_Seg)).getCurrentTextColor());
        assertEquals("Depois", text(row(activity, 1), R.id.tv_lista_alarme_titulo_alarme));
        View last = row(activity, 2);
        assertEquals("Desligado", text(last, R.id.tv_lista_alarme_titulo_alarme));
        assertEquals(app.getString(R.string.aviso_alarme_desativado), text(last, R.id.tv_tempo_despertar));
        assertFalse(((Switch) last.findViewById(R.id.botao_on_off)).isChecked());
        // A disabled row shows the aviso_alarme_desativado text instead of a countdown, and its
        // hour is drawn in corDesativado.
        assertEquals(disabled, ((TextView) last.findViewById(R.id.tv_listar_alarme_hora)).getCurrentTextColor());

        // Scrolling hands the off row to the on alarm and back: the rows change, the alarms don't.
        ListView list = activity.findViewById(R.id.lista_alarme_listview);
        // Calls getView with swapped convertViews, as list recycling does: the off row's view is
        // rebound to position 0 (enabled) and the first row's view to position 2.
        list.getAdapter().getView(0, last, list);
        list.getAdapter().getView(2, first, list);
        // Rebinding flips the reused switch on, but the stored time is unchanged and no STOP
        // broadcast is sent, so setting a switch during binding is not handled as a user toggle.
        assertTrue(((Switch) last.findViewById(R.id.botao_on_off)).isChecked());
        assertEquals(sooner.timeMillis, load(sooner.alarmId).timeMillis);
        assertEquals(0, stopsSent());

        // With this setting false, refreshAlarmList puts Depois, inserted first, before Antes,
        // instead of the time order checked above.
        setting("switch_preference_listar_alarmes", false);
        activity.refreshAlarmList();
        idle();
        assertEquals("Depois", text(row(activity, 0), R.id.tv_lista_alarme_titulo_alarme));
        assertEquals("Antes", text(row(activity, 1), R.id.tv_lista_alarme_titulo_alarme));
    }

    /** Switching a row on saves and arms it; switching it off saves, re-arms, clears notifications. */
    @Test
    public void rowSwitchTurnsAnAlarmOnAndOff() throws Exception {
        notFirstLaunch();
        long now = System.currentTimeMillis();
        // Disabled and two hours in the past, so switching it on must move timeMillis forward to
        // nextAlarmTimeMillis for the same hour and minute.
        Alarm alarm = alarm("Treino", false, 2, now - 2 * HOUR, EVERY_DAY);
        int id = insert(alarm);
        Alarm snoozed = alarm("Soneca", true, 2, now + 5 * HOUR, EVERY_DAY);
        // A second, enabled alarm with alarmState 4 and a snoozeTime 10 minutes ahead. Its
        // scheduled snooze must survive switching the first alarm off.
        snoozed.alarmState = 4;
        snoozed.snoozeTime = now + 600000;
        insert(snoozed);
        ActivityMain activity = launch().get();
        // Row 1 is Treino: it is disabled, so it sorts after the enabled Soneca.
        View row = row(activity, 1);
        Switch onOff = row.findViewById(R.id.botao_on_off);

        // The effects are checked straight after setChecked with no idle, so the listener must
        // save and arm before setChecked returns.
        onOff.setChecked(true);
        Alarm on = load(id);
        assertTrue(on.enabled);
        assertEquals(1, on.alarmState);
        assertEquals(AlarmIntents.nextAlarmTimeMillis(EVERY_DAY, hour(alarm), minute(alarm)), on.timeMillis);
        assertEquals(on.timeMillis, armed(NORMAL).getTriggerAtMs());
        // A switched-on row redraws its label in corBranca.
        assertEquals(app.getColor(R.color.corBranca),
                ((TextView) row.findViewById(R.id.tv_lista_alarme_titulo_alarme)).getCurrentTextColor());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts one notification under the alarm's id and one under 111. Switching off must leave
        // the manager with none, so both are cleared, not just the alarm's own.
        notifications.notify(id, new android.app.Notification());
        notifications.notify(111, new android.app.Notification());
        onOff.setChecked(false);
        assertFalse(load(id).enabled);
        // After switching off, nothing is armed under NORMAL, yet the next scheduled alarm is
        // still the snooze at snoozeTime, so the snooze is scheduled under something other than
        // that action.
        assertNull(armed(NORMAL));
        assertEquals(0, shadowOf(notifications).size());
        ScheduledAlarm snooze = alarmManager().peekNextScheduledAlarm();
        assertEquals(snoozed.snoozeTime, snooze.getTriggerAtMs());
        assertEquals(app.getString(R.string.aviso_alarme_desativado), text(row, R.id.tv_tempo_despertar));
        assertEquals(0, stopsSent());
    }

    /**
     * Reads the hour in the default zone with pattern HH, so 15:30 gives 15, the form
     * nextAlarmTimeMillis takes.
     */
    private static int hour(Alarm alarm) {
        return Integer.parseInt(AlarmIntents.formatTime(alarm.timeMillis, "HH"));
    }

    private static int minute(Alarm alarm) {
        return Integer.parseInt(AlarmIntents.formatTime(alarm.timeMillis, "mm"));
    }

    /** The row's delete asks first; cancel keeps the alarm, confirming deletes it and refreshes the list. */
    @Test
    public void deleteAsksThenRemovesTheAlarm() throws Exception {
        notFirstLaunch();
        insert(alarm("Apagar", true, 2, System.currentTimeMillis() + HOUR, EVERY_DAY));
        ActivityController<ActivityMain> controller = launch();
        ActivityMain activity = controller.get();

        row(activity, 0).findViewById(R.id.frame_botao_excluir).performClick();
        // Cancelling the delete prompt keeps the alarm: one row remains in the database.
        dialog(activity, "timer_picker").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, all().size());

        row(activity, 0).findViewById(R.id.frame_botao_excluir).performClick();
        idle();
        // The prompt is opened and the activity recreated before answering. The dialog fragment
        // must come back under the same tag, and its positive button must still delete the alarm.
        activity = controller.recreate().get();
        dialog(activity, "timer_picker").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, all().size());
        // Deleting also empties the adapter and cancels the NORMAL alarm that launching armed for
        // this enabled alarm.
        assertEquals(0, ((ListView) activity.findViewById(R.id.lista_alarme_listview)).getAdapter().getCount());
        assertNull(armed(NORMAL));
    }

    /** The row's time opens the picker dialog; saving stores the picked time, switches it on and arms it. */
    @Test
    public void timeDialogChangesTheAlarmTime() throws Exception {
        notFirstLaunch();
        setting("list_preference_formato_hora", "HH");
        int id = insert(alarm("Hora", false, 2, System.currentTimeMillis() + HOUR, EVERY_DAY));
        ActivityController<ActivityMain> controller = launch();
        ActivityMain activity = controller.get();

        row(activity, 0).findViewById(R.id.layout_lista_hora).performClick();
        AlertDialog dialog = dialog(activity, "timer_picker");
        // The dialog's pickers are set by displayed text, so this relies on the HH format giving
        // two-digit labels such as "07".
        pick(dialog.findViewById(R.id.numberPickerDialogHora), "07");
        pick(dialog.findViewById(R.id.numberPickerDialogMinuto), "45");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Alarm saved = load(id);
        // Saving stores the next time 07:45 falls on an allowed day and enables the previously
        // disabled alarm.
        assertEquals(AlarmIntents.nextAlarmTimeMillis(EVERY_DAY, 7, 45), saved.timeMillis);
        assertTrue(saved.enabled);
        assertEquals(saved.timeMillis, armed(NORMAL).getTriggerAtMs());

        // The open dialog outlives a rotation or a restore of the screen.
        row(activity, 0).findViewById(R.id.layout_lista_hora).performClick();
        idle();
        activity = controller.recreate().get();
        dialog = dialog(activity, "timer_picker");
        pick(dialog.findViewById(R.id.numberPickerDialogHora), "06");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(AlarmIntents.nextAlarmTimeMillis(EVERY_DAY, 6, 45), load(id).timeMillis);
    }

    private static void pick(NumberPicker picker, String value) {
        // Maps a label such as "07" to its index in getDisplayedValues and passes that index to
        // setValue. This equals the picker value only when the picker's minimum is 0.
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(value));
    }

    /** The settings screen holds every setting, and what it stores changes the list. */
    @Test
    public void settingsScreenChangesTheList() throws Exception {
        notFirstLaunch();
        // Stored at 15:30 on the next matching day, so the hour view reads 15 once the format is
        // HH.
        insert(alarm("Tarde", true, 2, AlarmIntents.nextAlarmTimeMillis(EVERY_DAY, 15, 30), EVERY_DAY));
        ActivityMain main = launch().get();
        shadowOf(main).clickMenuItem(R.id.configuracoes);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        // Each listed key must exist as a preference on the settings screen; the key is the
        // assertion message, so a failure names the missing one.
        for (String key : new String[]{"switch_preference_listar_alarmes", "switch_preference_aumenta_volume",
                "ckbox_notificacao", "switch_preference_confirmacao_desativar_alarme", "switch_botao_volume",
                "list_preference_tempo_desligar_alarme"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        assertTrue(((SwitchPreference) settings.findPreference("switch_preference_listar_alarmes")).isChecked());
        ListPreference format = (ListPreference) settings.findPreference("list_preference_formato_hora");
        // The format preference starts at "FS", and the list-ordering switch starts checked.
        assertEquals("FS", format.getValue());
        // ListPreference.setValue persists to default shared preferences, which the next
        // refreshAlarmList reads, so the row switches to the 24-hour 15.
        format.setValue("HH");

        main.refreshAlarmList();
        idle();
        assertEquals("15", text(row(main, 0), R.id.tv_listar_alarme_hora));
    }

    /** Rate and share from the menu; the rating prompt shows once the stored date has passed. */
    @Test
    public void rateShareAndRatingPrompt() throws Exception {
        notFirstLaunch();
        ActivityMain activity = launch().get();
        shadowOf(activity).clickMenuItem(R.id.avaliar);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.cyrobex.alarmclock", rate.getDataString());
        shadowOf(activity).clickMenuItem(R.id.compartilhar);
        // The share item starts a chooser; the wrapped SEND intent comes from the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.cyrobex.alarmclock"));

        // Request 11 with result 13 is the call the test uses to ask for the rating prompt. Before
        // data_avaliacao is set to a past time, no alert_dialog fragment appears.
        activity.onActivityResult(11, 13, null);
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("alert_dialog"));

        // Storing a time one second in the past makes the prompt due on the next call.
        app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit()
                .putLong("data_avaliacao", System.currentTimeMillis() - 1000).commit();
        activity.onActivityResult(11, 13, null);
        dialog(activity, "alert_dialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting overwrites data_avaliacao with the fixed value 5000000000000L and starts the
        // same store view the rate menu item starts.
        assertEquals(5000000000000L, app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
                .getLong("data_avaliacao", 0));
        assertEquals("market://details?id=com.cyrobex.alarmclock", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** The main and the ringing screens load a banner whose listener hears the ad service. */
    @Test
    public void bannersReportToTheAdListener() throws Exception {
        notFirstLaunch();
        int id = insert(alarm("Banner", true, 2, System.currentTimeMillis() + HOUR, EVERY_DAY));
        ActivityController<ActivityMain> main = launch();
        Intent ringing = new Intent(app, ActivityDesperta.class).putExtra("alarmeID", id);
        ActivityController<ActivityDesperta> desperta = Robolectric.buildActivity(ActivityDesperta.class, ringing).setup();
        idle();
        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("BannerAdListener");
        // Each screen's banner logs once to BannerAdListener, in the order the screens were set
        // up: the main screen, then the ringing screen.
        assertEquals(2, reports.size());
        assertTrue(reports.get(0).msg.contains("ActivityMain"));
        assertTrue(reports.get(1).msg.contains("ActivityDesperta"));
        main.pause().stop().destroy();
        desperta.pause().stop().destroy();
        idle();
        // Pausing, stopping and destroying both screens adds no further BannerAdListener entries.
        assertEquals(2, ShadowLog.getLogsForTag("BannerAdListener").size());
    }
}
