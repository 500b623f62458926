package app.chat2;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * The author of a chat message: an id the messages list compares with the driver's own, a name and
 * an icon url.
 */
public class ChatUser implements IUser {
    private final String id;
    private final String name;
    private final String icon;
    private final boolean online;

    public ChatUser(String id, String name, String icon, boolean online) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.online = online;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public String getAvatar() {
        return icon;
    }
}
