/*
 * Inserts one alarm on a background thread inside a transaction and returns the new row id as an
 * Integer.
 */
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

    @Override
    public Integer doInBackground(Alarm... params) {
        Alarm alarm = params[0];
        AlarmDaoImpl alarmDao = (AlarmDaoImpl) dao;
        alarmDao.database.assertNotMainThread();
        alarmDao.database.beginTransaction();
        long rowId;
        try {
            // Room's insert adapter returns the SQLite row id as a long; the transaction is
            // committed only if this call returns.
            rowId = alarmDao.insertAdapter.insertAndReturnId(alarm);
            alarmDao.database.setTransactionSuccessful();
        } finally {
            alarmDao.database.endTransaction();
        }
        return (int) rowId;
    }

}
