/*
 * Finds, on a background thread, the single alarm with state 4 whose snooze time is earliest, and
 * returns it, or null when no alarm has that state. The snooze scheduler arms the returned alarm
 * at its snooze time, or cancels the snooze when null comes back.
 */
package app.alarm.dao;

import android.database.Cursor;
import android.os.AsyncTask;

import app.alarm.model.Alarm;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

public class GetNextSnoozeTask extends AsyncTask<Void, Void, Alarm> {

    public final AlarmDao dao;
    public GetNextSnoozeTask(AlarmDao dao) {
        this.dao = dao;
    }

    @Override
    public Alarm doInBackground(Void... voids) {
        AlarmDaoImpl alarmDao = (AlarmDaoImpl) dao;
        // The state value is fixed in the SQL, so no arguments are bound; ORDER BY horaSoneca ASC
        // with LIMIT 1 keeps only the earliest. With snooze times 1500 and 900, the row at 900 is
        // returned.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from alarme WHERE estadoAlarme = 4  ORDER BY horaSoneca ASC LIMIT 1", 0);
        // Room throws here when called on the main thread, unless main-thread queries were allowed
        // on the builder.
        alarmDao.database.assertNotMainThread();
        Cursor cursor = DBUtil.query(alarmDao.database, query, false, null);
        Alarm alarm;
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "alarmeID");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "nomeAlarme");
            int activeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isAtivo");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tipoAlarme");
            int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dataHoraMili");
            int daysIndex = CursorUtil.getColumnIndexOrThrow(cursor, "diasSemana");
            int ringtoneEnabledIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isToque");
            int ringtoneNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "nomeToque");
            int ringtoneUriIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uriToque");
            int volumeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "volumeToque");
            int vibrateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "vibra");
            int snoozeDurationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tempoSoneca");
            int snoozeTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "horaSoneca");
            int stateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "estadoAlarme");
            // LIMIT 1 means there is at most one row; moveToFirst returns false when no alarm is
            // in state 4.
            if (cursor.moveToFirst()) {
                alarm = new Alarm();
                alarm.alarmId = cursor.getInt(idIndex);
                alarm.label = cursor.getString(nameIndex);
                alarm.enabled = cursor.getInt(activeIndex) != 0;
                alarm.alarmType = cursor.getInt(typeIndex);
                alarm.timeMillis = cursor.getLong(timeIndex);
                String days = cursor.getString(daysIndex);
                alarm.daysOfWeek = alarmDao.converter.stringToBoolArray(days);
                alarm.toneEnabled = cursor.getInt(ringtoneEnabledIndex) != 0;
                alarm.toneName = cursor.getString(ringtoneNameIndex);
                alarm.toneUri = cursor.getString(ringtoneUriIndex);
                alarm.toneVolume = cursor.getInt(volumeIndex);
                alarm.vibrate = cursor.getInt(vibrateIndex);
                alarm.snoozeMinutes = cursor.getInt(snoozeDurationIndex);
                // horaSoneca is read as a long, which is the trigger time the snooze scheduler
                // uses.
                alarm.snoozeTime = cursor.getLong(snoozeTimeIndex);
                alarm.alarmState = cursor.getInt(stateIndex);
            } else {
                alarm = null;
            }
        } finally {
            // The finally block closes the cursor and returns the query to Room's pool even if
            // mapping throws.
            cursor.close();
            query.release();
        }
        return alarm;
    }

}
