/*
 * Carries out each ContactGroupDao method on the ContactGroupEntity table through the RoomDatabase
 * given to the constructor. The constructor prepares an insert-or-replace adapter, a delete-by-key
 * adapter, an update-by-key adapter and a shared delete-by-name statement. The write methods wrap
 * these in a transaction that commits only when setTransactionSuccessful is reached before
 * endTransaction. The four read methods each bind one argument to a pooled query, copy cursor rows
 * into new entities and free the cursor and query in finally.
 */
package com.renravio.call.NumberDatabase;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public class ContactGroupDao_Impl implements ContactGroupDao {
  // Database that every adapter and query runs against; its transactions group the writes.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfContactGroupEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfContactGroupEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfContactGroupEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByName;

  public ContactGroupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds in the column order named by the INSERT: 1 groupObjID, 2 contacts, 3 groupName, 4
    // createAt; OR REPLACE makes an entity whose groupObjID already exists overwrite that row
    // instead of failing.
    this.__insertionAdapterOfContactGroupEntity = new EntityInsertionAdapter<ContactGroupEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ContactGroupEntity`(`groupObjID`,`contacts`,`groupName`,`createAt`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactGroupEntity value) {
        // Null strings go through bindNull because bindString does not take null; createAt is a
        // primitive long and is bound directly.
        if (value.getGroupObjID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGroupObjID());
        }
        if (value.getContacts() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContacts());
        }
        if (value.getGroupName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getGroupName());
        }
        stmt.bindLong(4, value.getCreateAt());
      }
    };
    // Deletes by primary key only, so the other fields of the passed entity play no part.
    this.__deletionAdapterOfContactGroupEntity = new EntityDeletionOrUpdateAdapter<ContactGroupEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ContactGroupEntity` WHERE `groupObjID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactGroupEntity value) {
        if (value.getGroupObjID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGroupObjID());
        }
      }
    };
    // UPDATE OR ABORT keyed by groupObjID: an entity whose ID has no row changes nothing, and a
    // constraint failure aborts the statement.
    this.__updateAdapterOfContactGroupEntity = new EntityDeletionOrUpdateAdapter<ContactGroupEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `ContactGroupEntity` SET `groupObjID` = ?,`contacts` = ?,`groupName` = ?,`createAt` = ? WHERE `groupObjID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactGroupEntity value) {
        if (value.getGroupObjID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGroupObjID());
        }
        if (value.getContacts() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContacts());
        }
        if (value.getGroupName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getGroupName());
        }
        stmt.bindLong(4, value.getCreateAt());
        // Position 5 is the WHERE key and comes from the same getter as position 1, so an update
        // cannot move a row to a new groupObjID.
        if (value.getGroupObjID() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getGroupObjID());
        }
      }
    };
    // One compiled statement reused across calls; every acquire must be matched by a release so it
    // can be handed out again.
    this.__preparedStmtOfDeleteByName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ContactGroupEntity WHERE groupName LIKE ?";
        return _query;
      }
    };
  }

  // All entities go in within one transaction, so if any insert throws, endTransaction runs
  // without the success mark and none of them are kept.
  @Override
  public void insertAll(ContactGroupEntity... contacts) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfContactGroupEntity.insert(contacts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(ContactGroupEntity contacts) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfContactGroupEntity.handle(contacts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // handleMultiple returns the summed count of changed rows; updating groups A and B where only A
  // exists returns 1. The return value is computed inside try before finally ends and commits the
  // transaction.
  @Override
  public int updateAll(ContactGroupEntity... contacts) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total += __updateAdapterOfContactGroupEntity.handleMultiple(contacts);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByName(String groupName) {
    // The statement is taken before the transaction and released after endTransaction in finally,
    // so it goes back even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByName.acquire();
    __db.beginTransaction();
    try {
      // A null groupName binds NULL, and LIKE NULL is never true, so nothing is deleted.
      if (groupName == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, groupName);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByName.release(_stmt);
    }
  }

  @Override
  public List<ContactGroupEntity> getAllSortedBy(String sortKey) {
    // With any sortKey other than 'createAt', null included, the CASE gives NULL for every row, so
    // no ordering applies and row order is unspecified.
    final String _sql = "SELECT * FROM ContactGroupEntity ORDER BY CASE ? WHEN 'createAt' THEN createAt END ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (sortKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sortKey);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop; getColumnIndexOrThrow throws
      // if the result lacks one of these columns.
      final int _cursorIndexOfGroupObjID = _cursor.getColumnIndexOrThrow("groupObjID");
      final int _cursorIndexOfContacts = _cursor.getColumnIndexOrThrow("contacts");
      final int _cursorIndexOfGroupName = _cursor.getColumnIndexOrThrow("groupName");
      final int _cursorIndexOfCreateAt = _cursor.getColumnIndexOrThrow("createAt");
      // getCount presizes the list; an empty table yields an empty list, not null.
      final List<ContactGroupEntity> _result = new ArrayList<ContactGroupEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContactGroupEntity _item;
        // Each row builds a fresh entity through the no-argument constructor and setters, so
        // ContactGroupEntity must keep both.
        _item = new ContactGroupEntity();
        final String _tmpGroupObjID;
        _tmpGroupObjID = _cursor.getString(_cursorIndexOfGroupObjID);
        _item.setGroupObjID(_tmpGroupObjID);
        final String _tmpContacts;
        _tmpContacts = _cursor.getString(_cursorIndexOfContacts);
        _item.setContacts(_tmpContacts);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.setGroupName(_tmpGroupName);
        final long _tmpCreateAt;
        _tmpCreateAt = _cursor.getLong(_cursorIndexOfCreateAt);
        _item.setCreateAt(_tmpCreateAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the query in finally frees both even if reading a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ContactGroupEntity> getAllContains(String number) {
    // The % wildcards are joined around the bound value in SQL, so number stays a bound value; a
    // null number makes the whole pattern NULL and returns an empty list.
    final String _sql = "SELECT * FROM ContactGroupEntity WHERE contacts LIKE '%' || ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, number);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfGroupObjID = _cursor.getColumnIndexOrThrow("groupObjID");
      final int _cursorIndexOfContacts = _cursor.getColumnIndexOrThrow("contacts");
      final int _cursorIndexOfGroupName = _cursor.getColumnIndexOrThrow("groupName");
      final int _cursorIndexOfCreateAt = _cursor.getColumnIndexOrThrow("createAt");
      final List<ContactGroupEntity> _result = new ArrayList<ContactGroupEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContactGroupEntity _item;
        _item = new ContactGroupEntity();
        final String _tmpGroupObjID;
        _tmpGroupObjID = _cursor.getString(_cursorIndexOfGroupObjID);
        _item.setGroupObjID(_tmpGroupObjID);
        final String _tmpContacts;
        _tmpContacts = _cursor.getString(_cursorIndexOfContacts);
        _item.setContacts(_tmpContacts);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.setGroupName(_tmpGroupName);
        final long _tmpCreateAt;
        _tmpCreateAt = _cursor.getLong(_cursorIndexOfCreateAt);
        _item.setCreateAt(_tmpCreateAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ContactGroupEntity findFirstByGroupId(String groupId) {
    // LIKE on the key lets IDs differing only in ASCII case, or holding wildcards, match, and
    // LIMIT 1 without ORDER BY returns whichever match is read first.
    final String _sql = "SELECT * FROM ContactGroupEntity WHERE groupObjID LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfGroupObjID = _cursor.getColumnIndexOrThrow("groupObjID");
      final int _cursorIndexOfContacts = _cursor.getColumnIndexOrThrow("contacts");
      final int _cursorIndexOfGroupName = _cursor.getColumnIndexOrThrow("groupName");
      final int _cursorIndexOfCreateAt = _cursor.getColumnIndexOrThrow("createAt");
      final ContactGroupEntity _result;
      // moveToFirst is false when no row matched, so the method returns null rather than throwing.
      if(_cursor.moveToFirst()) {
        _result = new ContactGroupEntity();
        final String _tmpGroupObjID;
        _tmpGroupObjID = _cursor.getString(_cursorIndexOfGroupObjID);
        _result.setGroupObjID(_tmpGroupObjID);
        final String _tmpContacts;
        _tmpContacts = _cursor.getString(_cursorIndexOfContacts);
        _result.setContacts(_tmpContacts);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _result.setGroupName(_tmpGroupName);
        final long _tmpCreateAt;
        _tmpCreateAt = _cursor.getLong(_cursorIndexOfCreateAt);
        _result.setCreateAt(_tmpCreateAt);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ContactGroupEntity findFirstByName(String name) {
    // Same lookup as findFirstByGroupId but on groupName; nothing here makes names unique, so with
    // several matches only one comes back.
    final String _sql = "SELECT * FROM ContactGroupEntity WHERE groupName LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfGroupObjID = _cursor.getColumnIndexOrThrow("groupObjID");
      final int _cursorIndexOfContacts = _cursor.getColumnIndexOrThrow("contacts");
      final int _cursorIndexOfGroupName = _cursor.getColumnIndexOrThrow("groupName");
      final int _cursorIndexOfCreateAt = _cursor.getColumnIndexOrThrow("createAt");
      final ContactGroupEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new ContactGroupEntity();
        final String _tmpGroupObjID;
        _tmpGroupObjID = _cursor.getString(_cursorIndexOfGroupObjID);
        _result.setGroupObjID(_tmpGroupObjID);
        final String _tmpContacts;
        _tmpContacts = _cursor.getString(_cursorIndexOfContacts);
        _result.setContacts(_tmpContacts);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _result.setGroupName(_tmpGroupName);
        final long _tmpCreateAt;
        _tmpCreateAt = _cursor.getLong(_cursorIndexOfCreateAt);
        _result.setCreateAt(_tmpCreateAt);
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
