package com.renravio.call.NumberDatabase;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * Information looked up for a phone number, tagged by type.
 */
@Entity
public class ReversedInfoEntity {
    // autoGenerate makes 0 mean "not yet stored"; the insert maps 0 to NULL so SQLite assigns
    // the key.
    @PrimaryKey(autoGenerate = true)
    private int uid;
    private String phoneNumber;
    private String reversedInfo;
    private long time;
    private int type;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getReversedInfo() {
        return reversedInfo;
    }

    public void setReversedInfo(String reversedInfo) {
        this.reversedInfo = reversedInfo;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
