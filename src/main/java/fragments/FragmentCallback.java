package fragments;

import org.json.JSONObject;

/**
 * Events the task manager sends to the screen in front: a refresh, a close request and a JSON
 * message.
 */
public interface FragmentCallback {
    void onUpdate();

    void dismiss();

    void onJson(JSONObject jsonObject);
}
