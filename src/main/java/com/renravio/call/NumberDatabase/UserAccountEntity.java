/*
 * Room entity holding an account's profile, masked number and coin balance. The email is the whole
 * primary key, so two entities with the same email address the same row.
 */
package com.renravio.call.NumberDatabase;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * One row per account, keyed by its email.
 */
@Entity
public class UserAccountEntity {
    // Room requires a non-null primary key field.
    @PrimaryKey
    @NonNull
    private String email;
    private String maskNumber;
    private String nickName;
    private String photoUrl;
    private String socialName;
    private int age;
    private int coins;
    private int gender;
    /**
     * Room keeps this boolean as INTEGER 0 or 1, and a new object starts false.
     */
    private boolean randomMessaging;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMaskNumber() {
        return maskNumber;
    }

    public void setMaskNumber(String maskNumber) {
        this.maskNumber = maskNumber;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getSocialName() {
        return socialName;
    }

    public void setSocialName(String socialName) {
        this.socialName = socialName;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getCoins() {
        return coins;
    }

    /**
     * Stores any int it is given, negative values included, because no range check happens here.
     * The balance is whatever the caller last computed.
     */
    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public boolean isRandomMessaging() {
        return randomMessaging;
    }

    public void setRandomMessaging(boolean randomMessaging) {
        this.randomMessaging = randomMessaging;
    }
}
