/*
 * Holds one search-history row for Room: a generated key, a creation time, a numeric type and the
 * id of the searched object, each read and written through a getter and setter pair.
 */
package com.renravio.call.NumberDatabase;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity
public class SearchHistoryEntity {
    /**
     * Left at 0, this becomes NULL in the insert statement, so the database assigns the key; reads
     * overwrite it with the stored value.
     */
    @PrimaryKey(autoGenerate = true)
    private int uid;

    private long createTime;
    private int hisType;
    private String objectId;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getHisType() {
        return hisType;
    }

    public void setHisType(int hisType) {
        this.hisType = hisType;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }


    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
