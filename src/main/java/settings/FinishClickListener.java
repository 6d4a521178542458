/*
 * Dialog button handler that closes the dialog and then finishes the settings activity, so
 * pressing that button leaves the screen in one step.
 */
package settings;

import android.content.DialogInterface;

import com.cyrobex.alarmclock.settings.ActivitySettingsAutoStartAndBaterry;

public class FinishClickListener implements DialogInterface.OnClickListener {
    public final ActivitySettingsAutoStartAndBaterry activity;

    public FinishClickListener(ActivitySettingsAutoStartAndBaterry activitySettingsAutoStartAndBaterry) {
        this.activity = activitySettingsAutoStartAndBaterry;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.activity.finish();
    }
}
