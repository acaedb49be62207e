package com.renravio.call.Models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The calls with one number on one day, shown as one row of the recent calls; Serializable so it
 * can be passed to the detail screen.
 */
public class CallLogRecordingsGroup implements Serializable {
    private String groupName;
    private Date groupDate;
    private List<CallRecordingsModel> items = new ArrayList<>();

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Date getGroupDate() {
        return groupDate;
    }

    public void setGroupDate(Date groupDate) {
        this.groupDate = groupDate;
    }

    public List<CallRecordingsModel> getItems() {
        return items;
    }
}
