/*
 * Posts a "next alarm" notification for the alarm whose id arrives in the broadcast. For a
 * positive id, it first makes sure a silent channel exists, then checks the notification
 * preference. Next it loads the alarm synchronously through GetAlarmByIdTask and formats its time
 * with the preferred hour pattern. Last it posts notification 111, which opens ActivityMain and
 * carries an action that sends the alarm id to ServiceNotificacao. Nothing is posted if the id is
 * not positive, if the preference is off, or if the lookup fails or finds nothing.
 */
package com.cyrobex.alarmclock.receiver;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.alarm.dao.AlarmDao;
import app.alarm.dao.AlarmDatabase;
import app.alarm.dao.GetAlarmByIdTask;
import app.alarm.model.Alarm;

import com.cyrobex.alarmclock.R;
import com.cyrobex.alarmclock.activity.ActivityMain;
import com.cyrobex.alarmclock.service.ServiceNotificacao;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

public class ReceiverNotificacaoVinteMinutos extends BroadcastReceiver
{
    
    
    @SuppressLint({"LongLogTag", "UnspecifiedImmutableFlag"})
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.i("ReceiverNotificacao", "ReceiverNotificacaoVinteMinutos");
        Bundle bundle = intent.getExtras();
        
        // requireNonNull throws if the intent has no extras. A missing key gives 0, which skips
        // all the work below.
        int cod = Objects.requireNonNull(bundle).getInt("alarmeID");

        if (cod > 0)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {

                CharSequence name = context.getString(R.string.channel_name);
                String description = context.getString(R.string.channel_description);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // The builder below uses the same "channelId". Creating a channel with an id that
                // already exists is allowed, so this can run on every broadcast.
                NotificationChannel mChannel = new NotificationChannel("channelId", name, importance);
                mChannel.setDescription(description);
                // A null sound makes this channel's notifications silent on Android 8.0 and up.
                mChannel.setSound(null, null);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null)
                {
                    notificationManager.createNotificationChannel(mChannel);
                }

            }

            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
            // The default of true means notifications appear until the user turns this box off.
            if (preference.getBoolean("ckbox_notificacao", true))
            {

                AlarmDao alarmDao = AlarmDatabase.getInstance(context).database.alarmDao();
                Alarm alarm = null;
                try
                {
                    // get() blocks this receiver until the lookup finishes. On either exception,
                    // alarm stays null and no notification is posted.
                    alarm = new GetAlarmByIdTask(alarmDao).execute(cod).get();
                } catch (ExecutionException e)
                {
                    e.printStackTrace();
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                
                if (alarm != null)
                {
                    long lMili = alarm.timeMillis;

                    // Any stored value other than "HH" or "hh", including the default, falls back
                    // to the system's 24-hour setting.
                    String altFormatHora = preference.getString("list_preference_formato_hora", "FS");

                    String formatHora;

                    if (altFormatHora.equals("HH") || altFormatHora.equals("hh"))
                    {
                        formatHora = altFormatHora;
                    } else {
                        // Example: 21:05 gives "21:05" with HH. With hh it gives "09:05", and no
                        // AM/PM marker appears because the pattern has no "a".
                        formatHora = DateFormat.is24HourFormat(context) ? "HH" : "hh";
                    }
                    String textoSplit;
                    Calendar calendar = Calendar.getInstance();
                    calendar.clear();
                    calendar.setTimeInMillis(lMili);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatHora + ":mm", Locale.getDefault());
                    String dataHora = simpleDateFormat.format(calendar.getTime());

                    String texto1 = context.getString(R.string.notificacao_proximo_alarme_titulo);
                    String texto = context.getString(R.string.notificacao_proximo_alarme_mensagem);
                    // The message string holds "-a" and "-h" as placeholders for the alarm label
                    // and the formatted time. The label is substituted first.
                    textoSplit = texto.replace("-a", alarm.label).replace("-h", dataHora);

                    Intent originalIntent = new Intent(context, ActivityMain.class);
                    originalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent activity = PendingIntent.getActivity(context, 0, originalIntent, 0);

                    Intent desativarIntent = new Intent(context, ServiceNotificacao.class).setAction("com.cyrobex.alarmclock.ACTION_NOTIFICACAO_PROXIMO_ALARME");
                    desativarIntent.putExtra("alarmeID", alarm.alarmId);
                    // FLAG_UPDATE_CURRENT replaces the extras of an existing matching
                    // PendingIntent, so the action always carries this alarm's id.
                    PendingIntent desativarPendingIntent = PendingIntent.getService(context, 0, desativarIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder notificacao = new NotificationCompat.Builder(context, "channelId")

                            .setSmallIcon(R.mipmap.ic_notificacao)
                            .setContentTitle(texto1)
                            .setContentText(textoSplit)
                            .setContentIntent(activity)
                            .setShowWhen(false)
                            .setColor(Color.BLACK)
                            .setAutoCancel(true)
                            .setTimeoutAfter(20*60000)
                            .addAction(R.drawable.icone_vazio, context.getString(R.string.nome_desativar), desativarPendingIntent);

                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                    // The fixed id 111 makes each new notification replace the previous one
                    // instead of stacking.
                    notificationManager.notify(111, notificacao.build());
                }
            }
        }
    }
}
