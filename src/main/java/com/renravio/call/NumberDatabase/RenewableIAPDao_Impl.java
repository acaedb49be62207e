/*
 * Carries out the RenewableIAPDao operations on a RoomDatabase in the same shape as
 * NumberLocationDao_Impl. Three adapters built in the constructor hold the insert, delete and
 * update statements, the write methods run them inside a transaction, and the read methods map
 * cursor rows onto new RenewableIAPEntity objects. Rows are identified by uid, and expireTime
 * travels as a 64-bit integer in both directions.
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

@SuppressWarnings("unchecked")
public class RenewableIAPDao_Impl implements RenewableIAPDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfRenewableIAPEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRenewableIAPEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfRenewableIAPEntity;

  public RenewableIAPDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRenewableIAPEntity = new EntityInsertionAdapter<RenewableIAPEntity>(__db) {
      @Override
      public String createQuery() {
        // A uid of 0 is sent as NULL through nullif so SQLite assigns the key; a nonzero uid such
        // as 15 replaces whatever row already has uid 15 because of OR REPLACE.
        return "INSERT OR REPLACE INTO `RenewableIAPEntity`(`uid`,`expireTime`,`number`,`productId`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RenewableIAPEntity value) {
        stmt.bindLong(1, value.getUid());
        // expireTime is a primitive long, so it is always bound with bindLong and never as NULL;
        // an unset value is stored as 0.
        stmt.bindLong(2, value.getExpireTime());
        if (value.getNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNumber());
        }
        // bindNull is used for a null productId because bindString rejects null.
        if (value.getProductId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getProductId());
        }
      }
    };
    this.__deletionAdapterOfRenewableIAPEntity = new EntityDeletionOrUpdateAdapter<RenewableIAPEntity>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches on uid alone, so a stale entity whose other columns differ from the
        // stored row still removes it.
        return "DELETE FROM `RenewableIAPEntity` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RenewableIAPEntity value) {
        stmt.bindLong(1, value.getUid());
      }
    };
    this.__updateAdapterOfRenewableIAPEntity = new EntityDeletionOrUpdateAdapter<RenewableIAPEntity>(__db) {
      @Override
      public String createQuery() {
        // The same uid is bound in SET and WHERE, so this rewrites expireTime, number and
        // productId of an existing row; OR ABORT turns a constraint failure into an exception.
        return "UPDATE OR ABORT `RenewableIAPEntity` SET `uid` = ?,`expireTime` = ?,`number` = ?,`productId` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RenewableIAPEntity value) {
        stmt.bindLong(1, value.getUid());
        stmt.bindLong(2, value.getExpireTime());
        if (value.getNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNumber());
        }
        if (value.getProductId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getProductId());
        }
        stmt.bindLong(5, value.getUid());
      }
    };
  }

  @Override
  public void insertAll(RenewableIAPEntity... users) {
    __db.beginTransaction();
    try {
      // insert runs the statement once per entity; an exception skips setTransactionSuccessful,
      // and endTransaction rolls back every earlier entity of the call.
      __insertionAdapterOfRenewableIAPEntity.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(RenewableIAPEntity contact) {
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, which this method discards, so a missing uid
      // passes silently.
      __deletionAdapterOfRenewableIAPEntity.handle(contact);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAll(RenewableIAPEntity... numbers) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // The count is the total of rows changed across all given entities, e.g. 1 for two entities
      // where one uid is absent. Returning inside try still runs endTransaction in finally, after
      // setTransactionSuccessful has marked the commit.
      _total += __updateAdapterOfRenewableIAPEntity.handleMultiple(numbers);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<RenewableIAPEntity> getAll() {
    final String _sql = "SELECT * FROM RenewableIAPEntity";
    // The statement comes from Room's pool with no parameters and is handed back in finally once
    // the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfExpireTime = _cursor.getColumnIndexOrThrow("expireTime");
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final int _cursorIndexOfProductId = _cursor.getColumnIndexOrThrow("productId");
      // The list is sized to the cursor's row count up front; an empty table yields an empty list,
      // never null.
      final List<RenewableIAPEntity> _result = new ArrayList<RenewableIAPEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RenewableIAPEntity _item;
        _item = new RenewableIAPEntity();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final long _tmpExpireTime;
        // getLong keeps the full 64-bit expireTime, which getInt would truncate.
        _tmpExpireTime = _cursor.getLong(_cursorIndexOfExpireTime);
        _item.setExpireTime(_tmpExpireTime);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        _item.setNumber(_tmpNumber);
        final String _tmpProductId;
        _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
        _item.setProductId(_tmpProductId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RenewableIAPEntity> loadAllByProductId(String productId) {
    final String _sql = "SELECT * FROM RenewableIAPEntity WHERE productId LIKE (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null productId binds NULL, which no LIKE comparison satisfies, so the result is an empty
    // list.
    if (productId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, productId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfExpireTime = _cursor.getColumnIndexOrThrow("expireTime");
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final int _cursorIndexOfProductId = _cursor.getColumnIndexOrThrow("productId");
      final List<RenewableIAPEntity> _result = new ArrayList<RenewableIAPEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RenewableIAPEntity _item;
        _item = new RenewableIAPEntity();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final long _tmpExpireTime;
        _tmpExpireTime = _cursor.getLong(_cursorIndexOfExpireTime);
        _item.setExpireTime(_tmpExpireTime);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        _item.setNumber(_tmpNumber);
        final String _tmpProductId;
        _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
        _item.setProductId(_tmpProductId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RenewableIAPEntity findFirstByNumber(String number) {
    // LIMIT 1 with no ORDER BY means this query does not fix which of several rows sharing a
    // number comes back.
    final String _sql = "SELECT * FROM RenewableIAPEntity WHERE number LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, number);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfExpireTime = _cursor.getColumnIndexOrThrow("expireTime");
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final int _cursorIndexOfProductId = _cursor.getColumnIndexOrThrow("productId");
      final RenewableIAPEntity _result;
      // With no matching row, moveToFirst returns false and the method returns null; callers must
      // check for it.
      if(_cursor.moveToFirst()) {
        _result = new RenewableIAPEntity();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final long _tmpExpireTime;
        _tmpExpireTime = _cursor.getLong(_cursorIndexOfExpireTime);
        _result.setExpireTime(_tmpExpireTime);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        _result.setNumber(_tmpNumber);
        final String _tmpProductId;
        _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
        _result.setProductId(_tmpProductId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both calls run in finally, so the cursor is closed and the statement returned to the pool
      // on the null path, on the found path and when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
