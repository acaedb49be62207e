/*
 * Models one contact from the phone book, the app or another source, as given by contactType, and
 * turns its raw fields into display text and dialable numbers. The Map constructor and contactDic
 * form a round trip over the same keys, which ContactsGroupingModel uses to store group members as
 * JSON. Every number output starts from cleanNumberString and formatedNumber, and the friendly and
 * message variants then pass that result to PhoneNumbersUtil. Several getters replace null with ""
 * or build a value lazily, so callers mostly get no nulls from them.
 */
package com.renravio.call.Models;

import android.util.Log;

import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.Tools.CharacterParser;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用内联系人模型
 */

public class ContactInsideApp implements Serializable {

    public boolean isSelected;

    /**
     * 联系人来源
     */

    public static final int PTSContactTypeiPhone = 0; // iPhone 通讯录

    public static final int PTSContactTypeInApp = 1; // App内

    public static final int PTSContactTypeGoogle = 2;

    /**
     * Expects every key that contactDic writes. A missing key makes toString throw
     * NullPointerException, and a missing boolean entry fails on unboxing. contactType arrives as
     * a string and is parsed back here.
     */
    public ContactInsideApp(Map map) {
        setContactPhonenumber(map.get("phoneNumber").toString());
        setContactFirstname(map.get("firstname").toString());
        setContactFullName(map.get("fullname").toString());
        setContactLastname(map.get("lastname").toString());
        setCompanyName(map.get("companyName").toString());
        setContactType(Integer.parseInt(map.get("contactType").toString()));
        setBeingInPhoneContact((Boolean) map.get("beingInPhoneContact"));
        setBeingFriendAlready((Boolean) map.get("isFriendAlready"));

        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-mm-dd HH:MM:ss");
        try {
            // When the text does not parse, the stack trace is printed and createTime stays null.
            date = sdf.parse(map.get("createTime").toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        setCreateTime(date);
    }

    /**
     * Produces the map that the Map constructor reads. contactType is written as a string so that
     * constructor can parse it with Integer.parseInt, and the two flags go out as Booleans.
     */
    public Map<String, Object> contactDic() {
        String createTimeStr = DateFormatter.format(createTime, "yyyy-mm-dd HH:MM:ss");
        Map<String, Object> infoD = new HashMap<>();
        infoD.put("phoneNumber", getContactPhonenumber());
        infoD.put("firstname", getContactFirstname());
        infoD.put("lastname", getContactLastname());
        infoD.put("fullname", getContactFullName());
        infoD.put("createTime", createTimeStr);
        infoD.put("companyName", getCompanyName());
        infoD.put("isFriendAlready", isBeingFriendAlready());
        infoD.put("contactType", String.valueOf(getContactType()));
        infoD.put("beingInPhoneContact", isBeingInPhoneContact());
        return infoD;
    }

    /**
     *
     * 获取显示在UI上的联系人名称
     */
    public String getContactShowInfo() {
        // A full name starting with a Chinese character drops that first character when the name
        // is longer than two characters, so a three-character name shows its last two. Shorter
        // names show as they are.
        if (CharacterParser.getInstance().isChinese(getContactFullName().charAt(0))) {
            if (getContactFullName().toCharArray().length > 2) {
                return getContactFullName().substring(1, getContactFullName().toCharArray().length);
            }
            return getContactFullName();
        }
        Log.d("ContactFragment", getContactFullName() + "     " + getContactFirstname() + "      " + getContactLastname());
        // Otherwise the first space-separated word is shown; for example, "John Smith" gives
        // "John".
        String[] firstOfComponents = getContactFullName().trim().split(" ");
        // split never returns null. Leading spaces are trimmed first, so a full name built from an
        // empty first name and a last name shows the last name.
        if (firstOfComponents == null || firstOfComponents.length == 0) {
            if (getContactFirstname() != null) {
                return getContactFirstname();
            }
            if (getContactLastname() != null) {
                return getContactLastname();
            }
        }
        return firstOfComponents[0];
    }

    /**
     * 依据手机各种事情处理号码
     * @return 内部使用的格式化后的号码
     */
    public String formatedNumber() {
        // A null raw number gives null here, while the getter gives "".
        if (contactPhonenumber == null) {
            return null;
        }
        // Cleaning comes first, so the prefix checks below never see spaces or dashes.
        String operatePhoneNumebr = cleanNumberString(contactPhonenumber);
        // A number already carrying "+" is taken as international and returned unchanged.
        if (operatePhoneNumebr.startsWith("+")) {
            return operatePhoneNumebr;
        } else {
            // Phone-book numbers get the current country prefix. If the prefix were "+1", then
            // "15551234" becomes "+15551234" through the added plus, and "5551234" becomes
            // "+15551234" by prepending the prefix.
            if (isBeingInPhoneContact()) {
                String countryPrefixCode = PhoneNumbersUtil.currentCountryPrefixCode();
                if (operatePhoneNumebr.startsWith(countryPrefixCode)) {
                    return operatePhoneNumebr;
                } else {
                    String nP = "+" + operatePhoneNumebr;
                    if (nP.startsWith(countryPrefixCode)) {
                        return nP;
                    } else {
                        return countryPrefixCode + operatePhoneNumebr;
                    }
                }
            } else {
                // Numbers from other sources only gain a plus; for example, "4412345" becomes
                // "+4412345".
                return "+" + operatePhoneNumebr;
            }
        }
    }

    /**
     * 美观的号码
     * @return 美观的号码
     */
    public String contactFriendlyNumber() {
        // The output of formatedNumber is cleaned again before formatting, so a null raw number
        // reaches the formatter as "".
        return PhoneNumbersUtil.formatFriendlyNumber(cleanNumberString(formatedNumber()));
    }

    /**
     * 消息页面显示的格式化号码(去掉空格和横线)
     */
    public String messageFormatedNumber() {
        // Gives the same friendly form with spaces and hyphens stripped.
        return PhoneNumbersUtil.formatFriendlyNumber(cleanNumberString(formatedNumber())).replace(" ", "").replace("-", "");
    }

    //将包括了其他字符的字符串过滤掉
    private String cleanNumberString(String input) {
        if (input == null) {
            return "";
        }
        // Everything from the first comma on is dropped. For example, "+1 (555) 123-4567, home"
        // keeps "+1 (555) 123-4567", which the next line then cleans to "+15551234567".
        input = input.split(",")[0];
        return input.replaceAll("[^+0-9]", "");
    }



    private String objectId;

    private String firstIndex;

    /**
     * The raw number as stored; formatedNumber derives the dialable form from it on every call.
     */
    private String contactPhonenumber;

    private boolean beingFriendAlready;

    private byte[] contactPhoto;

    private String photoURL;

    private String headStr;

    private String contactFullName;

    private String contactFirstname;

    private String contactLastname;

    private String fullname;

    private String firstname;

    private String lastname;

    private String contactNickname;

    private String contactFriendlyNumber;

    private char headId;

    private Date createTime;

    private String localNumber;

    private int contactType;

    private String accountEmail;

    private String companyName;

    private boolean beingInPhoneContact;

    public String getHeadStr() {
        return headStr;
    }

    public void setHeadStr(String headStr) {
        this.headStr = headStr;
    }

    public boolean isBeingInPhoneContact() {
        return beingInPhoneContact;
    }

    public void setBeingInPhoneContact(boolean beingInPhoneContact) {
        this.beingInPhoneContact = beingInPhoneContact;
    }

    public boolean isBeingFriendAlready() {
        return beingFriendAlready;
    }

    public void setBeingFriendAlready(boolean beingFriendAlready) {
        this.beingFriendAlready = beingFriendAlready;
    }

    public byte[] getContactPhoto() {
        return contactPhoto;
    }

    public void setContactPhoto(byte[] contactPhoto) {
        this.contactPhoto = contactPhoto;
    }

    public String getContactFullName() {
        // Built once from the first and last name, then cached. With both parts unset it becomes "
        // ", and later changes to the parts do not alter it; only setContactFullName replaces it.
        if (contactFullName == null) {
            contactFullName = getContactFirstname() + " " + getContactLastname();
        }
        return contactFullName;
    }

    public void setContactFullName(String contactFullName) {
        this.contactFullName = contactFullName;
    }

    public String getContactPhonenumber() {
        if (contactPhonenumber == null) {
            return "";
        }
        return contactPhonenumber;
    }

    public void setContactPhonenumber(String contactPhonenumber) {
        this.contactPhonenumber = contactPhonenumber;
    }

    public String getFirstIndex() {
        if (this.firstIndex == null) {
            return "";
        }
        return firstIndex;
    }

    public void setFirstIndex(String firstIndex) {
        this.firstIndex = firstIndex;
    }

    public char getHeadId() {
        return headId;
    }

    public void setHeadId(char headId) {
        this.headId = headId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getLocalNumber() {
        return localNumber;
    }

    public void setLocalNumber(String localNumber) {
        this.localNumber = localNumber;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public String getAccountEmail() {
        return accountEmail;
    }

    public void setAccountEmail(String accountEmail) {
        this.accountEmail = accountEmail;
    }

    public String getContactFirstname() {
        if (contactFirstname == null) {
            return "";
        }
        return contactFirstname;
    }

    public void setContactFirstname(String contactFirstname) {
        this.contactFirstname = contactFirstname;
    }

    public String getContactLastname() {
        if (contactLastname == null) {
            return "";
        }
        return contactLastname;
    }

    public void setContactLastname(String contactLastname) {
        this.contactLastname = contactLastname;
    }

    public String getCompanyName() {
        if (companyName == null) {
            return "";
        }
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getContactNickname() {
        if (formatedNumber() == null) {
            return "";
        }
        // One fixed number gets a fixed display label instead of a name.
        if (formatedNumber().equals("+00000000000")) {
            return "2Call Support";
        } else {
            // trim catches the " " built from two empty name parts, so such contacts show their
            // friendly number instead.
            if (getContactFullName() != null && getContactFullName().trim().length() != 0) {
                return getContactFullName();
            } else {
                return PhoneNumbersUtil.formatFriendlyNumber(formatedNumber());
            }
        }
    }

    public void setContactNickname(String contactNickname) {
        this.contactNickname = contactNickname;
    }

    public String getContactFriendlyNumber() {
        return contactFriendlyNumber;
    }

    public void setContactFriendlyNumber(String contactFriendlyNumber) {
        this.contactFriendlyNumber = contactFriendlyNumber;
    }

    public String getFullname() {
        return contactFullName;
    }

    public void setFullname(String fullname) {
        this.contactFullName = fullname;
    }

    public String getFirstname() {
        return contactFirstname;
    }

    public void setFirstname(String firstname) {
        this.contactFirstname = firstname;
    }

    public String getLastname() {
        return contactLastname;
    }

    public void setLastname(String lastname) {
        this.contactLastname = lastname;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getContactType() {
        return contactType;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    /**
     * Leaves every field unset; the getters with fallbacks then return "" for their string fields.
     */
    public ContactInsideApp () {}
}
