/*
 * Row of the blocked-number table pairing a blocked number with a local mask number; the pair is
 * the composite key, so a number may repeat across local numbers but each pair is stored once.
 */
package com.renravio.call.NumberDatabase;

import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

@Entity(primaryKeys = {"blackNumber", "localMaskNumber"})
public class BlackNumberEntity {
    @NonNull
    private String blackNumber;
    @NonNull
    private  String localMaskNumber;

    public String getBlackNumber() {
        return blackNumber;
    }

    public void setBlackNumber(String blackNumber) {
        this.blackNumber = blackNumber;
    }

    public String getLocalMaskNumber() {
        return localMaskNumber;
    }

    public void setLocalMaskNumber(String localMaskNumber) {
        this.localMaskNumber = localMaskNumber;
    }

}
