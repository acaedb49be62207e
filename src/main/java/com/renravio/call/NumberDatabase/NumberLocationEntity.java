package com.renravio.call.NumberDatabase;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * The location text found for a phone number.
 */
@Entity
public class NumberLocationEntity {
    // autoGenerate makes 0 mean "not yet stored"; the insert maps 0 to NULL so SQLite assigns
    // the key.
    @PrimaryKey(autoGenerate = true)
    private int uid;
    private String location;
    private String number;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
