/*
 * Room access interface for stored call records, with queries that filter by local mask number,
 * callee number and startTime. Number arguments go through LIKE, so plain digits match whole
 * values while % or _ act as wildcards. Updates return the changed-row count, and inserts replace
 * rows whose key conflicts.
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
public interface CallRecordDao {
    /**
     * Rows are matched by the entity's primary key; the returned int counts rows actually changed
     * and is 0 when none exist.
     */
    @Update
    int updateAll(CallRecordEntity... users);
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(CallRecordEntity... users);

    @Delete
    void delete(CallRecordEntity user);
    /**
     * sortKey stays a bound value and names the column to sort by; "startTime" is the one known.
     */
    @Query("SELECT * FROM CallRecordEntity WHERE localMaskNumber LIKE :number ORDER BY CASE :sortKey WHEN 'startTime' THEN startTime END ASC")
    List<CallRecordEntity> findAllByNumber(String number, String sortKey);
    /**
     * Both startTime bounds are inclusive; any sortKey other than 'startTime' makes the CASE null
     * for every row, which leaves the order unspecified.
     */
    @Query("SELECT * FROM CallRecordEntity WHERE localMaskNumber LIKE :number AND calleeNumber LIKE :callee AND startTime>=:start AND startTime<=:end ORDER BY CASE :sortKey WHEN 'startTime' THEN startTime END ASC")
    List<CallRecordEntity> findAllByNumberPare(String number ,String callee ,long start,long end ,String sortKey);
    /**
     * '_%' needs at least one character, so only rows with a non-empty, non-null identifyInfo are
     * returned.
     */
    @Query("SELECT * FROM CallRecordEntity WHERE identifyInfo LIKE '_%'")
    List<CallRecordEntity> identifiedCallRecords();
    /**
     * Needs an exact startTime; returns null when nothing matches and an arbitrary one when
     * several rows share the number and time.
     */
    @Query("SELECT * FROM CallRecordEntity WHERE localMaskNumber LIKE :number AND startTime=:startTime LIMIT 1")
    CallRecordEntity findFirstByNumber(String number,long startTime);
    @Query("SELECT * FROM CallRecordEntity")
    List<CallRecordEntity> getAll();

    @Query("SELECT * FROM CallRecordEntity WHERE uid IN (:uids)")
    List<CallRecordEntity> loadAllByIds(int[] uids);

    /**
     * Removes every record for the matching local number, across all callees and times.
     */
    @Query("DELETE FROM CallRecordEntity WHERE localMaskNumber LIKE :number")
    void deleteAllByNumber(String number);
    @Query("DELETE FROM CallRecordEntity WHERE localMaskNumber LIKE :number AND calleeNumber LIKE :calleeNumber AND startTime=:startTime")
    void deleteAllByNumberPare(String number,String calleeNumber,long startTime);
}
