// Stand-in for ChatKit (com.stfalcon.chatkit, not served): the author of a message as the list shows it.
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
