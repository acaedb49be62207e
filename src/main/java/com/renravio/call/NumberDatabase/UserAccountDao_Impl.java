/*
 * Implements the UserAccountDao operations on a Room database of UserAccountEntity rows.
 * Whole-entity insert, update and delete go through entity adapters. Single-column changes use
 * reusable SQL statements, and two reads map cursor rows back into new entities. Each write runs
 * in its own transaction on the shared RoomDatabase, so an exception before
 * setTransactionSuccessful rolls that write back. Booleans are stored as 1 or 0 and read back as
 * true for any nonzero value.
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

public class UserAccountDao_Impl implements UserAccountDao {
  /**
   * The database that every adapter and statement below is bound to; all transactions and queries
   * run through it.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole entities with INSERT OR REPLACE, so a row that clashes with an existing unique
   * key replaces that row instead of failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUserAccountEntity;

  /**
   * Deletes by comparing the entity's email with =, an exact match, unlike the LIKE matching used
   * by the single-column statements.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUserAccountEntity;

  /**
   * Rewrites all nine columns of the row whose email equals the entity's email.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfUserAccountEntity;

  /**
   * Each SharedSQLiteStatement holds one query; acquire hands out a compiled statement and release
   * gives it back for reuse.
   */
  private final SharedSQLiteStatement __preparedStmtOfChangeEmail;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUserCoins;

  private final SharedSQLiteStatement __preparedStmtOfAddCoinsForUser;

  private final SharedSQLiteStatement __preparedStmtOfUpdateRandomMessaging;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllByEmail;

  /**
   * Only builds the adapter and statement holders; no SQL is run here, so construction does not
   * touch table data.
   */
  public UserAccountDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserAccountEntity = new EntityInsertionAdapter<UserAccountEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `UserAccountEntity`(`email`,`maskNumber`,`nickName`,`photoUrl`,`socialName`,`age`,`coins`,`gender`,`randomMessaging`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserAccountEntity value) {
        // Positions 1 to 9 follow the column list of the INSERT; a null string is bound as SQL
        // NULL because bindString does not accept null.
        if (value.getEmail() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEmail());
        }
        if (value.getMaskNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMaskNumber());
        }
        if (value.getNickName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNickName());
        }
        if (value.getPhotoUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPhotoUrl());
        }
        if (value.getSocialName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSocialName());
        }
        // Age, coins and gender are primitive ints, so they are bound directly with no null check.
        stmt.bindLong(6, value.getAge());
        stmt.bindLong(7, value.getCoins());
        stmt.bindLong(8, value.getGender());
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false.
        _tmp = value.isRandomMessaging() ? 1 : 0;
        stmt.bindLong(9, _tmp);
      }
    };
    this.__deletionAdapterOfUserAccountEntity = new EntityDeletionOrUpdateAdapter<UserAccountEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `UserAccountEntity` WHERE `email` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserAccountEntity value) {
        // A null email binds NULL, and email = NULL matches no row, so nothing is deleted in that
        // case.
        if (value.getEmail() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEmail());
        }
      }
    };
    this.__updateAdapterOfUserAccountEntity = new EntityDeletionOrUpdateAdapter<UserAccountEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `UserAccountEntity` SET `email` = ?,`maskNumber` = ?,`nickName` = ?,`photoUrl` = ?,`socialName` = ?,`age` = ?,`coins` = ?,`gender` = ?,`randomMessaging` = ? WHERE `email` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserAccountEntity value) {
        // Positions 1 to 9 repeat the insert's binding order so that the SET list lines up with
        // the entity's fields.
        if (value.getEmail() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEmail());
        }
        if (value.getMaskNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMaskNumber());
        }
        if (value.getNickName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNickName());
        }
        if (value.getPhotoUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPhotoUrl());
        }
        if (value.getSocialName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSocialName());
        }
        stmt.bindLong(6, value.getAge());
        stmt.bindLong(7, value.getCoins());
        stmt.bindLong(8, value.getGender());
        final int _tmp;
        _tmp = value.isRandomMessaging() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        // Position 10 is the WHERE key and binds the same email as position 1, so this update
        // cannot change a row's email: an entity with email "a@x" finds the row "a@x" and writes
        // "a@x" back. Use changeEmail to move a row to a new email.
        if (value.getEmail() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getEmail());
        }
      }
    };
    this.__preparedStmtOfChangeEmail = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 is the new email and parameter 2 a LIKE pattern matched against the current
        // emails; SQLite LIKE treats % and _ as wildcards and ignores ASCII case, so one call may
        // change several rows.
        final String _query = "UPDATE UserAccountEntity SET email = ? WHERE email LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUserCoins = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets an absolute coin count on every row whose email matches the pattern.
        final String _query = "UPDATE UserAccountEntity SET coins = ? WHERE email LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfAddCoinsForUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The addition happens inside SQL, so read and write are one statement: stored coins 10
        // with ? = 5 becomes 15, and a negative argument subtracts.
        final String _query = "UPDATE UserAccountEntity SET coins = coins + ? WHERE email LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateRandomMessaging = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The flag is bound as 1 or 0, the same encoding the entity adapters use.
        final String _query = "UPDATE UserAccountEntity SET randomMessaging = ? WHERE email LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllByEmail = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row whose email matches the LIKE pattern, which may be more than one row.
        final String _query = "DELETE FROM UserAccountEntity WHERE email LIKE ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(UserAccountEntity... users) {
    // All given entities are inserted in one transaction, so if any insert throws, none of them
    // remain; an empty array commits no rows.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserAccountEntity.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(UserAccountEntity user) {
    __db.beginTransaction();
    try {
      // handle runs the DELETE once for this entity; the count of removed rows is not returned to
      // the caller.
      __deletionAdapterOfUserAccountEntity.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAll(UserAccountEntity... users) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the UPDATE once per entity and sums the changed rows: two entities
      // where only one matches a stored email give 1. An abort on a constraint conflict throws,
      // which skips setTransactionSuccessful, so endTransaction rolls back every update in the
      // call.
      int _result = __updateAdapterOfUserAccountEntity.handleMultiple(users);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int changeEmail(String oldEmail, String newEmail) {
    // The statement is acquired before the transaction begins and released in finally after it
    // ends, so it is handed back even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfChangeEmail.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // newEmail is bound first because it fills the SET clause, although oldEmail comes first in
      // the parameter list.
      if (newEmail == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, newEmail);
      }
      _argIndex = 2;
      if (oldEmail == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, oldEmail);
      }
      // executeUpdateDelete returns the number of rows changed; it is 0 when no email matches the
      // pattern or when oldEmail is null.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfChangeEmail.release(_stmt);
    }
  }

  @Override
  public int updateUserCoins(int updatedCoins, String userEmail) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserCoins.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Overwrites the stored count; addCoinsForUser adds to it instead.
      _stmt.bindLong(_argIndex, updatedCoins);
      _argIndex = 2;
      if (userEmail == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userEmail);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUserCoins.release(_stmt);
    }
  }

  @Override
  public int addCoinsForUser(int coinsToAdd, String userEmail) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfAddCoinsForUser.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The value is added to the current coins of each matching row, not written over them.
      _stmt.bindLong(_argIndex, coinsToAdd);
      _argIndex = 2;
      if (userEmail == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userEmail);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfAddCoinsForUser.release(_stmt);
    }
  }

  @Override
  public int updateRandomMessaging(boolean isEnabled, String userEmail) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRandomMessaging.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      // Converts the flag to 1 or 0 before binding, as the adapters do.
      _tmp = isEnabled ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      if (userEmail == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userEmail);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateRandomMessaging.release(_stmt);
    }
  }

  @Override
  public void deleteAllByEmail(String email) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllByEmail.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (email == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, email);
      }
      // The count of deleted rows is dropped because the method returns nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllByEmail.release(_stmt);
    }
  }

  @Override
  public List<UserAccountEntity> getAll() {
    final String _sql = "SELECT * FROM UserAccountEntity";
    // acquire takes the SQL and its argument count, 0 here, and returns a pooled query object that
    // release hands back in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop; getColumnIndexOrThrow throws
      // if a column is missing from the result.
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfMaskNumber = _cursor.getColumnIndexOrThrow("maskNumber");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nickName");
      final int _cursorIndexOfPhotoUrl = _cursor.getColumnIndexOrThrow("photoUrl");
      final int _cursorIndexOfSocialName = _cursor.getColumnIndexOrThrow("socialName");
      final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
      final int _cursorIndexOfCoins = _cursor.getColumnIndexOrThrow("coins");
      final int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
      final int _cursorIndexOfRandomMessaging = _cursor.getColumnIndexOrThrow("randomMessaging");
      // The list is sized to the row count; an empty table gives an empty list, not null.
      final List<UserAccountEntity> _result = new ArrayList<UserAccountEntity>(_cursor.getCount());
      // Each row becomes a new UserAccountEntity filled through its setters.
      while(_cursor.moveToNext()) {
        final UserAccountEntity _item;
        _item = new UserAccountEntity();
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _item.setEmail(_tmpEmail);
        final String _tmpMaskNumber;
        _tmpMaskNumber = _cursor.getString(_cursorIndexOfMaskNumber);
        _item.setMaskNumber(_tmpMaskNumber);
        final String _tmpNickName;
        _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
        _item.setNickName(_tmpNickName);
        final String _tmpPhotoUrl;
        _tmpPhotoUrl = _cursor.getString(_cursorIndexOfPhotoUrl);
        _item.setPhotoUrl(_tmpPhotoUrl);
        final String _tmpSocialName;
        _tmpSocialName = _cursor.getString(_cursorIndexOfSocialName);
        _item.setSocialName(_tmpSocialName);
        final int _tmpAge;
        _tmpAge = _cursor.getInt(_cursorIndexOfAge);
        _item.setAge(_tmpAge);
        final int _tmpCoins;
        _tmpCoins = _cursor.getInt(_cursorIndexOfCoins);
        _item.setCoins(_tmpCoins);
        final int _tmpGender;
        _tmpGender = _cursor.getInt(_cursorIndexOfGender);
        _item.setGender(_tmpGender);
        final boolean _tmpRandomMessaging;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRandomMessaging);
        // Any nonzero stored value reads as true, which matches the 1 or 0 written by the
        // adapters.
        _tmpRandomMessaging = _tmp != 0;
        _item.setRandomMessaging(_tmpRandomMessaging);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object is released, and both happen in finally even
      // if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public UserAccountEntity findFirstByEmail(String email) {
    // With LIKE more than one row can match; LIMIT 1 keeps a single row, and without ORDER BY
    // which matching row comes back is not fixed.
    final String _sql = "SELECT * FROM UserAccountEntity WHERE email LIKE ? LIMIT 1";
    // The argument count is 1, matching the single placeholder in the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (email == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, email);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfMaskNumber = _cursor.getColumnIndexOrThrow("maskNumber");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nickName");
      final int _cursorIndexOfPhotoUrl = _cursor.getColumnIndexOrThrow("photoUrl");
      final int _cursorIndexOfSocialName = _cursor.getColumnIndexOrThrow("socialName");
      final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
      final int _cursorIndexOfCoins = _cursor.getColumnIndexOrThrow("coins");
      final int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
      final int _cursorIndexOfRandomMessaging = _cursor.getColumnIndexOrThrow("randomMessaging");
      final UserAccountEntity _result;
      // moveToFirst is false when no row matched, and the method then returns null, so callers
      // must check for null.
      if(_cursor.moveToFirst()) {
        _result = new UserAccountEntity();
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _result.setEmail(_tmpEmail);
        final String _tmpMaskNumber;
        _tmpMaskNumber = _cursor.getString(_cursorIndexOfMaskNumber);
        _result.setMaskNumber(_tmpMaskNumber);
        final String _tmpNickName;
        _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
        _result.setNickName(_tmpNickName);
        final String _tmpPhotoUrl;
        _tmpPhotoUrl = _cursor.getString(_cursorIndexOfPhotoUrl);
        _result.setPhotoUrl(_tmpPhotoUrl);
        final String _tmpSocialName;
        _tmpSocialName = _cursor.getString(_cursorIndexOfSocialName);
        _result.setSocialName(_tmpSocialName);
        final int _tmpAge;
        _tmpAge = _cursor.getInt(_cursorIndexOfAge);
        _result.setAge(_tmpAge);
        final int _tmpCoins;
        _tmpCoins = _cursor.getInt(_cursorIndexOfCoins);
        _result.setCoins(_tmpCoins);
        final int _tmpGender;
        _tmpGender = _cursor.getInt(_cursorIndexOfGender);
        _result.setGender(_tmpGender);
        final boolean _tmpRandomMessaging;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRandomMessaging);
        _tmpRandomMessaging = _tmp != 0;
        _result.setRandomMessaging(_tmpRandomMessaging);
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
