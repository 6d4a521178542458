/*
 * Handles the dialog button by walking the shared auto-start intent list in order, starting at
 * most one screen, then dismissing the dialog.
 */
package settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.cyrobex.alarmclock.settings.ActivitySettingsAutoStartAndBaterry;

public class AutoStartClickListener implements DialogInterface.OnClickListener {
    public final ActivitySettingsAutoStartAndBaterry activity;

    public AutoStartClickListener(ActivitySettingsAutoStartAndBaterry activitySettingsAutoStartAndBaterry) {
        this.activity = activitySettingsAutoStartAndBaterry;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Any failure while resolving or starting is printed and swallowed, so the dialog below is
        // still dismissed.
        try {
            // Open the first auto-start settings screen that exists on this device
            for (Intent intent : ActivitySettingsAutoStartAndBaterry.autoStartIntents) {
                // Resolving first skips intents with no matching screen on this device.
                if (this.activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    this.activity.startActivity(intent);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether a screen opened or none of the intents resolved.
        dialogInterface.dismiss();
    }
}
