/*
 * Maps CallRecordEntity objects to and from rows of the CallRecordEntity table through Room. The
 * write methods insert, update, or delete either by entity or by number patterns. Each one runs
 * inside a database transaction that commits only when its statement finishes without throwing.
 * The read methods bind their arguments into a pooled RoomSQLiteQuery and walk the cursor. They
 * copy each row into a new entity by column name, then close the cursor and release the query. The
 * constructor builds the adapters and shared delete statements once, and every call reuses them
 * against the single RoomDatabase passed in.
 */
package com.renravio.call.NumberDatabase;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class CallRecordDao_Impl implements CallRecordDao {
  /**
   * Database that every adapter and statement below is tied to; it also supplies the transactions
   * and cursors each method uses.
   */
  private final RoomDatabase __db;

  /**
   * Runs the INSERT OR REPLACE for insertAll; its bind fills the nine placeholders in the same
   * order as the column list.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCallRecordEntity;

  /**
   * Deletes a single row matched only by uid, so delete ignores every other field of the entity it
   * is given.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCallRecordEntity;

  /**
   * Rewrites all nine columns of the row whose uid matches; used by updateAll.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfCallRecordEntity;

  /**
   * Compiled once and handed out through acquire and release, so repeated deleteAllByNumber calls
   * reuse one statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllByNumber;

  /**
   * Shared statement for deleteAllByNumberPare, reused the same way as the one above.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllByNumberPare;

  public CallRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCallRecordEntity = new EntityInsertionAdapter<CallRecordEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a uid of 0 into NULL, so SQLite assigns a fresh key to an entity whose uid
        // was never set. Any other uid, for example 5, is kept, and OR REPLACE then overwrites the
        // existing row 5 instead of failing on the duplicate key.
        return "INSERT OR REPLACE INTO `CallRecordEntity`(`uid`,`calleeNumber`,`identifyInfo`,`localMaskNumber`,`toLocation`,`hasConnect`,`isInComming`,`startTime`,`endTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallRecordEntity value) {
        // Uid goes to the first placeholder, where nullif decides whether a new key is generated.
        stmt.bindLong(1, value.getUid());
        // Each nullable string column is bound as SQL NULL when the field is null and as text
        // otherwise.
        if (value.getCalleeNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCalleeNumber());
        }
        if (value.getIdentifyInfo() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIdentifyInfo());
        }
        if (value.getLocalMaskNumber() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLocalMaskNumber());
        }
        if (value.getToLocation() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getToLocation());
        }
        final int _tmp;
        // Booleans are stored as 0 or 1; the read methods turn any nonzero value back into true.
        _tmp = value.isHasConnect() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isInComming() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        stmt.bindLong(8, value.getStartTime());
        stmt.bindLong(9, value.getEndTime());
      }
    };
    this.__deletionAdapterOfCallRecordEntity = new EntityDeletionOrUpdateAdapter<CallRecordEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `CallRecordEntity` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallRecordEntity value) {
        stmt.bindLong(1, value.getUid());
      }
    };
    this.__updateAdapterOfCallRecordEntity = new EntityDeletionOrUpdateAdapter<CallRecordEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT stops the statement and undoes its change if a constraint is violated, and the
        // failure is raised to updateAll.
        return "UPDATE OR ABORT `CallRecordEntity` SET `uid` = ?,`calleeNumber` = ?,`identifyInfo` = ?,`localMaskNumber` = ?,`toLocation` = ?,`hasConnect` = ?,`isInComming` = ?,`startTime` = ?,`endTime` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallRecordEntity value) {
        stmt.bindLong(1, value.getUid());
        if (value.getCalleeNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCalleeNumber());
        }
        if (value.getIdentifyInfo() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIdentifyInfo());
        }
        if (value.getLocalMaskNumber() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLocalMaskNumber());
        }
        if (value.getToLocation() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getToLocation());
        }
        final int _tmp;
        _tmp = value.isHasConnect() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isInComming() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        stmt.bindLong(8, value.getStartTime());
        stmt.bindLong(9, value.getEndTime());
        // The tenth placeholder is the WHERE key. Because it is the same uid bound to the first
        // placeholder, an update never changes a row's key.
        stmt.bindLong(10, value.getUid());
      }
    };
    this.__preparedStmtOfDeleteAllByNumber = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The bound value is a LIKE pattern, so '%' and '_' in it act as wildcards. Without them
        // it matches the exact text, ignoring ASCII case. A NULL argument matches no row.
        final String _query = "DELETE FROM CallRecordEntity WHERE localMaskNumber LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllByNumberPare = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // All three conditions must hold. The numbers are LIKE patterns, while startTime must be
        // equal exactly rather than fall in a range.
        final String _query = "DELETE FROM CallRecordEntity WHERE localMaskNumber LIKE ? AND calleeNumber LIKE ? AND startTime=?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(CallRecordEntity... entities) {
    // One transaction covers the whole array, so either all rows are written or none are. If any
    // insert throws, setTransactionSuccessful is skipped and endTransaction rolls the batch back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCallRecordEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(CallRecordEntity cre) {
    __db.beginTransaction();
    try {
      // An entity whose uid matches no row deletes nothing and raises no error.
      __deletionAdapterOfCallRecordEntity.handle(cre);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAll(CallRecordEntity... entities) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple returns the number of rows actually changed. For example, two entities of
      // which only one uid exists in the table give a total of 1.
      _total += __updateAdapterOfCallRecordEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllByNumber(String localMaskNumber) {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it returns to the shared slot even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllByNumber.acquire();
    __db.beginTransaction();
    try {
      if (localMaskNumber == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, localMaskNumber);
      }
      // The count of deleted rows comes back here but is not passed on, since the method returns
      // void.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllByNumber.release(_stmt);
    }
  }

  @Override
  public void deleteAllByNumberPare(String localMaskNumber, String calleeNumber, long startTime) {
    // Same acquire, transaction, and release order as deleteAllByNumber, with three arguments
    // bound instead of one.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllByNumberPare.acquire();
    __db.beginTransaction();
    try {
      if (localMaskNumber == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, localMaskNumber);
      }
      if (calleeNumber == null) {
        _stmt.bindNull(2);
      } else {
        _stmt.bindString(2, calleeNumber);
      }
      // startTime is bound as a long and compared for equality.
      _stmt.bindLong(3, startTime);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllByNumberPare.release(_stmt);
    }
  }

  @Override
  public List<CallRecordEntity> getAll() {
    // There is no WHERE and no ORDER BY, so every row is returned in whatever order SQLite
    // produces.
    final String _sql = "SELECT * FROM CallRecordEntity";
    // The second argument is the number of bound parameters, 0 here; the pooled query is released
    // in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are found by name, so a missing column throws IllegalArgumentException instead of
      // silently reading the wrong one.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfCalleeNumber = _cursor.getColumnIndexOrThrow("calleeNumber");
      final int _cursorIndexOfIdentifyInfo = _cursor.getColumnIndexOrThrow("identifyInfo");
      final int _cursorIndexOfLocalMaskNumber = _cursor.getColumnIndexOrThrow("localMaskNumber");
      final int _cursorIndexOfToLocation = _cursor.getColumnIndexOrThrow("toLocation");
      final int _cursorIndexOfHasConnect = _cursor.getColumnIndexOrThrow("hasConnect");
      final int _cursorIndexOfInComming = _cursor.getColumnIndexOrThrow("isInComming");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
      // The list is presized to the cursor's row count, which is its exact final size.
      final List<CallRecordEntity> _result = new ArrayList<CallRecordEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CallRecordEntity _item;
        _item = new CallRecordEntity();
        // Null text columns come back as null strings, and the numeric columns are copied as
        // stored.
        _item.setUid(_cursor.getInt(_cursorIndexOfUid));
        _item.setCalleeNumber(_cursor.getString(_cursorIndexOfCalleeNumber));
        _item.setIdentifyInfo(_cursor.getString(_cursorIndexOfIdentifyInfo));
        _item.setLocalMaskNumber(_cursor.getString(_cursorIndexOfLocalMaskNumber));
        _item.setToLocation(_cursor.getString(_cursorIndexOfToLocation));
        final boolean _tmpHasConnect;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasConnect);
        // Any nonzero stored value becomes true, not only 1.
        _tmpHasConnect = _tmp != 0;
        _item.setHasConnect(_tmpHasConnect);
        final boolean _tmpIsInComming;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfInComming);
        _tmpIsInComming = _tmp_1 != 0;
        _item.setInComming(_tmpIsInComming);
        _item.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
        _item.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query returns to its pool, and both happen even if mapping
      // a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CallRecordEntity> loadAllByIds(int[] ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The IN list gets one placeholder per id, because SQLite cannot bind an array to a single
    // placeholder.
    _stringBuilder.append("SELECT * FROM CallRecordEntity WHERE uid IN (");
    final int _inputSize = ids.length;
    // For example, ids {3, 7} make the SQL end in "uid IN (?,?)". An empty array gives an empty
    // list, which matches no row.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count must equal the placeholder count so the pooled query has exactly one slot
    // for each id.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids are bound in array order starting at index 1. A repeated id still returns its row only
    // once, and the results follow SQLite's order rather than the order of ids.
    for (int _item : ids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfCalleeNumber = _cursor.getColumnIndexOrThrow("calleeNumber");
      final int _cursorIndexOfIdentifyInfo = _cursor.getColumnIndexOrThrow("identifyInfo");
      final int _cursorIndexOfLocalMaskNumber = _cursor.getColumnIndexOrThrow("localMaskNumber");
      final int _cursorIndexOfToLocation = _cursor.getColumnIndexOrThrow("toLocation");
      final int _cursorIndexOfHasConnect = _cursor.getColumnIndexOrThrow("hasConnect");
      final int _cursorIndexOfInComming = _cursor.getColumnIndexOrThrow("isInComming");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
      final List<CallRecordEntity> _result = new ArrayList<CallRecordEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CallRecordEntity _item_1;
        _item_1 = new CallRecordEntity();
        _item_1.setUid(_cursor.getInt(_cursorIndexOfUid));
        _item_1.setCalleeNumber(_cursor.getString(_cursorIndexOfCalleeNumber));
        _item_1.setIdentifyInfo(_cursor.getString(_cursorIndexOfIdentifyInfo));
        _item_1.setLocalMaskNumber(_cursor.getString(_cursorIndexOfLocalMaskNumber));
        _item_1.setToLocation(_cursor.getString(_cursorIndexOfToLocation));
        final boolean _tmpHasConnect;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasConnect);
        _tmpHasConnect = _tmp != 0;
        _item_1.setHasConnect(_tmpHasConnect);
        final boolean _tmpIsInComming;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfInComming);
        _tmpIsInComming = _tmp_1 != 0;
        _item_1.setInComming(_tmpIsInComming);
        _item_1.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
        _item_1.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CallRecordEntity> identifiedCallRecords() {
    // The pattern '_%' needs at least one character, so rows whose identifyInfo is NULL or empty
    // are left out.
    final String _sql = "SELECT * FROM CallRecordEntity WHERE identifyInfo LIKE '_%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfCalleeNumber = _cursor.getColumnIndexOrThrow("calleeNumber");
      final int _cursorIndexOfIdentifyInfo = _cursor.getColumnIndexOrThrow("identifyInfo");
      final int _cursorIndexOfLocalMaskNumber = _cursor.getColumnIndexOrThrow("localMaskNumber");
      final int _cursorIndexOfToLocation = _cursor.getColumnIndexOrThrow("toLocation");
      final int _cursorIndexOfHasConnect = _cursor.getColumnIndexOrThrow("hasConnect");
      final int _cursorIndexOfInComming = _cursor.getColumnIndexOrThrow("isInComming");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
      final List<CallRecordEntity> _result = new ArrayList<CallRecordEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CallRecordEntity _item;
        _item = new CallRecordEntity();
        _item.setUid(_cursor.getInt(_cursorIndexOfUid));
        _item.setCalleeNumber(_cursor.getString(_cursorIndexOfCalleeNumber));
        _item.setIdentifyInfo(_cursor.getString(_cursorIndexOfIdentifyInfo));
        _item.setLocalMaskNumber(_cursor.getString(_cursorIndexOfLocalMaskNumber));
        _item.setToLocation(_cursor.getString(_cursorIndexOfToLocation));
        final boolean _tmpHasConnect;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasConnect);
        _tmpHasConnect = _tmp != 0;
        _item.setHasConnect(_tmpHasConnect);
        final boolean _tmpIsInComming;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfInComming);
        _tmpIsInComming = _tmp_1 != 0;
        _item.setInComming(_tmpIsInComming);
        _item.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
        _item.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CallRecordEntity> findAllByNumber(String localMaskNumber, String sortBy) {
    // Both arguments are bound values. The second names the sort column through the CASE.
    final String _sql = "SELECT * FROM CallRecordEntity WHERE localMaskNumber LIKE ? ORDER BY CASE ? WHEN 'startTime' THEN startTime END ASC";
    // Two parameters are bound: the number pattern first, then the sort key.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (localMaskNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, localMaskNumber);
    }
    // If sortBy is not exactly 'startTime', the CASE yields NULL for every row, and the result
    // order is then not fixed by the query.
    _argIndex = 2;
    if (sortBy == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sortBy);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfCalleeNumber = _cursor.getColumnIndexOrThrow("calleeNumber");
      final int _cursorIndexOfIdentifyInfo = _cursor.getColumnIndexOrThrow("identifyInfo");
      final int _cursorIndexOfLocalMaskNumber = _cursor.getColumnIndexOrThrow("localMaskNumber");
      final int _cursorIndexOfToLocation = _cursor.getColumnIndexOrThrow("toLocation");
      final int _cursorIndexOfHasConnect = _cursor.getColumnIndexOrThrow("hasConnect");
      final int _cursorIndexOfInComming = _cursor.getColumnIndexOrThrow("isInComming");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
      final List<CallRecordEntity> _result = new ArrayList<CallRecordEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CallRecordEntity _item;
        _item = new CallRecordEntity();
        _item.setUid(_cursor.getInt(_cursorIndexOfUid));
        _item.setCalleeNumber(_cursor.getString(_cursorIndexOfCalleeNumber));
        _item.setIdentifyInfo(_cursor.getString(_cursorIndexOfIdentifyInfo));
        _item.setLocalMaskNumber(_cursor.getString(_cursorIndexOfLocalMaskNumber));
        _item.setToLocation(_cursor.getString(_cursorIndexOfToLocation));
        final boolean _tmpHasConnect;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasConnect);
        _tmpHasConnect = _tmp != 0;
        _item.setHasConnect(_tmpHasConnect);
        final boolean _tmpIsInComming;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfInComming);
        _tmpIsInComming = _tmp_1 != 0;
        _item.setInComming(_tmpIsInComming);
        _item.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
        _item.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CallRecordEntity> findAllByNumberPare(String localMaskNumber,
      String calleeNumber, long startTime, long endTime, String sortBy) {
    // Both time bounds are inclusive. With startTime 100 and endTime 200, rows starting at 100 or
    // 200 are both returned, and a start greater than the end returns nothing.
    final String _sql = "SELECT * FROM CallRecordEntity WHERE localMaskNumber LIKE ? AND calleeNumber LIKE ? AND startTime>=? AND startTime<=? ORDER BY CASE ? WHEN 'startTime' THEN startTime END ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (localMaskNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, localMaskNumber);
    }
    _argIndex = 2;
    if (calleeNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, calleeNumber);
    }
    _argIndex = 3;
    // Both bounds are bound as longs against the startTime column; endTime of the row is not
    // filtered.
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 4;
    _statement.bindLong(_argIndex, endTime);
    // The fifth parameter drives the same CASE ordering as findAllByNumber.
    _argIndex = 5;
    if (sortBy == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sortBy);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfCalleeNumber = _cursor.getColumnIndexOrThrow("calleeNumber");
      final int _cursorIndexOfIdentifyInfo = _cursor.getColumnIndexOrThrow("identifyInfo");
      final int _cursorIndexOfLocalMaskNumber = _cursor.getColumnIndexOrThrow("localMaskNumber");
      final int _cursorIndexOfToLocation = _cursor.getColumnIndexOrThrow("toLocation");
      final int _cursorIndexOfHasConnect = _cursor.getColumnIndexOrThrow("hasConnect");
      final int _cursorIndexOfInComming = _cursor.getColumnIndexOrThrow("isInComming");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
      final List<CallRecordEntity> _result = new ArrayList<CallRecordEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CallRecordEntity _item;
        _item = new CallRecordEntity();
        _item.setUid(_cursor.getInt(_cursorIndexOfUid));
        _item.setCalleeNumber(_cursor.getString(_cursorIndexOfCalleeNumber));
        _item.setIdentifyInfo(_cursor.getString(_cursorIndexOfIdentifyInfo));
        _item.setLocalMaskNumber(_cursor.getString(_cursorIndexOfLocalMaskNumber));
        _item.setToLocation(_cursor.getString(_cursorIndexOfToLocation));
        final boolean _tmpHasConnect;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasConnect);
        _tmpHasConnect = _tmp != 0;
        _item.setHasConnect(_tmpHasConnect);
        final boolean _tmpIsInComming;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfInComming);
        _tmpIsInComming = _tmp_1 != 0;
        _item.setInComming(_tmpIsInComming);
        _item.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
        _item.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CallRecordEntity findFirstByNumber(String localMaskNumber, long startTime) {
    // With LIMIT 1, if several rows share the pattern and start time, the query does not fix which
    // of them is returned.
    final String _sql = "SELECT * FROM CallRecordEntity WHERE localMaskNumber LIKE ? AND startTime=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (localMaskNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, localMaskNumber);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfCalleeNumber = _cursor.getColumnIndexOrThrow("calleeNumber");
      final int _cursorIndexOfIdentifyInfo = _cursor.getColumnIndexOrThrow("identifyInfo");
      final int _cursorIndexOfLocalMaskNumber = _cursor.getColumnIndexOrThrow("localMaskNumber");
      final int _cursorIndexOfToLocation = _cursor.getColumnIndexOrThrow("toLocation");
      final int _cursorIndexOfHasConnect = _cursor.getColumnIndexOrThrow("hasConnect");
      final int _cursorIndexOfInComming = _cursor.getColumnIndexOrThrow("isInComming");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
      final CallRecordEntity _result;
      // When no row matches, the method returns null rather than an empty entity.
      if(_cursor.moveToFirst()) {
        _result = new CallRecordEntity();
        _result.setUid(_cursor.getInt(_cursorIndexOfUid));
        _result.setCalleeNumber(_cursor.getString(_cursorIndexOfCalleeNumber));
        _result.setIdentifyInfo(_cursor.getString(_cursorIndexOfIdentifyInfo));
        _result.setLocalMaskNumber(_cursor.getString(_cursorIndexOfLocalMaskNumber));
        _result.setToLocation(_cursor.getString(_cursorIndexOfToLocation));
        final boolean _tmpHasConnect;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasConnect);
        _tmpHasConnect = _tmp != 0;
        _result.setHasConnect(_tmpHasConnect);
        final boolean _tmpIsInComming;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfInComming);
        _tmpIsInComming = _tmp_1 != 0;
        _result.setInComming(_tmpIsInComming);
        _result.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
        _result.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
