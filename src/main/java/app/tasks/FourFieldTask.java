/*
 * A String-result ResultTask that captures four string arguments as final fields at construction,
 * so each run uses the values given when the task was created. The listener goes to the
 * superclass.
 */
package app.tasks;

import app.chat.BaseChatModel;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.util.HashMap;
import java.util.Map;

public class FourFieldTask extends ResultTask<Void, String> {
    private final String first;
    private final String second;
    private final String third;
    private final String fourth;

    public FourFieldTask(BaseChatModel chatModel, String first, String second, String third, String fourth, ResultTask.ResultListener<String> listener) {
        super(listener);
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public String run() {
        Map<String, Object> map = new HashMap<>(6);

        throw null;
    }
}
