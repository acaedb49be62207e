/*
 * Serializable holder for one purchasable pack. It carries the store and product identifiers, a
 * dollar price kept as text, an integer coin price and a coin amount. It also records how many
 * SMS, MMS and call minutes the pack grants, its validity period, a pack type code and a
 * subscription flag. It has no logic of its own: callers fill it through the setters and read it
 * back through the getters, and serialization lets it be passed between components whole.
 */
package com.renravio.call.Models;

import java.io.Serializable;

public class InAppPurchaseInfo implements Serializable{
    /**
     * Fixed codes 0, 1 and 2 for the content a pack covers: messages, images or calls.
     */
    public static final int PackContentMessage = 0;//基础短信包
    public static final int PackContentImage = 1;//彩信包
    public static final int PackContentTel = 2;//打电话

    private String type;
    private String packageName;
    private String objectId;
    /**
     * The dollar price is kept as a string exactly as supplied, while the coin price is an integer
     * count.
     */
    private String priceDollar;
    private int priceCoin;
    private String productId;
    private int packageCoins;
    private int smsCount;//短信
    private int mmsCount;//彩信
    private int telMinuteCount;//通话时间
    private int aliveDuration;//有效期
    private int apPackType;//套餐类型
    /**
     * Read and written only through the boolean accessors below; no other member here looks at it.
     */
    private boolean beingSubscribeIAP;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getPriceDollar() {
        return priceDollar;
    }

    public void setPriceDollar(String priceDollar) {
        this.priceDollar = priceDollar;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getSmsCount() {
        return smsCount;
    }

    public void setSmsCount(int smsCount) {
        this.smsCount = smsCount;
    }

    public int getMmsCount() {
        return mmsCount;
    }

    public void setMmsCount(int mmsCount) {
        this.mmsCount = mmsCount;
    }

    public int getTelMinuteCount() {
        return telMinuteCount;
    }

    public void setTelMinuteCount(int telMinuteCount) {
        this.telMinuteCount = telMinuteCount;
    }

    public int getAliveDuration() {
        return aliveDuration;
    }

    public void setAliveDuration(int aliveDuration) {
        this.aliveDuration = aliveDuration;
    }

    public int getPriceCoin() {
        return priceCoin;
    }

    public void setPriceCoin(int priceCoin) {
        this.priceCoin = priceCoin;
    }

    public int getPackageCoins() {
        return packageCoins;
    }

    public void setPackageCoins(int packageCoins) {
        this.packageCoins = packageCoins;
    }

    public int getApPackType() {
        return apPackType;
    }

    public void setApPackType(int apPackType) {
        this.apPackType = apPackType;
    }

    public boolean isBeingSubscribeIAP() {
        return beingSubscribeIAP;
    }

    public void setBeingSubscribeIAP(boolean beingSubscribeIAP) {
        this.beingSubscribeIAP = beingSubscribeIAP;
    }
}
