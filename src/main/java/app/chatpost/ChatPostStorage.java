/*
 * Keeps chat-post data as Gson JSON strings in one private SharedPreferences file. It stores four
 * kinds of data: a list of uids the user chats with, one member record per uid, a chat history per
 * uid and a separate marquee list per uid. Each writer reads the whole JSON value, changes it in
 * memory and writes it back with a synchronous commit, so each call sees the result of the call
 * before it. Name lookups fall back to the RecommendFriendManager list when no member record is
 * stored. savePostChat and updateUnread seed a missing record from that list or from a blank
 * Member.
 */
package app.chatpost;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import model.PostChatItem;
import app.postdata.Member;

import com.zalsalix.onedrv.onedrive.MainApplication;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public abstract class ChatPostStorage {

    /**
     * Elements come back as the uid strings written by saveChatUidList, which is what the
     * contains(uid) checks in other methods compare against. When the key was never written, the
     * empty default goes to Gson, which yields null for empty input, so callers must handle null
     * as well as an empty list.
     */
    public static ArrayList loadChatUidList() {
        Gson adp = new Gson();

        SharedPreferences pre = prefs();
        String json = pre.getString("post_chat_list", "");
        if (json != null) {
            TypeToken<ArrayList> token = new TypeToken<ArrayList>() {
            };
            ArrayList list = adp.fromJson(json, token.getType());
            return list;
        } else {
            return null;
        }
    }

    public static void saveChatUidList(ArrayList list) {
        SharedPreferences.Editor editor = editor();

        Gson adp = new Gson();
        String json = adp.toJson(list);
        editor.putString("post_chat_list", json);
        // commit writes synchronously, so a load that follows on the same thread sees the new
        // list.
        editor.commit();
    }

    /**
     * Adds a uid only once: a repeated add does nothing. The member record is written only
     * together with the first add, so later changes to the same Member are not stored by this
     * method.
     */
    public static void addToChatList(Member item) {
        if (item == null)
            return;

        String uid = item.getUid();
        if (uid == null)
            return;

        ArrayList hostList = ChatPostStorage.loadChatUidList();
        if (hostList == null) {
            hostList = new ArrayList();
        }

        if (!hostList.contains(uid)) {
            hostList.add(uid);
            saveChatUidList(hostList);
            savePostInfo(item);
        }
    }

    /**
     * Removes the uid from the list only; the post_info_ record and the chat history for that uid
     * stay stored. Nothing is written when no list was ever saved.
     */
    public static void removeFromChatList(Member item) {
        if (item == null)
            return;

        String uid = item.getUid();
        if (uid == null)
            return;

        ArrayList hostList = ChatPostStorage.loadChatUidList();
        if (hostList != null) {
            hostList.remove(uid);
            saveChatUidList(hostList);
        }
    }

    public static void runInBackground() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Records text as the latest message for uid. The record comes from storage, else from the
     * recommendation list, else from a blank Member. It is saved under the uid argument, not under
     * the Member's own uid, so a blank Member is still filed under the right key.
     */
    public static void savePostChat(String uid, String text) {
        if (uid == null || text == null) {
            return;
        }

        Member item = loadPostInfo(uid);
        if (item == null) {
            item = RecommendFriendManager.getInstance().findItemByUid(uid);
            if (item == null) {
                item = new Member();
            }
        }
        item.setLastMessage(text);
        // Time is stored as whole seconds in a decimal string: 12345678 ms gives "12345".
        item.setLastTime(Long.valueOf(System.currentTimeMillis() / 1000L).toString());
        saveUserInfo(uid, item);
    }

    public static void savePostInfo(Member item) {
        if (item == null) {
            return;
        }

        SharedPreferences.Editor editor = editor();
        Gson adp = new Gson();
        String json = adp.toJson(item);
        editor.putString(infoKey(item.getUid()), json);
        editor.commit();
    }

    /**
     * Unlike savePostInfo, the key here comes from the uid argument rather than from
     * item.getUid().
     */
    private static void saveUserInfo(String uid, Member item) {
        SharedPreferences.Editor editor = editor();
        Gson adp = new Gson();
        String json = adp.toJson(item);
        editor.putString(infoKey(uid), json);
        editor.commit();
    }

    /**
     * Appends one item by reading and rewriting the whole list, so the cost grows with the length
     * of the history; the first item starts a new list.
     */
    public static void addPostChat(String uid, PostChatItem chat) {
        if (uid == null || chat == null) {
            return;
        }

        ArrayList list = loadPostChatList(uid);
        if (list == null)
            list = new ArrayList();

        list.add(chat);
        savePostChatList(uid, list);
    }

    private static void savePostChatList(String uid, ArrayList list) {
        if (uid == null || list == null) {
            return;
        }

        SharedPreferences.Editor editor = editor();
        Gson adp = new Gson();
        String json = adp.toJson(list);
        editor.putString(chatKey(uid), json);
        editor.commit();
    }

    /**
     * The typed token makes Gson build PostChatItem elements. Returns null for a null uid or when
     * no history is stored.
     */
    public static ArrayList loadPostChatList(String uid) {
        Log.d("[PCP]", "getPostChatListWithUid, uid=" + uid);
        if (uid == null) {
            return null;
        }

        ArrayList list = null;
        String key = chatKey(uid);
        if (key != null) {
            Gson adp = new Gson();
            SharedPreferences pre = prefs();
            String json = pre.getString(key, "");
            if (json != null) {
                TypeToken<ArrayList<PostChatItem>> token = new TypeToken<ArrayList<PostChatItem>>() {
                };
                list = adp.fromJson(json, token.getType());
            }
        }

        return list;
    }

    /**
     * Same read as loadPostChatList, but from the post_marq_ key, which holds the marquee entries
     * MarqueeManager turns into text.
     */
    public static ArrayList loadPostChats(String uid) {
        if (uid == null) {
            return null;
        }

        ArrayList list = null;
        String key = marqKey(uid);
        if (key != null) {
            Gson adp = new Gson();
            SharedPreferences pre = prefs();
            String json = pre.getString(key, "");
            if (json != null) {
                TypeToken<ArrayList<PostChatItem>> token = new TypeToken<ArrayList<PostChatItem>>() {
                };
                list = adp.fromJson(json, token.getType());
            }
        }

        return list;
    }

    /**
     * Returns null for a null uid, and also, through Gson's null result for empty input, when no
     * record is stored.
     */
    public static Member loadPostInfo(String uid) {
        if (uid == null) {
            return null;
        }

        Gson adp = new Gson();
        SharedPreferences pre = prefs();
        String json = pre.getString(infoKey(uid), "");

        Member item = (Member) adp.fromJson(json, Member.class);
        return item;
    }

    /**
     * A stored record wins, even when its chat name is null; only with no record is the
     * recommendation list scanned for a matching uid.
     */
    public static String getChatName(String uid) {

        if (uid == null) {
            return null;
        }

        Member item = loadPostInfo(uid);
        if (item != null) {
            return item.getChatName();
        } else {
            ArrayList items = RecommendFriendManager.getInstance().getRecommendList();
            if (items != null) {
                for (Object o : items) {
                    if (uid.equals(((Member) o).getUid())) {
                        return ((Member) o).getChatName();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Same lookup order as getChatName, returning the display name instead.
     */
    public static String getPostName(String uid) {

        if (uid == null) {
            return null;
        }

        Member item = loadPostInfo(uid);
        if (item != null) {
            return item.getName();
        } else {
            ArrayList items = RecommendFriendManager.getInstance().getRecommendList();
            if (items != null) {
                for (Object o : items) {
                    if (uid.equals(((Member) o).getUid())) {
                        return ((Member) o).getName();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns 0 when uid is null or no record is stored.
     */
    public static int getPostStatus(String uid) {
        int status = 0;
        if (uid == null) {
            return status;
        }

        Member item = loadPostInfo(uid);
        if (item != null) {
            status = item.getStatus();
        }

        return status;
    }

    /**
     * Returns the stored member's subscribe topic, or null when there is no record.
     */
    public static String getPublishTopic(String uid) {
        String pubTopic = null;
        if (uid == null) {
            return null;
        }

        Member item = loadPostInfo(uid);
        if (item != null) {
            pubTopic = item.getSubscribeTopic();
            Log.d("[PCP]", "getPublishTopicWithUid, subscribeTopic=" + pubTopic);
        }

        return pubTopic;
    }

    /**
     * clear resets the count to 0; otherwise it adds one, so 2 becomes 3. A missing record is
     * seeded as in savePostChat, and the result is written under uid.
     */
    public static void updateUnread(String uid, boolean clear) {
        if (uid != null) {
            Member item = loadPostInfo(uid);
            if (item == null) {
                item = RecommendFriendManager.getInstance().findItemByUid(uid);
                if (item == null) {
                    item = new Member();
                }
            }
            if (clear) {
                item.setUnreadCount(0);
            } else {
                item.setUnreadCount(item.getUnreadCount() + 1);
            }
            saveUserInfo(uid, item);
        }
    }

    /**
     * Each per-uid key is a distinct fixed prefix plus the uid, so the three kinds of data for one
     * uid never share a key.
     */
    private static String chatKey(String uid) {
        return "post_chat_" + uid;
    }

    private static String marqKey(String uid) {
        return "post_marq_" + uid;
    }

    private static String infoKey(String uid) {
        return "post_info_" + uid;
    }

    /**
     * All data lives in the "CHATPOST" file, private to the app, fetched from the application
     * singleton on every call.
     */
    private static SharedPreferences prefs() {
        SharedPreferences pre = MainApplication.getInstance().
                getSharedPreferences(
                        "CHATPOST", Context.MODE_PRIVATE);
        return pre;
    }

    /**
     * Every write takes a fresh editor, so each save commits on its own.
     */
    private static SharedPreferences.Editor editor() {
        return prefs().edit();
    }

}
