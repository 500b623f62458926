/*
 * A Boolean-result ResultTask with a protected no-argument constructor that gives the superclass a
 * null listener.
 */
package app.tasks;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.util.HashMap;
import java.util.Map;

public class BaseBooleanTask extends ResultTask<Void, Boolean> {

    protected BaseBooleanTask() {
        super(null);
    }

    @Override
    public Boolean run() {
        Map<String, Object> map = new HashMap<>(3);

        throw null;
    }
}
