package app.fragments;

import java.io.Serializable;

/**
 * One member of a chat room's blacklist, as BlacklistFragment lists it with its avatar.
 */
public class Member implements Serializable {

    private String imgUrl = "";

    public String getImgUrl() {
        return imgUrl;
    }
}
