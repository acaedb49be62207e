/*
 * Room entity for one contact group: groupObjID is the non-null string primary key, contacts holds
 * the members as one text value searched by substring, and createAt is the long used to sort
 * groups. ContactGroupDao_Impl builds it with the default constructor and setters and reads it
 * through the getters.
 */
package com.renravio.call.NumberDatabase;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity
public class ContactGroupEntity {
    @PrimaryKey
    @NonNull
    private String groupObjID;
    private String contacts;
    private String groupName;

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupObjID() {
        return groupObjID;
    }

    public void setGroupObjID(String groupObjID) {
        this.groupObjID = groupObjID;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    private long createAt;

}
