/*
 * Runs the NumberLocationDao operations on a RoomDatabase. The constructor prepares one statement
 * adapter each for insert, delete and update, and the write methods wrap those adapters in a
 * transaction. The read methods build a query, map each cursor row onto a new NumberLocationEntity
 * and free the cursor and statement. The entity's uid decides which row a delete or update
 * touches.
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

@SuppressWarnings("unchecked")
public class NumberLocationDao_Impl implements NumberLocationDao {
  private final RoomDatabase __db;

  /**
   * The three adapters are built once and reused by every call; each pairs an SQL string with a
   * bind method that copies entity fields into numbered parameters.
   */
  private final EntityInsertionAdapter __insertionAdapterOfNumberLocationEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfNumberLocationEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfNumberLocationEntity;

  public NumberLocationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNumberLocationEntity = new EntityInsertionAdapter<NumberLocationEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a uid of 0 into NULL so SQLite picks a new key for an integer primary key.
        // Any other uid, say 7, is kept and, under OR REPLACE, overwrites an existing row 7.
        return "INSERT OR REPLACE INTO `NumberLocationEntity`(`uid`,`location`,`number`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NumberLocationEntity value) {
        stmt.bindLong(1, value.getUid());
        // Null strings go through bindNull, since bindString does not accept null.
        if (value.getLocation() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLocation());
        }
        if (value.getNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNumber());
        }
      }
    };
    this.__deletionAdapterOfNumberLocationEntity = new EntityDeletionOrUpdateAdapter<NumberLocationEntity>(__db) {
      @Override
      public String createQuery() {
        // Only uid identifies the row to delete; the entity's location and number are ignored, so
        // an entity with an unmatched uid deletes nothing.
        return "DELETE FROM `NumberLocationEntity` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NumberLocationEntity value) {
        stmt.bindLong(1, value.getUid());
      }
    };
    this.__updateAdapterOfNumberLocationEntity = new EntityDeletionOrUpdateAdapter<NumberLocationEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure throw, and since setTransactionSuccessful is then
        // skipped, the whole batch in updateAll is rolled back.
        return "UPDATE OR ABORT `NumberLocationEntity` SET `uid` = ?,`location` = ?,`number` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NumberLocationEntity value) {
        stmt.bindLong(1, value.getUid());
        if (value.getLocation() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLocation());
        }
        if (value.getNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNumber());
        }
        // The fourth parameter repeats the uid for the WHERE clause, so an update can change
        // location and number but never move a row to a different uid.
        stmt.bindLong(4, value.getUid());
      }
    };
  }

  @Override
  public void insertAll(NumberLocationEntity... users) {
    // If the adapter throws, setTransactionSuccessful is never reached and endTransaction in
    // finally rolls back, so either all given entities are written or none.
    __db.beginTransaction();
    try {
      __insertionAdapterOfNumberLocationEntity.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(NumberLocationEntity contact) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfNumberLocationEntity.handle(contact);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAll(NumberLocationEntity... NumberLocations) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple sums the rows each UPDATE changed; updating three entities of which only
      // two uids exist returns 2.
      _total += __updateAdapterOfNumberLocationEntity.handleMultiple(NumberLocations);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<NumberLocationEntity> getAll() {
    final String _sql = "SELECT * FROM NumberLocationEntity";
    // acquire takes a statement from Room's shared pool; release in finally, after the cursor
    // closes, hands it back even when mapping throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once before the loop; a missing column throws instead of
      // reading the wrong field.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("location");
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final List<NumberLocationEntity> _result = new ArrayList<NumberLocationEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NumberLocationEntity _item;
        _item = new NumberLocationEntity();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        _item.setLocation(_tmpLocation);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        _item.setNumber(_tmpNumber);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<NumberLocationEntity> loadAllByIds(int[] uids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM NumberLocationEntity WHERE uid IN (");
    final int _inputSize = uids.length;
    // One placeholder per id: for uids {4, 9, 12} the SQL ends in IN (?,?,?) and the loop binds 4,
    // 9 and 12 at positions 1 to 3. An empty array gives IN (), which SQLite accepts and which
    // matches no rows; a null array throws at uids.length.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : uids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("location");
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final List<NumberLocationEntity> _result = new ArrayList<NumberLocationEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NumberLocationEntity _item_1;
        _item_1 = new NumberLocationEntity();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item_1.setUid(_tmpUid);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        _item_1.setLocation(_tmpLocation);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        _item_1.setNumber(_tmpNumber);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public NumberLocationEntity findByNumber(String number) {
    final String _sql = "SELECT * FROM NumberLocationEntity WHERE number LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null number binds NULL, and LIKE NULL is never true, so the method then returns null.
    if (number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, number);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("location");
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final NumberLocationEntity _result;
      // Only the first row is read; with no match moveToFirst is false and the caller gets null
      // rather than an empty entity.
      if(_cursor.moveToFirst()) {
        _result = new NumberLocationEntity();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        _result.setLocation(_tmpLocation);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        _result.setNumber(_tmpNumber);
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
