/*
 * Declares queries and writes over NumberEntity rows, matched by localMaskNumber or email through
 * LIKE, which ignores ASCII case and treats % and _ in arguments as wildcards.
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
public interface NumberDao {
    @Query("SELECT * FROM NumberEntity")
    List<NumberEntity> getAll();

    @Query("DELETE FROM NumberEntity")
    void deleteAll();

    @Query("DELETE FROM NumberEntity WHERE localMaskNumber LIKE :number")
    void deleteByNumber(String number);

    @Query("SELECT * FROM NumberEntity WHERE email LIKE :email")
    List<NumberEntity> findAllByEmail(String email);

    /**
     * Every row whose email matches oldEmail gets newEmail. The count of changed rows is returned,
     * and 0 means no row matched.
     */
    @Query("UPDATE NumberEntity SET email = :newEmail WHERE email LIKE :oldEmail")
    int changeEmail(String newEmail,String oldEmail);

    @Query("SELECT * FROM NumberEntity WHERE localMaskNumber LIKE :number LIMIT 1")
    NumberEntity findFirstByNumber(String number);

    /**
     * Keeps only rows whose localMaskNumber appears in numbers: for a list {A, B}, a stored row
     * for C is removed.
     */
    @Query("DELETE FROM NumberEntity WHERE localMaskNumber NOT IN (:numbers)")
    void deleteNumbersNotIn(List<String> numbers);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(NumberEntity... insertAllNumberEntities);

    @Delete
    void delete(NumberEntity deleteINumberEntity);

    @Update
    int updateAll(NumberEntity... updateAllNumberEntities);
}
