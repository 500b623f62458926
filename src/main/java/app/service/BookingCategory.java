/*
 * Represents one service entry from listSvcId: its svcId, svcName and keyUrl, a list of
 * stGroup/value pairs, optional first and second workrest command/work pairs, and a map from stId
 * to BookingGroup. parse fills these in a fixed sequence. A JSONException stops parsing at that
 * point and is printed. Whatever was already filled stays, and later fields keep their defaults.
 */
package app.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingCategory implements Serializable {


    private String svcId = "";
    private String svcName = "";

    private String keyUrl = "";

    private String secondCmdstr = "";
    private String secondWork = "";

    private String firstCmdstr = "";
    private String firstWork = "";


    private boolean enabled = false;
    /**
     * Becomes true only after both workrest entries have been read.
     */
    private boolean hasWorkRest = false;

    private ArrayList<GroupBean> groups =new ArrayList<>();
    /**
     * Raw map keyed by each BookingGroup's stId; getStIds exposes it as a typed map. If an stId
     * repeats, the later group replaces the earlier one.
     */
    private HashMap stIds = new HashMap();


    public void parse(JSONObject jLink) {
        try {
            GroupBean groupBean;
            JSONArray stGroupList = jLink.getJSONArray("stGroupList");
            for (int i = 0; i < stGroupList.length(); i++) {
                groupBean = new GroupBean();
                JSONObject jGroup = stGroupList.getJSONObject(i);
                // optString turns a missing stGroup or value into an empty string instead of
                // throwing.
                String grp = jGroup.optString("stGroup", "");
                String val = jGroup.optString("value", "");
                groupBean.stGroup = grp;
                groupBean.value = val;
                groups.add(groupBean);
            }



            JSONArray workrest = jLink.optJSONArray("workrest");
            // An absent array or an empty one leaves the workrest fields empty. Otherwise entries
            // 0 and 1 supply the first and second pairs.
            if (workrest != null && workrest.length()!=0) {
                firstCmdstr=workrest.getJSONObject(0).optString("cmdstr", "");
                firstWork=workrest.getJSONObject(0).optString("work", "");
                secondCmdstr=workrest.getJSONObject(1).optString("cmdstr", "");
                secondWork=workrest.getJSONObject(1).optString("work", "");
                hasWorkRest = true;
            }

            // These three keys are required. getString throws when one is absent, and by that
            // point groups and the workrest fields are already set.
            svcId = jLink.getString("svcId");
            svcName = jLink.getString("svcName");
            keyUrl = jLink.getString("keyUrl");

            BookingGroup bookingGroup ;
            JSONArray listStId = jLink.getJSONArray("listStId");

            for (int i = 0; i < listStId.length(); i++) {
                bookingGroup = new BookingGroup();
                // The cast assumes that each listStId element is a JSON object.
                bookingGroup.parse((JSONObject) listStId.get(i));
                stIds.put(bookingGroup.getStId(),bookingGroup);
            }





        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getKeyUrl() {
        return keyUrl;
    }

    public ArrayList getGroups() {
        return groups;
    }

    /**
     * The raw map is returned under a generic type through an unchecked conversion.
     */
    public  HashMap<String, BookingGroup> getStIds(){
        return stIds;
    }

    public String getSvcId() {
        return svcId;
    }

    public String getSvcName() {
        return svcName;
    }
}
