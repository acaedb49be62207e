package com.renravio.call.Models;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages exchanged with one number, shown as one row of the message list.
 */
public class MsgRecordingsGroup {
    private String groupName;
    public List<MessagingInfo> items = new ArrayList<>();

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
