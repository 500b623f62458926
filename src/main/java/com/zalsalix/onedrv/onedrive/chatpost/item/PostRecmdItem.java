package com.zalsalix.onedrv.onedrive.chatpost.item;

import app.postdata.Member;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The recommend-friend answer: the recommended groups and members.
 */
public class PostRecmdItem implements Serializable {
    private ArrayList<Member> userList = null;

    public ArrayList<Member> get_userList() {
        return this.userList;
    }
}
