package events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request posted on the EventBus. data is the whole request as built by CommandRequest or
 * JsonMessageBuilder: its "info" object names the service and its "data" object the command.
 */
public class EventMessage {
    public JSONObject data;

    public EventMessage(JSONObject data) {
        this.data = data;
    }

    /**
     * Takes the request as JSON text. Text that is not a JSON object leaves data empty.
     */
    public EventMessage(String message) {
        try {
            data = new JSONObject(message);
        } catch (JSONException e) {
            e.printStackTrace();
            data = new JSONObject();
        }
    }
}
