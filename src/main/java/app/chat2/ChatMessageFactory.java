/*
 * Converts stored chat items into ChatMessage objects, copying text items in full and building a
 * reduced message for all other items.
 */
package app.chat2;


import java.util.Date;

public abstract class ChatMessageFactory {
	
	/**
	 * Own messages get user id "0" and all others "1"; the callers here pass an empty icon path.
	 */
	private static ChatUser createUser(boolean isMine, String username, String imagePath)
    {
	    return new ChatUser(
	    		isMine ? "0" : "1",
	    		username, imagePath, true
	    );
    }
	
	
	/**
	 * Content and mediaUrl are empty and the message is marked self-sent, so hasMedia is true; the
	 * item's content survives only as the sender name.
	 */
	public static ChatMessage fromItem(com.zalsalix.onedrv.onedrive.chatting.item.ChatMessage item)
	{
		Date time = new Date(item.getTimeStamp());
		
		
		ChatMessage message = new ChatMessage(
		        item.getMsgId(),
		        item.getSequence(),	
		        createUser(item.isMine(), item.getUsername(), ""),
				"",
				time,
				true, 
				"");
		
		ChatMessage.Sender sender = new ChatMessage.Sender(item.getContent());
		message.setSender(sender);

		return message;
	}
	
	
	public static ChatMessage fromItemAuto(com.zalsalix.onedrv.onedrive.chatting.item.ChatMessage item) {
		if (item.isText())
			return fromItemFull(item);
		else
			return fromItem(item);
	}
	

	public static ChatMessage fromItemFull(com.zalsalix.onedrv.onedrive.chatting.item.ChatMessage item) {

			Date time = new Date(item.getTimeStamp());
			
			ChatMessage message = new ChatMessage(
			        item.getMsgId(),
			        item.getSequence(),	
			        createUser(item.isMine(), item.getUsername(), ""),
					item.getContent(), 
					time,
					item.isPending(), // isSender
					item.getRemark()); // ImageUrl

			return message;
	}
		
	

}
