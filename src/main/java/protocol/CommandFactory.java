/*
 * Builds the JSON command messages the app passes around as EventMessage objects. Each factory
 * method fills a CommandRequest with a service id (dph or system), a command name and optional
 * data fields, then wraps the request's root object. The debug builders produce DebugCommand
 * objects instead, whose payload is either a slash-separated string or a JSON object string. A
 * JSONException is printed, and the message is still built from whatever was added before it.
 */
package protocol;

import android.location.Location;

import config.AppState;

import message.DebugCommand;
import events.EventMessage;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommandFactory {

    /**
     * emo true sends state "1" and false sends "0", together with msg. The root holds info.svcid
     * dph and data with cmd BH5, state and msg.
     */
    public static EventMessage createBhState(boolean emo, String msg){
        CommandRequest req = new CommandRequest();
        try{
            req.setSvcId("dph");
            req.setCmd("BH5");
            req.data.put("state", emo?"1":"0");
            req.data.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new EventMessage(req.getRoot());
    }

    /**
     * The coordinates come from AppState, not from l. Only accuracy, bearing, the mock flag and
     * the fix time are read from the Location, so l must be non-null.
     */
    public static EventMessage createGpsUpdate(Location l){
        CommandRequest req = new CommandRequest();
        try{
            req.setSvcId("system");
            req.setCmd("GPS_UPDATE");
            req.data.put("lat", AppState.getLatitude());
            req.data.put("lon", AppState.getLongitude());
            req.data.put("acc", l.getAccuracy());
            req.data.put("bearing", l.getBearing());
            req.data.put("isMock", l.isFromMockProvider());
            req.data.put("timestamps", l.getTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new EventMessage(req.getRoot());
    }

    /**
     * param is nested as a JSON object under data.param.
     */
    public static EventMessage createJumpTab(String page, JSONObject param){
        CommandRequest req = new CommandRequest();
        try{
            req.setSvcId("system");
            req.setCmd("JUMP_TAB");
            req.data.put("page", page);
            req.data.put("param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new EventMessage(req.getRoot());
    }

    /**
     * Commands without arguments carry only svcid and cmd.
     */
    public static EventMessage createLwidWake(){
        CommandRequest req = new CommandRequest();
        try{
            req.setSvcId("dph");
            req.setCmd("LWID_WAKE");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new EventMessage(req.getRoot());
    }

    public static EventMessage createMoreTripDataUpdate(){
        CommandRequest req = new CommandRequest();
        try{
            req.setSvcId("system");
            req.setCmd("MORE_TRIP_DATA_UPDATE");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new EventMessage(req.getRoot());
    }

    /**
     * sound is sent under the key type.
     */
    public static EventMessage createAddMsg(String msg, String sound){
        CommandRequest req = new CommandRequest();
        try{
            req.setSvcId("system");
            req.setCmd("ADD_MSG");
            req.data.put("msg", msg);
            req.data.put("type", sound);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new EventMessage(req.getRoot());
    }

    public static EventMessage createPowerCut(String arg){
        CommandRequest req = new CommandRequest();
        try{
            req.setSvcId("dph");
            req.setCmd("PWRCUT");
            req.data.put("msg", arg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new EventMessage(req.getRoot());
    }

    public static EventMessage createPopToRoot(){
        CommandRequest req = new CommandRequest();
        try{
            req.setSvcId("system");
            req.setCmd("POP_TO_ROOT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new EventMessage(req.getRoot());
    }

    public static EventMessage createSts(){
        CommandRequest req = new CommandRequest();
        try{
            req.setSvcId("dph");
            req.setCmd("STS");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new EventMessage(req.getRoot());
    }

    /**
     * The payload is a slash-joined string: sub A and arg B give DBG/A/B.
     */
    public static DebugCommand buildDebugCommand(String topic, String via, String sub, String arg){
        return new DebugCommand("sBaseUpCmdJson", topic, via, "DBG/" + sub + "/" + arg, false);
    }

    /**
     * Keys are added to the caller's json object in place, so an object passed twice keeps the
     * earlier keys; null starts a fresh object. loc adds the current coordinates, and status adds
     * the three AppState state fields.
     */
    public static DebugCommand buildDebugCommandWithJson(String topic, String via, String sub, JSONObject json, boolean loc, boolean status){
        if (json == null) json = new JSONObject();
        try {
            json.put("cmd", "DBG");
            json.put("sub_cmd", sub);
            if (loc) {
                json.put("latitude", AppState.getLatitude());
                json.put("longitude", AppState.getLongitude());
            }

            if(status){
                json.put("sts_dph_state", AppState.workState);
                json.put("sts_meter_state", AppState.loginMode);
                json.put("bid_state", AppState.driveState);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new DebugCommand("sBaseUpCmdJson", topic, via, json.toString(), false);
    }

    /**
     * Returns a new helper on each call.
     */
    public static CommandHelper newCommandHelper(){
        return new CommandHelper();
    }


}
