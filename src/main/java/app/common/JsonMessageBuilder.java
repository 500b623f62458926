package app.common;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the command messages posted on the event bus for the dispatch manager, in the same shape
 * as protocol/CommandRequest: {"info":{"svcid":...},"data":{"cmd":...,"argStr":...}}. The forms
 * that take strings give the message text; the forms that take a JSON object or a map give the
 * message object. Like CommandFactory, a JSONException is printed and the message still returned.
 */
public abstract class JsonMessageBuilder {

    private static JSONObject message(String svcId, JSONObject data) {
        JSONObject root = new JSONObject();
        JSONObject info = new JSONObject();
        try {
            info.put("svcid", svcId);
            root.put("info", info);
            root.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * A null type leaves the "type" key out.
     */
    private static String command(String svcId, String cmd, String argStr, String type) {
        JSONObject data = new JSONObject();
        try {
            data.put("cmd", cmd);
            data.put("argStr", argStr);
            data.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message(svcId, data).toString();
    }

    // >>>>>>>>>>>>>>> "dph" commands: cmd and argStr <<<<<<<<<<<<<<

    public static String build(String cmd, String argStr) {
        return command("dph", cmd, argStr, null);
    }

    public static String buildDphRequest(String cmd, String argStr) {
        return command("dph", cmd, argStr, null);
    }

    /**
     * A "dph" PING with no argument; the auto-press popup path posts it to wake the channel, the
     * key itself having been sent by the bid task.
     */
    public static String buildPingRequest() {
        return command("dph", "PING", "", null);
    }

    // >>>>>>>>>>>>>>> Popup replies: cmd, argStr (the key) and the popup type <<<<<<<<<<<<<<

    public static String build(String cmd, String argStr, String type) {
        return command("dph", cmd, argStr, type);
    }

    public static String buildTypeRequest(String cmd, String argStr, String type) {
        return command("dph", cmd, argStr, type);
    }

    /**
     * The reply goes to the popup's own service instead of "dph".
     */
    public static String buildServiceRequest(String cmd, String argStr, String type, String svcId) {
        return command(svcId, cmd, argStr, type);
    }

    // >>>>>>>>>>>>>>> Any service <<<<<<<<<<<<<<

    public static String buildRequest(String svcId, String cmd, String argStr) {
        return command(svcId, cmd, argStr, null);
    }

    /**
     * The map's entries become data fields beside cmd.
     */
    public static JSONObject buildRequestWithMap(String svcId, String cmd, Map map) {
        JSONObject data = new JSONObject(map);
        try {
            data.put("cmd", cmd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message(svcId, data);
    }

    /**
     * The given object is used as the data part as it is; it carries its own cmd.
     */
    public static JSONObject buildRequestWithData(String svcId, JSONObject data) {
        return message(svcId, data);
    }

    public static JSONObject wrapData(JSONObject data) {
        return message("dph", data);
    }

    public static JSONObject fromJson(JSONObject data) {
        return message("dph", data);
    }
}
