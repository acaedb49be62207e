/*
 * Declares the reads and writes on the NumberLocationEntity table; NumberLocationDao_Impl supplies
 * each body against the database it is built with.
 */
package com.renravio.call.NumberDatabase;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

@Dao
public interface NumberLocationDao {
    @Query("SELECT * FROM NumberLocationEntity")
    List<NumberLocationEntity> getAll();

    @Query("SELECT * FROM NumberLocationEntity WHERE uid IN (:uids)")
    List<NumberLocationEntity> loadAllByIds(int[] uids);

    /**
     * LIKE matches ASCII letters regardless of case and treats % and _ in the argument as
     * wildcards; LIMIT 1 yields one matching row or null.
     */
    @Query("SELECT * FROM NumberLocationEntity WHERE number LIKE :number LIMIT 1")
    NumberLocationEntity findByNumber(String number);

    @Insert(onConflict = REPLACE)
    void insertAll(NumberLocationEntity... users);

    @Delete
    void delete(NumberLocationEntity contact);

    @Update
    int updateAll(NumberLocationEntity... NumberLocations);
}
