package com.renravio.call.NumberDatabase;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * A renewable subscription bought for a number.
 */
@Entity
public class RenewableIAPEntity {
    // autoGenerate makes 0 mean "not yet stored"; the insert maps 0 to NULL so SQLite assigns
    // the key.
    @PrimaryKey(autoGenerate = true)
    private int uid;
    // Seconds since the epoch.
    private long expireTime;
    private String number;
    private String productId;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
