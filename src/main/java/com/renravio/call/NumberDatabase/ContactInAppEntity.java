/*
 * Room entity for contacts kept inside the app: Room reads and writes each private field as a
 * column through its matching getter and setter, so renaming a field without its accessor pair
 * breaks the generated mapping. Each row carries the owning account email and local number next to
 * the contact's own name, company, number, photo and vCard bytes.
 */
package com.renravio.call.NumberDatabase;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

/**
 * A contact saved in the app for one account and local number; the index serves the DAO's
 * look-ups by contact phone number.
 */
@Entity(indices = {@Index("contactPhoneNumber")})
public class ContactInAppEntity {
    // autoGenerate makes 0 mean "not yet stored"; the insert maps 0 to NULL so SQLite assigns
    // the key.
    @PrimaryKey(autoGenerate = true)
    private int uid;
    private String accountEmail;
    private String companyName;
    private String contactFirstName;
    private String contactLastName;
    // This is the indexed column, and the index is not unique, so several rows may hold the same
    // phone number, for instance one per account or local number.
    private String contactPhoneNumber;
    private String localMaskNumber;
    private String objectId;
    // Room stores byte arrays as BLOB columns, and a null array is stored as NULL.
    private byte[] contactPhoto;
    private byte[] vcardData;
    // Accessors are isAlreadyFriend and setAlreadyFriend, which Room maps to this column.
    private boolean isAlreadyFriend;
    // Milliseconds since the epoch.
    private long createTime;

    public int getUid() {
        return uid;
    }

    // Room fills this from the key column when it reads a row, so an entity read back carries the
    // uid that updates and deletes by primary key depend on.
    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getAccountEmail() {
        return accountEmail;
    }

    public void setAccountEmail(String accountEmail) {
        this.accountEmail = accountEmail;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getContactFirstName() {
        return contactFirstName;
    }

    public void setContactFirstName(String contactFirstName) {
        this.contactFirstName = contactFirstName;
    }

    public String getContactLastName() {
        return contactLastName;
    }

    public void setContactLastName(String contactLastName) {
        this.contactLastName = contactLastName;
    }

    public String getContactPhoneNumber() {
        return contactPhoneNumber;
    }

    public void setContactPhoneNumber(String contactPhoneNumber) {
        this.contactPhoneNumber = contactPhoneNumber;
    }

    public String getLocalMaskNumber() {
        return localMaskNumber;
    }

    public void setLocalMaskNumber(String localMaskNumber) {
        this.localMaskNumber = localMaskNumber;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    // Returns the stored array itself, not a copy, so writing into it changes this entity's photo.
    public byte[] getContactPhoto() {
        return contactPhoto;
    }

    public void setContactPhoto(byte[] contactPhoto) {
        this.contactPhoto = contactPhoto;
    }

    // Like the photo, this array is shared rather than copied.
    public byte[] getVcardData() {
        return vcardData;
    }

    public void setVcardData(byte[] vcardData) {
        this.vcardData = vcardData;
    }

    public boolean isAlreadyFriend() {
        return isAlreadyFriend;
    }

    public void setAlreadyFriend(boolean alreadyFriend) {
        isAlreadyFriend = alreadyFriend;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
