/*
 * Posts a silent alarm notification whose title and text depend on the alarm's state, with two
 * buttons that send a snooze or a stop action, carrying the alarm id, to ServiceNotificacao. The
 * constructor registers the "channelId" channel on API 26 and later, and the builder posts to that
 * same id, so a helper must be constructed before it posts. Each notification uses the alarm id as
 * its notification id, so cancelNotification and cancelReminder remove exactly the one posted for
 * that alarm.
 */
package app.snooze;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.cyrobex.alarmclock.R;
import com.cyrobex.alarmclock.activity.ActivityMain;
import com.cyrobex.alarmclock.receiver.ReceiverNotificacaoVinteMinutos;
import com.cyrobex.alarmclock.service.ServiceNotificacao;

import app.alarm.model.Alarm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

/**
 * Posts and cancels the per-alarm snooze notification, keyed by the alarm id, and cancels the
 * twenty-minute reminder broadcast.
 */
public class NotificationHelper {
    public final Context context;

    /**
     * Creating a channel whose id already exists does not fail, so each new helper can run this
     * again. Below API 26 channels don't exist and nothing is registered.
     */
    public NotificationHelper(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = context.getString(R.string.channel_name);
            String channelDescription = context.getString(R.string.channel_description);
            NotificationChannel notificationChannel = new NotificationChannel("channelId", channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(channelDescription);
            // With no sound set on the channel, notifications posted to it play none.
            notificationChannel.setSound(null, null);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }

        }
    }

    public void cancelReminder(Alarm alarme) {
        Intent intent = new Intent(this.context, ReceiverNotificacaoVinteMinutos.class);
        // The request code is 171, the one AlarmScheduler arms the reminder with; extras don't take
        // part in matching, so this cancels whichever reminder is armed.
        PendingIntent broadcast = PendingIntent.getBroadcast(this.context, 171, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);

        // Throws NullPointerException if the system has no alarm service, before anything is
        // cancelled.
        Objects.requireNonNull(alarmManager);
        alarmManager.cancel(broadcast);
        // Cancelling the PendingIntent itself, and not only the alarm, stops any other holder from
        // sending it.
        broadcast.cancel();
        cancelNotification(alarme.alarmId);
    }

    public void showSnoozeNotification(Alarm alarme) {
        Log.i("CentralNotificacao", " ---------  criaNotificacaoSoneca ");
        // The "ckbox_notificacao" setting defaults to on; when it is off, nothing is posted.
        if (PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("ckbox_notificacao", true)) {
            String hourFormat = PreferenceManager.getDefaultSharedPreferences(context).getString("list_preference_formato_hora", "FS");
            // Only the exact values "HH" and "hh" are used. Any other value, including the "FS"
            // default, follows the system 24-hour setting, so a 24-hour device shows 14:05:00 and
            // a 12-hour one shows 02:05:00.
            if (!hourFormat.equals("HH") && !hourFormat.equals("hh")) {
                hourFormat = DateFormat.is24HourFormat(context) ? "HH" : "hh";
            }
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.setTimeInMillis(alarme.snoozeTime);
            String dateTimeString = new SimpleDateFormat(hourFormat + ":mm:ss", Locale.getDefault()).format(calendar.getTime());
            String title;
            String text;
            // State 2 gets the active title and no body text. Every other state gets the snooze
            // title and a body with the snooze time, filling the "-a" and "-h" markers.
            if (alarme.alarmState == 2) {
                title = this.context.getString(R.string.notificacao_alarme_ativo).replace("-a", alarme.label);
                text = null;
            } else {
                title = this.context.getString(R.string.notificacao_alarme_soneca).replace("-a", alarme.label);
                text = this.context.getString(R.string.notificacao_alarme_ira_despertar).replace("-h", dateTimeString);
            }

            PendingIntent openApp = PendingIntent.getActivity(this.context, 0, new Intent(this.context, ActivityMain.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
            // The two actions never match each other because their actions differ. The random
            // request code usually gives each post its own PendingIntent, so FLAG_UPDATE_CURRENT
            // rarely overwrites another alarm's alarmeID extra.
            PendingIntent snoozeAction = PendingIntent.getService(this.context, new Random().nextInt(65535) + 1, new Intent(this.context, ServiceNotificacao.class).setAction("com.cyrobex.alarmclock.ACTION_ATIVA_SONECA").putExtra("alarmeID", alarme.alarmId), PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent stopAction = PendingIntent.getService(this.context, new Random().nextInt(65535) - 1, new Intent(this.context, ServiceNotificacao.class).setAction("com.cyrobex.alarmclock.ACTION_PARAR_ALARME").putExtra("alarmeID", alarme.alarmId), PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "channelId");
            builder.setSmallIcon(R.mipmap.ic_notificacao);
            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setContentIntent(openApp);
            // Tapping opens the main screen but leaves the notification up; only a cancel by the
            // alarm id removes it.
            builder.setAutoCancel(false);
            builder.setColor(Color.BLACK);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.addAction(R.drawable.icone_vazio, this.context.getString(R.string.nome_soneca), snoozeAction);
            builder.addAction(R.drawable.icone_vazio, this.context.getString(R.string.nome_desativar), stopAction);
            // Posting again for the same alarm id replaces the earlier notification rather than
            // adding a second one.
            NotificationManagerCompat.from(this.context).notify(alarme.alarmId, builder.build());
        }
    }


    public void cancelNotification(int i) {
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        Objects.requireNonNull(notificationManager);
        notificationManager.cancel(i);
    }
}
