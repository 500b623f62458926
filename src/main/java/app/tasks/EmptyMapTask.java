/*
 * A Boolean-result ResultTask built from a chat user and a listener, of which only the listener is
 * handed to the superclass.
 */
package app.tasks;

import app.chat.ChatUser;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.util.HashMap;
import java.util.Map;

public class EmptyMapTask extends ResultTask<Void, Boolean> {

    public EmptyMapTask(ChatUser user, ResultTask.ResultListener<Boolean> listener){
        super(listener);
    }

    @Override
    public Boolean run() {

        Map<String, Object> resultMap = new HashMap<>(2);

        throw null;
    }
}
