/*
 * Loads every alarm on a background thread, with enabled ones first and each group ordered by
 * stored time, and maps each row to an Alarm. The scheduler walks this ordered list to find the
 * next alarm to arm, so it depends on the sort. An empty table gives an empty list, not null.
 */
package app.alarm.dao;

import android.database.Cursor;
import android.os.AsyncTask;

import app.alarm.model.Alarm;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

public class GetAllAlarmsByDateTask extends AsyncTask<Void, Void, List<Alarm>> {

    public final AlarmDao dao;
    public GetAllAlarmsByDateTask(AlarmDao dao) {
        this.dao = dao;
    }

    @Override
    public List<Alarm> doInBackground(Void... voids) {
        AlarmDaoImpl alarmDao = (AlarmDaoImpl) dao;
        // isAtivo DESC puts rows holding 1 ahead of those holding 0, then dataHoraMili sorts each
        // group in ascending order; rows (on, 900), (off, 100), (on, 500) come back as (on, 500),
        // (on, 900), (off, 100).
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM alarme ORDER BY isAtivo DESC, dataHoraMili", 0);
        alarmDao.database.assertNotMainThread();
        Cursor cursor = DBUtil.query(alarmDao.database, query, false, null);
        List<Alarm> alarms;
        try {
            // Column positions are resolved once before the loop; a renamed column makes the
            // lookup throw.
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
            // The list is sized to the row count so that it does not grow while being filled.
            alarms = new ArrayList<>(cursor.getCount());
            // A fresh cursor sits before the first row, so moveToNext visits every row and stops
            // when it returns false.
            while (cursor.moveToNext()) {
                Alarm alarm = new Alarm();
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
                alarm.snoozeTime = cursor.getLong(snoozeTimeIndex);
                alarm.alarmState = cursor.getInt(stateIndex);
                alarms.add(alarm);
            }
        } finally {
            // This runs even if a row fails to map, so the cursor is closed and the query is
            // returned to the pool.
            cursor.close();
            query.release();
        }
        return alarms;
    }

}
