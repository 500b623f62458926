/*
 * A ResultTask typed with a BaseChatModel input and a Boolean result; its constructor hands only
 * the listener to the superclass.
 */
package app.tasks;

import app.chat.BaseChatModel;

import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.util.HashMap;
import java.util.Map;

public class ApiKeyBooleanTask extends ResultTask<BaseChatModel, Boolean> {

    public ApiKeyBooleanTask(BaseChatModel model, ResultListener<Boolean> listener) {
        super(listener);
    }

    @Override
    public Boolean run() {
        Map<String, Object> map = new HashMap<>(2);

        map.put("apiKey", AppState.getMqttInfoItem().get_apiKey());

        throw null;
    }
}
