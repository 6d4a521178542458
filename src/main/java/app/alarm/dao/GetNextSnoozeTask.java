package app.alarm.dao;

import android.database.Cursor;
import android.os.AsyncTask;

import app.alarm.model.Alarm;

import b.r.m;

/**
 * Returns the alarm in state 4 with the earliest snooze time, or null when no alarm is in that
 * state.
 */
public class GetNextSnoozeTask extends AsyncTask<Void, Void, Alarm> {

    public final AlarmDao dao;
    public GetNextSnoozeTask(AlarmDao dao) {
        this.dao = dao;
    }

    @Override
    public Alarm doInBackground(Void... voids) {
        AlarmDaoImpl alarmDao = (AlarmDaoImpl) dao;
        // LIMIT 1 reads only the earliest snooze row. Ties on horaSoneca come back in no fixed
        // order.
        b.t.j query = b.t.j.c("SELECT * from alarme WHERE estadoAlarme = 4  ORDER BY horaSoneca ASC LIMIT 1", 0);
        alarmDao.database.b();
        Cursor cursor = b.t.n.b_2.c(alarmDao.database, query, false, null);
        Alarm alarm;
        try {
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
            // No row means no alarm is snoozing, hence null.
            if (cursor.moveToFirst()) {
                alarm = new Alarm();
                alarm.alarmId = cursor.getInt(idIndex);
                alarm.label = cursor.getString(nameIndex);
                // Stored as an integer; any nonzero value reads as true.
                alarm.enabled = cursor.getInt(activeIndex) != 0;
                alarm.alarmType = cursor.getInt(typeIndex);
                alarm.timeMillis = cursor.getLong(timeIndex);
                String days = cursor.getString(daysIndex);
                // The day string is turned back into the per-weekday array by the DAO's
                // converters.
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
            // Closed on every path, including an empty result and exceptions.
            cursor.close();
            query.g();
        }
        return alarm;
    }

}
