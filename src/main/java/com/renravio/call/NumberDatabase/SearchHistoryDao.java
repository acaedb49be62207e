/*
 * Declares the Room queries for saved search history, where each entry carries a numeric type and
 * an object id. The methods insert, update and delete entries, clear or list one type with the
 * largest createTime first, and find a single entry by type and object id.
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
public interface SearchHistoryDao {
    /**
     * REPLACE overwrites an entry whose uid already exists instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(SearchHistoryEntity... searchHistoryEntityEntities);

    @Delete
    void delete(SearchHistoryEntity searchHistory);

    @Update
    int updateAll(SearchHistoryEntity... searchHistoryEntityEntities);

    @Query("DELETE FROM SearchHistoryEntity WHERE hisType = :type")
    void deleteAllByType(int type);

    @Query("SELECT * FROM SearchHistoryEntity")
    List<SearchHistoryEntity> getAll();

    @Query("SELECT * FROM SearchHistoryEntity WHERE uid IN (:uids)")
    List<SearchHistoryEntity> loadAllByIds(int[] uids);

    @Query("SELECT * FROM SearchHistoryEntity WHERE hisType = :type ORDER BY createTime DESC")
    List<SearchHistoryEntity> findAllByType(int type);

    /**
     * LIKE lets % and _ in objectId act as wildcards.
     */
    @Query("SELECT * FROM SearchHistoryEntity WHERE hisType = :type AND objectId LIKE :objectId LIMIT 1")
    SearchHistoryEntity findFirstByTypeAndObjectId(int type, String objectId);


}
