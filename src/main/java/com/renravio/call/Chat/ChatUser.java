package com.renravio.call.Chat;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * A message's author: id "0" for the user's own side, "1" for the other party.
 */
public class ChatUser implements IUser {
    private String id;
    private String name;

    /**
     * The list draws no avatar or presence, so avatar and online are not kept.
     */
    public ChatUser(String id, String name, String avatar, boolean online) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
