/*
 * Main alarm screen: it lists the stored alarms, adds two default alarms on first launch, starts
 * the rescheduling service, and hosts the banner ad. The add and edit buttons open other screens
 * with request code 11. When one of them returns result code 11, onActivityResult reloads the
 * list. A receiver registered in onCreate on action com.cyrobex.alarmclock.MAIN_ACTIVITY lets
 * other components ask for a list refresh or the store page. Every database read and write goes
 * through an AsyncTask whose get() blocks the calling thread until the query ends.
 */
package com.cyrobex.alarmclock.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.alarm.BannerAdListener;
import app.alarm.adapter.AlarmListAdapter;
import app.alarm.dao.AlarmDao;
import app.alarm.dao.AlarmDatabase;
import app.alarm.dao.GetAllAlarmsByDateTask;
import app.alarm.dao.GetAllAlarmsByIdTask;
import app.alarm.dao.InsertAlarmTask;
import app.alarm.dialog.DeleteAlarmDialog;
import app.alarm.dialog.RateAppDialog;
import app.alarm.dialog.NumberPickerDialog;
import app.alarm.model.Alarm;
import app.intent.AlarmIntents;
import app.scheduler.AlarmScheduler;
import app.util.LogMessage;

import com.google.android.gms.ads.AdView;
import com.cyrobex.alarmclock.R;
import com.cyrobex.alarmclock.service.ServiceReagendaAlarmes;
import com.cyrobex.alarmclock.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ActivityMain extends AppCompatActivity {
    public ListView alarmListView;
    /**
     * Static, so it survives new instances of this activity within the same process. It stays 0
     * until onActivityResult shows the rating dialog, then becomes 1 and blocks further dialogs
     * until the process restarts.
     */
    public static int ratingDialogShown = 0;
    /**
     * Set to true in onResume and false in onPause. Being static, it can be read without a
     * reference to the activity.
     */
    public static boolean resumed;
    /**
     * Stays null until the first onResume looks it up, which is why onResume, onPause and
     * onDestroy all check for null.
     */
    public AdView adView = null;

    /**
     * Acts on the int extra "br_main_activity": 300 and 302 reload the list, and 301 opens the
     * store page. Any other value does nothing, including 0, which getInt returns when the key is
     * absent.
     */
    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("MainActivity", " +++++++++++++++++++++  BroadcastReceiver ActivityMain");
            // Only intents that carry an action are handled. The extras bundle is read without a
            // check, so a sender must always include it.
            if (intent.getAction() != null) {
                Log.i("MainActivity", LogMessage.begin(" +++++++++++++++++++++  criaAtualizaListaComAlarmes ").append(intent.getExtras().getInt("br_main_activity")).toString());

                switch (intent.getExtras().getInt("br_main_activity")) {
                    case 300:
                        refreshAlarmList();
                        break;

                    case 301:
                        rateApp();
                        break;

                    case 302:
                        refreshAlarmList();
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * The clicked view's tag must hold the Alarm. Its id goes to the edit screen as "alarmeID",
     * under the same request code as adding an alarm.
     */
    public void botaoEditar(View v) {
        Log.i("MainActivity", " +++++++++++++++++++++++++++++++  botaoEditar");
        Intent intent = new Intent("com.cyrobex.alarmclock.EDITAR_ALARME");
        intent.putExtra("alarmeID", ((Alarm) v.getTag()).alarmId);
        startActivityForResult(intent, 11);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code, not the request code, so add and edit results are handled
        // alike. On the first result 11 it also opens the auto-start screen and stores
        // "auto_start" so that screen is not opened again.
        if (resultCode == 11) {
            Context context = getApplicationContext();
            SharedPreferences settings = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
            boolean autoStartStatus = settings.getBoolean("auto_start", false);

            if (!autoStartStatus) {
                startActivity(new Intent("com.cyrobex.alarmclock.ACTION_AUTO_START_MAIN"));
                SharedPreferences.Editor editor = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
                editor.putBoolean("auto_start", true);
                editor.apply();
            }
            refreshAlarmList();
            Log.i("MainActivity", "  criaAtualizaListaComAlarmes --> ");
        }

        if (resultCode == 13) {
            Log.i("MainActivity", "  Alarme foi cancelado --> 13");
        }

        // Runs for every result, including cancelled ones. The dialog appears once the current
        // time is later than the "data_avaliacao" timestamp, falling back to the given default
        // when no timestamp is stored.
        Context context = getApplicationContext();
        SharedPreferences preferencia = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        boolean doisMesesVencimento = System.currentTimeMillis() > preferencia.getLong("data_avaliacao", 4000000000000L);

        boolean executarDialogoAvaliacao = doisMesesVencimento & (ratingDialogShown == 0);
        if (executarDialogoAvaliacao) {
            // The flag is set before the dialog is shown, so a second result in the same process
            // cannot open another one.
            ratingDialogShown = 1;
            RateAppDialog dialog = new RateAppDialog();
            dialog.show(this.getSupportFragmentManager(), "alert_dialog");
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The completion listener is empty. Loading the ad in onResume does not wait for
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {

            }
        });

        Context context = getApplicationContext();
        SharedPreferences settings = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        // Defaults to true, so seeding runs until the flag is written at the end of this block.
        // Insert failures are only printed, so the flag is cleared even if an insert failed.
        boolean primeiraInicializacao = settings.getBoolean("primeira_inicializacao", true);

        if (primeiraInicializacao) {
            Log.i("SettingsAlarme", "criaAlarmesInstalacao");

            // criar alarme para dias uteis
            Alarm alarmeDiasAlternados = new Alarm();
            // Two alarms are seeded. The weekday one is enabled at 08:00 with type 3, and the
            // alternating-days one is disabled at 06:00 with type 5.
            Alarm alarmeDiasUteis = new Alarm();

            int horaAlarme = 8;
            int minutoAlarme = 0;
            // Sunday through Saturday
            boolean diasSemana[] = new boolean[]{false, true, true, true, true, true, false};

            alarmeDiasUteis.enabled = true;
            alarmeDiasUteis.label = context.getString(R.string.menu_opcao_tipo_dias_uteis);
            alarmeDiasUteis.alarmType = 3;
            alarmeDiasUteis.daysOfWeek = diasSemana;
            // The first trigger time comes from the day mask plus 08:00, so a Saturday launch
            // yields a Monday time if the helper returns the next matching day.
            alarmeDiasUteis.timeMillis = AlarmIntents.nextAlarmTimeMillis(diasSemana, horaAlarme, minutoAlarme);

            Uri alarmUri_dias_uteis = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            // The Ringtone object is only logged. The stored tone is the default alarm URI as a
            // string, with a localized display name.
            Ringtone ringtone = RingtoneManager.getRingtone(context, alarmUri_dias_uteis);
            Log.i("PegaMusicaRingtone", LogMessage.begin(" +++++++++++++++++++  alarmUri.toString( ").append(alarmUri_dias_uteis.toString()).toString());
            Log.i("PegaMusicaRingtone", " +++++++++++++++++++  ringtone " + ringtone);

            alarmeDiasUteis.toneUri = alarmUri_dias_uteis.toString();
            alarmeDiasUteis.toneName = context.getString(R.string.menu_opcao_toque_padrao_telefone);

            horaAlarme = 6;
            minutoAlarme = 0;
            // Monday, Wednesday and Friday, in the same Sunday-first order as the weekday mask.
            boolean diasAlternados[] = new boolean[]{false, true, false, true, false, true, false};

            alarmeDiasAlternados.enabled = false;
            alarmeDiasAlternados.label = context.getString(R.string.menu_opcao_tipo_dias_alternados);
            alarmeDiasAlternados.alarmType = 5;
            alarmeDiasAlternados.daysOfWeek = diasAlternados;
            alarmeDiasAlternados.timeMillis = AlarmIntents.nextAlarmTimeMillis(diasAlternados, horaAlarme, minutoAlarme);

            Uri alarmUri_dias_alternados = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            ringtone = RingtoneManager.getRingtone(context, alarmUri_dias_alternados);
            Log.i("PegaMusicaRingtone", LogMessage.begin(" +++++++++++++++++++  alarmUri.toString( ").append(alarmUri_dias_alternados.toString()).toString());
            Log.i("PegaMusicaRingtone", " +++++++++++++++++++  ringtone " + ringtone);

            alarmeDiasAlternados.toneUri = alarmUri_dias_alternados.toString();
            alarmeDiasAlternados.toneName = context.getString(R.string.menu_opcao_toque_padrao_telefone);

            // Each insert blocks on get() until it completes. The alternating-days alarm is
            // inserted first, so it gets the earlier position when rows are ordered by id.
            AlarmDatabase alarmDatabase = AlarmDatabase.getInstance(context);
            AlarmDao alarmDao = alarmDatabase.database.alarmDao();
            try {
                new InsertAlarmTask(alarmDao).execute(alarmeDiasAlternados).get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            try {
                new InsertAlarmTask(alarmDao).execute(alarmeDiasUteis).get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Runs only after both blocking inserts have returned, so the scheduler sees both new
            // rows.
            AlarmScheduler scheduler = new AlarmScheduler(context);
            scheduler.scheduleNextAlarm();

            SharedPreferences.Editor editor = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
            editor.putBoolean("primeira_inicializacao", false);
            editor.apply();
        }

        // Once started, the rescheduling service arms itself to run every 12 hours.
        if (!settings.getBoolean("service_reagenda_alarmes", false)) {
            // The service is started only while "service_reagenda_alarmes" is false. This class
            // reads that flag but never writes it.
            startService(new Intent(context, ServiceReagendaAlarmes.class));
        }

        IntentFilter filter = new IntentFilter("com.cyrobex.alarmclock.MAIN_ACTIVITY");
        // Paired with unregisterReceiver in onDestroy. Registering before setContentView means a
        // broadcast could in principle arrive before alarmListView is assigned.
        this.registerReceiver(this.updateReceiver, filter);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_main_com_banner);

        // The floating button starts the add screen through addAlarmListener.
        final View fab = findViewById(R.id.fab);
        fab.setOnClickListener(addAlarmListener);

        alarmListView = findViewById(R.id.lista_alarme_listview);
        alarmListView.setDivider(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i("MainActivity", "-------------------- onDestroy ");

        // Releases the banner that onResume loaded.
        if (this.adView != null) {
            adView.destroy();
        }

        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
            // Clearing the field stops a second onDestroy call from unregistering again, which
            // would throw IllegalArgumentException.
            updateReceiver = null;
        }

        // Closes the shared database and clears the singleton, so the next getInstance call must
        // build a new one.
        if (AlarmDatabase.getInstance(getApplicationContext()).database != null) {
            if (AlarmDatabase.getInstance(getApplicationContext()).database.isOpen()) {
                AlarmDatabase.getInstance(getApplicationContext()).database.close();
            }
            AlarmDatabase.instance = null;
        }
    }

    public final View.OnClickListener addAlarmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent("com.cyrobex.alarmclock.ADICIONAR_ALARME");
            // Uses request code 11, the same as editing, so its results follow the same path in
            // onActivityResult.
            startActivityForResult(intent, 11);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_configuracoes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings, rate and share are handled here. Any other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.configuracoes:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.avaliar:
                rateApp();
                return true;
            case R.id.compartilhar:
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    String conteudo = getString(R.string.configuracoes_recomendar_app) + "\n\n";
                    // The shared text is the localized recommendation, a blank line, then the
                    // public store link.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, conteudo + "https://play.google.com/store/apps/details?id=com.cyrobex.alarmclock\n");
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.configuracoes_compartilhar_com)));
                } catch (Exception e) {
                    e.toString();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i("MainActivity", " +++++++++++++++++++++++++++++++   onResume");

        // On the first resume adView is still null, so only later resumes reach this call. Each
        // resume then looks up the view again and loads a fresh ad request.
        if (adView != null) {
            adView.resume();
        }
        resumed = true;

        refreshAlarmList();

        AdRequest adRequest = new AdRequest.Builder().build();

        adView = findViewById(R.id.adView_banner);
        adView.loadAd(adRequest);

        adView.setAdListener(new BannerAdListener(this));
    }

    @Override
    public void onPause() {
        // The ad is paused before the superclass runs, and the resumed flag is cleared after it.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        resumed = false;
    }

    /**
     * Rebuilds the list from the database using an order chosen by a default-preferences switch.
     * When the switch is true or unset, rows are read by date. When it is false, rows are read by
     * id.
     */
    public final void refreshAlarmList() {
        List<Alarm> alarmList = null;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean listarPorDataAlarmes = preferences.getBoolean("switch_preference_listar_alarmes", true);
        if (listarPorDataAlarmes) {
            AlarmDatabase alarmDatabase = AlarmDatabase.getInstance(getApplicationContext());
            AlarmDao alarmDao = alarmDatabase.database.alarmDao();
            try {
                alarmList = (new GetAllAlarmsByDateTask(alarmDao).execute()).get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            AlarmDatabase alarmDatabase = AlarmDatabase.getInstance(getApplicationContext());
            AlarmDao alarmDao = alarmDatabase.database.alarmDao();
            try {
                alarmList = (new GetAllAlarmsByIdTask(alarmDao).execute()).get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // A failed or interrupted query leaves alarmList null. Swapping in an empty list keeps the
        // adapter from ever receiving null, so the screen simply shows no rows.
        if (alarmList == null) {
            alarmList = new ArrayList<>();
        }

        // A new adapter is built on every refresh instead of updating the old one in place.
        AlarmListAdapter adapter = new AlarmListAdapter(this, R.layout.activity_main_com_banner, alarmList);
        alarmListView.setAdapter(adapter);
    }

    /**
     * The view tag must hold the Alarm to delete. The dialog receives that object directly.
     */
    public void botaoExcluir(View v) {
        Log.i("MainActivity", " +++++++++++++++++++++++++++++++  botaoExcluir");
        DeleteAlarmDialog deleteAlarmDialog = new DeleteAlarmDialog((Alarm) v.getTag());
        deleteAlarmDialog.show(this.getSupportFragmentManager(), "timer_picker");
    }

    public void timePickerCaixaDialogo(View v) {
        Alarm alarm = (Alarm) v.getTag();
        // The picker gets both the alarm from the view tag and this activity.
        NumberPickerDialog numberPickerDialog = new NumberPickerDialog(alarm, this);
        numberPickerDialog.show(this.getSupportFragmentManager(), "timer_picker");
    }

    @SuppressLint({"InlinedApi"})
    public void rateApp() {
        Log.i("LogTeste",LogMessage.begin(" +++++++++++++++ -> ").append(System.currentTimeMillis()).toString());
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY drops the store screen from the back stack once the user leaves it.
        // NEW_DOCUMENT with MULTIPLE_TASK opens it as its own task.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        rateAppIntent.addFlags(flags);
        try {
            startActivity(rateAppIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(LogMessage.begin("http://play.google.com/store/apps/details?id=").append(getPackageName()).toString())));
        }
    }
}
