package app.alarm.dao;

import app.alarm.model.Alarm;

/**
 * Declares only update. Every task casts it to AlarmDaoImpl, so any other implementation fails with
 * ClassCastException.
 */
public interface AlarmDao {
    void update(Alarm alarm);
}
