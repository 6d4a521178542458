/*
 * Screen for creating a new alarm or editing a stored one, built around the public alarm field
 * that every listener and helper reads and writes. onCreate starts from a fresh Alarm, fills the
 * labels, and for the EDITAR_ALARME action swaps in the stored alarm, loaded by a blocking
 * database task. It then builds the time picker last, so the picker sees whichever alarm survived.
 * Popup menus, day clicks and onActivityResult change fields of alarm and the matching TextViews.
 * The save listener copies time and label in, inserts or updates the row, asks the schedulers to
 * reschedule, and finishes with result 11; cancel finishes with 13 without writing anything.
 */
package com.cyrobex.alarmclock.activity;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.alarm.dao.AlarmDatabase;
import app.alarm.dao.GetAlarmByIdTask;
import app.alarm.dao.InsertAlarmTask;
import app.alarm.dao.SaveAlarmTask;
import app.alarm.model.Alarm;
import app.scheduler.AlarmScheduler;
import app.scheduler.SnoozeScheduler;
import ui.TimePickerController;
import app.base.BaseActivity;
import app.alarm.dialog.NumberPickerDialog;
import app.alarm.ui.DayRepeatSelector;
import app.alarm.ui.RingtoneChooser;
import app.alarm.ui.SnoozeTextFormatter;

import com.cyrobex.alarmclock.R;

import java.util.Calendar;
import java.util.concurrent.ExecutionException;

public class ActivityAdicionaAlarme extends AppCompatActivity {

    /**
     * The one Alarm being built or edited. onCreate replaces it when editing, so listeners read
     * the field at click time instead of capturing an earlier object.
     */
    public Alarm alarm;
    /**
     * Created at the end of onCreate from the final alarm. Save reads the chosen time from it, and
     * day clicks ask it to refresh its label.
     */
    public TimePickerController timePicker;
    /**
     * Set true only for the edit action in onCreate. It makes save update the existing row instead
     * of inserting a new one, and save clears it again after the update.
     */
    public boolean editingAlarm = false;

    // region Listeners

    public final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Disabled at the start so a second tap cannot run the whole save, and the database
            // write, again before finish() closes the screen.
            findViewById(R.id.botao_salvar).setEnabled(false);

            // 1. Save time
            alarm.timeMillis = timePicker.getSelectedMillis();

            // 2. Save label
            EditText editNome_alarme = findViewById(R.id.et_adiciona_alarme_nome_alarme);
            // The label is taken as typed, so an untouched field stores an empty string.
            alarm.label = editNome_alarme.getText().toString();

            // 3. No toque: use the phone's default alarm tone
            if (!alarm.toneEnabled) {
                // When no tone was picked, the system default alarm URI and a fixed localized name
                // are stored. A tone chosen through onActivityResult sets toneEnabled and skips
                // this branch.
                Context context = getApplicationContext();
                Uri alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                // The Ringtone object is only used in the log line below and plays no part in what
                // gets saved.
                Ringtone ringtone = RingtoneManager.getRingtone(context, alarmUri);

                Log.i("PegaMusicaRingtone" ," +++++++++++++++++++  alarmUri.toString( " + alarmUri.toString());
                Log.i("PegaMusicaRingtone", " +++++++++++++++++++  ringtone " + ringtone);

                alarm.toneUri = alarmUri.toString();
                alarm.toneName = getString(R.string.menu_opcao_toque_padrao_telefone);
            }

            // 4. Save to DB
            alarm.enabled = true;
            // Every save, new or edited, marks the alarm enabled and sets alarmState to 1,
            // whatever the alarm had before.
            alarm.alarmState = 1;


            // Update path: SaveAlarmTask is started without get(), so this thread does not wait
            // for it. The code then reschedules the next alarm, clears notifications and
            // reschedules snooze.
            if (editingAlarm) {
                new SaveAlarmTask(AlarmDatabase.getInstance(getApplicationContext()).database.alarmDao())
                        .execute(alarm);

                AlarmScheduler alarmScheduler = new AlarmScheduler(getApplicationContext());
                alarmScheduler.scheduleNextAlarm();

                Context context = getApplicationContext();

                // A fixed notification id that is cancelled below, in addition to the one keyed by
                // this alarm's id.
                int NOTIFY_ID = 111;

                // NotificationChannel exists only from API 26 on, so older devices skip this
                // block. The channel is created with sound turned off, and on later saves the same
                // channel id is registered again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String CHANNEL_ID = "channelId";
                    CharSequence CHANNEL_NAME = context.getString(R.string.channel_name);

                    String CHANNEL_DESCRIPTION = context.getString(R.string.channel_description);
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                    mChannel.setDescription(CHANNEL_DESCRIPTION);
                    mChannel.setSound(null, null);

                    NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notifyManager != null) {
                        notifyManager.createNotificationChannel(mChannel);
                    }
                }

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancels any notification posted with an id equal to this alarm's alarmId, so an
                // edited alarm does not leave a stale one showing.
                notificationManager.cancel(alarm.alarmId);

                // Dismiss notification
                notificationManager.cancel(NOTIFY_ID);


                // Snooze is rescheduled after an edit because the snooze minutes or time may have
                // changed. The insert path does not do this.
                SnoozeScheduler snoozeScheduler = new SnoozeScheduler(getApplicationContext());
                snoozeScheduler.rescheduleSnooze();
                editingAlarm = false;

            } else {
                // Insert path: get() blocks the UI thread until the task returns the new row id.
                // If the task throws or is interrupted, the stack trace is printed and id stays 0.
                int id = 0;
                try {
                    id = new InsertAlarmTask(AlarmDatabase.getInstance(getApplicationContext()).database.alarmDao())
                            .execute(alarm)
                            .get();

                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The returned id is written back so later code sees the stored row's id, or 0
                // after a failure.
                alarm.alarmId = id;

                AlarmScheduler alarmScheduler = new AlarmScheduler(getApplicationContext());
                // Scheduling runs only after get() has returned, so the new row is already written
                // when the scheduler runs.
                alarmScheduler.scheduleNextAlarm();

            }


            // Result code 11 tells the caller a save happened, and 13 below means cancel. The
            // intent carries no extras.
            Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
            setResult(11, intent);
            finish();
        }
    };

    public final View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
            setResult(13, intent);
            finish();
        }
    };


// endregion

    public void botaoDiasAdicionaALarme(View view) {
        // A new selector is built on each click around the current alarm. What a click does
        // depends on alarmType: 0 (custom) toggles the clicked day, 1 (no repeat) keeps only that
        // day, and 5 (alternating) applies a fixed pattern. Types 2 to 4 ignore day clicks but
        // still refresh the picker label.
        DayRepeatSelector selector = new DayRepeatSelector(alarm, this);



        // custom alarm type
        if (selector.alarm.alarmType == 0) {

            // Day indexes run from 0 for Sunday to 6 for Saturday, the same order as the
            // daysOfWeek array.
            if (view == selector.sundayView)
                selector.toggleDay(selector.sundayView, 0);

            if (view == selector.mondayView)
                selector.toggleDay(selector.mondayView, 1);

            if (view == selector.tuesdayView)
                selector.toggleDay(selector.tuesdayView, 2);

            if (view == selector.wednesdayView)
                selector.toggleDay(selector.wednesdayView, 3);

            if (view == selector.thursdayView)
                selector.toggleDay(selector.thursdayView, 4);

            if (view == selector.fridayView)
                selector.toggleDay(selector.fridayView, 5);

            if (view == selector.saturdayView)
                selector.toggleDay(selector.saturdayView, 6);


        }

        // cara da opcao de alarme sem repeticao
        if (selector.alarm.alarmType == 1) {


            // In one-shot mode selectDay is given only the index, so choosing a day replaces the
            // earlier choice instead of adding to it.
            if (view == selector.sundayView)
                selector.selectDay(0);

            if (view == selector.mondayView)
                selector.selectDay(1);

            if (view == selector.tuesdayView)
                selector.selectDay(2);

            if (view == selector.wednesdayView)
                selector.selectDay(3);

            if (view == selector.thursdayView)
                selector.selectDay(4);

            if (view == selector.fridayView)
                selector.selectDay(5);

            if (view == selector.saturdayView)
                selector.selectDay(6);


        }
        // dia alternado, clicar de 2 em 2
        if (selector.alarm.alarmType == 5) {



            // Each pattern marks the clicked day and the next two days two apart, wrapping past
            // Saturday. For example, Thursday (4) gives Thursday, Saturday (6) and then Monday
            // (1), which is {F,T,F,F,T,F,T}.
            if (view == selector.sundayView)
                selector.setDays(new boolean[]{true, false, true, false, true, false, false});

            if (view == selector.mondayView)
                selector.setDays(new boolean[]{false, true, false, true, false, true, false});

            if (view == selector.tuesdayView)
                selector.setDays(new boolean[]{false, false, true, false, true, false, true});

            if (view == selector.wednesdayView)
                selector.setDays(new boolean[]{true, false, false, true, false, true, false});

            if (view == selector.thursdayView)
                selector.setDays(new boolean[]{false, true, false, false, true, false, true});

            if (view == selector.fridayView)
                selector.setDays(new boolean[]{true, false, true, false, false, true, false});

            if (view == selector.saturdayView)
                selector.setDays(new boolean[]{false, true, false, true, false, false, true});


        }
        // Runs for every alarm type once the day set may have changed, so the picker's label
        // matches the new days.
        timePicker.updateLabel();

    }

    public void botaoToqueTelefone(View view) {
        // The helper's context is cast to AppCompatActivity and Activity below, so it has to be
        // this activity.
        BaseActivity _base = new BaseActivity(this);
        // Permission is requested only when it is not granted and no rationale is pending. Either
        // way the code goes on to show the menu at once, without waiting for the answer.
        if (ContextCompat.checkSelfPermission(_base.context, android.Manifest.permission.READ_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED  )
        {

            // Should we show an explanation?
            if (!ActivityCompat.shouldShowRequestPermissionRationale((AppCompatActivity) _base.context, android.Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                String[] perms = {android.Manifest.permission.READ_EXTERNAL_STORAGE};

                // This request code has to match the case in onRequestPermissionsResult, which
                // only logs the outcome.
                int permsRequestCode = 50647;

                ActivityCompat.requestPermissions((Activity) _base.context, perms, permsRequestCode);

            }

        }



        // The popup is anchored to the tone frame, and the chosen item is handled by
        // ringtoneMenuListener.
        PopupMenu popup = new PopupMenu( this, findViewById(R.id.ancora_frame_toque));
        MenuInflater inflater = popup.getMenuInflater();
        popup.setOnMenuItemClickListener(ringtoneMenuListener);
        inflater.inflate(R.menu.menu_toque, popup.getMenu());


        popup.show();
    }

    // selecionar musica
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is never checked. Each branch acts only when data is non-null.
        super.onActivityResult(requestCode, resultCode, data);

        Log.i("AdicionaAlarme", " +++++++++++++++++++  onActivityResult " + requestCode ) ;

        // Request 7007 returns the tone settings as extras (toque_ativado, nome_musica,
        // uri_toque), which overwrite all three tone fields, including toneEnabled.
        if (requestCode == 7007) {
            if (data != null) {
                alarm.toneEnabled = data.getExtras().getBoolean("toque_ativado");
                alarm.toneName = data.getExtras().getString("nome_musica");
                alarm.toneUri = data.getExtras().getString("uri_toque");

                TextView textToneName = findViewById(R.id.tv_adiciona_alarme_toque);
                textToneName.setText(alarm.toneName);
            }

        }
        // Request 23 returns a content URI in data. Its display name is looked up through the
        // ContentResolver.
        if (requestCode == 23) {
            if (data != null) {
                // String concatenation stores the Uri's string form.
                alarm.toneUri = "" + data.getData();

                // Look up the display name of the chosen content
                ContentResolver cR = getApplicationContext().getContentResolver();
                // Stays null when the query returns no rows, and that null is stored as toneName.
                String nameContent = null;
                Cursor cursor = null;
                try {
                    cursor = cR
                            .query(
                                    data.getData(),
                                    null,
                                    null,
                                    null,
                                    null
                            );
                    // moveToFirst is false for an empty result, so no column is read.
                    if (cursor != null && cursor.moveToFirst()) {
                        nameContent = cursor.getString( cursor.getColumnIndex( OpenableColumns.DISPLAY_NAME ) );
                    }
                }finally {
                    // The cursor is closed even if reading the name throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                alarm.toneName = nameContent;
                // Picking a file forces the tone on, so save will not replace it with the phone's
                // default tone.
                alarm.toneEnabled = true;
                TextView textToneName = findViewById(R.id.tv_adiciona_alarme_toque);
                textToneName.setText(alarm.toneName);
            }
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adiciona_alarme);

        // A fresh Alarm supplies the defaults shown below. When editing, it is replaced after
        // these labels are set and the labels are filled again from the stored alarm.
        alarm = new Alarm();

        // Set up buttons
        findViewById(R.id.botao_salvar).setOnClickListener(saveClickListener);
        findViewById(R.id.botao_cancelar).setOnClickListener(cancelClickListener);


        // Alarm vibra
        int vibrate = alarm.vibrate;
        // Only 0 (off) and 1 (on) are handled. Any other value leaves the layout's own text.
        TextView vibraTexto = findViewById(R.id.tv_adiciona_alarme_vibra);
        switch (vibrate) {
            case 0:
                vibraTexto.setText( vibraTexto.getContext().getString( R.string.menu_opcao_vibra_desativado ) );
                break;

            case 1:
                vibraTexto.setText( vibraTexto.getContext().getString( R.string.menu_opcao_vibra_ativado ) );
                break;
        }


        // Alarm soneca
        new SnoozeTextFormatter().setSnoozeText(alarm.snoozeMinutes, findViewById(R.id.tv_adiciona_alarme_soneca));


        // Alarm volume
        int toneVolume = alarm.toneVolume;
        TextView volumeTexto = findViewById(R.id.tv_adiciona_alarme_volume);

        // Only the five volume steps the menu offers (0, 30, 50, 80, 100) are mapped. Other values
        // leave the text unchanged.
        switch(toneVolume){
            case 100:
                volumeTexto.setText( volumeTexto.getContext().getString( R.string.menu_opcao_volume_100 ) );
                break;
            case 80:
                volumeTexto.setText( volumeTexto.getContext().getString( R.string.menu_opcao_volume_80 ) );
                break;
            case 50:
                volumeTexto.setText( volumeTexto.getContext().getString( R.string.menu_opcao_volume_50 ) );
                break;
            case 30:
                volumeTexto.setText( volumeTexto.getContext().getString( R.string.menu_opcao_volume_30 ) );
                break;
            case 0:
                volumeTexto.setText( volumeTexto.getContext().getString( R.string.menu_opcao_volume_silencioso ) );
                break;

        }



        // Uses the alarm's repeat type to set the repeat label.
        new DayRepeatSelector(alarm, this).updateRepeatText(findViewById(R.id.tv_adiciona_alarme_tipo_alarme));

        String action = getIntent().getAction();
        // The edit action string is the only one that loads an existing alarm. Any other action
        // creates a new one.
        if (action.equals("com.cyrobex.alarmclock.EDITAR_ALARME")) {
            // The id of the alarm to edit comes from the alarmeID extra.
            int id = getIntent().getExtras().getInt("alarmeID");

            Alarm a = null;
            // get() blocks until the row is loaded. If it fails, the stack trace is printed and a
            // stays null.
            try {
                a = new GetAlarmByIdTask(AlarmDatabase.getInstance(getApplicationContext()).database.alarmDao())
                        .execute(id)
                        .get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
                /* swap out 'loadedAlarm' with 'alarm' !!!!     <----

                since the time picker uses the variable 'alarm',
                I initialise it to the requested alarm so it
                has all the other associated data
                 */
            alarm = a;
            // From here on the stored alarm's values replace the defaults shown above, in the same
            // order: name, tone, vibrate, snooze, volume and repeat.
            setTitle(getString(R.string.app_editar_alarme));


            // Handle alarm name
            EditText editNomeAlarme = findViewById(R.id.et_adiciona_alarme_nome_alarme);
            editNomeAlarme.setText(a.label.concat(""));


            // Handle alarm toque
            TextView textoToque = findViewById(R.id.tv_adiciona_alarme_toque);
            textoToque.setText(a.toneName);


            // Handle alarm vibra
            int vibrar = a.vibrate;
            TextView vibrarTextView = findViewById(R.id.tv_adiciona_alarme_vibra);

            // Same mapping as the default vibrate label earlier, here using the stored value.
            switch (vibrar) {
                case 0:
                    vibrarTextView.setText( vibrarTextView.getContext().getString( R.string.menu_opcao_vibra_desativado ) );
                    break;

                case 1:
                    vibrarTextView.setText( vibrarTextView.getContext().getString( R.string.menu_opcao_vibra_ativado) );
                    break;
            }

            // Handle alarm snoozes
            new SnoozeTextFormatter().setSnoozeText(a.snoozeMinutes, findViewById(R.id.tv_adiciona_alarme_soneca));


            // Handle alarm volume
            int volume = a.toneVolume;
            TextView volumeTextView = findViewById(R.id.tv_adiciona_alarme_volume);

            // Same five-step volume mapping as above, here using the stored alarm's volume.
            switch(volume){
                case 100:
                    volumeTextView.setText( volumeTextView.getContext().getString( R.string.menu_opcao_volume_100 ) );
                    break;
                case 80:
                    volumeTextView.setText( volumeTextView.getContext().getString( R.string.menu_opcao_volume_80 ) );
                    break;
                case 50:
                    volumeTextView.setText( volumeTextView.getContext().getString( R.string.menu_opcao_volume_50 ) );
                    break;
                case 30:
                    volumeTextView.setText( volumeTextView.getContext().getString( R.string.menu_opcao_volume_30 ) );
                    break;
                case 0:
                    volumeTextView.setText( volumeTextView.getContext().getString( R.string.menu_opcao_volume_silencioso ) );
                    break;

            }


            /* Also handle the alarm repeat type, since we
             pull the other parameters from the saved alarm */
            new DayRepeatSelector(a, this).updateRepeatText(findViewById(R.id.tv_adiciona_alarme_tipo_alarme) );


            // let the save handler know they are editing
            editingAlarm = true;
        }

        // A new alarm starts one minute ahead of now. For example, opening the screen at 07:00:00
        // gives an initial time of 07:01:00 (60000 ms later).
        if (!editingAlarm) {
            setTitle(getString(R.string.app_alarme_novo));
            alarm.timeMillis = System.currentTimeMillis() + 60000;
        }

        // Setup picker state and listeners
        timePicker = new TimePickerController(this, alarm);
        // The picker is created only after alarm has been swapped. Building it earlier would tie
        // it to the discarded default Alarm.
        timePicker.setupPickers();

    }

    @Override
    public void onDestroy() {
        // Does nothing beyond the superclass.
        super.onDestroy();
    }


    public void timePickerCaixaDialogo(View view) {
        // The dialog gets the current alarm object and is shown with the fragment tag
        // "timer_picker".
        NumberPickerDialog alarmeBuscaTempo = new NumberPickerDialog(alarm, this);
        alarmeBuscaTempo.show(getSupportFragmentManager(), "timer_picker");
    }

    public void botaoEscolhaSoneca(View view) {
        //Snooze picker popup menu code.


        PopupMenu popup = new PopupMenu( this, findViewById(R.id.ancora_frame_soneca));
        // The snooze menu is anchored to the snooze frame, and the choice is handled by
        // snoozeMenuListener.
        MenuInflater inflater = popup.getMenuInflater();
        popup.setOnMenuItemClickListener(snoozeMenuListener);
        inflater.inflate(R.menu.menu_soneca, popup.getMenu());
        popup.show();
    }


    /**
     * Each item sets snoozeMinutes and the matching text. The choices are 0 (off), 1, 3, 5, 10,
     * 15, 20, 30 and 60 minutes. An unknown item changes nothing.
     */
    public final PopupMenu.OnMenuItemClickListener snoozeMenuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            TextView textoSoneca = findViewById(R.id.tv_adiciona_alarme_soneca);

            switch (item.getItemId()) {
                case R.id.menu_soneca_0_min:
                    alarm.snoozeMinutes = 0;
                    textoSoneca.setText( textoSoneca.getContext().getString( R.string.menu_opcao_soneca_desativado ) );
                    break;

                case R.id.menu_soneca_1_min:
                    alarm.snoozeMinutes = 1;
                    textoSoneca.setText( textoSoneca.getContext().getString( R.string.menu_opcao_soneca_1_min ) );
                    break;

                case R.id.menu_soneca_3_min:
                    alarm.snoozeMinutes = 3;
                    textoSoneca.setText( textoSoneca.getContext().getString( R.string.menu_opcao_soneca_3_min ) );
                    break;

                case R.id.menu_soneca_5_min:
                    alarm.snoozeMinutes = 5;
                    textoSoneca.setText( textoSoneca.getContext().getString( R.string.menu_opcao_soneca_5_min ) );
                    break;

                case R.id.menu_soneca_10_min:
                    alarm.snoozeMinutes = 10;
                    textoSoneca.setText( textoSoneca.getContext().getString( R.string.menu_opcao_soneca_10_min ) );
                    break;

                case R.id.menu_soneca_15_min:
                    alarm.snoozeMinutes = 15;
                    textoSoneca.setText( textoSoneca.getContext().getString( R.string.menu_opcao_soneca_15_min ) );
                    break;

                case R.id.menu_soneca_20_min:
                    alarm.snoozeMinutes = 20;
                    textoSoneca.setText( textoSoneca.getContext().getString( R.string.menu_opcao_soneca_20_min ) );
                    break;

                case R.id.menu_soneca_30_min:
                    alarm.snoozeMinutes = 30;
                    textoSoneca.setText( textoSoneca.getContext().getString( R.string.menu_opcao_soneca_30_min ) );
                    break;

                case R.id.menu_soneca_60_min:
                    alarm.snoozeMinutes = 60;
                    textoSoneca.setText( textoSoneca.getContext().getString( R.string.menu_opcao_soneca_60_min ) );
                    break;
            }



            // Returns false, meaning the click is reported as not consumed. The PopupMenu still
            // closes after the choice.
            return false;
        }
    };

    public void botaoTipoAlarme(View view) {
        // The type menu is anchored to the type frame, and the choice is handled by
        // alarmTypeMenuListener.
        PopupMenu popup = new PopupMenu(this, findViewById(R.id.ancora_frame_tipo));
        MenuInflater inflater = popup.getMenuInflater();
        popup.setOnMenuItemClickListener(alarmTypeMenuListener);
        inflater.inflate(R.menu.menu_tipo, popup.getMenu());
        popup.show();
    }

    /**
     * Sets alarmType and daysOfWeek together. The codes are 0 custom, 1 no repeat, 2 every day, 3
     * Monday to Friday, 4 Monday to Saturday and 5 alternating. These codes drive the day-click
     * handling above. The no-repeat and custom cases set the label themselves and return early.
     * The others fall through to the shared setText at the end.
     */
    public final PopupMenu.OnMenuItemClickListener alarmTypeMenuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            DayRepeatSelector selector = new DayRepeatSelector(alarm, ActivityAdicionaAlarme.this);
            String alarmTypeString = "";
            TextView tView = findViewById(R.id.tv_adiciona_alarme_tipo_alarme);

            switch (item.getItemId()) {
                case R.id.menu_tipo_sem_repeticao:
                    Calendar c = Calendar.getInstance();

                    selector.alarm.daysOfWeek = new boolean[]{false, false, false, false, false, false, false};
                    // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives the
                    // 0 to 6 index. For example, Wednesday is 4, which gives index 3.
                    int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                    selector.alarm.daysOfWeek[dayOfWeek-1] = true;
                    selector.alarm.alarmType = 1;
                    alarmTypeString = tView.getContext().getString( R.string.menu_opcao_tipo_sem_repeticao );
                    tView.setText(alarmTypeString);
                    selector.refreshDayViews(selector.alarm.daysOfWeek);
                    return false;

                case R.id.menu_tipo_todos_dias:
                    // Every day is on. Day clicks are later ignored for this type.
                    selector.alarm.daysOfWeek = new boolean[]{true, true, true, true, true, true, true};
                    selector.alarm.alarmType = 2;
                    selector.refreshDayViews(selector.alarm.daysOfWeek);
                    alarmTypeString = tView.getContext().getString( R.string.menu_opcao_tipo_todos_os_dias );

                    break;

                case R.id.menu_tipo_dias_uteis:
                    // Indexes 1 to 5 are Monday to Friday, with Sunday and Saturday off.
                    selector.alarm.daysOfWeek = new boolean[]{false, true, true, true, true, true, false};
                    selector.alarm.alarmType = 3;
                    selector.refreshDayViews(selector.alarm.daysOfWeek);
                    alarmTypeString = tView.getContext().getString( R.string.menu_opcao_tipo_dias_uteis );

                    break;

                case R.id.menu_tipo_dias_uteis_sabado:
                    // Same as weekdays, plus Saturday at index 6.
                    selector.alarm.daysOfWeek = new boolean[]{false, true, true, true, true, true, true};
                    selector.alarm.alarmType = 4;
                    selector.refreshDayViews(selector.alarm.daysOfWeek);
                    alarmTypeString = tView.getContext().getString( R.string.menu_opcao_tipo_dias_uteis_sabado );

                    break;

                case R.id.menu_tipo_customizado:
                    // Custom starts with no days on, and the user then toggles days one by one
                    // with the day buttons.
                    selector.alarm.daysOfWeek = new boolean[]{false, false, false, false, false, false, false};
                    selector.alarm.alarmType = 0;
                    alarmTypeString = tView.getContext().getString( R.string.menu_opcao_tipo_customizado );
                    tView.setText(alarmTypeString);
                    selector.refreshDayViews(selector.alarm.daysOfWeek);
                    return false;

                case R.id.menu_tipo_dias_alternados:
                    // Alternating starts as Monday, Wednesday and Friday, the same pattern a
                    // Monday click produces. A long toast explains how this type is used.
                    selector.alarm.daysOfWeek = new boolean[]{false, true, false, true, false, true, false};
                    selector.alarm.alarmType = 5;
                    selector.refreshDayViews(selector.alarm.daysOfWeek);
                    alarmTypeString = tView.getContext().getString( R.string.menu_opcao_tipo_dias_alternados );
                    Toast.makeText(selector.sundayView.getContext(), selector.sundayView.getContext().getString(R.string.aviso_alarme_dias_alternados), Toast.LENGTH_LONG ).show();
                    break;

                // Unknown items return without changing the label or the alarm.
                default:
                    return false;

            }
            // Shared ending for types 2 to 5. It sets the label from the string chosen in the
            // case.
            TextView textoTipoAlarme = findViewById(R.id.tv_adiciona_alarme_tipo_alarme);
            textoTipoAlarme.setText(alarmTypeString);
            return false;
        }
    };


    public void botaoVibra(View view) {
        // The vibrate menu is anchored to the vibrate frame, and the choice is handled by
        // vibrationMenuListener.
        PopupMenu popup = new PopupMenu( this, findViewById(R.id.ancora_frame_vibra));
        MenuInflater inflater = popup.getMenuInflater();
        popup.setOnMenuItemClickListener(vibrationMenuListener);
        inflater.inflate(R.menu.menu_vibra, popup.getMenu());
        popup.show();
    }

    /**
     * Writes 0 or 1 to alarm.vibrate, the same values the onCreate switches read back.
     */
    public final PopupMenu.OnMenuItemClickListener vibrationMenuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            TextView tView = findViewById(R.id.tv_adiciona_alarme_vibra);

            switch (item.getItemId()) {
                case R.id.menu_vibra_desativado:
                    tView.setText( tView.getContext().getString( R.string.menu_opcao_vibra_desativado ) );
                    alarm.vibrate = 0; //0 = Off, 1 = On
                    break;

                case R.id.menu_vibra_ativado:
                    tView.setText( tView.getContext().getString( R.string.menu_opcao_vibra_ativado ) );
                    alarm.vibrate = 1; //0 = Off, 1 = On
                    break;
            }


            return false;
        }
    };


    public void botaoVolume(View view) {
        // The volume menu is anchored to the volume frame, and the choice is handled by
        // volumeMenuListener.
        PopupMenu popup = new PopupMenu( this, findViewById(R.id.ancora_frame_volume));
        MenuInflater inflater = popup.getMenuInflater();
        popup.setOnMenuItemClickListener(volumeMenuListener);
        inflater.inflate(R.menu.menu_volume, popup.getMenu());
        popup.show();
    }

    /**
     * Sets toneVolume to one of five levels (0, 30, 50, 80 or 100). These match the cases onCreate
     * uses to label a stored alarm.
     */
    public final PopupMenu.OnMenuItemClickListener volumeMenuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            TextView tViewMenuVolumeOut = findViewById(R.id.tv_adiciona_alarme_volume) ;

            switch (item.getItemId()) {

                case R.id.menu_volume_silencioso:
                    tViewMenuVolumeOut.setText( tViewMenuVolumeOut.getContext().getString( R.string.menu_opcao_volume_silencioso ) );
                    alarm.toneVolume = 0;

                    break;
                case R.id.menu_volume_30:
                    tViewMenuVolumeOut.setText( tViewMenuVolumeOut.getContext().getString( R.string.menu_opcao_volume_30 ) );
                    alarm.toneVolume = 30;

                    break;
                case R.id.menu_volume_50:
                    tViewMenuVolumeOut.setText( tViewMenuVolumeOut.getContext().getString( R.string.menu_opcao_volume_50 ) );
                    alarm.toneVolume = 50;

                    break;
                case R.id.menu_volume_80:
                    tViewMenuVolumeOut.setText( tViewMenuVolumeOut.getContext().getString( R.string.menu_opcao_volume_80 ) );
                    alarm.toneVolume = 80;

                    break;
                case R.id.menu_volume_100:
                    tViewMenuVolumeOut.setText( tViewMenuVolumeOut.getContext().getString( R.string.menu_opcao_volume_100 ) );
                    alarm.toneVolume = 100;

                    break;
            }


            return false;
        }
    };

    /**
     * Turns the menu choice into mode 0 to 3 for RingtoneChooser, in menu order: default, music,
     * tone, browse. A new chooser is built on each click.
     */
    public final PopupMenu.OnMenuItemClickListener ringtoneMenuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            RingtoneChooser ringtoneChooser = new RingtoneChooser() ;

            switch (item.getItemId()) {
                case R.id.menu_toque_padrao:
                    ringtoneChooser.pickRingtone(0, ActivityAdicionaAlarme.this );
                    break;
                case R.id.menu_toque_musica:
                    ringtoneChooser.pickRingtone( 1, ActivityAdicionaAlarme.this );

                    break;
                case R.id.menu_toque_toque:
                    ringtoneChooser.pickRingtone( 2, ActivityAdicionaAlarme.this );


                    break;
                case R.id.menu_toque_procurar:
                    ringtoneChooser.pickRingtone( 3, ActivityAdicionaAlarme.this );

                    break;
            }


            return false;
        }
    };


    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            java.lang.String[] permissions,
            int[] grantResults
    ) {
        // Only the storage request code is handled, and the result is only logged. The tone menu
        // has already been shown whatever the user answers.
        switch (requestCode) {
            case 50647: {
                Log.i("AdicionaAlarme" ," +++++++++++++++++++  MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE  " + ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) ? "SIM" : "NAO ") ) ;

                return;
            }
        }
    }


}
