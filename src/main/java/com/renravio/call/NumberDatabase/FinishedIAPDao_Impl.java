/*
 * Carries out FinishedIAPDao against a RoomDatabase. The constructor builds three statement
 * adapters once, for insert, delete and update, and each write method runs its adapter inside a
 * database transaction. The three read methods share one pattern: acquire a RoomSQLiteQuery, bind
 * arguments, run it, look up column positions by name, copy each row into a new FinishedIAPEntity,
 * and finally close the cursor and release the query. addCoinSuccessed is stored as 1 or 0 and
 * read back as true for any non-zero value.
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

public class FinishedIAPDao_Impl implements FinishedIAPDao {
  /**
   * Database that every adapter and query here runs against; it is fixed at construction.
   */
  private final RoomDatabase __db;

  /**
   * Binds each entity passed to insertAll in turn into the INSERT OR REPLACE statement below.
   */
  private final EntityInsertionAdapter __insertionAdapterOfFinishedIAPEntity;

  /**
   * Keyed only on uid, so delete removes the row holding the entity's uid whatever its other
   * fields contain.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFinishedIAPEntity;

  /**
   * Rewrites every column of the row whose uid equals the entity's uid.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfFinishedIAPEntity;

  public FinishedIAPDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFinishedIAPEntity = new EntityInsertionAdapter<FinishedIAPEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a uid of 0 into NULL, so the database supplies the key when uid is an
        // integer key. Any other uid is stored as given, and OR REPLACE swaps out an existing row
        // that clashes with it on a unique column.
        return "INSERT OR REPLACE INTO `FinishedIAPEntity`(`uid`,`addCoinSuccessed`,`purchaseTime`,`authKey`,`email`,`productID`,`receipt`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FinishedIAPEntity value) {
        // Placeholder positions follow the column list in createQuery: 1 uid, 2 addCoinSuccessed,
        // 3 purchaseTime, 4 authKey, 5 email, 6 productID, 7 receipt. Changing the order on one
        // side without the other puts values in the wrong columns.
        stmt.bindLong(1, value.getUid());
        final int _tmp;
        // SQLite has no boolean type, so true is written as 1 and false as 0.
        _tmp = value.isAddCoinSuccessed() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getPurchaseTime());
        // A null string is written as SQL NULL through bindNull instead of bindString. Each of the
        // four text columns is checked separately.
        if (value.getAuthKey() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAuthKey());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEmail());
        }
        if (value.getProductID() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getProductID());
        }
        if (value.getReceipt() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getReceipt());
        }
      }
    };
    this.__deletionAdapterOfFinishedIAPEntity = new EntityDeletionOrUpdateAdapter<FinishedIAPEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `FinishedIAPEntity` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FinishedIAPEntity value) {
        stmt.bindLong(1, value.getUid());
      }
    };
    this.__updateAdapterOfFinishedIAPEntity = new EntityDeletionOrUpdateAdapter<FinishedIAPEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT ends the statement with an exception on a constraint violation. updateAll then
        // never marks its transaction successful, so the batch is rolled back.
        return "UPDATE OR ABORT `FinishedIAPEntity` SET `uid` = ?,`addCoinSuccessed` = ?,`purchaseTime` = ?,`authKey` = ?,`email` = ?,`productID` = ?,`receipt` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FinishedIAPEntity value) {
        // Positions 1 to 7 mirror the insert binding, and position 8 is the WHERE uid. The row is
        // therefore found by the entity's own uid, and uid is rewritten to the same value.
        stmt.bindLong(1, value.getUid());
        final int _tmp;
        _tmp = value.isAddCoinSuccessed() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getPurchaseTime());
        if (value.getAuthKey() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAuthKey());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEmail());
        }
        if (value.getProductID() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getProductID());
        }
        if (value.getReceipt() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getReceipt());
        }
        stmt.bindLong(8, value.getUid());
      }
    };
  }

  @Override
  public void insertAll(FinishedIAPEntity... insertAllFinishedIAPEntitys) {
    // All entities in the varargs array go in one transaction. setTransactionSuccessful is reached
    // only if every insert succeeds; endTransaction in finally then commits, or after an exception
    // rolls back the whole batch.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFinishedIAPEntity.insert(insertAllFinishedIAPEntitys);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(FinishedIAPEntity deleteFinshedIAPEntity) {
    __db.beginTransaction();
    try {
      // The count of removed rows is discarded, so deleting an entity that is not stored changes
      // nothing and reports nothing.
      __deletionAdapterOfFinishedIAPEntity.handle(deleteFinshedIAPEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAll(FinishedIAPEntity... updateAllFinishedIAPEntitys) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple runs the update once per entity and sums the rows each one changed. Passing
      // three entities, one of which is not stored, returns 2.
      _total += __updateAdapterOfFinishedIAPEntity.handleMultiple(updateAllFinishedIAPEntitys);
      __db.setTransactionSuccessful();
      // The total is returned from inside try, but finally still runs endTransaction first, so the
      // changes are committed before the caller sees the count.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FinishedIAPEntity> getAll() {
    final String _sql = "SELECT * FROM FinishedIAPEntity";
    // The query has no placeholders, so it is acquired with an argument count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once, by name, before the loop. getColumnIndexOrThrow
      // throws if the result lacks any of these columns.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfAddCoinSuccessed = _cursor.getColumnIndexOrThrow("addCoinSuccessed");
      final int _cursorIndexOfPurchaseTime = _cursor.getColumnIndexOrThrow("purchaseTime");
      final int _cursorIndexOfAuthKey = _cursor.getColumnIndexOrThrow("authKey");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfProductID = _cursor.getColumnIndexOrThrow("productID");
      final int _cursorIndexOfReceipt = _cursor.getColumnIndexOrThrow("receipt");
      // The list is sized to the row count so it need not grow while rows are copied. An empty
      // table yields an empty list, not null.
      final List<FinishedIAPEntity> _result = new ArrayList<FinishedIAPEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FinishedIAPEntity _item;
        _item = new FinishedIAPEntity();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final boolean _tmpAddCoinSuccessed;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAddCoinSuccessed);
        // Any non-zero stored value counts as true, so 1 and 2 both give true and only 0 gives
        // false.
        _tmpAddCoinSuccessed = _tmp != 0;
        _item.setAddCoinSuccessed(_tmpAddCoinSuccessed);
        final long _tmpPurchaseTime;
        _tmpPurchaseTime = _cursor.getLong(_cursorIndexOfPurchaseTime);
        _item.setPurchaseTime(_tmpPurchaseTime);
        final String _tmpAuthKey;
        _tmpAuthKey = _cursor.getString(_cursorIndexOfAuthKey);
        _item.setAuthKey(_tmpAuthKey);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _item.setEmail(_tmpEmail);
        final String _tmpProductID;
        _tmpProductID = _cursor.getString(_cursorIndexOfProductID);
        _item.setProductID(_tmpProductID);
        final String _tmpReceipt;
        _tmpReceipt = _cursor.getString(_cursorIndexOfReceipt);
        _item.setReceipt(_tmpReceipt);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query run even when copying a row throws; release
      // pairs with the acquire call above.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FinishedIAPEntity> loadAllByIds(int[] uids) {
    // The SQL is built on each call because the IN list needs one placeholder per uid. For uids
    // {3, 7} it becomes ... IN (?,?), with 3 bound at position 1 and 7 at position 2. A null array
    // throws NullPointerException at uids.length.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM FinishedIAPEntity WHERE uid IN (");
    final int _inputSize = uids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : uids) {
      // Placeholders are numbered from 1, so _argIndex starts at 1 and advances once per uid. A
      // duplicated uid is bound twice, but IN still returns each matching row once.
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfAddCoinSuccessed = _cursor.getColumnIndexOrThrow("addCoinSuccessed");
      final int _cursorIndexOfPurchaseTime = _cursor.getColumnIndexOrThrow("purchaseTime");
      final int _cursorIndexOfAuthKey = _cursor.getColumnIndexOrThrow("authKey");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfProductID = _cursor.getColumnIndexOrThrow("productID");
      final int _cursorIndexOfReceipt = _cursor.getColumnIndexOrThrow("receipt");
      // Rows are copied as in getAll. With no ORDER BY, results come in whatever order SQLite
      // yields, not in the order of uids.
      final List<FinishedIAPEntity> _result = new ArrayList<FinishedIAPEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FinishedIAPEntity _item_1;
        _item_1 = new FinishedIAPEntity();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item_1.setUid(_tmpUid);
        final boolean _tmpAddCoinSuccessed;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAddCoinSuccessed);
        _tmpAddCoinSuccessed = _tmp != 0;
        _item_1.setAddCoinSuccessed(_tmpAddCoinSuccessed);
        final long _tmpPurchaseTime;
        _tmpPurchaseTime = _cursor.getLong(_cursorIndexOfPurchaseTime);
        _item_1.setPurchaseTime(_tmpPurchaseTime);
        final String _tmpAuthKey;
        _tmpAuthKey = _cursor.getString(_cursorIndexOfAuthKey);
        _item_1.setAuthKey(_tmpAuthKey);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _item_1.setEmail(_tmpEmail);
        final String _tmpProductID;
        _tmpProductID = _cursor.getString(_cursorIndexOfProductID);
        _item_1.setProductID(_tmpProductID);
        final String _tmpReceipt;
        _tmpReceipt = _cursor.getString(_cursorIndexOfReceipt);
        _item_1.setReceipt(_tmpReceipt);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FinishedIAPEntity findByProductID(String pid) {
    final String _sql = "SELECT * FROM FinishedIAPEntity WHERE productID LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null pid is bound as SQL NULL. LIKE against NULL is never true, so such a call finds no
    // row and returns null.
    if (pid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfAddCoinSuccessed = _cursor.getColumnIndexOrThrow("addCoinSuccessed");
      final int _cursorIndexOfPurchaseTime = _cursor.getColumnIndexOrThrow("purchaseTime");
      final int _cursorIndexOfAuthKey = _cursor.getColumnIndexOrThrow("authKey");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfProductID = _cursor.getColumnIndexOrThrow("productID");
      final int _cursorIndexOfReceipt = _cursor.getColumnIndexOrThrow("receipt");
      final FinishedIAPEntity _result;
      // moveToFirst is false when nothing matched, and the method then returns null instead of
      // throwing. Only the first row is ever read.
      if(_cursor.moveToFirst()) {
        _result = new FinishedIAPEntity();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final boolean _tmpAddCoinSuccessed;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAddCoinSuccessed);
        _tmpAddCoinSuccessed = _tmp != 0;
        _result.setAddCoinSuccessed(_tmpAddCoinSuccessed);
        final long _tmpPurchaseTime;
        _tmpPurchaseTime = _cursor.getLong(_cursorIndexOfPurchaseTime);
        _result.setPurchaseTime(_tmpPurchaseTime);
        final String _tmpAuthKey;
        _tmpAuthKey = _cursor.getString(_cursorIndexOfAuthKey);
        _result.setAuthKey(_tmpAuthKey);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _result.setEmail(_tmpEmail);
        final String _tmpProductID;
        _tmpProductID = _cursor.getString(_cursorIndexOfProductID);
        _result.setProductID(_tmpProductID);
        final String _tmpReceipt;
        _tmpReceipt = _cursor.getString(_cursorIndexOfReceipt);
        _result.setReceipt(_tmpReceipt);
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
