package com.renravio.call.Tools;

import com.renravio.call.Models.ContactInsideApp;

import java.util.Comparator;

public class PinyinComparator implements Comparator<ContactInsideApp> {

    @Override
    public int compare(ContactInsideApp contact, ContactInsideApp otherContact) {
        return 0;
    }
}
