/*
 * Checks three editing rules by calling handlers and clicking views directly. First, how tapping a
 * day button changes the alarm's day flags under each alarm type chosen from the type menu.
 * Second, how the 12-hour picker and the AM/PM toggles map to the hour of day the time picker
 * reports. Third, how the auto-start settings screen reacts when its dialog is dismissed, which
 * depends on Build.MANUFACTURER. The screen, menu and pick helpers come from AlarmEditingTest, and
 * each test opens ActivityAdicionaAlarme or the settings screen afresh.
 */
package com.cyrobex.alarmclock;

import static com.cyrobex.alarmclock.AlarmEditingTest.menu;
import static com.cyrobex.alarmclock.AlarmEditingTest.pick;
import static com.cyrobex.alarmclock.AlarmEditingTest.screen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import com.cyrobex.alarmclock.activity.ActivityAdicionaAlarme;
import com.cyrobex.alarmclock.settings.ActivitySettingsAutoStartAndBaterry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

public class EditingRulesTest extends AppTest {
    /**
     * Day buttons of the add screen, indexed 0 to 6. The first test shows that tap(a, i) changes
     * the flag at index i of daysOfWeek.
     */
    static final int[] DAYS = {R.id.tv_adiciona_alarme_dom, R.id.tv_adiciona_alarme_seg, R.id.tv_adiciona_alarme_ter,
            R.id.tv_adiciona_alarme_qua, R.id.tv_adiciona_alarme_qui, R.id.tv_adiciona_alarme_sex, R.id.tv_adiciona_alarme_sab};

    /**
     * Builds the expected seven-flag array with only the listed indexes set; for example, days(6,
     * 1, 3) is true at 1, 3 and 6. An index outside 0 to 6 throws ArrayIndexOutOfBoundsException.
     */
    static boolean[] days(int... on) {
        boolean[] d = new boolean[7];
        for (int i : on) d[i] = true;
        return d;
    }

    static void tap(ActivityAdicionaAlarme a, int day) {
        // Calls the screen's day handler directly with the button's view instead of performing a
        // click.
        a.botaoDiasAdicionaALarme(a.findViewById(DAYS[day]));
    }

    /** Day taps by type: alternate days sets d, d+2, d+4 (wrapping); no repeat selects one day; custom toggles. */
    @Test
    public void dayTapsFollowTheAlarmType() {
        ActivityAdicionaAlarme a = screen(new Intent(AlarmEditingTest.ADD));
        menu(a, R.id.ancora_frame_tipo, R.id.menu_tipo_dias_alternados);
        for (int d = 0; d < 7; d++) {
            tap(a, d);
            // The modulo wraps the pattern past the end of the week: tapping index 5 expects 5, 0
            // and 2, and index 6 expects 6, 1 and 3.
            assertArrayEquals("day " + d, days(d, (d + 2) % 7, (d + 4) % 7), a.alarm.daysOfWeek);
        }
        menu(a, R.id.ancora_frame_tipo, R.id.menu_tipo_sem_repeticao);
        // With no repeat, a later tap replaces the earlier one, so after taps on 2 and 6 only
        // index 6 remains.
        tap(a, 2);
        tap(a, 6);
        assertArrayEquals(days(6), a.alarm.daysOfWeek);
        menu(a, R.id.ancora_frame_tipo, R.id.menu_tipo_customizado);
        // With custom, each tap flips one flag: 1 on, 3 on, then 1 off again, leaving only 3.
        tap(a, 1);
        tap(a, 3);
        tap(a, 1);
        assertArrayEquals(days(3), a.alarm.daysOfWeek);
    }

    /** TimePickerController in 12-hour mode: 12 AM is hour 0, 12 PM is 12, 1 PM is 13. */
    @Test
    public void twelveHourPickerMapsToHourOfDay() {
        // commit() writes synchronously, so the screen opened on the next line already reads the
        // 12-hour format.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("list_preference_formato_hora", "hh").commit();
        ActivityAdicionaAlarme a = screen(new Intent(AlarmEditingTest.ADD));
        pick(a, R.id.number_picker_horas, "12");
        a.findViewById(R.id.text_view_am).performClick();
        // With 12 picked, AM gives hour 0 and PM gives 12. Picking 01 afterwards gives 13, so the
        // PM choice holds when the hour changes.
        assertEquals(0, hour(a));
        a.findViewById(R.id.text_view_pm).performClick();
        assertEquals(12, hour(a));
        pick(a, R.id.number_picker_horas, "01");
        assertEquals(13, hour(a));
    }

    static int hour(ActivityAdicionaAlarme a) {
        Calendar c = Calendar.getInstance();
        // The picked millis are read back through a default-zone Calendar so that only the hour of
        // day is compared.
        c.setTimeInMillis(a.timePicker.getSelectedMillis());
        return c.get(Calendar.HOUR_OF_DAY);
    }

    static ActivityController<ActivitySettingsAutoStartAndBaterry> autoStart() {
        return Robolectric.buildActivity(ActivitySettingsAutoStartAndBaterry.class,
                new Intent("com.cyrobex.alarmclock.ACTION_AUTO_START_MAIN")).setup();
    }

    /** FinishDismissListener: on Xiaomi dismissing keeps the screen until it is resumed again; elsewhere it closes. */
    @Test
    public void dismissClosesAtOnceExceptOnXiaomi() {
        // The real manufacturer value is saved and then restored in finally, so the second half of
        // this test and any later test see the real value again.
        String maker = Build.MANUFACTURER;
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        try {
            ActivityController<ActivitySettingsAutoStartAndBaterry> c = autoStart();
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            idle();
            assertTrue(c.get().dialogDismissed);
            // Dismissing alone records dialogDismissed without finishing the activity; only the
            // next pause and resume make it finish.
            assertFalse(c.get().isFinishing());
            c.pause().resume();
            assertTrue(c.get().isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        }
        // With the real manufacturer restored, the same dismissal finishes the activity at once
        // and leaves dialogDismissed false.
        ActivityController<ActivitySettingsAutoStartAndBaterry> c = autoStart();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idle();
        assertFalse(c.get().dialogDismissed);
        assertTrue(c.get().isFinishing());
    }
}
