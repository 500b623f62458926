/*
 * Builds dph meter commands as EventMessage objects, each carrying its argument under data.argStr.
 */
package protocol;

import events.EventMessage;

import org.json.JSONException;

public abstract class MeterCommand {
    public static EventMessage createMeterRequest(int mode){
        CommandRequest req = new CommandRequest();
        try{
            req.setSvcId("dph");
            req.setCmd("METER");
            // mode is stored as a JSON number here, while createMeterTriggerRequest stores a
            // string under the same key.
            req.data.put("argStr", mode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new EventMessage(req.getRoot());
    }

    public static EventMessage createMeterTriggerRequest(String data){
        CommandRequest req = new CommandRequest();
        try{
            req.setSvcId("dph");
            req.setCmd("METER_TRIGGER");
            req.data.put("argStr", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new EventMessage(req.getRoot());
    }
}
