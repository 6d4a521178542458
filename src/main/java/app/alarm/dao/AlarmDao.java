package app.alarm.dao;

/**
 * Declares no methods. Every task casts it to AlarmDaoImpl, so any other implementation fails with
 * ClassCastException.
 */
public interface AlarmDao {
}
