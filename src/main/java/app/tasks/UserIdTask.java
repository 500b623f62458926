/*
 * A Boolean-result ResultTask whose run() derives a user id by prefixing u to the lower-cased
 * AppState.ipAddress.
 */
package app.tasks;

import app.chat.BaseChatModel;

import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.util.HashMap;
import java.util.Map;

public class UserIdTask extends ResultTask<Void, Boolean> {

    public UserIdTask(BaseChatModel chatModel, ResultTask.ResultListener<Boolean> listener) {
        super(listener);
    }

    @Override
    public Boolean run() {
        Map<String, Object> resultMap = new HashMap<>(2);

        // For example, an ipAddress of AB12 gives "uab12"; a null ipAddress makes toLowerCase()
        // throw NullPointerException.
        resultMap.put("userId", "u" + AppState.ipAddress.toLowerCase());

        throw null;
    }

}
