package com.renravio.call.NumberService;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;

import com.renravio.call.Models.ContactInsideApp;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.Tools.CharacterParser;
import com.renravio.call.Tools.NotificationCenter;
import com.renravio.call.Tools.NotificationType;
import com.renravio.call.Tools.PinyinComparator;
import com.dalvomex.DalvoMex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the phone book's contacts and the app's own contacts in memory, because list rows and
 * models look contacts up on the UI thread. Phone contacts are read through ContactsContract, the
 * app's contacts come from AppDatabase; both are indexed by their formatted number.
 */
public class ContactLoader {

    private static ContactLoader INSTANCE = new ContactLoader();

    /**
     * Each list is replaced as a whole, never changed in place, with its number index beside it.
     */
    private ArrayList<ContactInsideApp> contactsInPhone = new ArrayList<>();
    private Map<String, ContactInsideApp> phoneContactsByNumber = new HashMap<>();
    private boolean phoneContactsLoaded = false;

    private ArrayList<ContactInsideApp> contactsInApp = new ArrayList<>();
    private Map<String, ContactInsideApp> appContactsByNumber = new HashMap<>();

    private ContactLoader() {
    }

    public static ContactLoader sharedLoader() {
        return INSTANCE;
    }

    /**
     * Reads the phone book again, sorted by index letter and name, and keeps it as the cache. Without
     * the READ_CONTACTS permission the list is empty and the cache stays as it was.
     */
    public ArrayList<ContactInsideApp> contactsIPhone(Context context) {
        ArrayList<ContactInsideApp> contacts = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return contacts;
        }
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            // One row per phone number, so a contact with two numbers gives two entries.
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                if (number == null || number.trim().length() == 0) {
                    continue;
                }
                ContactInsideApp contact = new ContactInsideApp();
                contact.setContactType(ContactInsideApp.PTSContactTypeiPhone);
                contact.setBeingInPhoneContact(true);
                contact.setContactPhonenumber(number);
                // A contact without a name shows its number, and getContactShowInfo needs a first
                // character.
                contact.setContactFullName(name != null && name.trim().length() > 0 ? name : number);
                configIndex(contact);
                contacts.add(contact);
            }
            cursor.close();
        }
        Collections.sort(contacts, new PinyinComparator());

        contactsInPhone = contacts;
        phoneContactsByNumber = indexByNumber(contacts);
        phoneContactsLoaded = true;
        return contacts;
    }

    /**
     * Loads the app's contacts of the current number and account from the database (and the phone
     * book once, if it was not read yet), then posts KContactLoadUpdateRecentCallsNotification.
     */
    public void loadContactInApp() {
        if (!phoneContactsLoaded) {
            contactsIPhone(DalvoMex.getApplicationContext());
        }
        AppDatabase.sharedDatabase().contactsInAppOfAccount(PhoneNumbersUtil.currentNumber(), PhoneNumbersUtil.currentEmail(), new AppDatabase.DBCallbackList() {
            @Override
            public void onResponse(List list) {
                setContactsInApp((ArrayList<ContactInsideApp>) list);
                NotificationCenter.postNotification(DalvoMex.getApplicationContext(), NotificationType.KContactLoadUpdateRecentCallsNotification, null);
            }
        });
    }

    /**
     * Replaces the cached app contacts; each gets its index letter, so the caller can sort them with
     * the phone contacts.
     */
    public void setContactsInApp(ArrayList<ContactInsideApp> contacts) {
        ArrayList<ContactInsideApp> list = new ArrayList<>(PhoneNumbersUtil.nullToEmpty(contacts));
        for (ContactInsideApp contact : list) {
            configIndex(contact);
        }
        contactsInApp = list;
        appContactsByNumber = indexByNumber(list);
    }

    /**
     * Sorts the given list in place by index letter ("#" last) and name, and returns it.
     */
    public ArrayList<ContactInsideApp> allContactsNameSorted(ArrayList<ContactInsideApp> contacts) {
        for (ContactInsideApp contact : contacts) {
            if (contact.getFirstIndex().length() == 0) {
                configIndex(contact);
            }
        }
        Collections.sort(contacts, new PinyinComparator());
        return contacts;
    }

    /**
     * An app contact, else a phone contact, with this formatted number; null when there is none.
     */
    public ContactInsideApp allContactForNumber(String formattedNumber, Context context) {
        ContactInsideApp contact = appContactsByNumber.get(formattedNumber);
        if (contact != null) {
            return contact;
        }
        if (!phoneContactsLoaded) {
            contactsIPhone(context);
        }
        return phoneContactsByNumber.get(formattedNumber);
    }

    /**
     * A cached phone contact with this formatted number; null when there is none.
     */
    public ContactInsideApp iPhoneContactForNumber(String formattedNumber) {
        return phoneContactsByNumber.get(formattedNumber);
    }

    /**
     * Phone and app contacts whose name or number contains the text (case ignored; spaces and dashes
     * in numbers ignored); never null.
     */
    public ArrayList<ContactInsideApp> contactsInPhoneContainsStr(String str, Context context) {
        if (!phoneContactsLoaded) {
            contactsIPhone(context);
        }
        String text = str.toLowerCase();
        String digits = str.replaceAll("[^+0-9]", "");
        ArrayList<ContactInsideApp> found = new ArrayList<>();
        List<ContactInsideApp> all = new ArrayList<>(contactsInPhone);
        all.addAll(contactsInApp);
        for (ContactInsideApp contact : all) {
            String number = contact.getContactPhonenumber().replaceAll("[^+0-9]", "");
            if (contact.getContactFullName().toLowerCase().contains(text)
                    || (digits.length() > 0 && number.contains(digits))) {
                found.add(contact);
            }
        }
        return found;
    }

    private void configIndex(ContactInsideApp contact) {
        String index = CharacterParser.getInstance().firstLetter(contact.getContactFullName());
        contact.setFirstIndex(index);
        contact.setHeadId(index.charAt(0));
    }

    private Map<String, ContactInsideApp> indexByNumber(List<ContactInsideApp> contacts) {
        Map<String, ContactInsideApp> map = new HashMap<>();
        for (ContactInsideApp contact : contacts) {
            String number = contact.formatedNumber();
            // The first contact listed for a number wins.
            if (number != null && !map.containsKey(number)) {
                map.put(number, contact);
            }
        }
        return map;
    }
}
