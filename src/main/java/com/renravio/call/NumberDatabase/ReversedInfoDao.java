/*
 * Declares the reads and writes on the ReversedInfoEntity table, in the same form as the other
 * DAOs: a full read, an id lookup, one lookup by number and batch writes.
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
public interface ReversedInfoDao {
    @Query("SELECT * FROM ReversedInfoEntity")
    List<ReversedInfoEntity> getAll();

    @Query("SELECT * FROM ReversedInfoEntity WHERE uid IN (:uids)")
    List<ReversedInfoEntity> loadAllByIds(int[] uids);

    /**
     * The argument is matched against the phoneNumber column, not a column named number.
     */
    @Query("SELECT * FROM ReversedInfoEntity WHERE phoneNumber LIKE :number LIMIT 1")
    ReversedInfoEntity findByNumber(String number);

    @Insert(onConflict = REPLACE)
    void insertAll(ReversedInfoEntity... users);

    @Delete
    void delete(ReversedInfoEntity contact);

    @Update
    int updateAll(ReversedInfoEntity... ReversedInfos);
}
