package app.alarm.dao;

import android.database.Cursor;
import android.os.AsyncTask;

import app.alarm.model.Alarm;

import b.r.m;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads every alarm with enabled ones first, each group ordered by stored time. AlarmScheduler
 * relies on this order.
 */
public class GetAllAlarmsByDateTask extends AsyncTask<Void, Void, List<Alarm>> {

    public final AlarmDao dao;
    public GetAllAlarmsByDateTask(AlarmDao dao) {
        this.dao = dao;
    }

    /**
     * Returns an empty list, never null, when the table has no rows.
     */
    @Override
    public List<Alarm> doInBackground(Void... voids) {
        AlarmDaoImpl alarmDao = (AlarmDaoImpl) dao;
        // The query has no placeholders, hence zero arguments.
        b.t.j query = b.t.j.c("SELECT * FROM alarme ORDER BY isAtivo DESC, dataHoraMili", 0);
        alarmDao.database.b();
        Cursor cursor = b.t.n.b_2.c(alarmDao.database, query, false, null);
        List<Alarm> alarms;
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
            // Sized to the row count so the list does not grow while it fills.
            alarms = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Alarm alarm = new Alarm();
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
                alarms.add(alarm);
            }
        } finally {
            // Closed whether all rows were read or an exception escaped.
            cursor.close();
            query.g();
        }
        return alarms;
    }

}
