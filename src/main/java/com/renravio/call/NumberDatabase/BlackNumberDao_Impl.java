/*
 * Implements the blocked-number DAO over a RoomDatabase with hand-bound SQL. Writes use two
 * adapters built once in the constructor, each binding blackNumber to parameter 1 and
 * localMaskNumber to parameter 2, and run inside a transaction that commits only if
 * setTransactionSuccessful is reached before endTransaction. Reads acquire a pooled
 * RoomSQLiteQuery, bind the arguments, map cursor columns by name onto new BlackNumberEntity
 * objects, and close the cursor and release the statement in finally.
 */
package com.renravio.call.NumberDatabase;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class BlackNumberDao_Impl implements BlackNumberDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfBlackNumberEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBlackNumberEntity;

  public BlackNumberDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBlackNumberEntity = new EntityInsertionAdapter<BlackNumberEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means inserting an existing (blackNumber, localMaskNumber) pair overwrites
        // that row instead of failing on the composite primary key.
        return "INSERT OR REPLACE INTO `BlackNumberEntity`(`blackNumber`,`localMaskNumber`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlackNumberEntity value) {
        // Null fields are bound as SQL NULL rather than skipped, so the parameter positions stay
        // fixed at 1 and 2.
        if (value.getBlackNumber() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getBlackNumber());
        }
        if (value.getLocalMaskNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLocalMaskNumber());
        }
      }
    };
    this.__deletionAdapterOfBlackNumberEntity = new EntityDeletionOrUpdateAdapter<BlackNumberEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches both key columns with =; a null field binds NULL, which never equals anything,
        // so such an entity deletes nothing.
        return "DELETE FROM `BlackNumberEntity` WHERE `blackNumber` = ? AND `localMaskNumber` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlackNumberEntity value) {
        if (value.getBlackNumber() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getBlackNumber());
        }
        if (value.getLocalMaskNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLocalMaskNumber());
        }
      }
    };
  }

  @Override
  public void insertAll(BlackNumberEntity... users) {
    // The transaction makes a multi-entity call all-or-nothing: if one row throws, endTransaction
    // runs without setTransactionSuccessful and the earlier rows roll back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBlackNumberEntity.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(BlackNumberEntity user) {
    __db.beginTransaction();
    try {
      // handle returns the affected-row count, which is discarded here, so deleting a pair that is
      // not stored passes silently.
      __deletionAdapterOfBlackNumberEntity.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<BlackNumberEntity> getAll() {
    final String _sql = "SELECT * FROM BlackNumberEntity";
    // Zero is the bound-argument count; the statement comes from Room's shared pool and must be
    // released, which the finally block does even if mapping throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are resolved once by name before the loop; getColumnIndexOrThrow throws
      // IllegalArgumentException if a column is absent.
      final int _cursorIndexOfBlackNumber = _cursor.getColumnIndexOrThrow("blackNumber");
      final int _cursorIndexOfLocalMaskNumber = _cursor.getColumnIndexOrThrow("localMaskNumber");
      // Pre-sized to the row count; an empty table yields an empty list, not null.
      final List<BlackNumberEntity> _result = new ArrayList<BlackNumberEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BlackNumberEntity _item;
        _item = new BlackNumberEntity();
        final String _tmpBlackNumber;
        _tmpBlackNumber = _cursor.getString(_cursorIndexOfBlackNumber);
        _item.setBlackNumber(_tmpBlackNumber);
        final String _tmpLocalMaskNumber;
        _tmpLocalMaskNumber = _cursor.getString(_cursorIndexOfLocalMaskNumber);
        _item.setLocalMaskNumber(_tmpLocalMaskNumber);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public BlackNumberEntity findBlackNumberPare(String localNumber, String remoteNumber) {
    final String _sql = "SELECT * FROM BlackNumberEntity WHERE localMaskNumber LIKE ? AND blackNumber LIKE ? LIMIT 1";
    // Two placeholders bound in WHERE order: localNumber to 1 and remoteNumber to 2, the reverse
    // of the insert column order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null argument binds NULL, and LIKE NULL is never true, so the lookup then returns null.
    if (localNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, localNumber);
    }
    _argIndex = 2;
    if (remoteNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, remoteNumber);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfBlackNumber = _cursor.getColumnIndexOrThrow("blackNumber");
      final int _cursorIndexOfLocalMaskNumber = _cursor.getColumnIndexOrThrow("localMaskNumber");
      final BlackNumberEntity _result;
      // LIMIT 1 leaves at most one row; when moveToFirst is false the method returns null instead
      // of an empty entity.
      if(_cursor.moveToFirst()) {
        _result = new BlackNumberEntity();
        final String _tmpBlackNumber;
        _tmpBlackNumber = _cursor.getString(_cursorIndexOfBlackNumber);
        _result.setBlackNumber(_tmpBlackNumber);
        final String _tmpLocalMaskNumber;
        _tmpLocalMaskNumber = _cursor.getString(_cursorIndexOfLocalMaskNumber);
        _result.setLocalMaskNumber(_tmpLocalMaskNumber);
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
