/*
 * A Boolean-result ResultTask that stores one string value given at construction, with the
 * listener kept by the superclass.
 */
package app.tasks;

import app.chat.BaseChatModel;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.util.HashMap;
import java.util.Map;

public class StringFieldTask extends ResultTask<Void, Boolean> {
    private final String value;

    public StringFieldTask(BaseChatModel chatModel, String value, ResultTask.ResultListener<Boolean> listener) {
        super(listener);
        this.value = value;
    }

    @Override
    public Boolean run() {
        Map<String, Object> resultMap = new HashMap<>(4);

        throw null;
    }
}
