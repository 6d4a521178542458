package app.alarm.dao;

import android.os.AsyncTask;

import app.alarm.model.Alarm;

/**
 * An {@link AsyncTask} that inserts an alarm and returns its row id.
 */
public class InsertAlarmTask extends AsyncTask<Alarm, Void, Integer> {

    public final AlarmDao dao;
    public InsertAlarmTask(AlarmDao dao) {
        this.dao = dao;
    }

    /**
     * Handles only params[0]; any further arguments are ignored.
     */
    @Override
    public Integer doInBackground(Alarm... params) {
        Alarm alarm = params[0];
        AlarmDaoImpl alarmDao = (AlarmDaoImpl) dao;
        alarmDao.database.b();
        alarmDao.database.c();
        long executeInsert;
        try {
            b.t.c_2 adapter = alarmDao.insertionAdapter;
            b.v.a.f.f statement = adapter.a();
            try {
                adapter.d(statement, alarm);
                executeInsert = statement.d.executeInsert();
            } catch (Throwable e) {
                adapter.c(statement);
                throw e;
            }
            // Releases the shared statement after a successful insert
            if (statement == adapter.c) {
                adapter.a.set(false);
            }
            alarmDao.database.l();
        } finally {
            alarmDao.database.g();
        }
        // The long row id is narrowed to int.
        return (int) executeInsert;
    }

}
