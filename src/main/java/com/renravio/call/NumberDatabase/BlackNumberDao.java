/*
 * Room access interface for the blocked-number table: bulk insert that replaces rows with an equal
 * key, delete by entity, full listing and a single-pair lookup.
 */
package com.renravio.call.NumberDatabase;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface BlackNumberDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(BlackNumberEntity... users);

    @Delete
    void delete(BlackNumberEntity user);

    @Query("SELECT * FROM BlackNumberEntity")
    List<BlackNumberEntity> getAll();

    /**
     * Both arguments go through LIKE, so without % or _ they match whole values; returns null when
     * no row matches.
     */
    @Query("SELECT * FROM BlackNumberEntity WHERE localMaskNumber LIKE :localNumber AND blackNumber LIKE :remoteNumber LIMIT 1")
    BlackNumberEntity findBlackNumberPare(String localNumber,String remoteNumber);
}
