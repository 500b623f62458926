/*
 * Loads the recommended-friend list from the server and splits it by the saved chat uids.
 * fetchRecommendFriends starts a RecommendFriendsTask; its listener stores the parsed user list
 * and subscribes to the MQTT topic of each member who already has a chat. The listener then sets
 * loaded and calls the OnRecommendLoadedListener. ChatPostStorage and PostMemberCache read the
 * list back through findItemByUid, getRecommendList and getMemberItems.
 */
package app.chatpost;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;

import app.recommend.RecommendFriendsTask;

import config.AppState;
import app.config.ServiceInfo;

import app.postdata.Member;

import com.zalsalix.onedrv.onedrive.chatpost.item.PostRecmdItem;
import com.zalsalix.onedrv.onedrive.chatting.utils.MqttManager;

import java.util.ArrayList;

import org.json.JSONException;

import crashlog.Logger;

public class RecommendFriendManager {

    private static RecommendFriendManager instance = null;
    private ArrayList recommendList = null;
    private Activity activity;
    /**
     * Becomes true after the first non-null response, even one that carried no user list.
     */
    public boolean loaded = false;
    public OnRecommendLoadedListener listener;

    public interface OnRecommendLoadedListener {
        public void onLoaded();
    }

    RecommendFriendManager() {
    }

    public static RecommendFriendManager getInstance() {
        if (instance == null) {
            instance = new RecommendFriendManager();
        }
        return instance;
    }

    /**
     * The list must be stored before subscribeAllChatGroups runs, because that method reads it
     * through PostMemberCache. A response without a user list keeps the previous list. A null
     * result changes nothing and calls no listener.
     */
    RecommendFriendsTask.RecommendListener responseListener = new RecommendFriendsTask.RecommendListener() {
        @Override
        public void onRecommendations(String result) {

            if (result != null) {
                Gson adp = new Gson();
                PostRecmdItem ext = (PostRecmdItem) adp.fromJson(result, PostRecmdItem.class);
                if (ext != null) {
                    ArrayList itemList = ext.get_userList();
                    if (itemList != null) {
                        recommendList = itemList;
                        Log.d("[PCM]", "mTotalMemItemList.size=" + recommendList.size());
                    }
                }

                if (recommendList != null && recommendList.size() > 0) {
                    for (int i = 0; i < recommendList.size(); i++) {
                        Log.d("[PCM]", "name=" + ((Member) recommendList.get(i)).getName());
                    }
                }

                RecommendFriendManager.getInstance().subscribeAllChatGroups();
                loaded = true;
                if (listener != null) {
                    listener.onLoaded();
                }
            }
        }

    };

    /**
     * Only starts the request; the results arrive later in responseListener. A JSONException while
     * building the task is logged, and then nothing is fetched.
     */
    public void fetchRecommendFriends() {
        Log.d("[PCM]", "apiGetRecommendFriend");
        try {
            RecommendFriendsTask task = new RecommendFriendsTask(responseListener);
            task.start();
        } catch (JSONException e) {
            Logger.d(e);
        }
    }

    /**
     * Returns null when the list is not loaded, when uid is null or when no member matches.
     */
    public Member findItemByUid(String uid) {

        ArrayList items;

        items = recommendList;
        if (items != null && uid != null) {
            for (Object o : items) {
                if (uid.equals(((Member) o).getUid())) {
                    return (Member) o;
                }
            }
        }

        return null;
    }

    /**
     * Example: recommended uids A, B, C with a saved list of [B] gives [B] in member mode and [A,
     * C] otherwise. Members with a null uid are left out of both. With no saved list yet,
     * non-member mode copies the whole list and member mode returns null. With no recommendations
     * loaded, the result is null.
     */
    public ArrayList getMemberItems(boolean isMember) {
        Log.d("[PCM]", "getPostMemItemList, isMember=" + isMember);

        ArrayList uidList = ChatPostStorage.loadChatUidList();
        ArrayList postUserItemList = null;

        if (recommendList != null) {
            if (uidList == null) {
                if (!isMember) {
                    postUserItemList = new ArrayList<>();
                    for (Object mem : recommendList) {
                        postUserItemList.add(mem);
                    }
                }
                return postUserItemList;
            } else {
                postUserItemList = new ArrayList<>();
                for (Object mem : recommendList) {
                    String uid = ((Member) mem).getUid();
                    if (uid != null) {
                        if (isMember) {
                            if (uidList.contains(uid)) {
                                postUserItemList.add(mem);
                            }
                        } else {
                            if (!uidList.contains(uid)) {
                                postUserItemList.add(mem);
                            }
                        }
                    }
                }
            }
        }

        if (postUserItemList != null) {
            Log.d("[PCM]", "getPostMemItemList postUserItemList.size=" + postUserItemList.size());
        }

        return postUserItemList;
    }

    public ArrayList getRecommendList() {
        return recommendList;
    }

    public boolean isChatFragment() {
        boolean isChat = false;

        // The bounds check keeps retryCount inside pendingOrders: with two entries, retryCount 1
        // reads entry 1, while retryCount 2 gives false.
        if (AppState.pendingOrders != null && AppState.retryCount >= 0 && AppState.pendingOrders.size() > AppState.retryCount) {
            ServiceInfo info = (ServiceInfo) AppState.pendingOrders.get(AppState.retryCount);
            if (info != null) {
                String svcId = info.getSvcId();
                if (svcId != null && svcId.equals("POST")) {
                    isChat = true;
                }
            }
        }
        Log.d("[PCM]", "isChatFragment, isChat=" + isChat);

        return isChat;
    }

    public void setActivity(Activity actv) {
        activity = actv;
    }

    /**
     * Leaves PostMemberCache holding the chat members, replacing whatever it held before. Members
     * without a subscribe topic are skipped.
     */
    public void subscribeAllChatGroups() {
        Log.d("[PCM]", "subscribeAllChatGroup");
        PostMemberCache.getInstance().setMemberOnly(true);
        int total = PostMemberCache.getInstance().size();

        if (total > 0) {
            for (int i = 0; i < total; i++) {
                Member item = PostMemberCache.getInstance().getItem(i);
                if (item != null) {
                    String topic = item.getSubscribeTopic();
                    if (topic != null) {
                        MqttManager.getInstance().subscribe(topic);
                    }
                }
            }
        }
    }

}
