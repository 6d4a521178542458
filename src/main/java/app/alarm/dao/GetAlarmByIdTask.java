/*
 * Loads a single alarm by id on a background thread. It binds the id into a pooled Room query,
 * reads the first row column by column into a new Alarm, and returns null when no row matches. The
 * cursor and the pooled query are freed in the finally block whether or not reading succeeds.
 */
package app.alarm.dao;

import android.database.Cursor;
import android.os.AsyncTask;

import app.alarm.model.Alarm;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

/**
 * An {@link AsyncTask} that loads the alarm with the given id, or null when there is none.
 */
public class GetAlarmByIdTask extends AsyncTask<Integer, Void, Alarm> {

    public final AlarmDao dao;
    public GetAlarmByIdTask(AlarmDao dao) {
        this.dao = dao;
    }

    @Override
    public Alarm doInBackground(Integer... params) {
        // Only the first id is used; an empty argument list or a null Integer throws here.
        int id = params[0];
        AlarmDaoImpl alarmDao = (AlarmDaoImpl) dao;
        // The second argument is the number of ? placeholders, here one, which bindLong fills
        // below.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM alarme WHERE alarmeID=?", 1);
        query.bindLong(1, id);
        alarmDao.database.assertNotMainThread();
        Cursor cursor = DBUtil.query(alarmDao.database, query, false, null);
        Alarm alarm;
        try {
            // Each lookup throws IllegalArgumentException if the column is missing, so these names
            // must match the alarme table schema.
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
            if (cursor.moveToFirst()) {
                alarm = new Alarm();
                alarm.alarmId = cursor.getInt(idIndex);
                alarm.label = cursor.getString(nameIndex);
                // Booleans come back as integers, and any nonzero value reads as true, so 1
                // becomes true and 0 becomes false.
                alarm.enabled = cursor.getInt(activeIndex) != 0;
                alarm.alarmType = cursor.getInt(typeIndex);
                alarm.timeMillis = cursor.getLong(timeIndex);
                String days = cursor.getString(daysIndex);
                // The day flags are stored as one string, and the DAO's converter turns them back
                // into a boolean array.
                alarm.daysOfWeek = alarmDao.converter.stringToBoolArray(days);
                alarm.toneEnabled = cursor.getInt(ringtoneEnabledIndex) != 0;
                alarm.toneName = cursor.getString(ringtoneNameIndex);
                alarm.toneUri = cursor.getString(ringtoneUriIndex);
                alarm.toneVolume = cursor.getInt(volumeIndex);
                alarm.vibrate = cursor.getInt(vibrateIndex);
                alarm.snoozeMinutes = cursor.getInt(snoozeDurationIndex);
                alarm.snoozeTime = cursor.getLong(snoozeTimeIndex);
                alarm.alarmState = cursor.getInt(stateIndex);
            } else {
                alarm = null;
            }
        } finally {
            // Releasing returns the query object to Room's shared pool, so it must not be used
            // after this.
            cursor.close();
            query.release();
        }
        return alarm;
    }

}
