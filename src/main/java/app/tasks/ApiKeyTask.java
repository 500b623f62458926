/*
 * A Boolean-result ResultTask whose run() reads the current API key from the MQTT info held in
 * AppState; the constructor passes only the listener to the superclass.
 */
package app.tasks;

import app.chat.BaseChatModel;

import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.util.HashMap;
import java.util.Map;

public class ApiKeyTask extends ResultTask<Void, Boolean> {

    public ApiKeyTask(BaseChatModel chatModel, ResultTask.ResultListener<Boolean> listener) {
        super(listener);
    }

    @Override
    public Boolean run() {
        Map<String, Object> resultMap = new HashMap<>(3);

        resultMap.put("apiKey", AppState.getMqttInfoItem().get_apiKey());

        throw null;
    }
}
