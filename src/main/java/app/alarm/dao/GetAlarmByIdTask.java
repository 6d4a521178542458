package app.alarm.dao;

import android.database.Cursor;
import android.os.AsyncTask;

import app.alarm.model.Alarm;

import b.r.m;

/**
 * An {@link AsyncTask} that loads the alarm with the given id, or null when there is none.
 */
public class GetAlarmByIdTask extends AsyncTask<Integer, Void, Alarm> {

    public final AlarmDao dao;
    public GetAlarmByIdTask(AlarmDao dao) {
        this.dao = dao;
    }

    /**
     * Expects exactly one id; a null Integer throws when unboxed. Returns null when no row
     * matches.
     */
    @Override
    public Alarm doInBackground(Integer... params) {
        int id = params[0];
        AlarmDaoImpl alarmDao = (AlarmDaoImpl) dao;
        // The single placeholder takes the id at index 1.
        b.t.j query = b.t.j.c("SELECT * FROM alarme WHERE alarmeID=?", 1);
        query.d(1, id);
        alarmDao.database.b();
        Cursor cursor = b.t.n.b_2.c(alarmDao.database, query, false, null);
        Alarm alarm;
        try {
            // Column positions are looked up by name once, so the reads below do not depend on the
            // column order of SELECT *.
            int idIndex = m.p(cursor, "alarmeID");
            int nameIndex = m.p(cursor, "nomeAlarme");
            int activeIndex = m.p(cursor, "isAtivo");
            int typeIndex = m.p(cursor, "tipoAlarme");
            int timeIndex = m.p(cursor, "dataHoraMili");
            int daysIndex = m.p(cursor, "diasSemana");
            int ringtoneEnabledIndex = m.p(cursor, "isToque");
            int ringtoneNameIndex = m.p(cursor, "nomeToque");
            int ringtoneUriIndex = m.p(cursor, "uriToque");
            int volumeIndex = m.p(cursor, "volumeToque");
            int vibrateIndex = m.p(cursor, "vibra");
            int snoozeDurationIndex = m.p(cursor, "tempoSoneca");
            int snoozeTimeIndex = m.p(cursor, "horaSoneca");
            int stateIndex = m.p(cursor, "estadoAlarme");
            if (cursor.moveToFirst()) {
                alarm = new Alarm();
                alarm.alarmId = cursor.getInt(idIndex);
                alarm.label = cursor.getString(nameIndex);
                // Booleans are stored as integers, and any nonzero value reads as true.
                alarm.enabled = cursor.getInt(activeIndex) != 0;
                alarm.alarmType = cursor.getInt(typeIndex);
                alarm.timeMillis = cursor.getLong(timeIndex);
                String days = cursor.getString(daysIndex);
                // The days are stored as one string and turned back into the per-weekday array by
                // the DAO's converters.
                alarm.daysOfWeek = alarmDao.converters.stringToBooleanArray(days);
                alarm.ringtoneEnabled = cursor.getInt(ringtoneEnabledIndex) != 0;
                alarm.ringtoneName = cursor.getString(ringtoneNameIndex);
                alarm.ringtoneUri = cursor.getString(ringtoneUriIndex);
                alarm.volume = cursor.getInt(volumeIndex);
                alarm.vibrate = cursor.getInt(vibrateIndex);
                alarm.snoozeDuration = cursor.getInt(snoozeDurationIndex);
                alarm.snoozeTime = cursor.getLong(snoozeTimeIndex);
                alarm.alarmState = cursor.getInt(stateIndex);
            } else {
                alarm = null;
            }
        } finally {
            // Runs on success, on an empty result and on exceptions, so the cursor is never left
            // open.
            cursor.close();
            query.g();
        }
        return alarm;
    }

}
