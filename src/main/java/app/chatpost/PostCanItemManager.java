/*
 * Caches PostCanItem records in memory, looked up by uid. fetchPostCanItems starts a
 * FriendSettingsTask only when no cached item has that uid. The task's listener parses the JSON
 * result and appends it to the shared list, which getPostCanItem then searches. So an item can be
 * found only after its task has called back.
 */
package app.chatpost;

import android.util.Log;

import com.google.gson.Gson;

import app.recommend.FriendSettingsTask;

import app.postdata.PostCanItem;

import java.util.ArrayList;

import org.json.JSONException;

import crashlog.Logger;

public class PostCanItemManager {

    private static PostCanItemManager instance = null;
    private ArrayList list = null;

    PostCanItemManager() {
    }

    public static PostCanItemManager getInstance() {
        if (instance == null) {
            instance = new PostCanItemManager();
        }
        return instance;
    }

    /**
     * Linear scan by uid. A null suid never matches, and a null entry in the list throws.
     */
    private boolean hasPostCanItem(String suid) {

        ArrayList items;

        items = list;
        if (items != null) {
            for (Object o : items) {
                java.util.Objects.requireNonNull(o);
                if (suid != null && suid.equals(((PostCanItem) o).getUid())) {
                    return true;
                }
            }
        }

        return false;
    }

    public PostCanItem getPostCanItem(String suid) {
        ArrayList items;

        items = list;
        if (items != null) {
            for (Object o : items) {
                java.util.Objects.requireNonNull(o);
                if (suid != null && suid.equals(((PostCanItem) o).getUid())) {
                    return (PostCanItem) o;
                }
            }
        }

        return null;
    }

    /**
     * A null result adds nothing. A parse that yields null throws from requireNonNull before the
     * list is touched; the first item creates the list.
     */
    FriendSettingsTask.SettingsListener listener = new FriendSettingsTask.SettingsListener() {
        @Override
        public void onSettings(String postUid, String topic, String result) {
            if (result != null) {
                Log.d("[CMM]", "apiGetAllPostCanMsg, result=" + result);

                Gson adp = new Gson();
                PostCanItem item = java.util.Objects.requireNonNull(adp.fromJson(result, PostCanItem.class));
                if (list == null) {
                    list = new ArrayList();
                }
                list.add(item);
            }
        }

    };

    /**
     * Skips the request when the uid is already cached. A JSONException while building the task is
     * logged, and then no request is made.
     */
    public void fetchPostCanItems(String suid) {
        Log.d("[CMM]", "setupPostCanItemWithUid, uid=" + suid);
        if (!hasPostCanItem(suid)) {
            try {
                FriendSettingsTask task = new FriendSettingsTask(suid, listener);
                task.start();
            } catch (JSONException e) {
                Logger.d(e);
            }
        }
    }

}
