package app.postdata;

import java.io.Serializable;

/**
 * The canned-message settings fetched for one post chat member, keyed by the member's uid.
 */
public class PostCanItem implements Serializable {
    private String uid = null;

    public String getUid() {
        return uid;
    }
}
