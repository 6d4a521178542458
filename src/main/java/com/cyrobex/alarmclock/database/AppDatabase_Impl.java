/*
 * Implements AppDatabase on Room for a single `alarme` table at schema version 2. createOpenHelper
 * builds a delegate that creates, drops and validates that table and runs registered callbacks.
 * createInvalidationTracker watches only `alarme`. clearAllTables empties it. alarmDao hands out
 * one lazily built AlarmDaoImpl. In onOpen the opened database is stored and the invalidation
 * tracker is initialized before user callbacks run, so callbacks already see a live tracker.
 */
package com.cyrobex.alarmclock.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.alarm.dao.AlarmDao;
import app.alarm.dao.AlarmDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("all")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile, so the unlocked null check in alarmDao sees a fully built instance that another
   * thread published.
   */
  public volatile AlarmDao _alarmeDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 passed to the delegate is the schema version. The two strings after the delegate are
    // identity hashes that RoomOpenHelper checks against the row written into room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Any change to these columns must be matched in onValidateSchema, or opening an existing
        // database fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `alarme` (`alarmeID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nomeAlarme` TEXT, `isAtivo` INTEGER NOT NULL, `tipoAlarme` INTEGER NOT NULL, `dataHoraMili` INTEGER NOT NULL, `diasSemana` TEXT, `isToque` INTEGER NOT NULL, `nomeToque` TEXT, `uriToque` TEXT, `volumeToque` INTEGER NOT NULL, `vibra` INTEGER NOT NULL, `tempoSoneca` INTEGER NOT NULL, `horaSoneca` INTEGER NOT NULL, `estadoAlarme` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps room_master_table at one row, even if
        // creation runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dd830107765844e1383f2859a86384e2')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only `alarme` is dropped and room_master_table stays. Callbacks are then told that a
        // destructive migration happened.
        _db.execSQL("DROP TABLE IF EXISTS `alarme`");
        // mCallbacks is null when no callback was registered, so each loop over it is guarded.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            RoomDatabase.Callback _callback = AppDatabase_Impl.this.mCallbacks.get(_i);
            _callback.onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            RoomDatabase.Callback _callback = AppDatabase_Impl.this.mCallbacks.get(_i);
            _callback.onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Must come first: the tracker setup and the onOpen callbacks below both rely on mDatabase
        // being set.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            RoomDatabase.Callback _callback = AppDatabase_Impl.this.mCallbacks.get(_i);
            _callback.onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration step. Nothing happens after migrating, since onPostMigrate is
        // empty.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected columns give name, type, not-null flag and primary-key position. That position
        // is 1 for alarmeID and 0 for the rest, and no column has a default.
        final HashMap<String, TableInfo.Column> _columnsAlarme = new HashMap<String, TableInfo.Column>(14);
        _columnsAlarme.put("alarmeID", new TableInfo.Column("alarmeID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarme.put("nomeAlarme", new TableInfo.Column("nomeAlarme", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarme.put("isAtivo", new TableInfo.Column("isAtivo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarme.put("tipoAlarme", new TableInfo.Column("tipoAlarme", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarme.put("dataHoraMili", new TableInfo.Column("dataHoraMili", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarme.put("diasSemana", new TableInfo.Column("diasSemana", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarme.put("isToque", new TableInfo.Column("isToque", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarme.put("nomeToque", new TableInfo.Column("nomeToque", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarme.put("uriToque", new TableInfo.Column("uriToque", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarme.put("volumeToque", new TableInfo.Column("volumeToque", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarme.put("vibra", new TableInfo.Column("vibra", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarme.put("tempoSoneca", new TableInfo.Column("tempoSoneca", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarme.put("horaSoneca", new TableInfo.Column("horaSoneca", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarme.put("estadoAlarme", new TableInfo.Column("estadoAlarme", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlarme = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlarme = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlarme = new TableInfo("alarme", _columnsAlarme, _foreignKeysAlarme, _indicesAlarme);
        // Reads the table as it exists on disk. equals compares columns, foreign keys and indices,
        // all empty here except columns.
        final TableInfo _existingAlarme = TableInfo.read(_db, "alarme");
        if (! _infoAlarme.equals(_existingAlarme)) {
          // The message holds both the expected and the found table dumps, so the cause of a
          // mismatch shows in the resulting error.
          return new RoomOpenHelper.ValidationResult(false, "alarme(com.cyrobex.alarmclock.modelo.Alarme).\n"
                  + " Expected:\n" + _infoAlarme + "\n"
                  + " Found:\n" + _existingAlarme);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "dd830107765844e1383f2859a86384e2", "5645541b080aa23af5d9fdc6628723da");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration picks the concrete helper. The delegate only takes effect
    // once the database is opened through it.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views, so only writes to `alarme` trigger invalidation.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "alarme");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the delete below blocks.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // If the delete throws, setTransactionSuccessful is skipped, and endTransaction in the
      // finally block rolls the delete back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `alarme`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public AlarmDao alarmDao() {
    // The fast path takes no lock. The second check inside synchronized stops two racing threads
    // from each building a DAO.
    if (_alarmeDao != null) {
      return _alarmeDao;
    } else {
      synchronized(this) {
        if(_alarmeDao == null) {
          _alarmeDao = new AlarmDaoImpl(this);
        }
        return _alarmeDao;
      }
    }
  }
}
