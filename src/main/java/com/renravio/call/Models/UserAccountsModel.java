/*
 * Mutable bean for one user account: strings for email, mask number, nick and social names and a
 * photo URL, a random-messaging flag, and integer coins, age and gender. Setters store values as
 * given with no checks, so null strings, negative coins or any gender value pass through
 * unchanged. A new instance starts with null strings, false and zeros.
 */
package com.renravio.call.Models;

public class UserAccountsModel {
    private String email;

    private String maskNumber;
    private String nickName;
    private String socialName;
    private String photoUrl;

    private boolean randomMessaging;
    private int coins;
    private int age;
    /**
     * Kept as a plain int code; this class defines no mapping for its values.
     */
    private int gender;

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

    public String getSocialName() {
        return socialName;
    }

    public void setSocialName(String socialName) {
        this.socialName = socialName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean isRandomMessaging() {
        return randomMessaging;
    }

    public void setRandomMessaging(boolean randomMessaging) {
        this.randomMessaging = randomMessaging;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
