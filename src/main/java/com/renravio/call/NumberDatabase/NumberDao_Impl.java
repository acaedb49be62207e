/*
 * Room data-access code that reads and writes rows of the NumberEntity table in SQLite. The
 * constructor builds reusable statement holders once for the given database. Each write method
 * binds an entity's fields by position and runs inside a transaction that commits only if no
 * exception escapes. Each read method runs a pooled query, copies columns by name into new
 * NumberEntity objects, and closes the cursor and query in a finally block. Lookups by number and
 * email use LIKE, so they match ASCII letters without regard to case and treat % and _ in the
 * argument as wildcards.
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
 * Apart from the database, the only state is the final statement holders created in the
 * constructor. Room's acquire and release calls decide whether a compiled statement is reused or a
 * fresh one is made for a concurrent caller.
 */
public class NumberDao_Impl implements NumberDao {
  /**
   * Database that compiles every statement here and runs every transaction and query.
   */
  private final RoomDatabase __db;

  /**
   * Room compiles the INSERT OR REPLACE text from createQuery and runs it once per entity passed
   * to insertAll.
   */
  private final EntityInsertionAdapter __insertionAdapterOfNumberEntity;

  /**
   * Deletes one row, matched on both email and localMaskNumber; used only by delete.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfNumberEntity;

  /**
   * Full-row update matched on email and localMaskNumber; used only by updateAll.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfNumberEntity;

  /**
   * Holders for the fixed-text statements behind deleteByNumber, deleteAll and changeEmail. Each
   * is acquired per call and released in a finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByNumber;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfChangeEmail;

  public NumberDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNumberEntity = new EntityInsertionAdapter<NumberEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind positions used in bind below, 1 through 19. A
        // column added to or moved in this list must move its bind call to match. OR REPLACE means
        // a row that breaks a unique or primary-key constraint is replaced rather than causing an
        // error.
        return "INSERT OR REPLACE INTO `NumberEntity`(`email`,`localMaskNumber`,`memo`,`nickName`,`numberFriendlyName`,`subProductId`,`greetingFile`,`daysCount`,`imagesCount`,`leftDays`,`leftImages`,`leftMessages`,`leftMins`,`messagesCount`,`minsCount`,`status`,`subscriptionGroupId`,`voicemailTimeout`,`recording`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NumberEntity value) {
        // Android's bindString throws on a null value, so every nullable text field is checked and
        // bound as SQL NULL instead.
        if (value.getEmail() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEmail());
        }
        if (value.getLocalMaskNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLocalMaskNumber());
        }
        if (value.getMemo() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMemo());
        }
        if (value.getNickName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNickName());
        }
        if (value.getNumberFriendlyName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNumberFriendlyName());
        }
        if (value.getSubProductId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSubProductId());
        }
        if (value.getGreetingFile() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getGreetingFile());
        }
        // Positions 8 to 18 take the int getters widened to long. They follow the column list from
        // daysCount to voicemailTimeout.
        stmt.bindLong(8, value.getDaysCount());
        stmt.bindLong(9, value.getImagesCount());
        stmt.bindLong(10, value.getLeftDays());
        stmt.bindLong(11, value.getLeftImages());
        stmt.bindLong(12, value.getLeftMessages());
        stmt.bindLong(13, value.getLeftMins());
        stmt.bindLong(14, value.getMessagesCount());
        stmt.bindLong(15, value.getMinsCount());
        stmt.bindLong(16, value.getStatus());
        stmt.bindLong(17, value.getSubscriptionGroupId());
        stmt.bindLong(18, value.getVoicemailTimeout());
        final int _tmp;
        // The boolean is stored as an integer: true becomes 1 and false becomes 0.
        _tmp = value.isRecording() ? 1 : 0;
        stmt.bindLong(19, _tmp);
      }
    };
    this.__deletionAdapterOfNumberEntity = new EntityDeletionOrUpdateAdapter<NumberEntity>(__db) {
      @Override
      public String createQuery() {
        // With a null email or number, the value is bound as NULL, and "= NULL" is never true in
        // SQL. Such an entity deletes no row.
        return "DELETE FROM `NumberEntity` WHERE `email` = ? AND `localMaskNumber` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NumberEntity value) {
        if (value.getEmail() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEmail());
        }
        if (value.getLocalMaskNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLocalMaskNumber());
        }
      }
    };
    this.__updateAdapterOfNumberEntity = new EntityDeletionOrUpdateAdapter<NumberEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT stops the statement on a constraint violation. The exception then leaves
        // updateAll before setTransactionSuccessful, so the whole batch rolls back.
        return "UPDATE OR ABORT `NumberEntity` SET `email` = ?,`localMaskNumber` = ?,`memo` = ?,`nickName` = ?,`numberFriendlyName` = ?,`subProductId` = ?,`greetingFile` = ?,`daysCount` = ?,`imagesCount` = ?,`leftDays` = ?,`leftImages` = ?,`leftMessages` = ?,`leftMins` = ?,`messagesCount` = ?,`minsCount` = ?,`status` = ?,`subscriptionGroupId` = ?,`voicemailTimeout` = ?,`recording` = ? WHERE `email` = ? AND `localMaskNumber` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NumberEntity value) {
        if (value.getEmail() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEmail());
        }
        if (value.getLocalMaskNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLocalMaskNumber());
        }
        if (value.getMemo() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMemo());
        }
        if (value.getNickName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNickName());
        }
        if (value.getNumberFriendlyName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNumberFriendlyName());
        }
        if (value.getSubProductId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSubProductId());
        }
        if (value.getGreetingFile() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getGreetingFile());
        }
        stmt.bindLong(8, value.getDaysCount());
        stmt.bindLong(9, value.getImagesCount());
        stmt.bindLong(10, value.getLeftDays());
        stmt.bindLong(11, value.getLeftImages());
        stmt.bindLong(12, value.getLeftMessages());
        stmt.bindLong(13, value.getLeftMins());
        stmt.bindLong(14, value.getMessagesCount());
        stmt.bindLong(15, value.getMinsCount());
        stmt.bindLong(16, value.getStatus());
        stmt.bindLong(17, value.getSubscriptionGroupId());
        stmt.bindLong(18, value.getVoicemailTimeout());
        final int _tmp;
        _tmp = value.isRecording() ? 1 : 0;
        stmt.bindLong(19, _tmp);
        // Positions 20 and 21 bind the entity's current email and localMaskNumber again for the
        // WHERE clause. Take an entity whose email was changed from "a@x" to "b@x": the update
        // looks for "b@x", misses the stored row and counts 0. Renaming an email goes through
        // changeEmail instead.
        if (value.getEmail() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getEmail());
        }
        if (value.getLocalMaskNumber() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getLocalMaskNumber());
        }
      }
    };
    this.__preparedStmtOfDeleteByNumber = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // LIKE makes the match ignore ASCII case and read % and _ in the argument as wildcards.
        // "555%" would delete every number that starts with 555.
        final String _query = "DELETE FROM NumberEntity WHERE localMaskNumber LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so each execution empties the table.
        final String _query = "DELETE FROM NumberEntity";
        return _query;
      }
    };
    this.__preparedStmtOfChangeEmail = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The new value is placeholder 1 and the match pattern is placeholder 2. changeEmail binds
        // its arguments in that order, which is the reverse of its parameter order.
        final String _query = "UPDATE NumberEntity SET email = ? WHERE email LIKE ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(NumberEntity... numbers) {
    // All entities are inserted in one transaction, so a failure partway through rolls back the
    // ones already written. Empty varargs insert nothing and still commit.
    __db.beginTransaction();
    try {
      __insertionAdapterOfNumberEntity.insert(numbers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(NumberEntity number) {
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, but this method discards it.
      __deletionAdapterOfNumberEntity.handle(number);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAll(NumberEntity... numbers) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple adds up the rows changed by each entity. For example, passing three
      // entities, two of which match stored rows, returns 2. The return inside try still runs
      // endTransaction in finally, which commits because success was marked first.
      _total += __updateAdapterOfNumberEntity.handleMultiple(numbers);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByNumber(String number) {
    // The statement is acquired before the transaction and released only after endTransaction.
    // This keeps it locked to this call while it holds bound values.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByNumber.acquire();
    __db.beginTransaction();
    try {
      // A null number binds NULL, and LIKE NULL matches no row, so nothing is deleted.
      if (number == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, number);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByNumber.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows is not returned to the caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int changeEmail(String oldEmail, String newEmail) {
    // The same acquire, transaction and release order as deleteByNumber applies here, with two
    // bound values.
    final SupportSQLiteStatement _stmt = __preparedStmtOfChangeEmail.acquire();
    __db.beginTransaction();
    try {
      if (newEmail == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, newEmail);
      }
      // A null oldEmail matches no row, so the result is 0. A null newEmail sets email to NULL in
      // every row that matches.
      if (oldEmail == null) {
        _stmt.bindNull(2);
      } else {
        _stmt.bindString(2, oldEmail);
      }
      // The result is the number of rows whose email matched oldEmail. Matching is
      // case-insensitive for ASCII, so "Bob@x" also renames "bob@x". An underscore in oldEmail
      // matches any single character.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfChangeEmail.release(_stmt);
    }
  }

  @Override
  public List<NumberEntity> getAll() {
    final String _sql = "SELECT * FROM NumberEntity";
    // RoomSQLiteQuery.acquire takes a query object from Room's pool, sized for 0 bound arguments.
    // release in the finally block returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The read runs outside any explicit transaction opened by this class.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name, before the row loop. getColumnIndexOrThrow
      // throws IllegalArgumentException if a column is missing from the result, such as after a
      // schema mismatch.
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfLocalMaskNumber = _cursor.getColumnIndexOrThrow("localMaskNumber");
      final int _cursorIndexOfMemo = _cursor.getColumnIndexOrThrow("memo");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nickName");
      final int _cursorIndexOfNumberFriendlyName = _cursor.getColumnIndexOrThrow("numberFriendlyName");
      final int _cursorIndexOfSubProductId = _cursor.getColumnIndexOrThrow("subProductId");
      final int _cursorIndexOfGreetingFile = _cursor.getColumnIndexOrThrow("greetingFile");
      final int _cursorIndexOfDaysCount = _cursor.getColumnIndexOrThrow("daysCount");
      final int _cursorIndexOfImagesCount = _cursor.getColumnIndexOrThrow("imagesCount");
      final int _cursorIndexOfLeftDays = _cursor.getColumnIndexOrThrow("leftDays");
      final int _cursorIndexOfLeftImages = _cursor.getColumnIndexOrThrow("leftImages");
      final int _cursorIndexOfLeftMessages = _cursor.getColumnIndexOrThrow("leftMessages");
      final int _cursorIndexOfLeftMins = _cursor.getColumnIndexOrThrow("leftMins");
      final int _cursorIndexOfMessagesCount = _cursor.getColumnIndexOrThrow("messagesCount");
      final int _cursorIndexOfMinsCount = _cursor.getColumnIndexOrThrow("minsCount");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfSubscriptionGroupId = _cursor.getColumnIndexOrThrow("subscriptionGroupId");
      final int _cursorIndexOfVoicemailTimeout = _cursor.getColumnIndexOrThrow("voicemailTimeout");
      final int _cursorIndexOfIsRecording = _cursor.getColumnIndexOrThrow("recording");
      // The list is sized from the row count. An empty table gives an empty list, never null.
      final List<NumberEntity> _result = new ArrayList<NumberEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NumberEntity _item;
        _item = new NumberEntity();
        final String _tmpEmail;
        // getString returns null for a NULL text column, so nullable fields pass through
        // unchanged.
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _item.setEmail(_tmpEmail);
        final String _tmpLocalMaskNumber;
        _tmpLocalMaskNumber = _cursor.getString(_cursorIndexOfLocalMaskNumber);
        _item.setLocalMaskNumber(_tmpLocalMaskNumber);
        final String _tmpMemo;
        _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
        _item.setMemo(_tmpMemo);
        final String _tmpNickName;
        _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
        _item.setNickName(_tmpNickName);
        final String _tmpNumberFriendlyName;
        _tmpNumberFriendlyName = _cursor.getString(_cursorIndexOfNumberFriendlyName);
        _item.setNumberFriendlyName(_tmpNumberFriendlyName);
        final String _tmpSubProductId;
        _tmpSubProductId = _cursor.getString(_cursorIndexOfSubProductId);
        _item.setSubProductId(_tmpSubProductId);
        final String _tmpGreetingFile;
        _tmpGreetingFile = _cursor.getString(_cursorIndexOfGreetingFile);
        _item.setGreetingFile(_tmpGreetingFile);
        final int _tmpDaysCount;
        // For the int fields, Android's SQLite cursor returns 0 when the column holds NULL.
        _tmpDaysCount = _cursor.getInt(_cursorIndexOfDaysCount);
        _item.setDaysCount(_tmpDaysCount);
        final int _tmpImagesCount;
        _tmpImagesCount = _cursor.getInt(_cursorIndexOfImagesCount);
        _item.setImagesCount(_tmpImagesCount);
        final int _tmpLeftDays;
        _tmpLeftDays = _cursor.getInt(_cursorIndexOfLeftDays);
        _item.setLeftDays(_tmpLeftDays);
        final int _tmpLeftImages;
        _tmpLeftImages = _cursor.getInt(_cursorIndexOfLeftImages);
        _item.setLeftImages(_tmpLeftImages);
        final int _tmpLeftMessages;
        _tmpLeftMessages = _cursor.getInt(_cursorIndexOfLeftMessages);
        _item.setLeftMessages(_tmpLeftMessages);
        final int _tmpLeftMins;
        _tmpLeftMins = _cursor.getInt(_cursorIndexOfLeftMins);
        _item.setLeftMins(_tmpLeftMins);
        final int _tmpMessagesCount;
        _tmpMessagesCount = _cursor.getInt(_cursorIndexOfMessagesCount);
        _item.setMessagesCount(_tmpMessagesCount);
        final int _tmpMinsCount;
        _tmpMinsCount = _cursor.getInt(_cursorIndexOfMinsCount);
        _item.setMinsCount(_tmpMinsCount);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpSubscriptionGroupId;
        _tmpSubscriptionGroupId = _cursor.getInt(_cursorIndexOfSubscriptionGroupId);
        _item.setSubscriptionGroupId(_tmpSubscriptionGroupId);
        final int _tmpVoicemailTimeout;
        _tmpVoicemailTimeout = _cursor.getInt(_cursorIndexOfVoicemailTimeout);
        _item.setVoicemailTimeout(_tmpVoicemailTimeout);
        final boolean _tmpIsRecording;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRecording);
        // Any nonzero stored value reads as true. For example, 1 or 2 both give true and 0 gives
        // false, which mirrors the 1/0 written by bind.
        _tmpIsRecording = _tmp != 0;
        _item.setRecording(_tmpIsRecording);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object is released, even when a lookup or setter
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public NumberEntity findFirstByNumber(String number) {
    // LIMIT 1 without ORDER BY means that when several numbers match the pattern, SQLite picks
    // which one is returned.
    final String _sql = "SELECT * FROM NumberEntity WHERE localMaskNumber LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null number binds NULL, which matches nothing. The method then returns null.
    if (number == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, number);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfLocalMaskNumber = _cursor.getColumnIndexOrThrow("localMaskNumber");
      final int _cursorIndexOfMemo = _cursor.getColumnIndexOrThrow("memo");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nickName");
      final int _cursorIndexOfNumberFriendlyName = _cursor.getColumnIndexOrThrow("numberFriendlyName");
      final int _cursorIndexOfSubProductId = _cursor.getColumnIndexOrThrow("subProductId");
      final int _cursorIndexOfGreetingFile = _cursor.getColumnIndexOrThrow("greetingFile");
      final int _cursorIndexOfDaysCount = _cursor.getColumnIndexOrThrow("daysCount");
      final int _cursorIndexOfImagesCount = _cursor.getColumnIndexOrThrow("imagesCount");
      final int _cursorIndexOfLeftDays = _cursor.getColumnIndexOrThrow("leftDays");
      final int _cursorIndexOfLeftImages = _cursor.getColumnIndexOrThrow("leftImages");
      final int _cursorIndexOfLeftMessages = _cursor.getColumnIndexOrThrow("leftMessages");
      final int _cursorIndexOfLeftMins = _cursor.getColumnIndexOrThrow("leftMins");
      final int _cursorIndexOfMessagesCount = _cursor.getColumnIndexOrThrow("messagesCount");
      final int _cursorIndexOfMinsCount = _cursor.getColumnIndexOrThrow("minsCount");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfSubscriptionGroupId = _cursor.getColumnIndexOrThrow("subscriptionGroupId");
      final int _cursorIndexOfVoicemailTimeout = _cursor.getColumnIndexOrThrow("voicemailTimeout");
      final int _cursorIndexOfIsRecording = _cursor.getColumnIndexOrThrow("recording");
      final NumberEntity _result;
      // moveToFirst is false when no row matched, which leads to the null result below.
      if(_cursor.moveToFirst()) {
        final NumberEntity _item;
        _item = new NumberEntity();
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _item.setEmail(_tmpEmail);
        final String _tmpLocalMaskNumber;
        _tmpLocalMaskNumber = _cursor.getString(_cursorIndexOfLocalMaskNumber);
        _item.setLocalMaskNumber(_tmpLocalMaskNumber);
        final String _tmpMemo;
        _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
        _item.setMemo(_tmpMemo);
        final String _tmpNickName;
        _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
        _item.setNickName(_tmpNickName);
        final String _tmpNumberFriendlyName;
        _tmpNumberFriendlyName = _cursor.getString(_cursorIndexOfNumberFriendlyName);
        _item.setNumberFriendlyName(_tmpNumberFriendlyName);
        final String _tmpSubProductId;
        _tmpSubProductId = _cursor.getString(_cursorIndexOfSubProductId);
        _item.setSubProductId(_tmpSubProductId);
        final String _tmpGreetingFile;
        _tmpGreetingFile = _cursor.getString(_cursorIndexOfGreetingFile);
        _item.setGreetingFile(_tmpGreetingFile);
        final int _tmpDaysCount;
        _tmpDaysCount = _cursor.getInt(_cursorIndexOfDaysCount);
        _item.setDaysCount(_tmpDaysCount);
        final int _tmpImagesCount;
        _tmpImagesCount = _cursor.getInt(_cursorIndexOfImagesCount);
        _item.setImagesCount(_tmpImagesCount);
        final int _tmpLeftDays;
        _tmpLeftDays = _cursor.getInt(_cursorIndexOfLeftDays);
        _item.setLeftDays(_tmpLeftDays);
        final int _tmpLeftImages;
        _tmpLeftImages = _cursor.getInt(_cursorIndexOfLeftImages);
        _item.setLeftImages(_tmpLeftImages);
        final int _tmpLeftMessages;
        _tmpLeftMessages = _cursor.getInt(_cursorIndexOfLeftMessages);
        _item.setLeftMessages(_tmpLeftMessages);
        final int _tmpLeftMins;
        _tmpLeftMins = _cursor.getInt(_cursorIndexOfLeftMins);
        _item.setLeftMins(_tmpLeftMins);
        final int _tmpMessagesCount;
        _tmpMessagesCount = _cursor.getInt(_cursorIndexOfMessagesCount);
        _item.setMessagesCount(_tmpMessagesCount);
        final int _tmpMinsCount;
        _tmpMinsCount = _cursor.getInt(_cursorIndexOfMinsCount);
        _item.setMinsCount(_tmpMinsCount);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpSubscriptionGroupId;
        _tmpSubscriptionGroupId = _cursor.getInt(_cursorIndexOfSubscriptionGroupId);
        _item.setSubscriptionGroupId(_tmpSubscriptionGroupId);
        final int _tmpVoicemailTimeout;
        _tmpVoicemailTimeout = _cursor.getInt(_cursorIndexOfVoicemailTimeout);
        _item.setVoicemailTimeout(_tmpVoicemailTimeout);
        final boolean _tmpIsRecording;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRecording);
        _tmpIsRecording = _tmp != 0;
        _item.setRecording(_tmpIsRecording);
        _result = _item;
      } else {
        // Callers get null rather than an empty entity when nothing matches.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<NumberEntity> findAllByEmail(String email) {
    // LIKE gives the same ASCII case folding and % and _ wildcards as the other lookups. A null
    // email yields an empty list.
    final String _sql = "SELECT * FROM NumberEntity WHERE email LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (email == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, email);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfLocalMaskNumber = _cursor.getColumnIndexOrThrow("localMaskNumber");
      final int _cursorIndexOfMemo = _cursor.getColumnIndexOrThrow("memo");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nickName");
      final int _cursorIndexOfNumberFriendlyName = _cursor.getColumnIndexOrThrow("numberFriendlyName");
      final int _cursorIndexOfSubProductId = _cursor.getColumnIndexOrThrow("subProductId");
      final int _cursorIndexOfGreetingFile = _cursor.getColumnIndexOrThrow("greetingFile");
      final int _cursorIndexOfDaysCount = _cursor.getColumnIndexOrThrow("daysCount");
      final int _cursorIndexOfImagesCount = _cursor.getColumnIndexOrThrow("imagesCount");
      final int _cursorIndexOfLeftDays = _cursor.getColumnIndexOrThrow("leftDays");
      final int _cursorIndexOfLeftImages = _cursor.getColumnIndexOrThrow("leftImages");
      final int _cursorIndexOfLeftMessages = _cursor.getColumnIndexOrThrow("leftMessages");
      final int _cursorIndexOfLeftMins = _cursor.getColumnIndexOrThrow("leftMins");
      final int _cursorIndexOfMessagesCount = _cursor.getColumnIndexOrThrow("messagesCount");
      final int _cursorIndexOfMinsCount = _cursor.getColumnIndexOrThrow("minsCount");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfSubscriptionGroupId = _cursor.getColumnIndexOrThrow("subscriptionGroupId");
      final int _cursorIndexOfVoicemailTimeout = _cursor.getColumnIndexOrThrow("voicemailTimeout");
      final int _cursorIndexOfIsRecording = _cursor.getColumnIndexOrThrow("recording");
      // Rows are mapped exactly as in getAll, one new NumberEntity per matching row.
      final List<NumberEntity> _result = new ArrayList<NumberEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NumberEntity _item;
        _item = new NumberEntity();
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _item.setEmail(_tmpEmail);
        final String _tmpLocalMaskNumber;
        _tmpLocalMaskNumber = _cursor.getString(_cursorIndexOfLocalMaskNumber);
        _item.setLocalMaskNumber(_tmpLocalMaskNumber);
        final String _tmpMemo;
        _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
        _item.setMemo(_tmpMemo);
        final String _tmpNickName;
        _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
        _item.setNickName(_tmpNickName);
        final String _tmpNumberFriendlyName;
        _tmpNumberFriendlyName = _cursor.getString(_cursorIndexOfNumberFriendlyName);
        _item.setNumberFriendlyName(_tmpNumberFriendlyName);
        final String _tmpSubProductId;
        _tmpSubProductId = _cursor.getString(_cursorIndexOfSubProductId);
        _item.setSubProductId(_tmpSubProductId);
        final String _tmpGreetingFile;
        _tmpGreetingFile = _cursor.getString(_cursorIndexOfGreetingFile);
        _item.setGreetingFile(_tmpGreetingFile);
        final int _tmpDaysCount;
        _tmpDaysCount = _cursor.getInt(_cursorIndexOfDaysCount);
        _item.setDaysCount(_tmpDaysCount);
        final int _tmpImagesCount;
        _tmpImagesCount = _cursor.getInt(_cursorIndexOfImagesCount);
        _item.setImagesCount(_tmpImagesCount);
        final int _tmpLeftDays;
        _tmpLeftDays = _cursor.getInt(_cursorIndexOfLeftDays);
        _item.setLeftDays(_tmpLeftDays);
        final int _tmpLeftImages;
        _tmpLeftImages = _cursor.getInt(_cursorIndexOfLeftImages);
        _item.setLeftImages(_tmpLeftImages);
        final int _tmpLeftMessages;
        _tmpLeftMessages = _cursor.getInt(_cursorIndexOfLeftMessages);
        _item.setLeftMessages(_tmpLeftMessages);
        final int _tmpLeftMins;
        _tmpLeftMins = _cursor.getInt(_cursorIndexOfLeftMins);
        _item.setLeftMins(_tmpLeftMins);
        final int _tmpMessagesCount;
        _tmpMessagesCount = _cursor.getInt(_cursorIndexOfMessagesCount);
        _item.setMessagesCount(_tmpMessagesCount);
        final int _tmpMinsCount;
        _tmpMinsCount = _cursor.getInt(_cursorIndexOfMinsCount);
        _item.setMinsCount(_tmpMinsCount);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpSubscriptionGroupId;
        _tmpSubscriptionGroupId = _cursor.getInt(_cursorIndexOfSubscriptionGroupId);
        _item.setSubscriptionGroupId(_tmpSubscriptionGroupId);
        final int _tmpVoicemailTimeout;
        _tmpVoicemailTimeout = _cursor.getInt(_cursorIndexOfVoicemailTimeout);
        _item.setVoicemailTimeout(_tmpVoicemailTimeout);
        final boolean _tmpIsRecording;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRecording);
        _tmpIsRecording = _tmp != 0;
        _item.setRecording(_tmpIsRecording);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteNumbersNotIn(List<String> validNumbers) {
    // The SQL is built on each call because the number of placeholders depends on the list size.
    // For that reason it cannot be a shared statement like the others.
    final StringBuilder _sb = StringUtil.newStringBuilder();
    _sb.append("DELETE FROM NumberEntity WHERE localMaskNumber NOT IN (");
    final int _inputSize = validNumbers.size();
    // appendPlaceholders writes one ? per element, separated by commas. A list of three gives "NOT
    // IN (?,?,?)". An empty list gives "NOT IN ()", which SQLite accepts as true for every row, so
    // every row is deleted.
    StringUtil.appendPlaceholders(_sb, _inputSize);
    _sb.append(")");
    final String _sql = _sb.toString();
    // Compiling here checks the SQL before any values are bound or the transaction begins.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    // SQLite bind positions start at 1, so the placeholders are bound in the list's order as 1, 2,
    // 3.
    int _argIndex = 1;
    for (String _item : validNumbers) {
      // A null element binds NULL. NOT IN with a NULL in the list is never true, so that call
      // deletes nothing. Rows whose localMaskNumber is NULL are also never deleted.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Only the execution runs inside the transaction. Binding happens before it begins.
    __db.beginTransaction();
    try {
      // The number of deleted rows is not returned to the caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
