/*
 * Maps DataEntity objects to rows of the data_table SQLite table and back, through the
 * RoomDatabase passed to the constructor. Writes use three objects built once in the constructor:
 * an insertion adapter, an update adapter and a reusable DELETE statement. Each write runs in its
 * own transaction, which commits only if setTransactionSuccessful is reached before
 * endTransaction. The two one-shot reads bind their arguments into a pooled RoomSQLiteQuery, copy
 * the cursor column by column into new DataEntity objects, and release both cursor and query in
 * finally. The two LiveData reads keep their bound query for the observer's lifetime and rerun it
 * whenever data_table is invalidated. Booleans travel as 1/0 integers, while dates and string
 * arrays pass through Converters on the way in and back on the way out.
 */
package com.rendavex.transgate.entity;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Each instance is tied to one RoomDatabase. Every call reuses the adapters and the delete
 * statement created in the constructor, so one instance can serve any number of operations against
 * that database.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DataDao_Impl implements DataDao {
  // Database handle used to open transactions, run cursor queries and reach the invalidation
  // tracker that drives the LiveData reads.
  private final RoomDatabase __db;

  // Builds and binds the INSERT for one entity. Its SQL uses OR IGNORE, so a row that breaks a
  // constraint is skipped without raising an error.
  private final EntityInsertionAdapter<DataEntity> __insertionAdapterOfDataEntity;

  // Binds every column of an entity into an UPDATE that selects the row by the entity's id.
  private final EntityDeletionOrUpdateAdapter<DataEntity> __updateAdapterOfDataEntity;

  // Compiled DELETE shared by deleteById calls. Each use must acquire it, bind the id, and release
  // it so the next call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Only builds the three statement holders around the given database. They keep that database for
  // this DAO's whole lifetime.
  public DataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDataEntity = new EntityInsertionAdapter<DataEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes bind positions 1 to 16 used in bind below. nullif(?, 0)
        // turns an id of 0 into NULL, so an entity whose id was left at 0 is inserted without an
        // explicit key value.
        return "INSERT OR IGNORE INTO `data_table` (`id`,`app_id`,`schema_id`,`chain_type`,`task_id`,`account`,`callback_url`,`issuer`,`host`,`description`,`verify`,`timestamp`,`date_str`,`run_result`,`task_index`,`hr_condition`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataEntity value) {
        // id is a primitive int and is bound directly. A value of 0 reaches the database as NULL
        // through the nullif in the SQL.
        stmt.bindLong(1, value.getId());
        // Every nullable text field is bound as SQL NULL when absent, because bindString needs a
        // non-null value.
        if (value.getApp_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getApp_id());
        }
        if (value.getSchema_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSchema_id());
        }
        if (value.getChain_type() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getChain_type());
        }
        if (value.getTask_id() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTask_id());
        }
        if (value.getAccount() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAccount());
        }
        if (value.getCallback_url() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCallback_url());
        }
        if (value.getIssuer() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getIssuer());
        }
        if (value.getHost() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getHost());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDescription());
        }
        // verify is a nullable Boolean stored as an integer. true becomes 1, false becomes 0 and
        // null stays NULL, which keeps all three states apart in the column.
        final Integer _tmp;
        if (value.getVerify() == null) {
          _tmp = null;
        } else {
          _tmp = value.getVerify() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp);
        }
        // The Date is turned into a Long by Converters.dateToTimestamp. If that returns null, the
        // column is written as NULL instead of a number.
        final Long _tmp_1 = Converters.dateToTimestamp(value.getTimestamp());
        if (_tmp_1 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_1);
        }
        if (value.getDate_str() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDate_str());
        }
        if (value.getRun_result() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getRun_result());
        }
        if (value.getTask_index() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getTask_index());
        }
        // The String[] of hr_condition is flattened into one string by Converters.fromStringArray
        // so it fits a single column. Converters.toStringArray rebuilds the array when a row is
        // read.
        final String _tmp_2 = Converters.fromStringArray(value.getHrCondition());
        if (_tmp_2 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_2);
        }
      }
    };
    this.__updateAdapterOfDataEntity = new EntityDeletionOrUpdateAdapter<DataEntity>(__db) {
      @Override
      public String createQuery() {
        // id appears twice. Position 1 writes the id column and position 17 picks the row, and
        // both receive the same value, so the key itself never changes. OR ABORT makes a
        // constraint violation throw and undo this statement.
        return "UPDATE OR ABORT `data_table` SET `id` = ?,`app_id` = ?,`schema_id` = ?,`chain_type` = ?,`task_id` = ?,`account` = ?,`callback_url` = ?,`issuer` = ?,`host` = ?,`description` = ?,`verify` = ?,`timestamp` = ?,`date_str` = ?,`run_result` = ?,`task_index` = ?,`hr_condition` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataEntity value) {
        // Positions 1 to 16 follow the same order and null handling as the insertion bind. Any
        // change to the columns has to be made in both binds and both SQL strings.
        stmt.bindLong(1, value.getId());
        if (value.getApp_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getApp_id());
        }
        if (value.getSchema_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSchema_id());
        }
        if (value.getChain_type() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getChain_type());
        }
        if (value.getTask_id() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTask_id());
        }
        if (value.getAccount() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAccount());
        }
        if (value.getCallback_url() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCallback_url());
        }
        if (value.getIssuer() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getIssuer());
        }
        if (value.getHost() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getHost());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDescription());
        }
        final Integer _tmp;
        if (value.getVerify() == null) {
          _tmp = null;
        } else {
          _tmp = value.getVerify() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp);
        }
        // Timestamp and hr_condition use the same Converters calls as on insert, so a row written
        // by either path reads back the same way.
        final Long _tmp_1 = Converters.dateToTimestamp(value.getTimestamp());
        if (_tmp_1 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_1);
        }
        if (value.getDate_str() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDate_str());
        }
        if (value.getRun_result() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getRun_result());
        }
        if (value.getTask_index() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getTask_index());
        }
        final String _tmp_2 = Converters.fromStringArray(value.getHrCondition());
        if (_tmp_2 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_2);
        }
        // This is the WHERE id = ? placeholder. If no row has this id, the update changes nothing
        // and raises no error.
        stmt.bindLong(17, value.getId());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only the row whose id equals the bound value is removed. An id with no matching row
        // deletes nothing.
        final String _query = "DELETE FROM data_table WHERE id = ?";
        return _query;
      }
    };
  }

  // Runs the insert inside its own transaction. If the adapter throws, setTransactionSuccessful is
  // skipped, endTransaction rolls the write back, and the exception reaches the caller.
  @Override
  public void insert(final DataEntity data) {
    // Room's check that this blocking call is not made from inside a suspending transaction. It
    // throws instead of running the write.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A row rejected by OR IGNORE still leaves the transaction marked successful, so inserting a
      // duplicate completes without any sign to the caller.
      __insertionAdapterOfDataEntity.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // handle binds the entity and runs the UPDATE within one transaction. An OR ABORT failure throws
  // before setTransactionSuccessful, so endTransaction rolls the change back.
  @Override
  public void update(final DataEntity data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle reports how many rows changed, but that count is not passed on. A caller therefore
      // cannot tell whether any row matched the id.
      __updateAdapterOfDataEntity.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Binds the id before opening the transaction, so the transaction covers only the execution. The
  // release in finally returns the statement even when execution throws.
  @Override
  public void deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement. Every acquire here is paired with the release in the
    // finally block below.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // The count of removed rows is discarded. Deleting a missing id looks the same to the caller
      // as deleting an existing one.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  // Returns the first row whose app_id, schema_id and chain_type all equal the arguments, or null
  // when none does. A null argument binds NULL, and because a comparison with NULL is never true
  // in SQL, such a call finds no row. With LIMIT 1 and no ORDER BY, which of several matching rows
  // is returned is not fixed.
  @Override
  public DataEntity getByAppIdAndSchemaId(final String appId, final String schemaId,
      final String chainType) {
    final String _sql = "SELECT * FROM data_table WHERE app_id = ? AND schema_id = ? AND chain_type = ? LIMIT 1";
    // Pooled query object sized for the three placeholders. It goes back to the pool through
    // release in finally, so it must not be used after this method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    // _argIndex is set by hand for each argument. These positions must match the order of the ?
    // marks in _sql.
    _argIndex = 2;
    if (schemaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, schemaId);
    }
    _argIndex = 3;
    if (chainType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chainType);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query synchronously on the calling thread. The cursor is closed in finally on every
    // path, including a failure while mapping.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read. getColumnIndexOrThrow
      // throws if a name is missing from the result, so a schema that no longer matches these
      // names fails here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
      final int _cursorIndexOfSchemaId = CursorUtil.getColumnIndexOrThrow(_cursor, "schema_id");
      final int _cursorIndexOfChainType = CursorUtil.getColumnIndexOrThrow(_cursor, "chain_type");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
      final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
      final int _cursorIndexOfCallbackUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "callback_url");
      final int _cursorIndexOfIssuer = CursorUtil.getColumnIndexOrThrow(_cursor, "issuer");
      final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfVerify = CursorUtil.getColumnIndexOrThrow(_cursor, "verify");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfDateStr = CursorUtil.getColumnIndexOrThrow(_cursor, "date_str");
      final int _cursorIndexOfRunResult = CursorUtil.getColumnIndexOrThrow(_cursor, "run_result");
      final int _cursorIndexOfTaskIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "task_index");
      final int _cursorIndexOfHrCondition = CursorUtil.getColumnIndexOrThrow(_cursor, "hr_condition");
      final DataEntity _result;
      // moveToFirst is false on an empty result, which is what makes this method return null.
      // Otherwise only the first row is read.
      if (_cursor.moveToFirst()) {
        _result = new DataEntity();
        final int _tmpId;
        // id is read with getInt and no null check, since the entity holds it as a primitive int.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpApp_id;
        // Each text column is checked with isNull first, so an SQL NULL reaches the entity as null
        // rather than going through getString.
        if (_cursor.isNull(_cursorIndexOfAppId)) {
          _tmpApp_id = null;
        } else {
          _tmpApp_id = _cursor.getString(_cursorIndexOfAppId);
        }
        _result.setApp_id(_tmpApp_id);
        final String _tmpSchema_id;
        if (_cursor.isNull(_cursorIndexOfSchemaId)) {
          _tmpSchema_id = null;
        } else {
          _tmpSchema_id = _cursor.getString(_cursorIndexOfSchemaId);
        }
        _result.setSchema_id(_tmpSchema_id);
        final String _tmpChain_type;
        if (_cursor.isNull(_cursorIndexOfChainType)) {
          _tmpChain_type = null;
        } else {
          _tmpChain_type = _cursor.getString(_cursorIndexOfChainType);
        }
        _result.setChain_type(_tmpChain_type);
        final String _tmpTask_id;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTask_id = null;
        } else {
          _tmpTask_id = _cursor.getString(_cursorIndexOfTaskId);
        }
        _result.setTask_id(_tmpTask_id);
        final String _tmpAccount;
        if (_cursor.isNull(_cursorIndexOfAccount)) {
          _tmpAccount = null;
        } else {
          _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
        }
        _result.setAccount(_tmpAccount);
        final String _tmpCallback_url;
        if (_cursor.isNull(_cursorIndexOfCallbackUrl)) {
          _tmpCallback_url = null;
        } else {
          _tmpCallback_url = _cursor.getString(_cursorIndexOfCallbackUrl);
        }
        _result.setCallback_url(_tmpCallback_url);
        final String _tmpIssuer;
        if (_cursor.isNull(_cursorIndexOfIssuer)) {
          _tmpIssuer = null;
        } else {
          _tmpIssuer = _cursor.getString(_cursorIndexOfIssuer);
        }
        _result.setIssuer(_tmpIssuer);
        final String _tmpHost;
        if (_cursor.isNull(_cursorIndexOfHost)) {
          _tmpHost = null;
        } else {
          _tmpHost = _cursor.getString(_cursorIndexOfHost);
        }
        _result.setHost(_tmpHost);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _result.setDescription(_tmpDescription);
        final Boolean _tmpVerify;
        final Integer _tmp;
        // This reverses the write mapping. NULL stays null and any nonzero integer reads as true:
        // a stored 1 gives true, 0 gives false, and 2 would also give true.
        if (_cursor.isNull(_cursorIndexOfVerify)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfVerify);
        }
        if (_tmp == null) {
          _tmpVerify = null;
        } else {
          _tmpVerify = _tmp != 0;
        }
        _result.setVerify(_tmpVerify);
        final Long _tmp_1;
        // The raw long, or null when the column is NULL, is passed to Converters.fromTimestamp to
        // rebuild the Date written by dateToTimestamp.
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        final Date _tmpTimestamp;
        _tmpTimestamp = Converters.fromTimestamp(_tmp_1);
        _result.setTimestamp(_tmpTimestamp);
        final String _tmpDate_str;
        if (_cursor.isNull(_cursorIndexOfDateStr)) {
          _tmpDate_str = null;
        } else {
          _tmpDate_str = _cursor.getString(_cursorIndexOfDateStr);
        }
        _result.setDate_str(_tmpDate_str);
        final String _tmpRun_result;
        if (_cursor.isNull(_cursorIndexOfRunResult)) {
          _tmpRun_result = null;
        } else {
          _tmpRun_result = _cursor.getString(_cursorIndexOfRunResult);
        }
        _result.setRun_result(_tmpRun_result);
        final String _tmpTask_index;
        if (_cursor.isNull(_cursorIndexOfTaskIndex)) {
          _tmpTask_index = null;
        } else {
          _tmpTask_index = _cursor.getString(_cursorIndexOfTaskIndex);
        }
        _result.setTask_index(_tmpTask_index);
        final String _tmp_2;
        // The stored hr_condition text, or null, is given to Converters.toStringArray, the inverse
        // of fromStringArray on write.
        if (_cursor.isNull(_cursorIndexOfHrCondition)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfHrCondition);
        }
        final String[] _tmpHrCondition;
        _tmpHrCondition = Converters.toStringArray(_tmp_2);
        _result.setHrCondition(_tmpHrCondition);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Hands the pooled query back so later acquire calls can reuse it.
      _statement.release();
    }
  }

  // Returns every row whose app_id, schema_id and chain_type all equal the arguments, in whatever
  // order SQLite yields them. With no match, or with any null argument, the result is an empty
  // list rather than null.
  @Override
  public List<DataEntity> getDataByAppIdOrSchemaId(final String appId, final String schemaId,
      final String chainType) {
    // Same filter as getByAppIdAndSchemaId but without LIMIT, so several rows that share all three
    // values are all returned.
    final String _sql = "SELECT * FROM data_table WHERE app_id = ? AND schema_id = ? AND chain_type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    _argIndex = 2;
    if (schemaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, schemaId);
    }
    _argIndex = 3;
    if (chainType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chainType);
    }
    __db.assertNotSuspendingTransaction();
    // Synchronous query on the caller's thread, unlike the two LiveData reads below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
      final int _cursorIndexOfSchemaId = CursorUtil.getColumnIndexOrThrow(_cursor, "schema_id");
      final int _cursorIndexOfChainType = CursorUtil.getColumnIndexOrThrow(_cursor, "chain_type");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
      final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
      final int _cursorIndexOfCallbackUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "callback_url");
      final int _cursorIndexOfIssuer = CursorUtil.getColumnIndexOrThrow(_cursor, "issuer");
      final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfVerify = CursorUtil.getColumnIndexOrThrow(_cursor, "verify");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfDateStr = CursorUtil.getColumnIndexOrThrow(_cursor, "date_str");
      final int _cursorIndexOfRunResult = CursorUtil.getColumnIndexOrThrow(_cursor, "run_result");
      final int _cursorIndexOfTaskIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "task_index");
      final int _cursorIndexOfHrCondition = CursorUtil.getColumnIndexOrThrow(_cursor, "hr_condition");
      // The list is presized to the cursor's row count, which getCount works out before the loop
      // starts.
      final List<DataEntity> _result = new ArrayList<DataEntity>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row 0. The loop
      // stops after the last row, and an empty cursor skips it entirely.
      while(_cursor.moveToNext()) {
        final DataEntity _item;
        // Each pass fills a new DataEntity, so every entry in the list is a separate object.
        _item = new DataEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpApp_id;
        if (_cursor.isNull(_cursorIndexOfAppId)) {
          _tmpApp_id = null;
        } else {
          _tmpApp_id = _cursor.getString(_cursorIndexOfAppId);
        }
        _item.setApp_id(_tmpApp_id);
        final String _tmpSchema_id;
        if (_cursor.isNull(_cursorIndexOfSchemaId)) {
          _tmpSchema_id = null;
        } else {
          _tmpSchema_id = _cursor.getString(_cursorIndexOfSchemaId);
        }
        _item.setSchema_id(_tmpSchema_id);
        final String _tmpChain_type;
        if (_cursor.isNull(_cursorIndexOfChainType)) {
          _tmpChain_type = null;
        } else {
          _tmpChain_type = _cursor.getString(_cursorIndexOfChainType);
        }
        _item.setChain_type(_tmpChain_type);
        final String _tmpTask_id;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTask_id = null;
        } else {
          _tmpTask_id = _cursor.getString(_cursorIndexOfTaskId);
        }
        _item.setTask_id(_tmpTask_id);
        final String _tmpAccount;
        if (_cursor.isNull(_cursorIndexOfAccount)) {
          _tmpAccount = null;
        } else {
          _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
        }
        _item.setAccount(_tmpAccount);
        final String _tmpCallback_url;
        if (_cursor.isNull(_cursorIndexOfCallbackUrl)) {
          _tmpCallback_url = null;
        } else {
          _tmpCallback_url = _cursor.getString(_cursorIndexOfCallbackUrl);
        }
        _item.setCallback_url(_tmpCallback_url);
        final String _tmpIssuer;
        if (_cursor.isNull(_cursorIndexOfIssuer)) {
          _tmpIssuer = null;
        } else {
          _tmpIssuer = _cursor.getString(_cursorIndexOfIssuer);
        }
        _item.setIssuer(_tmpIssuer);
        final String _tmpHost;
        if (_cursor.isNull(_cursorIndexOfHost)) {
          _tmpHost = null;
        } else {
          _tmpHost = _cursor.getString(_cursorIndexOfHost);
        }
        _item.setHost(_tmpHost);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final Boolean _tmpVerify;
        final Integer _tmp;
        // Same three-way verify mapping as the single-row read: NULL gives null, 0 gives false,
        // and any other value gives true.
        if (_cursor.isNull(_cursorIndexOfVerify)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfVerify);
        }
        if (_tmp == null) {
          _tmpVerify = null;
        } else {
          _tmpVerify = _tmp != 0;
        }
        _item.setVerify(_tmpVerify);
        final Long _tmp_1;
        // A NULL timestamp column is passed to fromTimestamp as null rather than as 0.
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        final Date _tmpTimestamp;
        _tmpTimestamp = Converters.fromTimestamp(_tmp_1);
        _item.setTimestamp(_tmpTimestamp);
        final String _tmpDate_str;
        if (_cursor.isNull(_cursorIndexOfDateStr)) {
          _tmpDate_str = null;
        } else {
          _tmpDate_str = _cursor.getString(_cursorIndexOfDateStr);
        }
        _item.setDate_str(_tmpDate_str);
        final String _tmpRun_result;
        if (_cursor.isNull(_cursorIndexOfRunResult)) {
          _tmpRun_result = null;
        } else {
          _tmpRun_result = _cursor.getString(_cursorIndexOfRunResult);
        }
        _item.setRun_result(_tmpRun_result);
        final String _tmpTask_index;
        if (_cursor.isNull(_cursorIndexOfTaskIndex)) {
          _tmpTask_index = null;
        } else {
          _tmpTask_index = _cursor.getString(_cursorIndexOfTaskIndex);
        }
        _item.setTask_index(_tmpTask_index);
        final String _tmp_2;
        // hr_condition text becomes an array again here. A NULL column reaches toStringArray as
        // null.
        if (_cursor.isNull(_cursorIndexOfHrCondition)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfHrCondition);
        }
        final String[] _tmpHrCondition;
        _tmpHrCondition = Converters.toStringArray(_tmp_2);
        _item.setHrCondition(_tmpHrCondition);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally covers both a normal return and an
      // exception thrown while mapping a row.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns a LiveData holding the whole table, newest timestamp first. The query runs once an
  // observer is active and again on Room's query executor each time data_table changes. SQLite
  // sorts NULL below every value, so rows without a timestamp come last in this descending order.
  @Override
  public LiveData<List<DataEntity>> getAllData() {
    final String _sql = "SELECT * FROM data_table ORDER BY timestamp DESC";
    // The SQL has no placeholders, so the query takes zero arguments. The callable captures this
    // query object and keeps it past this method's return, so it is not released here.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // data_table is the only table watched, so writes to other tables do not trigger a reload. The
    // false flag means the callable is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"data_table"}, false, new Callable<List<DataEntity>>() {
      @Override
      public List<DataEntity> call() throws Exception {
        // Each rerun opens a fresh cursor on the same query object, which lets one statement serve
        // every invalidation.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up again on every rerun, because each rerun has its own
          // cursor.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
          final int _cursorIndexOfSchemaId = CursorUtil.getColumnIndexOrThrow(_cursor, "schema_id");
          final int _cursorIndexOfChainType = CursorUtil.getColumnIndexOrThrow(_cursor, "chain_type");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
          final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
          final int _cursorIndexOfCallbackUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "callback_url");
          final int _cursorIndexOfIssuer = CursorUtil.getColumnIndexOrThrow(_cursor, "issuer");
          final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfVerify = CursorUtil.getColumnIndexOrThrow(_cursor, "verify");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfDateStr = CursorUtil.getColumnIndexOrThrow(_cursor, "date_str");
          final int _cursorIndexOfRunResult = CursorUtil.getColumnIndexOrThrow(_cursor, "run_result");
          final int _cursorIndexOfTaskIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "task_index");
          final int _cursorIndexOfHrCondition = CursorUtil.getColumnIndexOrThrow(_cursor, "hr_condition");
          final List<DataEntity> _result = new ArrayList<DataEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DataEntity _item;
            // A new list and new entities are built on each rerun, so observers receive a fresh
            // list rather than a changed old one.
            _item = new DataEntity();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpApp_id;
            if (_cursor.isNull(_cursorIndexOfAppId)) {
              _tmpApp_id = null;
            } else {
              _tmpApp_id = _cursor.getString(_cursorIndexOfAppId);
            }
            _item.setApp_id(_tmpApp_id);
            final String _tmpSchema_id;
            if (_cursor.isNull(_cursorIndexOfSchemaId)) {
              _tmpSchema_id = null;
            } else {
              _tmpSchema_id = _cursor.getString(_cursorIndexOfSchemaId);
            }
            _item.setSchema_id(_tmpSchema_id);
            final String _tmpChain_type;
            if (_cursor.isNull(_cursorIndexOfChainType)) {
              _tmpChain_type = null;
            } else {
              _tmpChain_type = _cursor.getString(_cursorIndexOfChainType);
            }
            _item.setChain_type(_tmpChain_type);
            final String _tmpTask_id;
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _tmpTask_id = null;
            } else {
              _tmpTask_id = _cursor.getString(_cursorIndexOfTaskId);
            }
            _item.setTask_id(_tmpTask_id);
            final String _tmpAccount;
            if (_cursor.isNull(_cursorIndexOfAccount)) {
              _tmpAccount = null;
            } else {
              _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
            }
            _item.setAccount(_tmpAccount);
            final String _tmpCallback_url;
            if (_cursor.isNull(_cursorIndexOfCallbackUrl)) {
              _tmpCallback_url = null;
            } else {
              _tmpCallback_url = _cursor.getString(_cursorIndexOfCallbackUrl);
            }
            _item.setCallback_url(_tmpCallback_url);
            final String _tmpIssuer;
            if (_cursor.isNull(_cursorIndexOfIssuer)) {
              _tmpIssuer = null;
            } else {
              _tmpIssuer = _cursor.getString(_cursorIndexOfIssuer);
            }
            _item.setIssuer(_tmpIssuer);
            final String _tmpHost;
            if (_cursor.isNull(_cursorIndexOfHost)) {
              _tmpHost = null;
            } else {
              _tmpHost = _cursor.getString(_cursorIndexOfHost);
            }
            _item.setHost(_tmpHost);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            _item.setDescription(_tmpDescription);
            final Boolean _tmpVerify;
            final Integer _tmp;
            // verify follows the same integer-to-Boolean rule as the other reads, so a single
            // stored value maps the same way in every query.
            if (_cursor.isNull(_cursorIndexOfVerify)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfVerify);
            }
            if (_tmp == null) {
              _tmpVerify = null;
            } else {
              _tmpVerify = _tmp != 0;
            }
            _item.setVerify(_tmpVerify);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            final Date _tmpTimestamp;
            // The timestamp used for the ORDER BY is also the value rebuilt into a Date here.
            _tmpTimestamp = Converters.fromTimestamp(_tmp_1);
            _item.setTimestamp(_tmpTimestamp);
            final String _tmpDate_str;
            if (_cursor.isNull(_cursorIndexOfDateStr)) {
              _tmpDate_str = null;
            } else {
              _tmpDate_str = _cursor.getString(_cursorIndexOfDateStr);
            }
            _item.setDate_str(_tmpDate_str);
            final String _tmpRun_result;
            if (_cursor.isNull(_cursorIndexOfRunResult)) {
              _tmpRun_result = null;
            } else {
              _tmpRun_result = _cursor.getString(_cursorIndexOfRunResult);
            }
            _item.setRun_result(_tmpRun_result);
            final String _tmpTask_index;
            if (_cursor.isNull(_cursorIndexOfTaskIndex)) {
              _tmpTask_index = null;
            } else {
              _tmpTask_index = _cursor.getString(_cursorIndexOfTaskIndex);
            }
            _item.setTask_index(_tmpTask_index);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfHrCondition)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfHrCondition);
            }
            final String[] _tmpHrCondition;
            _tmpHrCondition = Converters.toStringArray(_tmp_2);
            _item.setHrCondition(_tmpHrCondition);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The query object stays alive for the next rerun.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The shared query is released only when the callable itself is garbage-collected, since
        // any later invalidation could still need it.
        _statement.release();
      }
    });
  }

  // Returns a LiveData of rows whose issuer, host, date_str or description contains searchText,
  // refreshed whenever data_table changes. The text is bound once, so a new search needs a new
  // call and a new LiveData. No ORDER BY is given, so row order is not fixed.
  @Override
  public LiveData<List<DataEntity>> search(final String searchText) {
    // Each LIKE wraps the argument as '%' || ? || '%', a substring test. For the text "ab" the
    // pattern is '%ab%', which matches "xaby" and, because SQLite's LIKE ignores ASCII case by
    // default, also "XABY". A % or _ inside searchText acts as a wildcard.
    final String _sql = "SELECT * FROM data_table WHERE issuer LIKE '%' || ? || '%' OR host LIKE '%' || ? || '%' OR date_str LIKE '%' || ? || '%' OR description LIKE '%' || ? || '%'";
    // Four placeholders, one for each LIKE, all bound below to the same searchText.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // A null searchText binds NULL, which makes every concatenated pattern NULL. No row then
    // matches, and the LiveData holds an empty list.
    if (searchText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText);
    }
    _argIndex = 2;
    if (searchText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText);
    }
    _argIndex = 3;
    if (searchText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText);
    }
    _argIndex = 4;
    if (searchText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText);
    }
    // Same invalidation wiring as getAllData: only writes to data_table make the bound search run
    // again.
    return __db.getInvalidationTracker().createLiveData(new String[]{"data_table"}, false, new Callable<List<DataEntity>>() {
      @Override
      public List<DataEntity> call() throws Exception {
        // The arguments bound above stay in the statement, so every rerun repeats the same search
        // text.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
          final int _cursorIndexOfSchemaId = CursorUtil.getColumnIndexOrThrow(_cursor, "schema_id");
          final int _cursorIndexOfChainType = CursorUtil.getColumnIndexOrThrow(_cursor, "chain_type");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
          final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
          final int _cursorIndexOfCallbackUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "callback_url");
          final int _cursorIndexOfIssuer = CursorUtil.getColumnIndexOrThrow(_cursor, "issuer");
          final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfVerify = CursorUtil.getColumnIndexOrThrow(_cursor, "verify");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfDateStr = CursorUtil.getColumnIndexOrThrow(_cursor, "date_str");
          final int _cursorIndexOfRunResult = CursorUtil.getColumnIndexOrThrow(_cursor, "run_result");
          final int _cursorIndexOfTaskIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "task_index");
          final int _cursorIndexOfHrCondition = CursorUtil.getColumnIndexOrThrow(_cursor, "hr_condition");
          // The result list is rebuilt from scratch on each rerun, sized to that run's match
          // count.
          final List<DataEntity> _result = new ArrayList<DataEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DataEntity _item;
            _item = new DataEntity();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpApp_id;
            if (_cursor.isNull(_cursorIndexOfAppId)) {
              _tmpApp_id = null;
            } else {
              _tmpApp_id = _cursor.getString(_cursorIndexOfAppId);
            }
            _item.setApp_id(_tmpApp_id);
            final String _tmpSchema_id;
            if (_cursor.isNull(_cursorIndexOfSchemaId)) {
              _tmpSchema_id = null;
            } else {
              _tmpSchema_id = _cursor.getString(_cursorIndexOfSchemaId);
            }
            _item.setSchema_id(_tmpSchema_id);
            final String _tmpChain_type;
            if (_cursor.isNull(_cursorIndexOfChainType)) {
              _tmpChain_type = null;
            } else {
              _tmpChain_type = _cursor.getString(_cursorIndexOfChainType);
            }
            _item.setChain_type(_tmpChain_type);
            final String _tmpTask_id;
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _tmpTask_id = null;
            } else {
              _tmpTask_id = _cursor.getString(_cursorIndexOfTaskId);
            }
            _item.setTask_id(_tmpTask_id);
            final String _tmpAccount;
            if (_cursor.isNull(_cursorIndexOfAccount)) {
              _tmpAccount = null;
            } else {
              _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
            }
            _item.setAccount(_tmpAccount);
            final String _tmpCallback_url;
            if (_cursor.isNull(_cursorIndexOfCallbackUrl)) {
              _tmpCallback_url = null;
            } else {
              _tmpCallback_url = _cursor.getString(_cursorIndexOfCallbackUrl);
            }
            _item.setCallback_url(_tmpCallback_url);
            final String _tmpIssuer;
            if (_cursor.isNull(_cursorIndexOfIssuer)) {
              _tmpIssuer = null;
            } else {
              _tmpIssuer = _cursor.getString(_cursorIndexOfIssuer);
            }
            _item.setIssuer(_tmpIssuer);
            final String _tmpHost;
            if (_cursor.isNull(_cursorIndexOfHost)) {
              _tmpHost = null;
            } else {
              _tmpHost = _cursor.getString(_cursorIndexOfHost);
            }
            _item.setHost(_tmpHost);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            _item.setDescription(_tmpDescription);
            final Boolean _tmpVerify;
            final Integer _tmp;
            // verify comes back as null, false or true under the same rule as the write mapping.
            if (_cursor.isNull(_cursorIndexOfVerify)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfVerify);
            }
            if (_tmp == null) {
              _tmpVerify = null;
            } else {
              _tmpVerify = _tmp != 0;
            }
            _item.setVerify(_tmpVerify);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            final Date _tmpTimestamp;
            _tmpTimestamp = Converters.fromTimestamp(_tmp_1);
            _item.setTimestamp(_tmpTimestamp);
            final String _tmpDate_str;
            if (_cursor.isNull(_cursorIndexOfDateStr)) {
              _tmpDate_str = null;
            } else {
              _tmpDate_str = _cursor.getString(_cursorIndexOfDateStr);
            }
            _item.setDate_str(_tmpDate_str);
            final String _tmpRun_result;
            if (_cursor.isNull(_cursorIndexOfRunResult)) {
              _tmpRun_result = null;
            } else {
              _tmpRun_result = _cursor.getString(_cursorIndexOfRunResult);
            }
            _item.setRun_result(_tmpRun_result);
            final String _tmpTask_index;
            if (_cursor.isNull(_cursorIndexOfTaskIndex)) {
              _tmpTask_index = null;
            } else {
              _tmpTask_index = _cursor.getString(_cursorIndexOfTaskIndex);
            }
            _item.setTask_index(_tmpTask_index);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfHrCondition)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfHrCondition);
            }
            final String[] _tmpHrCondition;
            // The matching row's hr_condition is rebuilt into an array just as in the other reads.
            _tmpHrCondition = Converters.toStringArray(_tmp_2);
            _item.setHrCondition(_tmpHrCondition);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor closes after each run, while the bound search statement is kept for reruns
          // until finalize.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the search query to the pool only once the callable is collected, because the
        // LiveData may rerun it up to that point.
        _statement.release();
      }
    });
  }

  // Lists converter classes that must be supplied to this DAO at runtime. The list is empty, and
  // Converters is only reached through static calls above.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
