package app.intent;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.cyrobex.alarmclock.receiver.AlarmeReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Alarm times and the broadcasts that AlarmManager fires for them.
 */
public class AlarmIntents {

    /**
     * Held by ServiceAlarm while an alarm rings.
     */
    public static PowerManager.WakeLock wakeLock;

    /**
     * The first moment at hour:minute after now that falls on a selected day (index 0 is Sunday,
     * 6 Saturday). With no day selected, the next hour:minute, today or tomorrow.
     */
    public static long nextAlarmTimeMillis(boolean[] daysOfWeek, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        boolean anyDay = false;
        for (boolean day : daysOfWeek) {
            anyDay |= day;
        }
        while (calendar.getTimeInMillis() <= now
                || (anyDay && !daysOfWeek[calendar.get(Calendar.DAY_OF_WEEK) - 1])) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * The moment in the device's time zone, in a SimpleDateFormat pattern such as "HH" or "mm".
     */
    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * The broadcast to AlarmeReceiver, which starts ServiceAlarm with this action and alarm id.
     */
    public static PendingIntent getPendingIntent(Context context, String action, int requestCode, int alarmId) {
        Intent intent = new Intent(context, AlarmeReceiver.class);
        intent.setAction(action);
        intent.putExtra("alarmeID", alarmId);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
