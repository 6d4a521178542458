/*
 * Declares the Room database type, whose one abstract accessor supplies the alarm DAO.
 */
package com.cyrobex.alarmclock.database;

import androidx.room.RoomDatabase;

import app.alarm.dao.AlarmDao;

public abstract class AppDatabase extends RoomDatabase
{
	public abstract AlarmDao alarmDao();
	
}
