/*
 * Maps a snooze length in minutes to its label resource and sets it on the given TextView.
 */
package app.alarm.ui;

import android.widget.TextView;

import com.cyrobex.alarmclock.R;

public class SnoozeTextFormatter {

    /**
     * Uses the TextView's own context to load the string, so callers pass no separate Context.
     */
    public void setSnoozeText(int snooze, TextView txt){

        // Only 0, 1, 3, 5, 10, 15, 20, 30 and 60 have a label; any other value leaves the text
        // unchanged. 0 is the disabled label, matching DeactivateAlarmDialog, where 0 minutes
        // means no snooze.
        switch(snooze){

            case 0:

                txt.setText(txt.getContext().getString(R.string.menu_opcao_soneca_desativado));

                break;

            case 1:

                txt.setText(txt.getContext().getString(R.string.menu_opcao_soneca_1_min));

                break;

            case 3:

                txt.setText(txt.getContext().getString(R.string.menu_opcao_soneca_3_min));

                break;

            case 5:

                txt.setText(txt.getContext().getString(R.string.menu_opcao_soneca_5_min));

                break;

            case 10:

                txt.setText(txt.getContext().getString(R.string.menu_opcao_soneca_10_min));

                break;

            case 15:

                txt.setText(txt.getContext().getString(R.string.menu_opcao_soneca_15_min));

                break;

            case 20:

                txt.setText(txt.getContext().getString(R.string.menu_opcao_soneca_20_min));

                break;

            case 30:

                txt.setText(txt.getContext().getString(R.string.menu_opcao_soneca_30_min));

                break;

            case 60:

                txt.setText(txt.getContext().getString(R.string.menu_opcao_soneca_60_min));

                break;

        }



    }

}
