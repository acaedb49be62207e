/*
 * Implements the search-history queries on a RoomDatabase, copying SearchHistoryEntity fields to
 * and from the uid, createTime, hisType and objectId columns. The constructor prepares three
 * entity adapters and one reusable delete-by-type statement. The write methods wrap each statement
 * in a transaction that commits only if it finishes. The read methods bind arguments to a pooled
 * query, map every cursor row to a new entity, then close the cursor and release the query in
 * finally. deleteAllByType acquires its shared statement before the transaction and releases it
 * after, so later calls can reuse it.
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

public class SearchHistoryDao_Impl implements SearchHistoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSearchHistoryEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSearchHistoryEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSearchHistoryEntity;

  /**
   * One DELETE statement reused across calls: acquire hands it out and release gives it back.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllByType;

  public SearchHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSearchHistoryEntity = new EntityInsertionAdapter<SearchHistoryEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif maps uid 0 to NULL, so a new SearchHistoryEntity, whose uid starts at 0, gets a
        // key generated by the database. An existing nonzero uid is replaced by OR REPLACE.
        // Example: inserting uid 0 twice adds two rows, while inserting uid 8 twice leaves one.
        return "INSERT OR REPLACE INTO `SearchHistoryEntity`(`uid`,`createTime`,`hisType`,`objectId`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchHistoryEntity value) {
        stmt.bindLong(1, value.getUid());
        stmt.bindLong(2, value.getCreateTime());
        stmt.bindLong(3, value.getHisType());
        // bindString does not accept null, so a missing objectId is bound as SQL NULL.
        if (value.getObjectId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getObjectId());
        }
      }
    };
    this.__deletionAdapterOfSearchHistoryEntity = new EntityDeletionOrUpdateAdapter<SearchHistoryEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the entity's uid picks the row to delete; its other fields are ignored.
        return "DELETE FROM `SearchHistoryEntity` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchHistoryEntity value) {
        stmt.bindLong(1, value.getUid());
      }
    };
    this.__updateAdapterOfSearchHistoryEntity = new EntityDeletionOrUpdateAdapter<SearchHistoryEntity>(__db) {
      @Override
      public String createQuery() {
        // A constraint violation makes OR ABORT fail the statement. The exception leaves updateAll
        // before setTransactionSuccessful, so every update in the batch is rolled back.
        return "UPDATE OR ABORT `SearchHistoryEntity` SET `uid` = ?,`createTime` = ?,`hisType` = ?,`objectId` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchHistoryEntity value) {
        stmt.bindLong(1, value.getUid());
        stmt.bindLong(2, value.getCreateTime());
        stmt.bindLong(3, value.getHisType());
        if (value.getObjectId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getObjectId());
        }
        // The fifth parameter selects the row by the entity's uid, and the first sets uid to that
        // same value.
        stmt.bindLong(5, value.getUid());
      }
    };
    this.__preparedStmtOfDeleteAllByType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The SQL stays fixed; only the type argument is bound anew on each call.
        final String _query = "DELETE FROM SearchHistoryEntity WHERE hisType = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(SearchHistoryEntity... searchHistoryEntityEntities) {
    __db.beginTransaction();
    try {
      // If any entity fails to insert, setTransactionSuccessful is skipped and endTransaction
      // rolls back the whole batch.
      __insertionAdapterOfSearchHistoryEntity.insert(searchHistoryEntityEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(SearchHistoryEntity searchHistory) {
    __db.beginTransaction();
    try {
      // Runs in its own transaction; deleting an entity whose uid is not stored changes nothing.
      __deletionAdapterOfSearchHistoryEntity.handle(searchHistory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAll(SearchHistoryEntity... searchHistoryEntityEntities) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // Sum of rows changed by all entities; uids that match no row add 0. Example: a batch of 3
      // with one uid missing returns 2.
      _total += __updateAdapterOfSearchHistoryEntity.handleMultiple(searchHistoryEntityEntities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllByType(int type) {
    // The shared statement is taken before the transaction starts. It is released only after the
    // transaction ends, in finally, so it goes back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllByType.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Rebinding index 1 overwrites whatever value an earlier call left on the reused statement.
      _stmt.bindLong(_argIndex, type);
      // Removes every entry of this type; a type with no entries deletes 0 rows without error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllByType.release(_stmt);
    }
  }

  @Override
  public List<SearchHistoryEntity> getAll() {
    final String _sql = "SELECT * FROM SearchHistoryEntity";
    // Pooled query with no arguments, released in the finally block after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each column index is resolved once by name; a missing column throws
      // IllegalArgumentException before any row is read.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfHisType = _cursor.getColumnIndexOrThrow("hisType");
      final int _cursorIndexOfObjectId = _cursor.getColumnIndexOrThrow("objectId");
      // An empty table gives an empty list, never null.
      final List<SearchHistoryEntity> _result = new ArrayList<SearchHistoryEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SearchHistoryEntity _item;
        _item = new SearchHistoryEntity();
        _item.setUid(_cursor.getInt(_cursorIndexOfUid));
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _item.setHisType(_cursor.getInt(_cursorIndexOfHisType));
        _item.setObjectId(_cursor.getString(_cursorIndexOfObjectId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SearchHistoryEntity> loadAllByIds(int[] uids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM SearchHistoryEntity WHERE uid IN (");
    final int _inputSize = uids.length;
    // Writes one comma-separated ? per uid. For uids {2, 5, 9} the SQL ends in IN (?,?,?), and the
    // loop below binds 2, 5 and 9 at indexes 1 to 3. A null array has already thrown
    // NullPointerException at uids.length.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : uids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfHisType = _cursor.getColumnIndexOrThrow("hisType");
      final int _cursorIndexOfObjectId = _cursor.getColumnIndexOrThrow("objectId");
      // Order follows the database, not the uids array, and uids without a row are left out.
      final List<SearchHistoryEntity> _result = new ArrayList<SearchHistoryEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SearchHistoryEntity _item_1;
        _item_1 = new SearchHistoryEntity();
        _item_1.setUid(_cursor.getInt(_cursorIndexOfUid));
        _item_1.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _item_1.setHisType(_cursor.getInt(_cursorIndexOfHisType));
        _item_1.setObjectId(_cursor.getString(_cursorIndexOfObjectId));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SearchHistoryEntity> findAllByType(int type) {
    // DESC puts the entry with the largest createTime first; entries of other types are never
    // returned.
    final String _sql = "SELECT * FROM SearchHistoryEntity WHERE hisType = ? ORDER BY createTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfHisType = _cursor.getColumnIndexOrThrow("hisType");
      final int _cursorIndexOfObjectId = _cursor.getColumnIndexOrThrow("objectId");
      final List<SearchHistoryEntity> _result = new ArrayList<SearchHistoryEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SearchHistoryEntity _item;
        _item = new SearchHistoryEntity();
        _item.setUid(_cursor.getInt(_cursorIndexOfUid));
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _item.setHisType(_cursor.getInt(_cursorIndexOfHisType));
        _item.setObjectId(_cursor.getString(_cursorIndexOfObjectId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public SearchHistoryEntity findFirstByTypeAndObjectId(int type, String objectId) {
    // objectId is matched with LIKE, so % and _ act as wildcards. LIMIT 1 without ORDER BY returns
    // an unspecified one of several matches.
    final String _sql = "SELECT * FROM SearchHistoryEntity WHERE hisType = ? AND objectId LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    _argIndex = 2;
    // A null objectId binds NULL, which LIKE never matches, so the result is then null.
    if (objectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, objectId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfHisType = _cursor.getColumnIndexOrThrow("hisType");
      final int _cursorIndexOfObjectId = _cursor.getColumnIndexOrThrow("objectId");
      final SearchHistoryEntity _result;
      // No matching row yields null rather than an exception.
      if(_cursor.moveToFirst()) {
        _result = new SearchHistoryEntity();
        _result.setUid(_cursor.getInt(_cursorIndexOfUid));
        _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.setHisType(_cursor.getInt(_cursorIndexOfHisType));
        _result.setObjectId(_cursor.getString(_cursorIndexOfObjectId));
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
