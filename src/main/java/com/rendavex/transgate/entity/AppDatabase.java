/*
 * Declares the version 1 Room database that holds DataEntity rows in data_table, and hands out a
 * single shared instance through getDatabase.
 */
package com.rendavex.transgate.entity;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

@Database(entities = {DataEntity.class}, version = 1, exportSchema = false)
@TypeConverters({Converters.class})
public abstract class AppDatabase extends RoomDatabase {
    // volatile, so a thread that reads it as non-null sees a fully built database; the second null
    // check inside the lock stops two threads that both saw null from each building one.
    private static volatile AppDatabase INSTANCE;

    public abstract DataDao dataDao();

    // One database per process, built on first use.
    public static AppDatabase getDatabase(Context context) {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "app_database").build();
                }
            }
        }
        return INSTANCE;
    }
}
