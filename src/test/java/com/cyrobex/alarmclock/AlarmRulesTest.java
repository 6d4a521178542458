/*
 * Checks the rules behind the alarm list and scheduling, on real rows and on the helpers. DAO
 * tasks run with execute().get(), so each call blocks until its result is back. Orders are
 * compared as lists of labels. Time fixtures are built relative to now and cut to whole minutes,
 * as nextAlarmTimeMillis zeroes seconds and milliseconds, so expected and actual times compare
 * exactly.
 */
package com.cyrobex.alarmclock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import app.alarm.dao.GetAllAlarmsByDateTask;
import app.alarm.dao.GetNextSnoozeTask;
import app.alarm.dao.convert.BoolArrayConverter;
import app.alarm.model.Alarm;
import app.intent.AlarmIntents;
import ui.RemainingTimeLabels;

/** Rules under the list and the scheduling: query orders, next times, stored days, remaining-time texts. */
public class AlarmRulesTest extends AppTest {
    private static final long MINUTE = 60000L;
    private static final long HOUR = 60 * MINUTE;
    private static final boolean[] EVERY_DAY = {true, true, true, true, true, true, true};

    /**
     * Reduces rows to labels so that a whole order is checked in one assertion.
     */
    private static List<String> labels(List<Alarm> alarms) {
        List<String> labels = new ArrayList<>();
        for (Alarm alarm : alarms) {
            labels.add(alarm.label);
        }
        return labels;
    }

    /** The list queries put enabled alarms first, by time or by id; the next snooze is the earliest in state 4. */
    @Test
    public void queriesOrderEnabledFirstAndFindTheEarliestSnooze() throws Exception {
        long now = System.currentTimeMillis();
        // The insertion order (off-early, on-late, on-early, off-late) differs from time order, so
        // the two queries below can be told apart.
        insert(alarm("off-early", false, 2, now + HOUR));
        insert(alarm("on-late", true, 2, now + 3 * HOUR));
        insert(alarm("on-early", true, 2, now + 2 * HOUR));
        insert(alarm("off-late", false, 2, now + 4 * HOUR));
        // By date, enabled rows come first by time (+2 h, +3 h), then disabled rows by time (+1 h,
        // +4 h).
        assertEquals(List.of("on-early", "on-late", "off-early", "off-late"),
                labels(new GetAllAlarmsByDateTask(dao()).execute().get()));
        // all() keeps enabled rows first but orders by id, so on-late, inserted before on-early,
        // comes first.
        assertEquals(List.of("on-late", "on-early", "off-early", "off-late"), labels(all()));

        // No row is in state 4 yet, so the next-snooze query returns null.
        assertNull(new GetNextSnoozeTask(dao()).execute().get());
        for (long snooze : new long[]{now + 9 * MINUTE, now + 3 * MINUTE}) {
            // The labels read snooze+9 and snooze+3, the minutes from now to each snooze time.
            Alarm snoozed = alarm("snooze+" + (snooze - now) / MINUTE, true, 2, now + HOUR);
            snoozed.alarmState = 4;
            snoozed.snoozeTime = snooze;
            insert(snoozed);
        }
        // The ringing row has the earliest snooze time, now + 1 min, but state 2, so it must be
        // skipped and snooze+3 wins.
        Alarm ringing = alarm("ringing", true, 2, now);
        ringing.alarmState = 2;
        ringing.snoozeTime = now + MINUTE;
        insert(ringing);
        assertEquals("snooze+3", new GetNextSnoozeTask(dao()).execute().get().label);
    }

    private static Calendar minutesFromNow(int minutes) {
        // Seconds and milliseconds are zeroed, so minutesFromNow(2) stays after now and
        // minutesFromNow(-2) before it.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static long next(boolean[] days, Calendar at) {
        return AlarmIntents.nextAlarmTimeMillis(days, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
    }

    private static boolean[] only(Calendar day) {
        boolean[] days = new boolean[7];
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives the 0-based day index.
        days[day.get(Calendar.DAY_OF_WEEK) - 1] = true;
        return days;
    }

    private static long plusDays(Calendar at, int days) {
        // Cloned so that the caller's calendar is not moved.
        Calendar moved = (Calendar) at.clone();
        moved.add(Calendar.DAY_OF_MONTH, days);
        return moved.getTimeInMillis();
    }

    /** nextAlarmTimeMillis: later today, passed today, only another weekday, no day selected. */
    @Test
    public void nextAlarmTimeIsTheFirstSelectedMomentAfterNow() {
        Calendar later = minutesFromNow(2);
        Calendar passed = minutesFromNow(-2);
        // later, with its own weekday selected, is returned as is; passed, with every day
        // selected, moves one day ahead.
        assertEquals(later.getTimeInMillis(), next(only(later), later));
        assertEquals(plusDays(passed, 1), next(EVERY_DAY, passed));
        Calendar inThreeDays = (Calendar) later.clone();
        inThreeDays.add(Calendar.DAY_OF_MONTH, 3);
        // Only the weekday three days ahead is selected, so the loop steps three days past later.
        assertEquals(inThreeDays.getTimeInMillis(), next(only(inThreeDays), later));
        // With no day selected, the result is the next hour:minute: today if it is still ahead,
        // else tomorrow.
        assertEquals(later.getTimeInMillis(), next(new boolean[7], later));
        assertEquals(plusDays(passed, 1), next(new boolean[7], passed));
    }

    /** The stored day text: comma-separated booleans; empty text reads as no day. */
    @Test
    public void daysAreStoredAsTextAndReadBack() {
        BoolArrayConverter converter = new BoolArrayConverter();
        boolean[] days = {false, true, false, true, false, true, false};
        String text = converter.boolArrayToString(days);
        // Days are written as seven comma-separated booleans, index 0 first.
        assertEquals("false,true,false,true,false,true,false", text);
        assertArrayEquals(days, converter.stringToBoolArray(text));
        // Empty text reads as seven false values, and null writes as empty text.
        assertArrayEquals(new boolean[7], converter.stringToBoolArray(""));
        assertEquals("", converter.boolArrayToString(null));
    }

    /** The remaining-time text for days, hours and minutes, and the fixed texts by alarm state. */
    @Test
    public void remainingTimeTexts() {
        RemainingTimeLabels labels = new RemainingTimeLabels(app);
        String in = app.getString(R.string.nome_ira_despertar);
        // Targets sit 30 s past real now, so time passing while the test runs does not drop a
        // minute from the expected numbers.
        long now = System.currentTimeMillis() + 30000;
        // For 2 h 30 min, hours and minutes are joined by nome_e, with a trailing space.
        assertEquals(in + " 2 " + app.getString(R.string.nome_horas) + " " + app.getString(R.string.nome_e)
                        + " 30 " + app.getString(R.string.nome_minutos) + " ",
                labels.formatRemaining(now + 2 * HOUR + 30 * MINUTE));
        // 26 h is 1 day and 2 hours; this text has no minutes part, no trailing space, and a
        // literal " e ".
        assertEquals(in + " 1 " + app.getString(R.string.nome_dia) + " e 2 " + app.getString(R.string.nome_horas),
                labels.formatRemaining(now + 26 * HOUR));
        // 76 h 1 min is 3 days (72 h), 4 hours and 1 minute, with the singular minute word.
        assertEquals(in + " 3 " + app.getString(R.string.nome_dias) + ", 4 " + app.getString(R.string.nome_horas)
                        + " " + app.getString(R.string.nome_e) + " 1 " + app.getString(R.string.nome_minuto) + " ",
                labels.formatRemaining(now + 76 * HOUR + MINUTE));
        // Under one minute left gives the fixed less-than-a-minute text.
        assertEquals(in + " " + app.getString(R.string.nome_menos_um_minuto), labels.formatRemaining(now));

        // Each entry holds the state, the enabled flag (1 for on) and the fixed text expected in
        // place of the remaining time.
        int[][] states = {{4, 1, R.string.aviso_alarme_soneca}, {8, 1, R.string.aviso_alarme_proximo_desativado},
                {1, 0, R.string.aviso_alarme_desativado}, {2, 1, R.string.aviso_alarme_executando}};
        for (int[] state : states) {
            // Each case gets a fresh row, tagged with its alarm and passed to setViews as position
            // 0, so no text carries over between cases.
            View row = LayoutInflater.from(app).inflate(R.layout.layout_lista_alarme, null);
            Alarm alarm = alarm("row", state[1] == 1, 2, now + HOUR, EVERY_DAY);
            alarm.alarmState = state[0];
            row.setTag(alarm);
            labels.setViews(Collections.singletonMap(0, row));
            assertEquals(app.getString(state[2]), ((TextView) row.findViewById(R.id.tv_tempo_despertar)).getText());
        }
    }
}
