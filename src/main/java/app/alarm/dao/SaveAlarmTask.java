/*
 * Calls update on the DAO for the first alarm passed to execute, off the calling thread, and
 * returns nothing.
 */
package app.alarm.dao;

import android.os.AsyncTask;

import app.alarm.model.Alarm;

public class SaveAlarmTask extends AsyncTask<Alarm, Void, Void> {

    public final AlarmDao dao;

    public SaveAlarmTask(AlarmDao dao) {
        this.dao = dao;
    }

    @Override
    public Void doInBackground(Alarm... params) {
        dao.update(params[0]);
        return null;
    }

}
