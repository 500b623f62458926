/*
 * Holds one chat message for the chat view: id, type, author, time, text, an optional media URL
 * and an optional Sender whose name getSenderName reports. toggleContent swaps the shown text
 * between the media URL and originalContent, which keeps the constructor's text.
 */
package app.chat2;

import java.util.Date;

import chatview.ChatContent;
import chatview.ChatViewable;

public class ChatMessage implements ChatViewable, ChatContent.ChatContentListener, ChatContent {

    private final String TAG = "[MSG]";
    private String messageId;
    private String content;
    private String originalContent;
    private ChatUser user;
    private Sender sender;
    private String userName;
    private String userIcon;
    private Date time;
    private boolean selfSent;
    private int type;
    private String mediaUrl;

    /**
     * userName and userIcon are read from user once here; a null user leaves both null.
     */
    public ChatMessage(String messageId, int type, ChatUser user, String content, Date time, boolean selfSent, String mediaUrl) {
        this.messageId = messageId;
        this.content = content;
        this.originalContent = content;
        this.user = user;
        this.type = type;
        this.time = time;
        if (user != null) {
            this.userName = user.getName();
            this.userIcon = user.getIcon();
        }
        this.selfSent = selfSent;
        this.mediaUrl = mediaUrl;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getMessageId() {
        return messageId;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public Date getTime() {
        return time;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public boolean isSelfSent() {
        return selfSent;
    }

    @Override
    public String getSenderName() {
        return sender == null ? null : sender.name;
    }

    @Override
    public ChatUser getUser() {
        return user;
    }
    
    
    /**
     * True for every self-sent message even without a URL; otherwise only when mediaUrl is
     * non-empty.
     */
    public boolean hasMedia()
    {
    	return (selfSent || (mediaUrl != null && !mediaUrl.isEmpty()));
    }
    
    
    public void setSender(Sender sender) {
        this.sender = sender;
    }
    
    
    // Switches the shown content between the original text and the media url
    public void toggleContent()
    {
    	// A null content or mediaUrl is compared safely, so toggling back to the original text works.
    	if (content == null ? originalContent == null : content.equals(originalContent))
    	{
    		content = mediaUrl;
    	}
    	else
    	{
    		content = originalContent;
    	}
    }
    
    /**
     * Leaves originalContent unchanged, so a later toggleContent restores the original text; e.g.
     * setContent("x") on a message built with "hi", then toggleContent, gives "hi".
     */
    public void setContent(String content)
    {
    	this.content = content;
    }
    
    public void setMediaUrl(String url)
    {
    	mediaUrl = url;
    }

    public static class Sender {
        private String name;

        public Sender(String name) {
            this.name = name;
        }
    }
}
