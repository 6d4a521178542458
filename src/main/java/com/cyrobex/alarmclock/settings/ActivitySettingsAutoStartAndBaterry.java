package com.cyrobex.alarmclock.settings;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrobex.alarmclock.R;

import settings.AutoStartClickListener;
import settings.FinishCancelListener;
import settings.FinishClickListener;
import settings.FinishDismissListener;

/**
 * Asks the user to let the app start by itself, so that alarms survive the phone makers' task
 * killers, and opens the maker's auto-start settings where one exists.
 */
public class ActivitySettingsAutoStartAndBaterry extends AppCompatActivity {

    /**
     * The phone makers' auto-start settings screens; the first one found on the device is opened.
     */
    public static final Intent[] autoStartIntents = {
            autoStartScreen("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            autoStartScreen("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            autoStartScreen("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            autoStartScreen("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            autoStartScreen("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            autoStartScreen("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            autoStartScreen("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity")
    };

    /**
     * Set when the dialog is dismissed on Xiaomi, whose settings screen opens over this one; the
     * screen then closes when the user comes back to it.
     */
    public boolean dialogDismissed;

    public static Intent autoStartScreen(String packageName, String className) {
        return new Intent().setComponent(new ComponentName(packageName, className));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialogo_auto_start_titulo)
                .setMessage(R.string.dialogo_auto_start_mensagem)
                .setPositiveButton(R.string.dialogo_auto_start_abrir, new AutoStartClickListener(this))
                .setNegativeButton(R.string.dialogo_auto_start_fechar, new FinishClickListener(this))
                .setOnCancelListener(new FinishCancelListener(this))
                .setOnDismissListener(new FinishDismissListener(this))
                .create();
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dialogDismissed) {
            finish();
        }
    }
}
