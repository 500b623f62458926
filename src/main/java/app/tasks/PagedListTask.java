/*
 * A ResultTask returning a list of maps for one page of results; it stores the requested page
 * number and a fixed page size of 10.
 */
package app.tasks;

import app.chat.BaseChatModel;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PagedListTask extends ResultTask<Void, ArrayList<Map<String, Object>>> {
    private final int pageSize = 10;

    private final int page;

    public PagedListTask(BaseChatModel chatModel, int page, ResultTask.ResultListener<ArrayList<Map<String, Object>>> listener) {
        super(listener);
        this.page = page;
    }

    @Override
    public ArrayList<Map<String, Object>> run() {
        Map<String, Object> params = new HashMap<>(4);

        throw null;
    }
}
