package com.renravio.call.Tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * Short date for list rows: the time for today, the weekday within the last six days, month
     * and day within this year, else the full date.
     */
    public static String messageDateString(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String pattern;
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else {
            // Midnight six days ago: anything from then on falls on a different weekday than today.
            Calendar weekStart = Calendar.getInstance();
            weekStart.set(Calendar.HOUR_OF_DAY, 0);
            weekStart.set(Calendar.MINUTE, 0);
            weekStart.set(Calendar.SECOND, 0);
            weekStart.set(Calendar.MILLISECOND, 0);
            weekStart.add(Calendar.DAY_OF_YEAR, -6);
            if (!then.before(weekStart) && then.before(now)) {
                pattern = "EEEE";
            } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
                pattern = "MMM d";
            } else {
                pattern = "yyyy-MM-dd";
            }
        }
        return new SimpleDateFormat(pattern).format(date);
    }
}
