/*
 * Holds one process-wide Room database, named myalarme-db, that is built on the first getInstance
 * call and reused on every later call.
 */
package app.alarm.dao;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.cyrobex.alarmclock.database.AppDatabase;

public class AlarmDatabase {

    public final AppDatabase database;
    @SuppressLint("StaticFieldLeak")
    public static AlarmDatabase instance;

    public AlarmDatabase(Context context) {

        RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(context, AppDatabase.class, "myalarme-db");
        // When a schema change has no migration path, Room drops and rebuilds the tables, so the
        // stored rows are lost.
        builder.fallbackToDestructiveMigration();
        builder.allowMainThreadQueries();
        database = (AppDatabase) builder.build();
    }

    public static synchronized AlarmDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmDatabase(context);
        }
        return instance;
    }
}
