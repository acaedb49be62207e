/*
 * Declares how FinishedIAPEntity rows are read, looked up by uid or by product ID, and written,
 * with each method returning its result directly to the caller.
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
public interface FinishedIAPDao {
    @Query("SELECT * FROM FinishedIAPEntity")
    List<FinishedIAPEntity> getAll();

    @Query("SELECT * FROM FinishedIAPEntity WHERE uid IN (:uids)")
    List<FinishedIAPEntity> loadAllByIds(int[] uids);

    /**
     * LIKE matches ASCII letters regardless of case and treats % and _ inside pid as wildcards.
     * When several rows match, LIMIT 1 hands back just one of them.
     */
    @Query("SELECT * FROM FinishedIAPEntity WHERE productID LIKE :pid LIMIT 1")
    FinishedIAPEntity findByProductID(String pid);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(FinishedIAPEntity... insertAllFinishedIAPEntitys);

    @Delete
    void delete(FinishedIAPEntity deleteFinshedIAPEntity);

    @Update
    int updateAll(FinishedIAPEntity... updateAllFinishedIAPEntitys);
}
