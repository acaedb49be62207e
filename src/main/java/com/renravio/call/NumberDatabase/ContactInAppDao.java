/*
 * Declares Room reads, inserts, updates and deletes for ContactInAppEntity rows, matched by uid,
 * objectId, contact phone number, local number or account email, mostly through LIKE.
 */
package com.renravio.call.NumberDatabase;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

/**
 * Data Access Object for the ContactInAppEntity table.
 */
@Dao
public interface ContactInAppDao {
    @Query("SELECT * FROM ContactInAppEntity")
    List<ContactInAppEntity> getAll();

    /**
     * Room expands the array into one bound value per element inside IN.
     */
    @Query("SELECT * FROM ContactInAppEntity WHERE uid IN (:uids)")
    List<ContactInAppEntity> loadAllByIds(int[] uids);

    /**
     * The contact number must match and at least one of email or local number must; LIKE with a
     * null argument is never true, so a null email still finds rows by local number.
     */
    @Query("SELECT * FROM ContactInAppEntity WHERE contactPhoneNumber LIKE :contactNumber AND " +
            "(accountEmail LIKE :email OR localMaskNumber LIKE :localNumber) LIMIT 1")
    ContactInAppEntity findFirstByContactPhoneNumber(String contactNumber, String email, String localNumber);

    @Query("SELECT * FROM ContactInAppEntity WHERE objectId LIKE :objectId LIMIT 1")
    ContactInAppEntity findFirstByObjectId(String objectId);

    @Query("SELECT * FROM ContactInAppEntity WHERE localMaskNumber LIKE :number OR accountEmail LIKE :email")
    List<ContactInAppEntity> findAllByLocalNumberOrEmail(String number, String email);

    /**
     * REPLACE overwrites a row that collides on a unique key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(ContactInAppEntity... contacts);

    @Delete
    void delete(ContactInAppEntity contacts);

    @Query("DELETE FROM ContactInAppEntity WHERE localMaskNumber LIKE :number")
    void deleteAllByNumber(String number);

    @Query("DELETE FROM ContactInAppEntity WHERE objectId LIKE :objectId")
    void deleteAllByObjectId(String objectId);

    /**
     * Deletes only rows where both numbers match, while deleteAllByNumber needs only the local
     * number.
     */
    @Query("DELETE FROM ContactInAppEntity WHERE localMaskNumber LIKE :localNumber AND " +
            "contactPhoneNumber LIKE :contactNumber")
    void deleteAllByNumberPare(String localNumber, String contactNumber);

    @Update
    int updateAll(ContactInAppEntity... contacts);
}
