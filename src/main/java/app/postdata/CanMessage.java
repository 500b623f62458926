package app.postdata;

import java.io.Serializable;

/**
 * One canned message of a post chat room's quick-reply grid.
 */
public class CanMessage implements Serializable {
    private String text = null;

    public String getText() {
        return text;
    }
}
