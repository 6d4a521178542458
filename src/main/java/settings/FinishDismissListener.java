/*
 * On any dialog dismissal, finishes the settings activity. The exception is a Xiaomi device, where
 * it only marks dialogDismissed and keeps the activity open.
 */
package settings;

import android.content.DialogInterface;
import android.os.Build;

import com.cyrobex.alarmclock.settings.ActivitySettingsAutoStartAndBaterry;

public class FinishDismissListener implements DialogInterface.OnDismissListener {
    public final ActivitySettingsAutoStartAndBaterry activity;

    public FinishDismissListener(ActivitySettingsAutoStartAndBaterry activitySettingsAutoStartAndBaterry) {
        this.activity = activitySettingsAutoStartAndBaterry;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The comparison is case-sensitive, so only the exact string "Xiaomi" takes this branch.
        if (Build.MANUFACTURER.equals("Xiaomi")) {
            this.activity.dialogDismissed = true;
        } else {
            this.activity.finish();
        }
    }
}
