/*
 * Maps ContactInAppEntity objects to rows of the ContactInAppEntity table and back, on one
 * RoomDatabase handle. Inserts, the delete and updates go through adapters built once in the
 * constructor, and the three pattern deletes reuse shared compiled statements. Every one of these
 * six write methods wraps its work in a transaction that commits only if it reaches
 * setTransactionSuccessful. The five read methods build a pooled RoomSQLiteQuery, run it without a
 * transaction, and copy each cursor row into a new entity with the same twelve-column mapping.
 * They then close the cursor and return the query to the pool.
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

/**
 * Implements ContactInAppDao for twelve columns. The insert binding, the update binding and each
 * cursor read all use the same column order, uid through createTime, so adding, renaming or
 * reordering a column means changing every one of them together.
 */
@SuppressWarnings("unchecked")
public class ContactInAppDao_Impl implements ContactInAppDao {
  /**
   * Shared by all the adapters, statements and queries below; each transaction and cursor in this
   * class is opened on this handle.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused for every insertAll call; it compiles its INSERT statement from
   * createQuery and fills it with bind for each entity.
   */
  private final EntityInsertionAdapter __insertionAdapterOfContactInAppEntity;

  /**
   * Deletes by uid alone, so only the uid of the entity passed in matters.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfContactInAppEntity;

  /**
   * Rewrites every column of the row whose uid matches; the adapter returns how many rows it
   * changed.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfContactInAppEntity;

  /**
   * Each SharedSQLiteStatement holds one compiled DELETE that is reused between calls; acquire
   * hands it out and release gives it back, so every use must be bracketed by that pair.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllByNumber;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllByNumberPare;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllByObjectId;

  public ContactInAppDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Created inside the constructor so it can capture the database handle; the row statement is
    // prepared from createQuery and bound once per entity.
    this.__insertionAdapterOfContactInAppEntity = new EntityInsertionAdapter<ContactInAppEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a uid of 0 into NULL, so an entity whose uid was never set gets a key from
        // the table instead of being stored under 0. Any other uid that already exists is
        // overwritten whole by OR REPLACE, because delete and update treat uid as the row key.
        return "INSERT OR REPLACE INTO `ContactInAppEntity`(`uid`,`accountEmail`,`companyName`,`contactFirstName`,`contactLastName`,`contactPhoneNumber`,`localMaskNumber`,`objectId`,`contactPhoto`,`vcardData`,`isAlreadyFriend`,`createTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactInAppEntity value) {
        // Positions are 1-based and must follow the column list in createQuery: uid is 1,
        // accountEmail 2, and so on up to createTime at 12.
        stmt.bindLong(1, value.getUid());
        // The string and blob binders need non-null values, so each nullable field is sent through
        // bindNull, and that column stores SQL NULL.
        if (value.getAccountEmail() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAccountEmail());
        }
        if (value.getCompanyName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCompanyName());
        }
        if (value.getContactFirstName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContactFirstName());
        }
        if (value.getContactLastName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getContactLastName());
        }
        if (value.getContactPhoneNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getContactPhoneNumber());
        }
        if (value.getLocalMaskNumber() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLocalMaskNumber());
        }
        if (value.getObjectId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getObjectId());
        }
        if (value.getContactPhoto() == null) {
          stmt.bindNull(9);
        } else {
          // The photo and vCard bytes are stored as BLOBs, unchanged from the arrays the entity
          // holds.
          stmt.bindBlob(9, value.getContactPhoto());
        }
        if (value.getVcardData() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindBlob(10, value.getVcardData());
        }
        final int _tmp;
        // SQLite has no boolean type, so the flag is written as 1 for true and 0 for false; the
        // readers below turn any nonzero value back into true.
        _tmp = value.isAlreadyFriend() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        // The creation time is stored as a 64-bit integer, so its full long range fits.
        stmt.bindLong(12, value.getCreateTime());
      }
    };
    this.__deletionAdapterOfContactInAppEntity = new EntityDeletionOrUpdateAdapter<ContactInAppEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches on the primary uid only; an entity whose uid is in no row deletes nothing and
        // raises no error.
        return "DELETE FROM `ContactInAppEntity` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactInAppEntity value) {
        // Only position 1 exists in this statement, so the other fields of the entity are never
        // read.
        stmt.bindLong(1, value.getUid());
      }
    };
    this.__updateAdapterOfContactInAppEntity = new EntityDeletionOrUpdateAdapter<ContactInAppEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail this statement and throw. Because that
        // exception skips setTransactionSuccessful in updateAll, the whole batch rolls back.
        return "UPDATE OR ABORT `ContactInAppEntity` SET `uid` = ?,`accountEmail` = ?,`companyName` = ?,`contactFirstName` = ?,`contactLastName` = ?,`contactPhoneNumber` = ?,`localMaskNumber` = ?,`objectId` = ?,`contactPhoto` = ?,`vcardData` = ?,`isAlreadyFriend` = ?,`createTime` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactInAppEntity value) {
        // Positions 1 to 12 bind the new column values in the same order as the insert, and
        // position 13 binds the WHERE key.
        stmt.bindLong(1, value.getUid());
        if (value.getAccountEmail() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAccountEmail());
        }
        if (value.getCompanyName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCompanyName());
        }
        if (value.getContactFirstName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContactFirstName());
        }
        if (value.getContactLastName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getContactLastName());
        }
        if (value.getContactPhoneNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getContactPhoneNumber());
        }
        if (value.getLocalMaskNumber() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLocalMaskNumber());
        }
        if (value.getObjectId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getObjectId());
        }
        if (value.getContactPhoto() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindBlob(9, value.getContactPhoto());
        }
        if (value.getVcardData() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindBlob(10, value.getVcardData());
        }
        final int _tmp;
        _tmp = value.isAlreadyFriend() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        stmt.bindLong(12, value.getCreateTime());
        // Because position 13 repeats the uid from position 1, an update can never move a row to a
        // new uid. Changing a key means a delete followed by an insert.
        stmt.bindLong(13, value.getUid());
      }
    };
    this.__preparedStmtOfDeleteAllByNumber = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // LIKE treats the argument as a pattern: % matches any run of characters and _ matches
        // one. Without wildcards it matches the whole value, ignoring case for ASCII letters, so
        // "ab" also deletes a row holding "AB".
        final String _query = "DELETE FROM ContactInAppEntity WHERE localMaskNumber LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllByNumberPare = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both patterns must match the same row; a row that matches only the masked number
        // survives.
        final String _query = "DELETE FROM ContactInAppEntity WHERE localMaskNumber LIKE ? AND contactPhoneNumber LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllByObjectId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row whose objectId matches the pattern, not just the first.
        final String _query = "DELETE FROM ContactInAppEntity WHERE objectId LIKE ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final ContactInAppEntity... users) {
    // All entities go into one transaction, so a failure on any of them leaves none inserted.
    __db.beginTransaction();
    try {
      // The adapter runs its INSERT OR REPLACE once per element in array order. An empty array
      // inserts nothing, but it still opens and commits a transaction.
      __insertionAdapterOfContactInAppEntity.insert(users);
      // Only this call marks the transaction for commit; if insert throws, it is skipped, and
      // endTransaction in finally rolls everything back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ContactInAppEntity contact) {
    __db.beginTransaction();
    try {
      // Deletes the single row whose uid equals contact's uid; the deleted row count is discarded.
      __deletionAdapterOfContactInAppEntity.handle(contact);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAll(final ContactInAppEntity... contacts) {
    __db.beginTransaction();
    try {
      // handleMultiple adds up the rows changed by each entity. For example, three contacts of
      // which two have uids present in the table return 2, and a contact whose uid is absent adds
      // 0.
      int _total = 0;
      _total += __updateAdapterOfContactInAppEntity.handleMultiple(contacts);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllByNumber(final String browingNumber) {
    // The shared statement is taken before the transaction starts and is given back only after it
    // ends, in the finally block, so no other call can rebind it mid-use.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllByNumber.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null argument is bound as SQL NULL, and LIKE NULL is never true, so a null browingNumber
      // deletes no rows rather than all rows.
      if (browingNumber == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, browingNumber);
      }
      // Returns the number of deleted rows, which this method discards, so callers cannot tell
      // whether anything matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Runs after endTransaction so the statement is returned even if the delete threw.
      __preparedStmtOfDeleteAllByNumber.release(_stmt);
    }
  }

  @Override
  public void deleteAllByNumberPare(final String browingNumber, final String contactPhoneNumber) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllByNumberPare.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (browingNumber == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, browingNumber);
      }
      // The second placeholder tests contactPhoneNumber. With browingNumber "555%" and
      // contactPhoneNumber "123", only rows whose masked number starts with 555 and whose contact
      // number is exactly 123 (ignoring case) are deleted.
      _argIndex = 2;
      if (contactPhoneNumber == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, contactPhoneNumber);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllByNumberPare.release(_stmt);
    }
  }

  @Override
  public void deleteAllByObjectId(final String objectId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllByObjectId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // As in the other deletes, a null objectId matches nothing, because objectId LIKE NULL is
      // never true.
      if (objectId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, objectId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllByObjectId.release(_stmt);
    }
  }

  @Override
  public List<ContactInAppEntity> getAll() {
    final String _sql = "SELECT * FROM ContactInAppEntity";
    // Takes a pooled query object sized for zero arguments; it must be released in the finally
    // block below to return to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // No transaction is opened here, so each read sees whatever rows are committed when the cursor
    // runs.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name, not once per row. getColumnIndexOrThrow
      // throws IllegalArgumentException if the table lacks any of these columns.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfAccountEmail = _cursor.getColumnIndexOrThrow("accountEmail");
      final int _cursorIndexOfCompanyName = _cursor.getColumnIndexOrThrow("companyName");
      final int _cursorIndexOfContactFirstName = _cursor.getColumnIndexOrThrow("contactFirstName");
      final int _cursorIndexOfContactLastName = _cursor.getColumnIndexOrThrow("contactLastName");
      final int _cursorIndexOfContactPhoneNumber = _cursor.getColumnIndexOrThrow("contactPhoneNumber");
      final int _cursorIndexOfLocalMaskNumber = _cursor.getColumnIndexOrThrow("localMaskNumber");
      final int _cursorIndexOfObjectId = _cursor.getColumnIndexOrThrow("objectId");
      final int _cursorIndexOfContactPhoto = _cursor.getColumnIndexOrThrow("contactPhoto");
      final int _cursorIndexOfVcardData = _cursor.getColumnIndexOrThrow("vcardData");
      final int _cursorIndexOfIsAlreadyFriend = _cursor.getColumnIndexOrThrow("isAlreadyFriend");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      // The list is presized to the row count, so it does not grow while rows are copied; an empty
      // table yields an empty list, never null.
      final List<ContactInAppEntity> _result = new ArrayList<ContactInAppEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContactInAppEntity _item;
        _item = new ContactInAppEntity();
        // uid is read with getInt, so it is held in the entity as a Java int.
        _item.setUid(_cursor.getInt(_cursorIndexOfUid));
        _item.setAccountEmail(_cursor.getString(_cursorIndexOfAccountEmail));
        _item.setCompanyName(_cursor.getString(_cursorIndexOfCompanyName));
        _item.setContactFirstName(_cursor.getString(_cursorIndexOfContactFirstName));
        _item.setContactLastName(_cursor.getString(_cursorIndexOfContactLastName));
        _item.setContactPhoneNumber(_cursor.getString(_cursorIndexOfContactPhoneNumber));
        _item.setLocalMaskNumber(_cursor.getString(_cursorIndexOfLocalMaskNumber));
        _item.setObjectId(_cursor.getString(_cursorIndexOfObjectId));
        _item.setContactPhoto(_cursor.getBlob(_cursorIndexOfContactPhoto));
        _item.setVcardData(_cursor.getBlob(_cursorIndexOfVcardData));
        final boolean _tmp;
        // Any nonzero stored value reads as true, which mirrors the 1 or 0 written by the insert
        // and update binders.
        _tmp = _cursor.getInt(_cursorIndexOfIsAlreadyFriend) != 0;
        _item.setAlreadyFriend(_tmp);
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, on both the normal path and the
      // exception path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ContactInAppEntity> loadAllByIds(final int[] userIds) {
    // Builds one placeholder per id. For userIds {3, 7, 3} the SQL becomes "SELECT * FROM
    // ContactInAppEntity WHERE uid IN (?,?,?)", with three arguments.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM ContactInAppEntity WHERE uid IN (");
    // A null array throws NullPointerException here, before any query object is taken from the
    // pool.
    final int _inputSize = userIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds each id in array order, from position 1 upward, matching the placeholders appended
    // above.
    for (int _item : userIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfAccountEmail = _cursor.getColumnIndexOrThrow("accountEmail");
      final int _cursorIndexOfCompanyName = _cursor.getColumnIndexOrThrow("companyName");
      final int _cursorIndexOfContactFirstName = _cursor.getColumnIndexOrThrow("contactFirstName");
      final int _cursorIndexOfContactLastName = _cursor.getColumnIndexOrThrow("contactLastName");
      final int _cursorIndexOfContactPhoneNumber = _cursor.getColumnIndexOrThrow("contactPhoneNumber");
      final int _cursorIndexOfLocalMaskNumber = _cursor.getColumnIndexOrThrow("localMaskNumber");
      final int _cursorIndexOfObjectId = _cursor.getColumnIndexOrThrow("objectId");
      final int _cursorIndexOfContactPhoto = _cursor.getColumnIndexOrThrow("contactPhoto");
      final int _cursorIndexOfVcardData = _cursor.getColumnIndexOrThrow("vcardData");
      final int _cursorIndexOfIsAlreadyFriend = _cursor.getColumnIndexOrThrow("isAlreadyFriend");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      // IN returns each matching row once and in no set order, so {3, 7, 3} gives at most two
      // entities, not one per id and not in input order; ids with no row are simply absent.
      final List<ContactInAppEntity> _result = new ArrayList<ContactInAppEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContactInAppEntity _item_1;
        _item_1 = new ContactInAppEntity();
        _item_1.setUid(_cursor.getInt(_cursorIndexOfUid));
        _item_1.setAccountEmail(_cursor.getString(_cursorIndexOfAccountEmail));
        _item_1.setCompanyName(_cursor.getString(_cursorIndexOfCompanyName));
        _item_1.setContactFirstName(_cursor.getString(_cursorIndexOfContactFirstName));
        _item_1.setContactLastName(_cursor.getString(_cursorIndexOfContactLastName));
        _item_1.setContactPhoneNumber(_cursor.getString(_cursorIndexOfContactPhoneNumber));
        _item_1.setLocalMaskNumber(_cursor.getString(_cursorIndexOfLocalMaskNumber));
        _item_1.setObjectId(_cursor.getString(_cursorIndexOfObjectId));
        _item_1.setContactPhoto(_cursor.getBlob(_cursorIndexOfContactPhoto));
        _item_1.setVcardData(_cursor.getBlob(_cursorIndexOfVcardData));
        final boolean _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsAlreadyFriend) != 0;
        _item_1.setAlreadyFriend(_tmp);
        _item_1.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ContactInAppEntity findFirstByObjectId(final String phoneNumber) {
    // Although the argument is named phoneNumber, it is matched as a LIKE pattern against
    // objectId. LIMIT 1 stops at the first match, and with no ORDER BY, which row that is isn't
    // fixed when several match.
    final String _sql = "SELECT * FROM ContactInAppEntity WHERE objectId LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument is bound as NULL and so matches no row, which leads to the null return
    // below.
    if (phoneNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phoneNumber);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfAccountEmail = _cursor.getColumnIndexOrThrow("accountEmail");
      final int _cursorIndexOfCompanyName = _cursor.getColumnIndexOrThrow("companyName");
      final int _cursorIndexOfContactFirstName = _cursor.getColumnIndexOrThrow("contactFirstName");
      final int _cursorIndexOfContactLastName = _cursor.getColumnIndexOrThrow("contactLastName");
      final int _cursorIndexOfContactPhoneNumber = _cursor.getColumnIndexOrThrow("contactPhoneNumber");
      final int _cursorIndexOfLocalMaskNumber = _cursor.getColumnIndexOrThrow("localMaskNumber");
      final int _cursorIndexOfObjectId = _cursor.getColumnIndexOrThrow("objectId");
      final int _cursorIndexOfContactPhoto = _cursor.getColumnIndexOrThrow("contactPhoto");
      final int _cursorIndexOfVcardData = _cursor.getColumnIndexOrThrow("vcardData");
      final int _cursorIndexOfIsAlreadyFriend = _cursor.getColumnIndexOrThrow("isAlreadyFriend");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final ContactInAppEntity _result;
      // moveToFirst is false when no row matched, and the method then returns null instead of an
      // empty entity, so callers must check for null.
      if(_cursor.moveToFirst()) {
        _result = new ContactInAppEntity();
        _result.setUid(_cursor.getInt(_cursorIndexOfUid));
        _result.setAccountEmail(_cursor.getString(_cursorIndexOfAccountEmail));
        _result.setCompanyName(_cursor.getString(_cursorIndexOfCompanyName));
        _result.setContactFirstName(_cursor.getString(_cursorIndexOfContactFirstName));
        _result.setContactLastName(_cursor.getString(_cursorIndexOfContactLastName));
        _result.setContactPhoneNumber(_cursor.getString(_cursorIndexOfContactPhoneNumber));
        _result.setLocalMaskNumber(_cursor.getString(_cursorIndexOfLocalMaskNumber));
        _result.setObjectId(_cursor.getString(_cursorIndexOfObjectId));
        _result.setContactPhoto(_cursor.getBlob(_cursorIndexOfContactPhoto));
        _result.setVcardData(_cursor.getBlob(_cursorIndexOfVcardData));
        final boolean _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsAlreadyFriend) != 0;
        _result.setAlreadyFriend(_tmp);
        _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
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
  public ContactInAppEntity findFirstByContactPhoneNumber(final String phoneNumber,
      final String myPhoneNumber, final String myUserAccount) {
    // The contact number must match, and the row must also belong to the caller by either account
    // email or masked number. Like the lookup above, it returns the first such row, or null.
    final String _sql = "SELECT * FROM ContactInAppEntity WHERE contactPhoneNumber LIKE ? AND (accountEmail LIKE ? OR localMaskNumber LIKE ?) LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // Arguments are bound in SQL order, not parameter order: phoneNumber goes to 1, myUserAccount
    // to 2 (accountEmail), and myPhoneNumber to 3 (localMaskNumber).
    int _argIndex = 1;
    if (phoneNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phoneNumber);
    }
    _argIndex = 2;
    // If myUserAccount is null, only the localMaskNumber test can satisfy the OR. If both
    // myUserAccount and myPhoneNumber are null, no row can match and the method returns null.
    if (myUserAccount == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, myUserAccount);
    }
    _argIndex = 3;
    if (myPhoneNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, myPhoneNumber);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfAccountEmail = _cursor.getColumnIndexOrThrow("accountEmail");
      final int _cursorIndexOfCompanyName = _cursor.getColumnIndexOrThrow("companyName");
      final int _cursorIndexOfContactFirstName = _cursor.getColumnIndexOrThrow("contactFirstName");
      final int _cursorIndexOfContactLastName = _cursor.getColumnIndexOrThrow("contactLastName");
      final int _cursorIndexOfContactPhoneNumber = _cursor.getColumnIndexOrThrow("contactPhoneNumber");
      final int _cursorIndexOfLocalMaskNumber = _cursor.getColumnIndexOrThrow("localMaskNumber");
      final int _cursorIndexOfObjectId = _cursor.getColumnIndexOrThrow("objectId");
      final int _cursorIndexOfContactPhoto = _cursor.getColumnIndexOrThrow("contactPhoto");
      final int _cursorIndexOfVcardData = _cursor.getColumnIndexOrThrow("vcardData");
      final int _cursorIndexOfIsAlreadyFriend = _cursor.getColumnIndexOrThrow("isAlreadyFriend");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final ContactInAppEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new ContactInAppEntity();
        _result.setUid(_cursor.getInt(_cursorIndexOfUid));
        _result.setAccountEmail(_cursor.getString(_cursorIndexOfAccountEmail));
        _result.setCompanyName(_cursor.getString(_cursorIndexOfCompanyName));
        _result.setContactFirstName(_cursor.getString(_cursorIndexOfContactFirstName));
        _result.setContactLastName(_cursor.getString(_cursorIndexOfContactLastName));
        _result.setContactPhoneNumber(_cursor.getString(_cursorIndexOfContactPhoneNumber));
        _result.setLocalMaskNumber(_cursor.getString(_cursorIndexOfLocalMaskNumber));
        _result.setObjectId(_cursor.getString(_cursorIndexOfObjectId));
        _result.setContactPhoto(_cursor.getBlob(_cursorIndexOfContactPhoto));
        _result.setVcardData(_cursor.getBlob(_cursorIndexOfVcardData));
        final boolean _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsAlreadyFriend) != 0;
        _result.setAlreadyFriend(_tmp);
        _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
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
  public List<ContactInAppEntity> findAllByLocalNumberOrEmail(final String phoneNumber,
      final String myUserAccount) {
    // Returns every row owned by either the masked number or the account email; a row matching
    // both appears once, since each row is scanned once.
    final String _sql = "SELECT * FROM ContactInAppEntity WHERE localMaskNumber LIKE ? OR accountEmail LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null on one side only switches that test off, because LIKE NULL is never true; with both
    // arguments null the list comes back empty.
    if (phoneNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phoneNumber);
    }
    _argIndex = 2;
    if (myUserAccount == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, myUserAccount);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfAccountEmail = _cursor.getColumnIndexOrThrow("accountEmail");
      final int _cursorIndexOfCompanyName = _cursor.getColumnIndexOrThrow("companyName");
      final int _cursorIndexOfContactFirstName = _cursor.getColumnIndexOrThrow("contactFirstName");
      final int _cursorIndexOfContactLastName = _cursor.getColumnIndexOrThrow("contactLastName");
      final int _cursorIndexOfContactPhoneNumber = _cursor.getColumnIndexOrThrow("contactPhoneNumber");
      final int _cursorIndexOfLocalMaskNumber = _cursor.getColumnIndexOrThrow("localMaskNumber");
      final int _cursorIndexOfObjectId = _cursor.getColumnIndexOrThrow("objectId");
      final int _cursorIndexOfContactPhoto = _cursor.getColumnIndexOrThrow("contactPhoto");
      final int _cursorIndexOfVcardData = _cursor.getColumnIndexOrThrow("vcardData");
      final int _cursorIndexOfIsAlreadyFriend = _cursor.getColumnIndexOrThrow("isAlreadyFriend");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      // Presized like getAll, and empty rather than null when nothing matches; results come back
      // in no set order because the query has no ORDER BY.
      final List<ContactInAppEntity> _result = new ArrayList<ContactInAppEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContactInAppEntity _item;
        _item = new ContactInAppEntity();
        _item.setUid(_cursor.getInt(_cursorIndexOfUid));
        _item.setAccountEmail(_cursor.getString(_cursorIndexOfAccountEmail));
        _item.setCompanyName(_cursor.getString(_cursorIndexOfCompanyName));
        _item.setContactFirstName(_cursor.getString(_cursorIndexOfContactFirstName));
        _item.setContactLastName(_cursor.getString(_cursorIndexOfContactLastName));
        _item.setContactPhoneNumber(_cursor.getString(_cursorIndexOfContactPhoneNumber));
        _item.setLocalMaskNumber(_cursor.getString(_cursorIndexOfLocalMaskNumber));
        _item.setObjectId(_cursor.getString(_cursorIndexOfObjectId));
        _item.setContactPhoto(_cursor.getBlob(_cursorIndexOfContactPhoto));
        _item.setVcardData(_cursor.getBlob(_cursorIndexOfVcardData));
        final boolean _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsAlreadyFriend) != 0;
        _item.setAlreadyFriend(_tmp);
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
