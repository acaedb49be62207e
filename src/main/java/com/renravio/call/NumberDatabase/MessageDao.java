/*
 * Declares the queries over MessageEntity rows: single and batch lookups by message ID,
 * conversation lookups by a local mask number and callee number pair, text, read-flag and type
 * filters, bulk deletes, and a bulk state reset. Matches use LIKE, so they ignore ASCII case and
 * treat % and _ in arguments as wildcards.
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
public interface MessageDao {
    @Query("SELECT * FROM MessageEntity")
    List<MessageEntity> getAll();

    /**
     * The argument is wrapped in % on both sides, so "abc" matches any smsContent containing abc.
     * Only rows with messageType 1 are searched, and a null argument matches nothing.
     */
    @Query("SELECT * FROM MessageEntity WHERE smsContent LIKE '%' || :searchContent || '%'  AND messageType==1")
    List<MessageEntity> getAllContains(String searchContent);

    /**
     * Returns one conversation oldest first. findAllByNumberNonInvite below instead returns newest
     * first and leaves out messageType 200.
     */
    @Query("SELECT * FROM MessageEntity WHERE localMaskNumber LIKE :localMaskNumber AND calleeNumber LIKE :calleeNumber ORDER BY time ASC")
    List<MessageEntity> findAllByNumberPare(String localMaskNumber, String calleeNumber);

    @Query("SELECT * FROM MessageEntity WHERE messageObjectId LIKE :messageObjectId LIMIT 1")
    MessageEntity findByMessageObjectId(String messageObjectId);

    @Query("SELECT * FROM MessageEntity WHERE messageObjectId IN (:objectIds)")
    List<MessageEntity> loadAllByMessageObjectIds(List<String> objectIds);

    /**
     * Selects type 0 rows that have smsContent but whose mmsContent is still NULL.
     */
    @Query("SELECT * FROM MessageEntity WHERE mmsContent IS NULL AND messageType==0 AND smsContent IS NOT NULL")
    List<MessageEntity> findAllMMSWithoutData();

    @Query("SELECT * FROM MessageEntity WHERE hasRead == 0")
    List<MessageEntity> findAllUnreadMessages();

    @Query("SELECT * FROM MessageEntity WHERE localMaskNumber LIKE :localMaskNumber AND messageType!=200 ORDER BY time DESC")
    List<MessageEntity> findAllByNumberNonInvite(String localMaskNumber);

    @Query("SELECT * FROM MessageEntity WHERE localMaskNumber LIKE :localMaskNumber AND calleeNumber LIKE :calleeNumber AND messageType==200 LIMIT 1")
    MessageEntity findFirstInvitedForNumber(String localMaskNumber, String calleeNumber);

    @Query("DELETE FROM MessageEntity WHERE localMaskNumber LIKE :number")
    void deleteAllByNumber(String number);

    @Query("DELETE FROM MessageEntity WHERE localMaskNumber LIKE :number AND calleeNumber LIKE :calleeNumber")
    void deleteAllByNumberPare(String number, String calleeNumber);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(MessageEntity... insertAllMessageEntitys);

    @Delete
    void delete(MessageEntity messageEntity);

    @Update
    int updateAll(MessageEntity... updateAllMessageEntitys);

    /**
     * Every row whose state equals any value in currentStatus gets failedStatus. The return value
     * is the number of rows changed: currentStatus {2, 3} with four such rows returns 4.
     */
    @Query("UPDATE MessageEntity SET state = :failedStatus WHERE state IN (:currentStatus)")
    int resetSendingOrDownloadingMessageState(int failedStatus, int[] currentStatus);
}
