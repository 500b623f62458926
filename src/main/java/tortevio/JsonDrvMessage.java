/*
 * Fills the DrvMessage fields from one JSON object, and also keeps its nested response_json object
 * and that object's return_type_sn.
 */
package tortevio;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonDrvMessage extends DrvMessage{

    private JSONObject json;
    private JSONObject responseJson;
    private int returnTypeSn;
    boolean parsed;

    public JsonDrvMessage(JSONObject json){
        this.json=json;

        // Keys are read in order. The first missing or mistyped key throws, which leaves that
        // field and every later field at its default and parsed false, so check parsed before
        // using the message.
        try {
            sn=this.json.getString("sn");
            msg=this.json.getString("msg");
            msgTypeSn=this.json.getInt("msg_type_name_sn");
            msgTypeName=this.json.getString("msg_type_name");
            cdt=this.json.getString("cdt");
            deleteTime = this.json.getString("delete_time");
            sendMsgToDrvSn=this.json.getString("send_msg_to_drv_sn");
            responseJson = this.json.getJSONObject("response_json");
            returnTypeSn = responseJson.getInt("return_type_sn");
            parsed=true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getResponseJson() {
        return this.responseJson;
    }

    public int getReturnTypeSn() {
        return returnTypeSn;
    }
}
