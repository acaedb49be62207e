/*
 * Stores and reads ReversedInfoEntity rows through a RoomDatabase, mapping each entity's uid,
 * phoneNumber, reversedInfo, time and type to the columns of the same names. The constructor
 * builds three statement adapters: insert, delete and update. The write methods run these adapters
 * inside a transaction, so a batch either commits whole or rolls back. The read methods take a
 * pooled query, bind its arguments and copy each cursor row into a new entity. They close the
 * cursor and release the query in a finally block, so this happens even when mapping throws.
 */
package com.renravio.call.NumberDatabase;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ReversedInfoDao_Impl implements ReversedInfoDao {
  /**
   * Shared by all adapters and queries; every transaction and cursor in this class goes through
   * it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfReversedInfoEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfReversedInfoEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfReversedInfoEntity;

  public ReversedInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReversedInfoEntity = new EntityInsertionAdapter<ReversedInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a uid of 0 into NULL, so an entity that was never saved gets a key chosen
        // by the database. A nonzero uid that already exists makes OR REPLACE remove the old row
        // and write this one in its place. Example: uid 0 inserts a new row; uid 12 overwrites row
        // 12 if present.
        return "INSERT OR REPLACE INTO `ReversedInfoEntity`(`uid`,`phoneNumber`,`reversedInfo`,`time`,`type`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReversedInfoEntity value) {
        stmt.bindLong(1, value.getUid());
        // bindString does not take null, so a missing phone number or reversed info is bound as
        // SQL NULL instead.
        if (value.getPhoneNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPhoneNumber());
        }
        if (value.getReversedInfo() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getReversedInfo());
        }
        stmt.bindLong(4, value.getTime());
        stmt.bindLong(5, value.getType());
      }
    };
    this.__deletionAdapterOfReversedInfoEntity = new EntityDeletionOrUpdateAdapter<ReversedInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches on uid alone, so only the key of the passed entity matters; a uid not
        // in the table deletes nothing.
        return "DELETE FROM `ReversedInfoEntity` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReversedInfoEntity value) {
        stmt.bindLong(1, value.getUid());
      }
    };
    this.__updateAdapterOfReversedInfoEntity = new EntityDeletionOrUpdateAdapter<ReversedInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT fails the statement on a constraint violation. Because this runs inside
        // updateAll's transaction, that failure rolls back the whole batch.
        return "UPDATE OR ABORT `ReversedInfoEntity` SET `uid` = ?,`phoneNumber` = ?,`reversedInfo` = ?,`time` = ?,`type` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReversedInfoEntity value) {
        stmt.bindLong(1, value.getUid());
        if (value.getPhoneNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPhoneNumber());
        }
        if (value.getReversedInfo() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getReversedInfo());
        }
        stmt.bindLong(4, value.getTime());
        stmt.bindLong(5, value.getType());
        // Parameter 6 is the WHERE key, so the row is found by the entity's current uid. Parameter
        // 1 rewrites uid with the same value, so an update never moves a row to another key.
        stmt.bindLong(6, value.getUid());
      }
    };
  }

  @Override
  public void insertAll(ReversedInfoEntity... reversedInfo) {
    // If any entity in the batch throws, setTransactionSuccessful is never reached and
    // endTransaction rolls back, so none of them are stored.
    __db.beginTransaction();
    try {
      __insertionAdapterOfReversedInfoEntity.insert(reversedInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(ReversedInfoEntity reversedInfoEntity) {
    __db.beginTransaction();
    try {
      // Runs inside its own transaction, so a failure leaves the table unchanged.
      __deletionAdapterOfReversedInfoEntity.handle(reversedInfoEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAll(ReversedInfoEntity... reversedInfoEntity) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple returns the rows changed across all entities; an entity whose uid matches
      // no row adds 0. Example: updating uids 4 and 99 when only 4 exists returns 1.
      _total += __updateAdapterOfReversedInfoEntity.handleMultiple(reversedInfoEntity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ReversedInfoEntity> getAll() {
    final String _sql = "SELECT * FROM ReversedInfoEntity";
    // acquire takes a query object from Room's pool sized for zero arguments; the finally block
    // gives it back with release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once before the loop; a missing column throws
      // IllegalArgumentException rather than reading wrong data.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("phoneNumber");
      final int _cursorIndexOfReversedInfo = _cursor.getColumnIndexOrThrow("reversedInfo");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      // Presized to the row count; an empty table yields an empty list, never null.
      final List<ReversedInfoEntity> _result = new ArrayList<ReversedInfoEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ReversedInfoEntity _item;
        _item = new ReversedInfoEntity();
        _item.setUid(_cursor.getInt(_cursorIndexOfUid));
        _item.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
        _item.setReversedInfo(_cursor.getString(_cursorIndexOfReversedInfo));
        _item.setTime(_cursor.getLong(_cursorIndexOfTime));
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ReversedInfoEntity> loadAllByIds(int[] ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM ReversedInfoEntity WHERE uid IN (");
    // One placeholder is written per id. For ids {3, 7} the SQL ends in uid IN (?,?), and the loop
    // binds 3 at index 1 and 7 at index 2. A null array throws NullPointerException here.
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // Bind indexes start at 1, matching SQLite's placeholder numbering.
    int _argIndex = 1;
    for (int _item : ids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("phoneNumber");
      final int _cursorIndexOfReversedInfo = _cursor.getColumnIndexOrThrow("reversedInfo");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      // Rows come back in the database's order, not the order of ids, and ids missing from the
      // table are simply absent.
      final List<ReversedInfoEntity> _result = new ArrayList<ReversedInfoEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ReversedInfoEntity _item_1;
        _item_1 = new ReversedInfoEntity();
        _item_1.setUid(_cursor.getInt(_cursorIndexOfUid));
        _item_1.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
        _item_1.setReversedInfo(_cursor.getString(_cursorIndexOfReversedInfo));
        _item_1.setTime(_cursor.getLong(_cursorIndexOfTime));
        _item_1.setType(_cursor.getInt(_cursorIndexOfType));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ReversedInfoEntity findByNumber(String number) {
    // LIKE treats % and _ inside number as wildcards and, in SQLite, compares ASCII letters
    // without regard to case. LIMIT 1 with no ORDER BY returns an unspecified one of several
    // matches.
    final String _sql = "SELECT * FROM ReversedInfoEntity WHERE phoneNumber LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null number binds NULL; phoneNumber LIKE NULL is never true, so the method then returns
    // null.
    if (number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, number);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("phoneNumber");
      final int _cursorIndexOfReversedInfo = _cursor.getColumnIndexOrThrow("reversedInfo");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final ReversedInfoEntity _result;
      // No matching row makes moveToFirst false, which is reported as a null result rather than an
      // exception.
      if(_cursor.moveToFirst()) {
        _result = new ReversedInfoEntity();
        _result.setUid(_cursor.getInt(_cursorIndexOfUid));
        _result.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
        _result.setReversedInfo(_cursor.getString(_cursorIndexOfReversedInfo));
        _result.setTime(_cursor.getLong(_cursorIndexOfTime));
        _result.setType(_cursor.getInt(_cursorIndexOfType));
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
