/*
 * Full-screen screen shown while an alarm rings. onCreate reads the alarm id from the launching
 * intent's extras, loads that alarm through the DAO, and picks one of two layouts depending on
 * whether the alarm has a snooze time. Buttons and volume keys do not stop or snooze the alarm
 * themselves. Instead they send action broadcasts for a receiver elsewhere, and a shared
 * preference decides whether a confirmation dialog comes first. onResume sizes the main rows from
 * the screen dimensions and reports through a static field of ServiceAlarm whether any display is
 * on. The lifecycle hooks also pause and free the banner ad and write preference values.
 */
package com.cyrobex.alarmclock.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.alarm.dao.AlarmDao;
import app.alarm.dao.AlarmDatabase;
import app.alarm.dao.GetAlarmByIdTask;
import app.alarm.dialog.DeactivateAlarmDialog;
import app.alarm.BannerAdListener;
import app.alarm.model.Alarm;
import app.util.LogMessage;

import com.google.android.gms.ads.AdView;
import com.cyrobex.alarmclock.R;
import com.cyrobex.alarmclock.service.ServiceAlarm;

import java.util.Objects;
import java.util.concurrent.ExecutionException;

public class ActivityDesperta extends AppCompatActivity {

    /**
     * Public and static, so one value is shared by all instances. It starts at 1, is set to 2 in
     * onResume and 4 in onPause, and goes back to 1 in onDestroy.
     */
    public static int state = 1;
    /**
     * Loaded in onCreate. It is null only on the path where onCreate finishes the screen before
     * setting any layout.
     */
    public Alarm alarm;
    /**
     * Stays null until onCreate reaches the layout, which is why the pause, resume and destroy
     * hooks check it before use.
     */
    public AdView adView = null;

    public ActivityDesperta() {
        new Thread() {
            public void run() {
                try {
                    sleep(10000);
                    Log.i("AlarmActivity", "Finalizando Thread");
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

    }

    /**
     * Handler for the deactivate action; the view argument is not read. The preference defaults to
     * false, so unless the user turned confirmation on, the stop broadcast goes out at once.
     * Otherwise DeactivateAlarmDialog receives the alarm and is shown under the tag "alertdialog".
     */
    public void botaoDesativarAlarme(View v) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        boolean confirmaDesativarAlarme = sharedPreferences.getBoolean("switch_preference_confirmacao_desativar_alarme", false);

        if (confirmaDesativarAlarme) {
            //exibe uma dialog para desativar o alarme
            DeactivateAlarmDialog alertDeactivateAlarmDialog = new DeactivateAlarmDialog(alarm);
            alertDeactivateAlarmDialog.show(getSupportFragmentManager(), "alertdialog");
        } else {
            //desativa o alarme diretamente
            stopAlarm();
        }

    }

    /**
     * Shared by both layouts. With snoozeMinutes 0 the same button deactivates the alarm,
     * following the same confirmation preference as botaoDesativarAlarme; otherwise it sends the
     * snooze broadcast. The button is disabled and re-enabled within this one call, so it is
     * clickable again as soon as the handler returns.
     */
    public void botaoSoneca(View v) {

        Log.i("AlarmActivity", " botaoSoneca ");

        v.setEnabled(false);

        if (alarm.snoozeMinutes == 0) { //sem soneca: desativa o alarme
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            boolean confirmaDesativarAlarme = sharedPreferences.getBoolean("switch_preference_confirmacao_desativar_alarme", false);

            if (confirmaDesativarAlarme) {
                DeactivateAlarmDialog alertDeactivateAlarmDialog = new DeactivateAlarmDialog(alarm);
                alertDeactivateAlarmDialog.show(getSupportFragmentManager(), "alertdialog");
            } else stopAlarm();

        } else {//ativa soneca
            // Only the action string is sent; the snooze itself, including its length, is left to
            // whatever receives this action.
            Intent broadcast = new Intent("com.cyrobex.alarmclock.ACTION_ATIVA_SONECA");
            sendBroadcast(broadcast);
        }

        v.setEnabled(true);
    }

    /**
     * Only announces the stop by broadcast and does not finish this screen. The missing-alarm path
     * in onCreate calls finish explicitly right after it.
     */
    public final void stopAlarm() {

        Intent broadcast = new Intent("com.cyrobex.alarmclock.ACTION_PARAR_ALARME");
        sendBroadcast(broadcast);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ad SDK setup starts before the alarm lookup. The completion callback is empty, so
        // nothing waits on it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // requireNonNull throws here if getSupportActionBar() returns null, before the alarm is
        // looked up.
        Objects.requireNonNull(getSupportActionBar()).hide();

        AlarmDao alarmDao = AlarmDatabase.getInstance(getApplicationContext()).database.alarmDao();

        Bundle bundle = getIntent().getExtras();
        // requireNonNull throws if the activity was started without extras. A bundle without the
        // alarmeID key yields id 0 from getInt.
        Objects.requireNonNull(bundle);
        int idAlarme = bundle.getInt("alarmeID");
        Log.i("AlarmActivity", " onCreate - idAlarme  -> " + idAlarme);

        Alarm a = null;
        //busca o alarme no banco de dados
        try {
            // get() waits for the task's result, so onCreate blocks until the lookup returns. If
            // either exception is caught, a stays null and the code below treats it as a missing
            // alarm.
            a = new GetAlarmByIdTask(alarmDao).execute(idAlarme).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        this.alarm = a;
        // With no matching alarm the broadcast stops it, and the screen closes before any layout is
        // set, so onResume never runs.
        if (a == null) {
            stopAlarm();
            finish();
            return;
        }

        //travando rotação
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final View contentView;
        int layoutId;

        // A snooze time of 0 selects activity_alarme_desperta_soneca; any other value selects
        // activity_alarme_desperta.
        if (alarm.snoozeMinutes == 0)
            layoutId = R.layout.activity_alarme_desperta_soneca;
        else layoutId = R.layout.activity_alarme_desperta;

        // Inflated without a parent and then set as the content view, so every id below and in
        // onResume is looked up in whichever layout was chosen. Each layout must therefore hold
        // the ad banner and those ids.
        contentView = LayoutInflater.from(this).inflate(layoutId, null);
        setContentView(contentView);
        AdRequest.Builder aBuilder = new AdRequest.Builder();
        AdRequest adRequest = aBuilder.build();
        adView = findViewById(R.id.adView_banner_despertador);
        adView.loadAd(adRequest);
        adView.setAdListener(new BannerAdListener(this));

        Window window = getWindow();
        // Keeps the screen from timing out for as long as this window is visible while the alarm
        // rings.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //logica para habilitar o mostrar tela de cima do bloqueio de tela
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // API 27 and later use these activity methods, and the window flags below are still
            // added on every version.
            this.setShowWhenLocked(true);
            this.setTurnScreenOn(true);
        }

        window.addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );

        // Hides the navigation bar. With immersive sticky, a swipe shows the bar briefly and it
        // hides again.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );

        // Both branches set the alarm label. The view tv_alarme_desperta_soneca gets the
        // deactivate text when there is no snooze and the snooze text otherwise, matching what
        // botaoSoneca does in each case.
        if (alarm.snoozeMinutes == 0) {
            TextView textViewNomeAlarme = findViewById(R.id.tv_alarmedesperta_nome_alarme);
            textViewNomeAlarme.setText(alarm.label);

            TextView botaoDesativar = findViewById(R.id.tv_alarme_desperta_soneca);
            botaoDesativar.setText(R.string.alarme_desperta_desativar);

        } else {
            TextView textViewNomeAlarme = findViewById(R.id.tv_alarmedesperta_nome_alarme);
            textViewNomeAlarme.setText(alarm.label);

            TextView textViewTempoSoneca = findViewById(R.id.tv_alarme_desperta_tempo_soneca);
            // The text is built by LogMessage from " + ", the minutes and " min"; a 10-minute
            // snooze gives the pieces " + ", 10 and " min".
            textViewTempoSoneca.setText(LogMessage.begin(" + ").append(alarm.snoozeMinutes).append(" min").toString());

            TextView botaoSoneca = findViewById(R.id.tv_alarme_desperta_soneca);
            botaoSoneca.setText(this.getString(R.string.alarme_desperta_soneca));

        }
    }

    //os botões de volume ativam a soneca, se habilitado nas preferências
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The preference defaults to true, so volume keys snooze unless the user turned this off.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean switch_botaoVolume = sharedPreferences.getBoolean("switch_botao_volume", true);
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))
            if (switch_botaoVolume) {
                Intent broadcast = new Intent("com.cyrobex.alarmclock.ACTION_ATIVA_SONECA");
                sendBroadcast(broadcast);
            }
        // The return is true for every key, not only volume keys, so no key press reaches the
        // default handling.
        return true; //mantém o volume inalterado
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any new intent delivered to the running instance closes the screen instead of loading
        // another alarm.
        finish();
    }

    @Override
    public void onPause() {
        // The ad is paused before super.onPause and resumed after super.onResume.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        state = 4;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }

        //travando rotação
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Log.i("AlarmActivity", " onResume - onResume  -> ");

        Display display = getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        // Worked example for a 1080x1920 screen: height is 384 (20%), and the time row gets 345
        // (18% of 1920 is 345.6, truncated). The snooze button container becomes 1080 by 1080, and
        // when snooze is on the deactivate row gets 384.
        int height = (int) (size.y * 0.20F);
        int width = size.x;

        LinearLayout linearLayout = findViewById(R.id.linear_hora_activity_desperta);
        ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
        params.height = (int) (size.y * 0.18F);

        linearLayout.setLayoutParams(params);

        LinearLayout relativeLayout = findViewById(R.id.alarme_desperta_relative_layout_botao_soneca);
        ViewGroup.LayoutParams params2 = relativeLayout.getLayoutParams();
        params2.width = width;
        params2.height = width;
        relativeLayout.setLayoutParams(params2);

        // The deactivate row is resized only when there is a snooze time; in the no-snooze layout
        // linear_desativar_activity_desperta is never looked up.
        if (alarm.snoozeMinutes != 0) {
            LinearLayout relativeLayout1 = findViewById(R.id.linear_desativar_activity_desperta);
            ViewGroup.LayoutParams paramsB = relativeLayout1.getLayoutParams();
            paramsB.height = height;
            relativeLayout1.setLayoutParams(paramsB);

        }
        state = 2;

        // Written to the private file MyPrefsFile, the same file onDestroy uses. commit writes
        // synchronously, unlike the apply in onDestroy.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("exit_activity", true);
        editor.commit();

        // On API 20 and later, screenOn becomes true as soon as one display reports a state other
        // than STATE_OFF. A null DisplayManager, or every display off, leaves it false. The result
        // is published through ServiceAlarm.screenTurnedOn, and on older versions that field is
        // left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) getSystemService(DISPLAY_SERVICE);
            boolean screenOn = false;

            if (dm != null) {
                for (Display displays : dm.getDisplays()) {
                    if (displays.getState() != Display.STATE_OFF) {
                        screenOn = true;
                        Log.i("AlarmActivity", " onResume - TELA LIGADA");
                        break;
                    }
                    screenOn = false;
                }
            } else
                screenOn = false;

            if (!screenOn) {
                Log.i("AlarmActivity", " onResume - TELA DESLIGADA");
            }
            ServiceAlarm.screenTurnedOn = screenOn;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adView != null) {
            adView.destroy();
        }

        Log.i("AlarmActivity", " onDestroy ");
        state = 1;

        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        //o valor padrão indica que a data de avaliação ainda não foi definida
        long dataAvaliacao = pref.getLong("data_avaliacao", 4000000000000L);

        // Later destroys find a stored value other than the default and skip this block, so the
        // date is set only once.
        if (dataAvaliacao == 4000000000000L) {
            Context configuracoesContext = getApplicationContext();
            // Five days in milliseconds: 1000*60*60*24*5 = 432,000,000, which fits in int before
            // it is widened to long.
            long cincoDiasEmMillis = 1000 * 60 * 60 * 24 * 5;
            long momentoAvaliacao = System.currentTimeMillis() + cincoDiasEmMillis;

            SharedPreferences.Editor prefsEditor = configuracoesContext
                    .getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
            prefsEditor.putLong("data_avaliacao", momentoAvaliacao);
            prefsEditor.apply();
        }
    }
}
