/*
 * Holds one call record: the other party's number and location, the call direction, whether it
 * connected, and its start and end times. contact() resolves that number to a ContactInsideApp
 * from the app database or the phone contacts, and caches a database result in ctModel for later
 * calls.
 */
package com.renravio.call.Models;

import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.ContactLoader;
import com.renravio.call.NumberService.PhoneNumbersUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class CallRecordingsModel implements Serializable {

    // 用于记录着通话记录的一些东西

    private String calleeNumber; //对方的号码

    private String toLocation; //对方的位置

    private String identifyInfo; //对应者的任何标识信息,

    private boolean wasConnected; //在被呼叫的时候这一通电话是否真正的执行了

    private boolean beingInComming; //是否是呼入

    private Date startTime; //通话开始的时间

    private Date endTime; //通话结束的时间

    /**
     * Cache for contact(); only the database callback fills it.
     */
    private ContactInsideApp ctModel;

    public ContactInsideApp contact() {
        if (ctModel != null) {
            return ctModel;
        }
        // App contacts are looked up per account, keyed by the callee number and the account's
        // current number.
        String currentNumber = PhoneNumbersUtil.currentNumber();
        AppDatabase.sharedDatabase().contactInAppOfPhoneNumber(calleeNumber, currentNumber, PhoneNumbersUtil.currentEmail(), new AppDatabase.DBCallbackObject() {
            @Override
            public void onResponse(Object contact) {
                try {
                    // No app contact for the number sends the lookup to the phone contacts.
                    ctModel = contact != null ? (ContactInsideApp) contact : contactInPhoneForPhoneNumber(calleeNumber);
                } catch (Exception e) {
                    ctModel = contactInPhoneForPhoneNumber(calleeNumber);
                }
                // When neither source has the number, a placeholder contact is cached that holds
                // just the number and is marked as not a friend.
                if (ctModel == null) {
                    ctModel = new ContactInsideApp();
                    ctModel.setContactPhonenumber(calleeNumber);
                    ctModel.setBeingFriendAlready(false);
                }
            };
        });
        // This call's return value does not use the callback's result. It comes from the phone
        // contacts or a matching placeholder, and ctModel only takes effect on the next call.
        ContactInsideApp m = contactInPhoneForPhoneNumber(this.calleeNumber);
        if (m == null) {
            m = new ContactInsideApp();
            m.setContactPhonenumber(calleeNumber);
            m.setBeingFriendAlready(false);
        }
        return m;
    }

    private ContactInsideApp contactInPhoneForPhoneNumber(String phoneNumber) {
       return ContactLoader.sharedLoader().iPhoneContactForNumber(phoneNumber);
    }


    public CallRecordingsModel() {
    }

    public String getCalleeNumber() {
        return calleeNumber;
    }

    public void setCalleeNumber(String calleeNumber) {
        this.calleeNumber = calleeNumber;
    }

    public String getToLocation() {
        return toLocation;
    }

    public void setToLocation(String toLocation) {
        this.toLocation = toLocation;
    }

    public String getIdentifyInfo() {
        return identifyInfo;
    }

    public void setIdentifyInfo(String identifyInfo) {
        this.identifyInfo = identifyInfo;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public boolean isBeingInComming() {
        return beingInComming;
    }

    public void setBeingInComming(boolean beingInComming) {
        this.beingInComming = beingInComming;
    }

    public boolean isWasConnected() {
        return wasConnected;
    }

    public void setWasConnected(boolean wasConnected) {
        this.wasConnected = wasConnected;
    }

}
