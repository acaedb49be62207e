/*
 * Orders contacts for a list grouped by index letter, for use when sorting.
 */
package com.renravio.call.Tools;

import com.renravio.call.Models.ContactInsideApp;

import java.util.Comparator;

public class PinyinComparator implements Comparator<ContactInsideApp> {

    @Override
    public int compare(ContactInsideApp contact, ContactInsideApp otherContact) {
        // By index letter with "#" last, then by name within the same letter.
        String index = contact.getFirstIndex();
        String otherIndex = otherContact.getFirstIndex();
        // Different letters: '#' always sorts after any other, so '#' vs 'B' gives 1. Otherwise
        // plain case-sensitive string order applies, so 'A' vs 'C' is negative.
        if (!index.equals(otherIndex)) {
            if (index.equals("#")) {
                return 1;
            }
            if (otherIndex.equals("#")) {
                return -1;
            }
            return index.compareTo(otherIndex);
        }
        // Same letter: names compare ignoring case, so "anna" and "Anna" give 0.
        return contact.getContactFullName().compareToIgnoreCase(otherContact.getContactFullName());
    }
}
