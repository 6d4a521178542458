/*
 * Finishes the settings activity when its dialog is cancelled, for example with the back key, so
 * cancelling the dialog also leaves the screen.
 */
package settings;

import android.content.DialogInterface;

import com.cyrobex.alarmclock.settings.ActivitySettingsAutoStartAndBaterry;

public class FinishCancelListener implements DialogInterface.OnCancelListener {
    public final ActivitySettingsAutoStartAndBaterry activity;

    public FinishCancelListener(ActivitySettingsAutoStartAndBaterry activitySettingsAutoStartAndBaterry) {
        this.activity = activitySettingsAutoStartAndBaterry;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.activity.finish();
    }
}
