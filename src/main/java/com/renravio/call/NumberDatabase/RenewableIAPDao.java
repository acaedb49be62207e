/*
 * Declares the reads and writes on the RenewableIAPEntity table, whose bodies RenewableIAPDao_Impl
 * provides.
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
public interface RenewableIAPDao {
    @Query("SELECT * FROM RenewableIAPEntity")
    List<RenewableIAPEntity> getAll();

    /**
     * Unlike the number lookup, this returns every row whose productId matches the LIKE pattern,
     * so % or _ in productId widen the match; the parentheses only group the single parameter.
     */
    @Query("SELECT * FROM RenewableIAPEntity WHERE productId LIKE (:productId)")
    List<RenewableIAPEntity> loadAllByProductId(String productId);

    @Query("SELECT * FROM RenewableIAPEntity WHERE number LIKE :number LIMIT 1")
    RenewableIAPEntity findFirstByNumber(String number);

    @Insert(onConflict = REPLACE)
    void insertAll(RenewableIAPEntity... users);

    @Delete
    void delete(RenewableIAPEntity contact);

    @Update
    int updateAll(RenewableIAPEntity... numbers);
}
