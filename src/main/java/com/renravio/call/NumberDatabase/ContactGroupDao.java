/*
 * Declares the Room queries for contact groups, each group a row keyed by its object ID with its
 * member numbers held in one contacts text value. ContactGroupDao_Impl runs each method here with
 * the same SQL, so the two must change together.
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
public interface ContactGroupDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(ContactGroupEntity... contacts);

    @Delete
    void delete(ContactGroupEntity contacts);

    @Update
    int updateAll(ContactGroupEntity... contacts);

    /**
     * LIKE ignores case for ASCII letters and treats % and _ inside groupName as wildcards, so one
     * call can delete several groups.
     */
    @Query("DELETE FROM ContactGroupEntity WHERE groupName LIKE :groupName")
    void deleteByName(String groupName);

    /**
     * sortKey stays a bound value and names the column to sort by; "createAt" is the one known.
     */
    @Query("SELECT * FROM ContactGroupEntity ORDER BY CASE :sortKey WHEN 'createAt' THEN createAt END ASC")
    List<ContactGroupEntity> getAllSortedBy(String sortKey);

    /**
     * Matches any group whose contacts text holds number as a substring, so "123" also finds a
     * group holding "51234"; a null number matches nothing.
     */
    @Query("SELECT * FROM ContactGroupEntity WHERE contacts LIKE '%' || :number || '%'")
    List<ContactGroupEntity> getAllContains(String number);

    @Query("SELECT * FROM ContactGroupEntity WHERE groupObjID LIKE :groupId LIMIT 1")
    ContactGroupEntity findFirstByGroupId(String groupId);

    @Query("SELECT * FROM ContactGroupEntity WHERE groupName LIKE :name LIMIT 1")
    ContactGroupEntity findFirstByName(String name);
}
