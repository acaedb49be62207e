// Stand-in for com.stfalcon.chatkit.utils.DateFormatter (the ChatKit library, not served): a date as text.
package com.stfalcon.chatkit.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatter {

    /** The date in the pattern, or "" for no date. */
    public static String format(Date date, String template) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(template, Locale.getDefault()).format(date);
    }
}
