/*
 * A ResultTask producing a list of maps; its constructor accepts any listener typed to a supertype
 * of that list and gives it to the superclass.
 */
package app.tasks;

import app.chat.BaseChatModel;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RecentListTask extends ResultTask<Void, ArrayList<Map<String, Object>>> {

    public RecentListTask(BaseChatModel chatModel, ResultTask.ResultListener<? super ArrayList<Map<String, Object>>> listener) {
        super(listener);
    }

    @Override
    public ArrayList<Map<String, Object>> run() {
        Map<String, Object> params = new HashMap<>(2);

        throw null;
    }
}
