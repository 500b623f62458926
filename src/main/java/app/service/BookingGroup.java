/*
 * Parses one listStId entry into its stId and two lists. ActionInfo objects come from stKeysDetail
 * and BookingAction objects from stKeysList, each parsed by its own class and kept in array order.
 * The fields are package-visible and start empty.
 */
package app.service;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingGroup implements Serializable {



    String  stId = new String();
    ArrayList keysDetail = new ArrayList();
    ArrayList keysList = new ArrayList();




    public void parse(JSONObject jKey) {


        try {
            // stId and both arrays are required. If stKeysList is missing, the exception comes
            // after keysDetail has been filled, and the printed error leaves a partial group.
            stId = jKey.getString("stId");
            JSONArray jsDetailKeys = jKey.getJSONArray("stKeysDetail");


            ActionInfo actionInfo;
            for (int i=0;i<jsDetailKeys.length();i++){
                actionInfo = new ActionInfo();
                JSONObject jsDetailKey = (JSONObject)jsDetailKeys.get(i);
                actionInfo.parse(jsDetailKey);
                keysDetail.add(actionInfo);


            }





            JSONArray jsKeys = jKey.getJSONArray("stKeysList");
            BookingAction bookingAction;

            for (int i=0;i<jsKeys.length();i++){
                bookingAction = new BookingAction();
                JSONObject jsKey = (JSONObject)jsKeys.get(i);
                // Entries with an empty name are still added, carrying their default field values.
                bookingAction.parse(jsKey);
                keysList.add(bookingAction);


            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<BookingAction> getKeysList() {
        return keysList;
    }

    public ArrayList<ActionInfo> getKeysDetail() {
        return keysDetail;
    }

    public String getStId() {
        return stId;
    }
}
