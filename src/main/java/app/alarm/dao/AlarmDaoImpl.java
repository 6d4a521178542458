/*
 * Maps Alarm objects onto rows of the alarme table through Room's adapter classes. The constructor
 * builds three adapters, each pairing a SQL string with a bind() that copies Alarm fields into its
 * placeholders, and update() runs the update adapter inside a transaction. Booleans are stored as
 * 1 or 0, and the weekday array is stored as text produced by BoolArrayConverter.
 */
package app.alarm.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.alarm.dao.convert.BoolArrayConverter;
import app.alarm.model.Alarm;

/**
 * Alarme
 * =======================
 * 0		alarmeID
 * 1		nomeAlarme
 * 2		isAtivo
 * 3		tipoAlarme
 * 4		dataHoraMili;
 * 5		diasSemana
 * 6		isToque
 * 7		nomeToque
 * 8		uriToque
 * 9		volumeToque
 * 10		vibra
 * 11		tempoSoneca;
 * 12		horaSoneca;
 * 13		estadoAlarme;
 */
public final class AlarmDaoImpl implements AlarmDao {
    /**
     * Supplies the transaction calls used by update(); every adapter is built on this same
     * database.
     */
    public final RoomDatabase database;
    public final EntityInsertionAdapter<Alarm> insertAdapter;
    public final EntityDeletionOrUpdateAdapter<Alarm> deleteAdapter;
    public final EntityDeletionOrUpdateAdapter<Alarm> updateAdapter;
    /**
     * Shared by the insert and update binders to turn daysOfWeek into the text stored in
     * diasSemana.
     */
    public final BoolArrayConverter converter = new BoolArrayConverter();

    public AlarmDaoImpl(RoomDatabase __db) {
        database = __db;
        // Placeholder order in the INSERT must match the bind indices in bind(). Index 1 is alarmeID
        // and 14 is estadoAlarme, which is the column list in the class comment shifted by one.
        this.insertAdapter = new EntityInsertionAdapter<Alarm>(__db) {
            @Override
            public String createQuery() {
                // OR IGNORE makes an insert that breaks a table constraint skip the row without an
                // error. nullif(?, 0) turns an alarmId of 0, the default of a new Alarm, into
                // NULL, so 0 itself is never written as an id.
                return ""
                        + "INSERT OR IGNORE INTO `alarme`" +
                        " (`alarmeID`," +
                        "`nomeAlarme`," +
                        "`isAtivo`," +
                        "`tipoAlarme`," +
                        "`dataHoraMili`," +
                        "`diasSemana`," +
                        "`isToque`," +
                        "`nomeToque`," +
                        "`uriToque`," +
                        "`volumeToque`," +
                        "`vibra`," +
                        "`tempoSoneca`," +
                        "`horaSoneca`," +
                        "`estadoAlarme`)" +
                        " VALUES" +
                        " (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Alarm entity) {
                // alarmId is bound as-is here; the SQL, not this code, maps 0 to NULL.
                stmt.bindLong(1, entity.alarmId);
                final String _tmp;
                _tmp = entity.label;
                // Null text is bound with bindNull so the column gets SQL NULL rather than a
                // string.
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp);
                }
                final int _tmp_1;
                // Booleans become 1 or 0, e.g. enabled=true binds 1 to isAtivo.
                _tmp_1 = entity.enabled ? 1 : 0;
                stmt.bindLong(3, _tmp_1);
                stmt.bindLong(4, entity.alarmType);
                stmt.bindLong(5, entity.timeMillis);
                final String _tmp_2;
                // Example: {true,false,true,false,false,false,false} becomes
                // "true,false,true,false,false,false,false".
                _tmp_2 = converter.boolArrayToString(entity.daysOfWeek);

                if (_tmp_2 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp_2);
                }
                final int _tmp_3;
                _tmp_3 = entity.toneEnabled ? 1 : 0;
                stmt.bindLong(7, _tmp_3);
                if (entity.toneName == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, entity.toneName);
                }
                if (entity.toneUri == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, entity.toneUri);
                }
                // The remaining fields are primitives, so they are bound directly with no null
                // checks.
                stmt.bindLong(10, entity.toneVolume);
                stmt.bindLong(11, entity.vibrate);
                stmt.bindLong(12, entity.snoozeMinutes);
                stmt.bindLong(13, entity.snoozeTime);
                stmt.bindLong(14, entity.alarmState);
            }
        };
        // Binds only the key, so a delete removes the row whose alarmeID equals the Alarm's
        // alarmId, whatever its other fields hold.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Alarm>(__db) {
            @Override
            public void bind(SupportSQLiteStatement statement, Alarm entity) {
                statement.bindLong(1, entity.alarmId);
            }

            @Override
            public String createQuery() {
                return ""
                        + "DELETE FROM `alarme` WHERE `alarmeID` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Alarm>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT stops the statement and rolls back its changes if a constraint fails;
                // the row to change is picked by the WHERE clause.
                return ""
                        + "UPDATE OR ABORT `alarme`"
                        + " SET "
                        + "`alarmeID` = ?,"
                        + "`nomeAlarme` = ?,"
                        + "`isAtivo` = ?,"
                        + "`tipoAlarme` = ?,"
                        + "`dataHoraMili` = ?,"
                        + "`diasSemana` = ?,"
                        + "`isToque` = ?,"
                        + "`nomeToque` = ?,"
                        + "`uriToque` = ?,"
                        + "`volumeToque` = ?,"
                        + "`vibra` = ?,"
                        + "`tempoSoneca` = ?,"
                        + "`horaSoneca` = ?,"
                        + "`estadoAlarme` = ? WHERE "
                        + "`alarmeID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Alarm entity) {
                // Indices 1 to 14 fill the SET list in the same order as the insert binder; index
                // 15 fills the WHERE.
                stmt.bindLong(1, entity.alarmId);
                final String _tmp;
                _tmp = entity.label;
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp);
                }
                final int _tmp_1;
                _tmp_1 = entity.enabled ? 1 : 0;
                stmt.bindLong(3, _tmp_1);
                stmt.bindLong(4, entity.alarmType);
                stmt.bindLong(5, entity.timeMillis);
                final String _tmp_2;
                _tmp_2 = converter.boolArrayToString(entity.daysOfWeek);

                if (_tmp_2 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp_2);
                }
                final int _tmp_3;
                _tmp_3 = entity.toneEnabled ? 1 : 0;
                stmt.bindLong(7, _tmp_3);
                if (entity.toneName == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, entity.toneName);
                }
                if (entity.toneUri == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, entity.toneUri);
                }
                stmt.bindLong(10, entity.toneVolume);
                stmt.bindLong(11, entity.vibrate);
                stmt.bindLong(12, entity.snoozeMinutes);
                stmt.bindLong(13, entity.snoozeTime);
                stmt.bindLong(14, entity.alarmState);
                // alarmId is bound a second time for the WHERE. Example: alarmId 7 changes only
                // the row whose alarmeID is 7, and if there is no such row nothing changes.
                stmt.bindLong(15, entity.alarmId);
            }
        };
    }

    /**
     * The database calls run in this order. endTransaction() sits in finally, so it runs even when
     * handle() or setTransactionSuccessful() throws; the latter is reached only if handle() returns
     * normally.
     */
    @Override
    public void update(final Alarm alarm) {
        // Unless the database was built to allow main-thread queries, Room throws here on the main
        // thread, so callers must use a background thread.
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            // handle() binds alarm with the update binder and executes the UPDATE.
            updateAdapter.handle(alarm);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
