package app.alarm.dao;

import app.alarm.model.Alarm;

/**
 * Declares only update. The query, insert and delete tasks cast it to AlarmDaoImpl, so any other
 * implementation fails there with ClassCastException.
 */
public interface AlarmDao {
    void update(Alarm alarm);
}
