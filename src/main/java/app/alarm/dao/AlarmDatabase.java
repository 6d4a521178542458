package app.alarm.dao;

import android.annotation.SuppressLint;
import android.content.Context;

import b.r.m;

import com.cyrobex.alarmclock.database.AppDatabase;

public class AlarmDatabase {

    public final AppDatabase database;
    @SuppressLint("StaticFieldLeak")
    public static AlarmDatabase instance;

    public AlarmDatabase(Context context) {

        b.t.h.a_2 builder = m.m(context, AppDatabase.class, "myalarme-db");
        builder.i = false;
        builder.j = true;
        builder.h_2 = true;
        database = (AppDatabase) builder.b();
    }

    /**
     * Synchronized so that concurrent first calls build one database. Only the first caller's
     * context is kept; later ones are ignored.
     */
    public static synchronized AlarmDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmDatabase(context);
        }
        return instance;
    }
}
