// Stand-in for com.stfalcon.chatkit.commons.models.IUser (the ChatKit library, not served): a message's
// author; MessagesListAdapter compares its id with the sender id to tell outgoing from incoming.
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();
}
