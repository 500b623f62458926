/*
 * A Boolean-result ResultTask that stores one string id given at construction, with the listener
 * kept by the superclass.
 */
package app.tasks;

import app.chat.BaseChatModel;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.util.HashMap;
import java.util.Map;

public class StringIdTask extends ResultTask<Void, Boolean> {
    private final String id;

    public StringIdTask(BaseChatModel chatModel, String id, ResultTask.ResultListener<Boolean> listener) {
        super(listener);
        this.id = id;
    }

    @Override
    public Boolean run() {

        Map<String, Object> resultMap = new HashMap<>(4);

        throw null;
    }
}
