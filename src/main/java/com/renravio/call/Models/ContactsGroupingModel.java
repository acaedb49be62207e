/*
 * Represents a named group of contacts and keeps its members in two linked forms. One is the
 * contacts string, which holds one contactDic JSON object per member joined by "--__--". The other
 * is the allContacts list parsed from that string. addContacts and removeContact change the list
 * and then push a rebuilt string through setContacts, so after every change the list is replaced
 * by freshly parsed objects. Group display text combines the group name with the member count.
 */
package com.renravio.call.Models;

import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsGroupingModel extends ContactInsideApp {

    private String groupName;

    private String contacts;

    private String groupObjID;

    private Date createAt;

    private ArrayList<ContactInsideApp> allContacts;

    public ArrayList<ContactInsideApp> allContactModels() {
        return this.allContacts;
    }

    public String allContactsName() {
        // Starts as null, so the first name is added without a leading comma. For example, ["Ann",
        // "Bob"] gives "Ann,Bob", and an empty or null list returns null.
        String groupTitle = null;
        //字符串的合并
        for (ContactInsideApp contacts : PhoneNumbersUtil.nullToEmpty(this.allContacts)) {
            String name = contacts.getFullname();
            if (groupTitle != null) {
                groupTitle += ",";
                groupTitle += name;
            } else {
                groupTitle = name;
            }
        }
        return groupTitle;
    }

    public void removeContact(ContactInsideApp model) {
        //利用一个中间变量处理掉这个东西
        List<ContactInsideApp> midContacts = this.allContacts;
        int identicalObjIndex = -1;
        int index = 0;
        for (ContactInsideApp contacts : PhoneNumbersUtil.nullToEmpty(midContacts)) {
            // Only the first member with the same number and full name is removed; any other
            // duplicates stay.
            if (contacts.getContactPhonenumber().equals(model.getContactPhonenumber())
                    &&
                    contacts.getContactFullName().equals(model.getContactFullName())) {
                identicalObjIndex = index;
                break;
            }
            index++;
        }

        if (identicalObjIndex >= 0) {
            // The list is changed in place before the rebuild. A lookup that finds nothing changes
            // neither form.
            midContacts.remove(identicalObjIndex);
            String midFinalString = contactsString(midContacts);
            if (midFinalString != null) {
                setContacts(midFinalString);
            }
        }
    }

    public void addContacts(List<ContactInsideApp> additionalContacts) {
        // Needs allContacts to be set first, through setContacts or setAllContacts; a null list
        // throws here, as it does in contactCount.
        this.allContacts.addAll(additionalContacts);
        String updatedContacts = ContactsGroupingModel.contactsString(this.allContacts);
        if (updatedContacts != null) {
            setContacts(updatedContacts);
        }
    }

    public static String contactsString(List<ContactInsideApp> allContacts) {
        // Never returns null; an empty or null list gives "".
        String finalResultStr = "";
        for (ContactInsideApp contactInsideApp : PhoneNumbersUtil.nullToEmpty(allContacts)) {
            Map<String, Object> contactArrangedData = contactInsideApp.contactDic();
            String jsonStr = new Gson().toJson(contactArrangedData);
            if (finalResultStr.length() > 0) {
                finalResultStr += "--__--";
                finalResultStr += jsonStr;
            } else {
                finalResultStr += jsonStr;
            }
        }
        return finalResultStr;
    }

    public int contactCount() {
        return this.allContacts.size();
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
        // contacts must not be null. Each part of the split is parsed on its own, so the separator
        // must never appear inside a member's JSON.
        String[] infoStrs = contacts.split("--__--");
        ArrayList<ContactInsideApp> allContacts = new ArrayList<>(infoStrs.length);
        //定义最终将要返回的Contact
        for (String infoStr : infoStrs) {
            //infoStr是一串josn字符串
            Map<String, Object> contactInfo = new HashMap<>();
            //contactInfo变成了之前的样子
            contactInfo = new Gson().fromJson(infoStr, contactInfo.getClass());
            // Parts that Gson turns into null are skipped, so the list can be shorter than the
            // number of parts.
            if (contactInfo != null) {
                ContactInsideApp app = new ContactInsideApp(contactInfo);
                allContacts.add(app);
            }
        }
        this.allContacts = allContacts;
    }

    public String getGroupObjID() {
        return groupObjID;
    }

    public void setGroupObjID(String groupObjID) {
        this.groupObjID = groupObjID;
    }

    public Date getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }

    public List<ContactInsideApp> getAllContacts() {
        return allContacts;
    }

    /**
     * Sets only the list; the contacts string keeps its old value until setContacts is next
     * called.
     */
    public void setAllContacts(ArrayList<ContactInsideApp> allContacts) {
        this.allContacts = allContacts;
    }

    private String groupDes() {
        // For example, a group named "Family" with three members gives "Family(3)".
        return this.getGroupName() + "(" + String.valueOf(this.contactCount()) + ")";
    }

    public String fullName() {
        return this.groupDes();
    }

    public String firstName() {
        return this.groupDes();
    }

    public String lastName() {
        return this.groupDes();
    }

}
