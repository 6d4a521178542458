/*
 * Deletes one alarm row on a background thread through the DAO's delete adapter, inside a
 * transaction that commits only if the delete succeeds.
 */
package app.alarm.dao;

import android.os.AsyncTask;

import app.alarm.model.Alarm;

public class DeleteAlarmTask extends AsyncTask<Alarm, Void, Void> {

    public final AlarmDao dao;

    public DeleteAlarmTask(AlarmDao dao) {
        this.dao = dao;
    }

    @Override
    public Void doInBackground(Alarm... params) {
        Alarm alarm = params[0];
        AlarmDaoImpl alarmDao = (AlarmDaoImpl) dao;
        // Runs the adapter inside a database transaction
        alarmDao.database.assertNotMainThread();
        alarmDao.database.beginTransaction();
        try {
            alarmDao.deleteAdapter.handle(alarm);
            // Without this mark, endTransaction rolls the delete back; an exception from handle
            // skips this line and so undoes the change.
            alarmDao.database.setTransactionSuccessful();
        } finally {
            alarmDao.database.endTransaction();
        }
        return null;
    }

}
