/*
 * Defines one row of the CallRecordEntity table as Room maps it, with a getter and setter for each
 * column that the DAO reads and writes. The key is generated automatically, and lookups are
 * indexed on the masked number and the start time.
 */
package com.renravio.call.NumberDatabase;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

/**
 * These two indices back the DAO's filters on localMaskNumber and its range and equality tests on
 * startTime.
 */
@Entity(indices = {@Index("localMaskNumber"),@Index("startTime")})
public class CallRecordEntity {
    private String calleeNumber;
    private String identifyInfo;//识别后的姓名
    private String localMaskNumber;
    private String toLocation;
    // Stored as the integer 0 or 1 and read back as true for any nonzero value.
    private boolean hasConnect;
    private boolean isInComming;
    // Compared by the DAO for exact equality and for inclusive ranges, and used as the only sort
    // key.
    private long startTime;
    private long endTime;
    // A uid of 0 is treated as unset on insert and gets a new generated value; any other value
    // replaces the row with that key.
    @PrimaryKey(autoGenerate = true)
    private int uid;

    public String getCalleeNumber() {
        return calleeNumber;
    }

    public void setCalleeNumber(String calleeNumber) {
        this.calleeNumber = calleeNumber;
    }

    public String getIdentifyInfo() {
        return identifyInfo;
    }

    public void setIdentifyInfo(String identifyInfo) {
        this.identifyInfo = identifyInfo;
    }

    public String getLocalMaskNumber() {
        return localMaskNumber;
    }

    public void setLocalMaskNumber(String localMaskNumber) {
        this.localMaskNumber = localMaskNumber;
    }

    public String getToLocation() {
        return toLocation;
    }

    public void setToLocation(String toLocation) {
        this.toLocation = toLocation;
    }

    public boolean isHasConnect() {
        return hasConnect;
    }

    public void setHasConnect(boolean hasConnect) {
        this.hasConnect = hasConnect;
    }

    public boolean isInComming() {
        return isInComming;
    }

    public void setInComming(boolean inComming) {
        isInComming = inComming;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
