/*
 * Room entity with one row per finished in-app purchase. The buyer's email, product id, receipt
 * and auth key are kept as text and the purchase time as a long. Whether coins were credited is a
 * boolean, which Room stores as INTEGER 0 or 1.
 */
package com.renravio.call.NumberDatabase;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * A finished in-app purchase and whether its coins were credited.
 */
@Entity
public class FinishedIAPEntity {
    // autoGenerate makes 0 mean "not yet stored"; the insert maps 0 to NULL so SQLite assigns
    // the key.
    @PrimaryKey(autoGenerate = true)
    private int uid;
    /**
     * Starts false in a new object, so a purchase counts as not credited until
     * setAddCoinSuccessed(true) is called.
     */
    private boolean addCoinSuccessed;
    private long purchaseTime;
    private String authKey;
    private String email;
    private String productID;
    private String receipt;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * Room matches this is-prefixed getter to the addCoinSuccessed field.
     */
    public boolean isAddCoinSuccessed() {
        return addCoinSuccessed;
    }

    public void setAddCoinSuccessed(boolean addCoinSuccessed) {
        this.addCoinSuccessed = addCoinSuccessed;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }
}
