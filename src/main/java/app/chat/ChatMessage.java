/*
 * Models one chat message and converts it to and from JSON. The factories stamp the local sender,
 * the MQTT client id and a timestamp in seconds. The nested adapter writes the annotated fields at
 * the top level, plus a "chat" object whose key depends on the message kind. On reading, it
 * accepts either that form or a system-notice form, which is recognised by a top-level "type" key.
 */
package app.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSerializationContext;

import config.AppState;

import annotations.JsonField;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Type;

/**
 * Only fields carrying JsonField are copied to the top level by serializeMessage; text and type
 * travel inside the nested "chat" object instead.
 */
public class ChatMessage implements Serializable {
    @JsonField("clientId")
    private String clientId;
    @JsonField("sender")
    private String sender;
    @JsonField("id")
    private String id;
    private String text;
    @JsonField("label")
    private String label;
    private int type;
    @JsonField("timestamp")
    private long timestamp;

    /**
     * Private, so instances come only from the factories or from Gson. AppState.getMqttInfoItem()
     * must be non-null here. Dividing by 1000 gives whole seconds: 1700000000123 ms becomes
     * 1700000000.
     */
    private ChatMessage() {
        sender = AppState.fleetCode;
        clientId = AppState.getMqttInfoItem().get_client_id();
        timestamp = System.currentTimeMillis() / 1000;
    }

    public static ChatMessage createTextMessage(String text) {
        ChatMessage message = new ChatMessage();
        // The id is the creation time in milliseconds as a string, so two messages created in the
        // same millisecond share an id.
        message.id = String.valueOf(System.currentTimeMillis());
        message.label = "";
        message.type = TEXT;
        message.text = text;
        return message;
    }

    /**
     * Same as createTextMessage, except that the base64 payload sits in text and type FILE makes
     * serializeMessage write it under "file".
     */
    public static ChatMessage createFileMessage(String base64) {
        ChatMessage message = new ChatMessage();
        message.id = String.valueOf(System.currentTimeMillis());
        message.label = "";
        message.type = FILE;
        message.text = base64;
        return message;
    }

    public String getClientId() {
        return clientId;
    }

    public String getText() {
        return text;
    }

    public String getLabel() {
        return label;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    public String getSender() {
        return sender;
    }

    public static class ChatMessageAdapter implements JsonSerializer, JsonDeserializer {

        @Override
        public ChatMessage deserialize(JsonElement e, Type t, JsonDeserializationContext ctx) {
            // A plain Gson without this adapter first fills fields whose names match top-level
            // keys (clientId, sender, id, label, timestamp); the branches below then overwrite
            // what the wire form defines.
            ChatMessage message = new Gson().fromJson(e, ChatMessage.class);
            JsonObject obj = e.getAsJsonObject();
            // A top-level "type" marks a system notice. Sender, client id and timestamp are
            // replaced, and "body" must be present. Both "1" and 1 read as "1" and map to
            // SCROLLING, not FILE.
            if (obj.has("type")) {
                message.sender = "系統員";
                message.clientId = "system";
                message.timestamp = System.currentTimeMillis() / 1000;
                message.text = obj.get("body").getAsString();
                if ("1".equals(obj.get("type").getAsString())) {
                    message.type = SCROLLING;
                } else {
                    message.type = TEXT;
                }

                return message;
            }
            // Without "type", a "chat" object is required. The first key found wins, in the order
            // text, encodeB64, file, scrolling; a "scrolling" object must hold both id and text.
            // With none of these keys, type becomes -1.
            JsonObject chat = obj.getAsJsonObject("chat");
            if (chat.has("text")) {
                message.type = TEXT;
                message.text = chat.get("text").getAsString();
            } else if (chat.has("encodeB64")) {
                message.type = IMAGE;
                message.text = chat.get("encodeB64").getAsString();
            } else if (chat.has("file")) {
                message.type = FILE;
                message.text = chat.get("file").getAsString();
            } else if (chat.has("scrolling")) {
                message.type = SCROLLING;
                JsonObject scrolling = chat.getAsJsonObject("scrolling");
                message.id = scrolling.get("id").getAsString();
                message.text = scrolling.get("text").getAsString();
            } else {
                message.type = -1;
            }
            return message;
        }

        @Override
        public JsonElement serialize(Object o, Type t, JsonSerializationContext ctx) {
            return serializeMessage((ChatMessage) o, t, ctx);
        }

        /**
         * Reflects over the declared fields; the static constants carry no JsonField, so they are
         * skipped.
         */
        public JsonElement serializeMessage(ChatMessage src, Type t, JsonSerializationContext ctx) {
            JsonObject obj = new JsonObject();
            Field[] fields = ChatMessage.class.getDeclaredFields();
            for (Field field : fields) {
                JsonField jsonField = field.getAnnotation(JsonField.class);
                if (jsonField != null) {
                    field.setAccessible(true);
                    try {
                        String name = jsonField.value();
                        JsonElement value = ctx.serialize(field.get(src));
                        obj.add(name, value);
                    } catch (IllegalAccessException illegalAccessException) {
                        illegalAccessException.printStackTrace();
                    }
                }
            }

            JsonObject chat = new JsonObject();
            // A type matching no case, such as -1, leaves "chat" as an empty object.
            switch (src.type) {
                case IMAGE:
                    chat.addProperty("encodeB64", src.text);
                    break;
                case FILE:
                    chat.addProperty("file", src.text);
                    break;
                case SCROLLING: {
                    JsonObject scrolling = new JsonObject();
                    scrolling.addProperty("text", src.text);
                    scrolling.addProperty("id", src.id);
                    chat.add("scrolling", scrolling);
                    break;
                }
                case TEXT:
                    chat.addProperty("text", src.text);
            }
            obj.add("chat", chat);
            return obj;
        }

    }

    /**
     * These are the app's own codes. The wire type "1" read in deserialize means SCROLLING (3)
     * here, not FILE (1).
     */
    public static final int TEXT = 0;
    public static final int IMAGE = 2;
    public static final int FILE = 1;
    public static final int SCROLLING = 3;
}
