/*
 * Turns the stored marquee entries for a uid into text, either the first entry alone or all
 * entries joined line by line. Entries are read fresh from ChatPostStorage on every call, and the
 * lazily created single instance holds no state.
 */
package app.chatpost;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.Log;

import java.util.ArrayList;

import model.PostChatItem;

public class MarqueeManager {

    private static MarqueeManager instance = null;

    MarqueeManager() {
    }

    public static MarqueeManager getInstance() {
        if (instance == null) {
            instance = new MarqueeManager();
        }
        return instance;
    }

    /**
     * Returns the text of entry 0 only. Returns null for a null uid, for no stored list or for an
     * empty list; a null first entry throws.
     */
    public String getLatestMarqString(String uid) {
        Log.d("[PMM]", "getLatestMarqString, uid=" + uid);
        String text = null;
        if (uid == null)
            return null;

        ArrayList itemList = ChatPostStorage.loadPostChats(uid);
        if (itemList != null) {
            if (itemList.size() > 0) {
                java.util.Objects.requireNonNull(itemList.get(0));
                text = ((PostChatItem) itemList.get(0)).getText();
            }
        }
        return text;
    }

    /**
     * Joins the non-null texts with newlines and no trailing break: "a", null, "b" gives a, a
     * newline, then b. Returns null when nothing is stored; a list whose texts are all null gives
     * an empty builder.
     */
    public SpannableStringBuilder getWholeMarqString(Context ctx, String uid) {
        Log.d("[PMM]", "getWholeMarqString, uid=" + uid);
        if (uid == null)
            return null;

        ArrayList itemList = ChatPostStorage.loadPostChats(uid);
        if (itemList != null && itemList.size() > 0) {
            SpannableStringBuilder ssBuilder = new SpannableStringBuilder();

            if (itemList.size() > 0) {
                java.util.Objects.requireNonNull(itemList.get(0));
                for (Object item : itemList) {
                    String line = ((PostChatItem) item).getText();
                    if (line != null) {
                        if (ssBuilder.length() > 0) {
                            ssBuilder.append("\n");
                        }
                        ssBuilder.append(line);
                    }
                }
            }

            return ssBuilder;
        }

        return null;
    }

}
