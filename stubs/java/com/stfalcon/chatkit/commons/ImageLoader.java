// Stand-in for com.stfalcon.chatkit.commons.ImageLoader (the ChatKit library, not served): the type of
// the avatar loader the app hands to MessagesListAdapter; the stand-in draws no avatars, so it has no members.
package com.stfalcon.chatkit.commons;

public interface ImageLoader {
}
