/*
 * Drives the alarm add and edit screen, the tone list screen and the auto-start prompt under
 * Robolectric, and checks what each one writes to the database, to AlarmManager and to activity
 * results. Each test builds screens with screen or Robolectric.buildActivity and acts on them
 * through views, popup-menu listeners and direct onActivityResult calls. It then reads rows back
 * with all() and armed alarms with assertArmed. Results pass between screens by hand: the intent
 * one screen starts is taken from its shadow to build the next screen, and that screen's result
 * intent is fed back to the first. Each test that sets the time format preference does so before
 * any screen is built.
 */
package com.cyrobex.alarmclock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyrobex.alarmclock.activity.ActivityAdicionaAlarme;
import com.cyrobex.alarmclock.activity.ActivityListaMusicas;
import com.cyrobex.alarmclock.activity.ActivityMain;
import com.cyrobex.alarmclock.settings.ActivitySettingsAutoStartAndBaterry;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.List;

import app.alarm.model.Alarm;
import app.intent.AlarmIntents;
import ui.RemainingTimeLabels;

public class AlarmEditingTest extends AppTest {
    /**
     * Action that opens ActivityAdicionaAlarme for a new alarm; the edit test instead uses the
     * EDITAR_ALARME intent taken from the main list.
     */
    static final String ADD = "com.cyrobex.alarmclock.ADICIONAR_ALARME";
    /**
     * Indexed as in AlarmIntents.nextAlarmTimeMillis, from 0 for Sunday to 6 for Saturday, so this
     * is Monday to Friday; the weekdays menu type is expected to store exactly this array.
     */
    static final boolean[] WEEKDAYS = {false, true, true, true, true, true, false};

    /**
     * setup() runs the activity through create, start and resume, so its views and listeners are
     * in place before the test touches them.
     */
    static ActivityAdicionaAlarme screen(Intent intent) {
        return Robolectric.buildActivity(ActivityAdicionaAlarme.class, intent).setup().get();
    }

    static void pick(Activity a, int picker, String shown) {
        NumberPicker p = a.findViewById(picker);
        // Selects by the text the picker shows, not by number: the position of shown within
        // getDisplayedValues becomes the value.
        p.setValue(Arrays.asList(p.getDisplayedValues()).indexOf(shown));
    }

    /** Clicks a menu anchor and chooses an item through the popup's own listener. */
    static void menu(Activity a, int anchor, int item) {
        // The anchor's click shows a popup; the latest popup is fetched from the shadow and its
        // item listener is called directly with the menu item, as if that item were tapped.
        a.findViewById(anchor).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    void timeFormat(String format) {
        // commit writes synchronously, so the value is stored before the next screen is built and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("list_preference_formato_hora", format).commit();
    }

    void assertArmed(Alarm a) {
        // Only the alarm under the normal-alarm action is checked. Its trigger must equal the
        // stored timeMillis, and its broadcast must carry the row's id under alarmeID, as
        // AlarmIntents.getPendingIntent puts it; the default of -1 makes a missing extra fail.
        ScheduledAlarm armed = armed("com.cyrobex.alarmclock.ACTION_ALARME_NORMAL");
        assertEquals(a.timeMillis, armed.getTriggerAtMs());
        assertEquals(a.alarmId, shadowOf(armed.operation).getSavedIntent().getIntExtra("alarmeID", -1));
    }

    /** Time, label, weekdays type, snooze, vibrate and volume saved as one new armed row; result 11. */
    @Test
    public void addAlarmSavesArmsAndReturns11() throws Exception {
        timeFormat("HH");
        ActivityAdicionaAlarme a = screen(new Intent(ADD));
        // With "HH" the pickers show 24-hour text, so "07" and "30" mean 07:30.
        pick(a, R.id.number_picker_horas, "07");
        pick(a, R.id.number_picker_minutos, "30");
        ((EditText) a.findViewById(R.id.et_adiciona_alarme_nome_alarme)).setText("Trabalho");
        // The four menus set type, snooze, vibrate and volume; the type text is checked before
        // saving.
        menu(a, R.id.ancora_frame_tipo, R.id.menu_tipo_dias_uteis);
        menu(a, R.id.ancora_frame_soneca, R.id.menu_soneca_10_min);
        menu(a, R.id.ancora_frame_vibra, R.id.menu_vibra_desativado);
        menu(a, R.id.ancora_frame_volume, R.id.menu_volume_50);
        assertEquals(app.getString(R.string.menu_opcao_tipo_dias_uteis), text(a, R.id.tv_adiciona_alarme_tipo_alarme));
        a.findViewById(R.id.botao_salvar).performClick();

        List<Alarm> rows = all();
        assertEquals(1, rows.size());
        Alarm s = rows.get(0);
        assertEquals("Trabalho", s.label);
        // The weekdays type is stored as 3 with WEEKDAYS as its days, and vibrate off is stored as
        // 0.
        assertEquals(3, s.alarmType);
        assertArrayEquals(WEEKDAYS, s.daysOfWeek);
        // The expected time is computed after saving with the same rule: the next Monday-to-Friday
        // 07:30 after now.
        assertEquals(AlarmIntents.nextAlarmTimeMillis(WEEKDAYS, 7, 30), s.timeMillis);
        assertTrue(s.enabled);
        assertEquals(10, s.snoozeMinutes);
        assertEquals(0, s.vibrate);
        assertEquals(50, s.toneVolume);
        assertArmed(s);
        // 11 is the saved result that ActivityMain handles in firstSaveOpensAutoStartOnce.
        assertEquals(11, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    /** Scrolling the hour picker updates the time-left label at once; tapping the label opens no dialog. */
    @Test
    public void labelFollowsTheHourPicker() {
        timeFormat("HH");
        ActivityAdicionaAlarme a = screen(new Intent(ADD));
        TextView label = a.findViewById(R.id.tv_adiciona_alarme_tempo_alarmar);
        NumberPicker hours = a.findViewById(R.id.number_picker_horas);
        // Scrolling the wheel by the picker's own height changes the selected hour, and the label
        // must follow with no further action.
        hours.scrollBy(0, hours.getHeight());
        assertTrue(label.getText().toString().matches(app.getString(R.string.nome_ira_despertar) + " \\d+ " + app.getString(R.string.nome_horas) + ".*"));
        // The exact text must equal RemainingTimeLabels.formatRemaining of the time the picker now
        // holds.
        assertEquals(new RemainingTimeLabels(app).formatRemaining(a.timePicker.getSelectedMillis()), label.getText().toString());
        // performClick returns false when no click listener ran; idle then flushes any posted work
        // before the fragment check.
        assertFalse(label.performClick());
        idle();
        assertNull(a.getFragmentManager().findFragmentByTag("timer_picker"));
    }

    /** Cancel leaves the stored alarms as they were and returns 13. */
    @Test
    public void cancelLeavesDatabaseAndReturns13() throws Exception {
        // An enabled row of type 2 at the next 06:00 exists before the screen opens; cancel must
        // leave its id and label untouched.
        int id = insert(alarm("Antigo", true, 2, AlarmIntents.nextAlarmTimeMillis(new boolean[7], 6, 0)));
        ActivityAdicionaAlarme a = screen(new Intent(ADD));
        ((EditText) a.findViewById(R.id.et_adiciona_alarme_nome_alarme)).setText("Novo");
        a.findViewById(R.id.botao_cancelar).performClick();
        List<Alarm> rows = all();
        assertEquals(1, rows.size());
        assertEquals(id, rows.get(0).alarmId);
        assertEquals("Antigo", rows.get(0).label);
        // 13 is the cancel result, against 11 for a save.
        assertEquals(13, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    /** 12-hour mode shows AM/PM and PM is saved; custom type days come from the day toggles. */
    @Test
    public void twelveHourPmAndCustomDaysSaved() throws Exception {
        // With "hh" the pickers run on a 12-hour clock and the AM and PM texts are shown.
        timeFormat("hh");
        ActivityAdicionaAlarme a = screen(new Intent(ADD));
        assertEquals(View.VISIBLE, a.findViewById(R.id.text_view_am).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.text_view_pm).getVisibility());
        pick(a, R.id.number_picker_horas, "03");
        pick(a, R.id.number_picker_minutos, "15");
        // Tapping PM turns 03:15 into 15:15, the hour passed to nextAlarmTimeMillis below.
        a.findViewById(R.id.text_view_pm).performClick();
        menu(a, R.id.ancora_frame_tipo, R.id.menu_tipo_customizado);
        // Wednesday is tapped twice, so it toggles on and then off: the stored days are Monday
        // (index 1) and Friday (index 5) only.
        for (int day : new int[]{R.id.tv_adiciona_alarme_seg, R.id.tv_adiciona_alarme_qua,
                R.id.tv_adiciona_alarme_sex, R.id.tv_adiciona_alarme_qua}) {
            a.findViewById(day).performClick();
        }
        a.findViewById(R.id.botao_salvar).performClick();
        Alarm s = all().get(0);
        boolean[] monFri = {false, true, false, false, false, true, false};
        // The custom type is stored as 0, against 3 for weekdays.
        assertEquals(0, s.alarmType);
        assertArrayEquals(monFri, s.daysOfWeek);
        assertEquals(AlarmIntents.nextAlarmTimeMillis(monFri, 15, 15), s.timeMillis);
    }

    /** The first saved result opens the auto-start screen, later ones do not. */
    @Test
    public void firstSaveOpensAutoStartOnce() {
        // setup and idle let ActivityMain start whatever it starts on launch; the empty loop pops
        // each such intent, so only those caused by the results below remain.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        ShadowActivity shadow = shadowOf(main);
        while (shadow.getNextStartedActivity() != null) { }
        // Two saved results in a row (request 11, result 11): only one auto-start screen may
        // start, and afterwards auto_start in MyPrefsFile must be true.
        main.onActivityResult(11, 11, null);
        main.onActivityResult(11, 11, null);
        assertEquals("com.cyrobex.alarmclock.ACTION_AUTO_START_MAIN", shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());
        assertTrue(app.getSharedPreferences("MyPrefsFile", 0).getBoolean("auto_start", false));
    }

    /** The row's edit opens the stored alarm with its fields shown; saving updates that row, turns it on and re-arms it. */
    @Test
    public void editLoadsFieldsAndUpdatesSameRow() throws Exception {
        timeFormat("HH");
        // The seven trailing true values select every day; the row starts disabled so the save can
        // be seen turning it on.
        Alarm old = alarm("Velho", false, 2, AlarmIntents.nextAlarmTimeMillis(new boolean[7], 6, 0), true, true, true, true, true, true, true);
        old.toneEnabled = true;
        old.toneName = "Sino";
        old.snoozeMinutes = 15;
        old.vibrate = 0;
        old.toneVolume = 30;
        int id = insert(old);
        app.getSharedPreferences("MyPrefsFile", 0).edit().putBoolean("primeira_inicializacao", false).commit();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        ((ListView) main.findViewById(R.id.lista_alarme_listview)).getChildAt(0)
                .findViewById(R.id.botao_editar_alarme).performClick();
        // The edit button starts the edit screen for a result, and its recorded intent, with
        // action EDITAR_ALARME, builds that screen here, so the fields shown come from the tapped
        // row.
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.cyrobex.alarmclock.EDITAR_ALARME", edit.getAction());
        ActivityAdicionaAlarme a = screen(edit);
        EditText label = a.findViewById(R.id.et_adiciona_alarme_nome_alarme);
        assertEquals("Velho", label.getText().toString());
        // The menus show stored values as their option texts: snooze 15, vibrate 0 as off, volume
        // 30.
        assertEquals("Sino", text(a, R.id.tv_adiciona_alarme_toque));
        assertEquals(app.getString(R.string.menu_opcao_soneca_15_min), text(a, R.id.tv_adiciona_alarme_soneca));
        assertEquals(app.getString(R.string.menu_opcao_vibra_desativado), text(a, R.id.tv_adiciona_alarme_vibra));
        assertEquals(app.getString(R.string.menu_opcao_volume_30), text(a, R.id.tv_adiciona_alarme_volume));

        label.setText("Novo");
        pick(a, R.id.number_picker_horas, "09");
        pick(a, R.id.number_picker_minutos, "45");
        // Only the label and time change, and the days stay all seven, so the expected time is the
        // next 09:45 on any day.
        a.findViewById(R.id.botao_salvar).performClick();
        List<Alarm> rows = all();
        assertEquals(1, rows.size());
        Alarm s = rows.get(0);
        // The same id and still one row: the save updates the row instead of adding one, and it
        // enables a row that was stored off.
        assertEquals(id, s.alarmId);
        assertEquals("Novo", s.label);
        assertTrue(s.enabled);
        assertEquals(AlarmIntents.nextAlarmTimeMillis(s.daysOfWeek, 9, 45), s.timeMillis);
        assertEquals("Sino", s.toneName);
        assertArmed(s);
        assertEquals(11, shadowOf(a).getResultCode());
    }

    /**
     * Adds one audio row to the given MediaStore table with the kind column (is_music, is_ringtone
     * or is_alarm) set to 1 and title_key equal to the title, and returns its content uri for
     * comparing with results.
     */
    Uri media(Uri table, String title, String kind) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.TITLE, title);
        v.put(MediaStore.Audio.Media.DISPLAY_NAME, title + ".mp3");
        v.put(kind, 1);
        v.put("title_key", title);
        return app.getContentResolver().insert(table, v);
    }

    ActivityAdicionaAlarme granted() {
        // Grants READ_EXTERNAL_STORAGE in the shadow application, then builds a new add screen
        // with the permission already in place.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return screen(new Intent(ADD));
    }

    /** Phone default tone: list screen returns it at once, the add screen shows and saves it. */
    @Test
    public void defaultToneChosenAndSaved() throws Exception {
        ActivityAdicionaAlarme a = granted();
        // The default-tone item still goes through the list screen, with kind 0 under
        // MUSICA_OU_TOQUE and request 7007.
        menu(a, R.id.ancora_frame_toque, R.id.menu_toque_padrao);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.cyrobex.alarmclock.LISTA_MUSICAS", started.intent.getAction());
        assertEquals(0, started.intent.getIntExtra("MUSICA_OU_TOQUE", -1));
        assertEquals(7007, started.requestCode);

        // Built from the started intent, the list screen sets result 7007 with the phone's default
        // alarm uri and finishes during setup, with no row tapped.
        ActivityListaMusicas list = Robolectric.buildActivity(ActivityListaMusicas.class, started.intent).setup().get();
        String name = app.getString(R.string.menu_opcao_toque_padrao_telefone);
        String uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString();
        Intent result = shadowOf(list).getResultIntent();
        assertEquals(7007, shadowOf(list).getResultCode());
        assertEquals(name, result.getStringExtra("nome_musica"));
        assertEquals(uri, result.getStringExtra("uri_toque"));
        assertTrue(list.isFinishing());

        // These activities are built separately, so the result is handed back by calling
        // onActivityResult directly.
        a.onActivityResult(7007, 7007, result);
        assertEquals(name, text(a, R.id.tv_adiciona_alarme_toque));
        a.findViewById(R.id.botao_salvar).performClick();
        Alarm s = all().get(0);
        assertTrue(s.toneEnabled);
        assertEquals(name, s.toneName);
        assertEquals(uri, s.toneUri);
    }

    /** Picks the tone-menu item, opens the list screen from the started intent and taps row pos (previewing uri). */
    ActivityListaMusicas openList(ActivityAdicionaAlarme a, int item, int kind, Uri preview) {
        menu(a, R.id.ancora_frame_toque, item);
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(kind, intent.getIntExtra("MUSICA_OU_TOQUE", -1));
        // Registers a 1000 ms sound with no prepare delay for the preview uri, so the shadow
        // MediaPlayer can load it when a row is tapped.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, preview), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityListaMusicas list = Robolectric.buildActivity(ActivityListaMusicas.class, intent).setup().get();
        // Runs queued main-looper work so the list is filled before the test reads it.
        idle();
        return list;
    }

    static String shown(ListView list, int pos) {
        // Builds the row for pos straight from the adapter with no recycled view, so it works for
        // rows the ListView has not laid out.
        View row = list.getAdapter().getView(pos, null, list);
        return ((TextView) row.findViewById(R.id.txt_titulo_musica)).getText().toString();
    }

    static void assertResult(ActivityListaMusicas list, String name, Uri uri) {
        // The result must be code 7007 with the tone's title and uri under nome_musica and
        // uri_toque, and the screen must be finishing.
        Intent result = shadowOf(list).getResultIntent();
        assertEquals(7007, shadowOf(list).getResultCode());
        assertEquals(name, result.getStringExtra("nome_musica"));
        assertEquals(uri.toString(), result.getStringExtra("uri_toque"));
        assertTrue(list.isFinishing());
    }

    /** Songs listed by title; the tapped row is checked and previewed; save returns its title and uri. */
    @Test
    public void songPickedPreviewedAndReturned() {
        // Beta is inserted first yet must show at position 1 after Alfa, so the list is ordered by
        // title, not by insertion; Beta's uri is the one registered for preview.
        Uri beta = media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Beta", "is_music");
        media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Alfa", "is_music");
        ActivityListaMusicas list = openList(granted(), R.id.menu_toque_musica, 1, beta);
        ListView view = list.findViewById(R.id.lista_musicas);
        assertEquals(2, view.getCount());
        assertEquals("Alfa", shown(view, 0));
        View row = view.getChildAt(1);
        assertEquals("Beta", ((TextView) row.findViewById(R.id.txt_titulo_musica)).getText().toString());
        // performItemClick goes through the list's item listener, which must check the row's radio
        // button and start the preview.
        view.performItemClick(row, 1, 1);
        assertTrue(((RadioButton) row.findViewById(R.id.radioButton)).isChecked());
        assertTrue(list.mediaPlayer.isPlaying());
        list.findViewById(R.id.botao_salvar_listview).performClick();
        assertResult(list, "Beta", beta);

        // The next list starts with nothing picked; a list rebuilt after a rotation keeps its pick.
        Intent songs = new Intent("com.cyrobex.alarmclock.LISTA_MUSICAS").putExtra("MUSICA_OU_TOQUE", 1);
        ActivityController<ActivityListaMusicas> again = Robolectric.buildActivity(ActivityListaMusicas.class, songs).setup();
        idle();
        // Saving with no row picked keeps the screen open, so a new list does not inherit the last
        // choice.
        again.get().findViewById(R.id.botao_salvar_listview).performClick();
        assertFalse(again.get().isFinishing());
        view = again.get().findViewById(R.id.lista_musicas);
        row = view.getChildAt(1);
        view.performItemClick(row, 1, 1);
        assertTrue(again.get().mediaPlayer.isPlaying());
        // recreate rebuilds the activity as a rotation would; after idle, the row picked before
        // must still be checked.
        view = again.recreate().get().findViewById(R.id.lista_musicas);
        idle();
        assertTrue(((RadioButton) view.getChildAt(1).findViewById(R.id.radioButton)).isChecked());
    }

    /** The ringtone list shows ringtones before alarm sounds and returns the chosen one. */
    @Test
    public void ringtoneListReturnsChosenSound() {
        // Both rows go to the internal table, Toque flagged as a ringtone and Alarme as an alarm;
        // kind 2 opens the list of these sounds.
        media(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "Toque", "is_ringtone");
        Uri alarm = media(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "Alarme", "is_alarm");
        ActivityListaMusicas list = openList(granted(), R.id.menu_toque_toque, 2, alarm);
        ListView view = list.findViewById(R.id.lista_musicas);
        // The alarm sound is addressed by the last position, so the check does not depend on the
        // row count.
        int last = view.getCount() - 1;
        assertEquals("Toque", shown(view, 0));
        assertEquals("Alarme", shown(view, last));
        view.performItemClick(view.getAdapter().getView(last, null, view), last, last);
        list.findViewById(R.id.botao_salvar_listview).performClick();
        assertResult(list, "Alarme", alarm);
    }

    /** Without the storage permission only the permission request starts; with it "search" opens an audio document chooser (23). */
    @Test
    public void fileChooserNeedsPermission() {
        ActivityAdicionaAlarme a = screen(new Intent(ADD));
        menu(a, R.id.ancora_frame_toque, R.id.menu_toque_procurar);
        // Without the permission, the request shows up as a started-for-result entry with code
        // 50647, and nothing follows it, so no chooser started.
        assertEquals(50647, shadowOf(a).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        menu(a, R.id.ancora_frame_toque, R.id.menu_toque_procurar);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(23, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent inner = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, inner.getAction());
        assertEquals("audio/*", inner.getType());
    }

    /** The dialog's open button starts the first maker screen found and closes; close just closes. */
    @Test
    public void autoStartScreenOpensMakerSettings() {
        // Only the first maker screen is registered with the shadow package manager, so it is the
        // one found and opened.
        Intent maker = ActivitySettingsAutoStartAndBaterry.autoStartIntents[0];
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maker.getComponent());
        Intent open = new Intent("com.cyrobex.alarmclock.ACTION_AUTO_START_MAIN");
        ActivitySettingsAutoStartAndBaterry s = Robolectric.buildActivity(ActivitySettingsAutoStartAndBaterry.class, open).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The open button must start that component and finish this activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(maker.getComponent(), shadowOf(s).getNextStartedActivity().getComponent());
        assertTrue(s.isFinishing());

        s = Robolectric.buildActivity(ActivitySettingsAutoStartAndBaterry.class, open).setup().get();
        // On a fresh instance, the close button starts nothing and still finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(s).getNextStartedActivity());
        assertTrue(s.isFinishing());
    }
}
