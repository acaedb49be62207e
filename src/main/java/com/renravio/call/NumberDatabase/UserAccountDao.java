/*
 * Declares the Room queries on stored user accounts, keyed by email matched with LIKE. They
 * insert, update and delete whole accounts, look one up by email, change an email, set the
 * randomMessaging flag, and set or increase coins.
 */
package com.renravio.call.NumberDatabase;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface UserAccountDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(UserAccountEntity... userAccountEntityEntities);

    @Delete
    void delete(UserAccountEntity authTokenEntity);

    @Update
    int updateAll(UserAccountEntity... userAccountEntityEntities);

    /**
     * LIKE treats % and _ in email as wildcards, and every matching account is deleted, not just
     * the first.
     */
    @Query("DELETE FROM UserAccountEntity WHERE email LIKE :email")
    void deleteAllByEmail(String email);

    @Query("SELECT * FROM UserAccountEntity")
    List<UserAccountEntity> getAll();

    @Query("SELECT * FROM UserAccountEntity WHERE email LIKE :email LIMIT 1")
    UserAccountEntity findFirstByEmail(String email);

    /**
     * Each UPDATE query here returns how many rows it changed; 0 means no account matched the
     * email.
     */
    @Query("UPDATE UserAccountEntity SET randomMessaging = :enable WHERE email LIKE :email")
    int updateRandomMessaging(boolean enable, String email);

    @Query("UPDATE UserAccountEntity SET email = :newEmail WHERE email LIKE :oldEmail")
    int changeEmail(String newEmail, String oldEmail);

    @Query("UPDATE UserAccountEntity SET coins = :curCoins WHERE email LIKE :email")
    int updateUserCoins(int curCoins, String email);

    /**
     * The database adds count to the stored coins within the single UPDATE, so no separate read of
     * the old value is needed. Example: coins 10 and count 5 give 15.
     */
    @Query("UPDATE UserAccountEntity SET coins = coins + :count WHERE email LIKE :email")
    int addCoinsForUser(int count, String email);
}
