package app.chat;

import java.io.Serializable;

/**
 * One canned message of a chat room, as its edit screen shows it: a name, a sort order, a type
 * ("1" to "4", the canned-message tabs) and the message text.
 */
public class ChatUser implements Serializable {
    private String name = "";
    private String sort = "";
    private String type = "";
    private String msg = "";

    public String getName() {
        return name;
    }

    public String getSort() {
        return sort;
    }

    public String getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }
}
