/*
 * Launches ActivityMain under Robolectric with a launcher-style main intent, then drains the main
 * looper so work posted during start-up has run before the list is read. It then walks the list's
 * laid-out rows and prints one line per row: the label, hour and minute with the AM/PM texts, a
 * seven-slot day strip, the remaining-time text, and whether the switch is on.
 */
package com.cyrobex.alarmclock;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.cyrobex.alarmclock.activity.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: launches ActivityMain under Robolectric, the app's host here, as the
 * launcher does, and prints what the main screen shows. Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    /**
     * Day views of one list row, in the order the printed strip uses. A day counts as selected
     * only when its text color equals corPreta, so a row where only the second view is black
     * prints that view's text in slot two and a dash in each of the other six.
     */
    private static final int[] DAYS = {R.id.textView_Dom, R.id.textView_Seg, R.id.textView_Ter,
            R.id.textView_Qua, R.id.textView_Qui, R.id.textView_Sex, R.id.textView_Sab};

    @Test
    public void launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.cyrobex.alarmclock", ActivityMain.class.getName());
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
        // setup() returns before work posted to the main looper has run; idling here lets the list
        // fill before its children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lista_alarme_listview);
        // getChildCount counts only rows the ListView has laid out, so with more alarms than fit
        // on screen the printed number can be lower than the number of stored alarms.
        System.out.println(activity.getTitle() + ": " + list.getChildCount() + " alarms");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            StringBuilder days = new StringBuilder();
            for (int day : DAYS) {
                TextView dayView = row.findViewById(day);
                // Selection is judged by color alone; any view not drawn in corPreta, whatever its
                // color, prints as a dash.
                boolean selected = dayView.getCurrentTextColor() == activity.getColor(R.color.corPreta);
                days.append(selected ? dayView.getText() : "-");
            }
            // The AM and PM texts are joined with no separator, so their combined text is what
            // appears after the minutes.
            System.out.println(text(row, R.id.tv_lista_alarme_titulo_alarme) + " | "
                    + text(row, R.id.tv_listar_alarme_hora) + ":" + text(row, R.id.tv_listar_alarme_minutos)
                    + " " + text(row, R.id.tv_lista_alarme_am) + text(row, R.id.tv_lista_alarme_pm) + " | "
                    + days + " | " + text(row, R.id.tv_tempo_despertar) + " | "
                    + (((Switch) row.findViewById(R.id.botao_on_off)).isChecked() ? "on" : "off"));
        }
    }

    /**
     * Casts without a check, so every id passed must name a TextView inside the row; otherwise
     * this throws ClassCastException, or NullPointerException when the id is not found.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
