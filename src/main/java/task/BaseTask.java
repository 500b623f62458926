/*
 * Base for tasks built from a JSON message. The constructor keeps the manager and root and
 * extracts the "data" and "info" objects for subclasses. A missing or non-object key, or a null
 * root, rethrows the caught exception unchecked.
 */
package task;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import org.json.JSONObject;

public abstract class BaseTask {
    protected LorriLinManager taskManager;
    protected JSONObject root;
    protected JSONObject data;
    protected JSONObject info;
    public BaseTask(LorriLinManager taskManager, JSONObject root) {
        this.taskManager = taskManager;
        this.root = root;
        try {
            data = root.getJSONObject("data");
            info = root.getJSONObject("info");
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
