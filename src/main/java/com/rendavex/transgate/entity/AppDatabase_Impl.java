/*
 * Supplies the concrete database Room builds for AppDatabase. It creates the single data_table
 * with sixteen columns, records the schema identity in room_master_table, tracks data_table for
 * invalidation and lazily creates one DataDao_Impl. The open helper calls createAllTables on a new
 * file and onOpen on every open, which starts the invalidation tracker. Schema validation always
 * passes, and no auto-migrations are declared.
 */
package com.rendavex.transgate.entity;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's companion of AppDatabase, written in the form room-compiler generates (it cannot run here:
 * it would generate DataDao_Impl again). Room.databaseBuilder finds it by name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // volatile for the double-checked creation in dataDao.
  private volatile DataDao _dataDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate(1) carries the same schema version 1 that AppDatabase declares.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows; verify holds the Boolean as
        // 0, 1 or NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `data_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `app_id` TEXT, `schema_id` TEXT, `chain_type` TEXT, `task_id` TEXT, `account` TEXT, `callback_url` TEXT, `issuer` TEXT, `host` TEXT, `description` TEXT, `verify` INTEGER, `timestamp` INTEGER, `date_str` TEXT, `run_result` TEXT, `task_index` TEXT, `hr_condition` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed row id 42 stores the identity hash that RoomOpenHelper compares with the first
        // hash passed below when it opens an existing file.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6f1d2c9e0b7a4e35a8c1d0f2e3b4a596')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // data_table is the only table dropped.
        db.execSQL("DROP TABLE IF EXISTS `data_table`");
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Keeps the open connection on the RoomDatabase, then sets up invalidation tracking on
        // that connection.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Reports any existing schema as valid without checking its columns.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6f1d2c9e0b7a4e35a8c1d0f2e3b4a596", "a3e4c5b6d7f8091a2b3c4d5e6f708192");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  // LiveData of getAllData and search watch data_table through this tracker.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Empty maps of shadow tables and views: data_table is the only table tracked.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "data_table");
  }

  @Override
  public void clearAllTables() {
    // assertNotMainThread throws if this is called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete commits only if execSQL returns normally; otherwise endTransaction rolls it
      // back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `data_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // DataDao_Impl reports the converter classes it needs, and Room checks them against the ones
    // the builder supplies.
    _typeConvertersMap.put(DataDao.class, DataDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public DataDao dataDao() {
    // Returns without locking once created; the check again inside synchronized keeps it to one
    // DAO per database.
    if (_dataDao != null) {
      return _dataDao;
    } else {
      synchronized (this) {
        if (_dataDao == null) {
          _dataDao = new DataDao_Impl(this);
        }
        return _dataDao;
      }
    }
  }
}
