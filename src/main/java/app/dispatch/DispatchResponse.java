/*
 * Parses one dispatch server reply held in a JSONObject into fields, several of them exposed by
 * getters: status, state, site, next command, zone fleet ids, change tag, message text and
 * version. The constructor first sets empty defaults, then fills the summary list and driver block
 * only when ver_status equals "new". Other fields are read with optString, so absent keys give an
 * empty string or the given default instead of an error. Nested SummaryItem, DriverInfo and
 * TitleField hold the parsed pieces.
 */
package app.dispatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DispatchResponse {

    private DriverInfo driver;
    private String nextCmd;
    private String nextCmdName;
    private String state;
    private String changeEtag;
    private ArrayList zoneFleetIds;
    private ArrayList summaries;
    private String status;
    private String siteName;
    private boolean isNewVersion;
    private String site;
    private String version;
    private String mdtMessage;
    private String zoneFleetId;

    public DispatchResponse(JSONObject msg) {
        summaries = new ArrayList();
        driver = new DriverInfo();
        siteName = "";
        changeEtag = "";
        zoneFleetIds = new ArrayList();
        isNewVersion = false;
        this.status = msg.optString("status", "ERR");
        // An absent status reads as "ERR"; ver_status defaults to "valid", so a reply without it
        // is treated as not new and keeps the empty summary list and driver.
        isNewVersion = isNewVersionStatus(msg);
        if (isNewVersion) {
            summaries = parseSummaries(msg.optJSONArray("sum_list"));
            driver = parseDriver(msg.optJSONObject("drv"));
        }
        // The single-argument optString returns an empty string for a missing key, so siteName and
        // version are never null.
        this.siteName = msg.optString("site_name");
        this.state = msg.optString("state", "");
        this.site = msg.optString("site", "");
        this.nextCmd = msg.optString("next_cmd", "");
        this.nextCmdName = msg.optString("next_cmd_name", "");
        this.zoneFleetId = msg.optString("zone_fleet_id", "");
        // Both the raw zone_fleet_id string and its comma split are kept; for example "3,7" gives
        // zoneFleetIds ["3", "7"], while an absent key gives a list holding one empty string.
        this.zoneFleetIds = splitZoneIds(msg.optString("zone_fleet_id", ""));
        this.changeEtag = msg.optString("change_etag", "");
        this.mdtMessage = msg.optString("mdt_msg", "");
        this.version = msg.optString("version");
    }

    private boolean isNewVersionStatus(JSONObject msg) {
        return msg.optString("ver_status", "valid").equals("new");
    }

    private ArrayList parseSummaries(JSONArray arr) {
        ArrayList ret = new ArrayList();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                // Each summary is itself a two-element array; elements that are not arrays are
                // skipped rather than failing the parse.
                JSONArray summary = arr.optJSONArray(i);
                if (summary != null) {
                    SummaryItem item = new SummaryItem(summary);
                    ret.add(item);
                }
            }
        }
        return ret;
    }

    private DriverInfo parseDriver(JSONObject drv) {
        DriverInfo inner;
        // Any exception while building the driver, including a JSONException from a malformed
        // entry or a missing list or title array, falls back to an empty DriverInfo, so getDriver
        // never returns null.
        try {
            inner = new DriverInfo(drv);
        } catch (Exception e) {
            inner = new DriverInfo();
        }
        return inner;
    }

    private ArrayList splitZoneIds(String s) {
        String[] items = s.split(",");
        return new ArrayList(Arrays.asList(items));
    }

    public String getState() {
        return this.state;
    }

    public ArrayList getSummaries() {
        return this.summaries;
    }

    public String getChangeEtag() {
        return this.changeEtag;
    }

    public String getNextCmd() {
        return this.nextCmd;
    }

    public String getNextCmdName() {
        return this.nextCmdName;
    }

    public String getVersion() {
        return this.version;
    }

    public DriverInfo getDriver() {
        return this.driver;
    }

    public ArrayList getZoneFleetIds() {
        return this.zoneFleetIds;
    }

    public String getSiteName() {
        return this.siteName;
    }

    public boolean isNewVersion() {
        return isNewVersion;
    }

    public class SummaryItem {
        String name;
        int count;

        public SummaryItem(JSONArray arr) {
            // Name comes from index 0 and count from index 1; a missing or non-numeric count
            // becomes 0.
            this.name = arr.optString(0);
            this.count = arr.optInt(1);
        }

        public int getCount() { return this.count; }

        public String getName() { return this.name; }

    }

    public class DriverInfo {
        ArrayList listItems;
        ArrayList titleItems;

        public DriverInfo() {
            this.listItems = new ArrayList();
            this.titleItems = new ArrayList();
        }

        public DriverInfo (JSONObject drv) throws JSONException {
            this.listItems = new ArrayList();
            this.titleItems = new ArrayList();
            // A null driver object leaves both lists empty.
            if (drv == null)
                return;
            JSONArray list = drv.optJSONArray("list");
            JSONArray title = drv.optJSONArray("title");
            // Every element of list must be a JSON object; getJSONObject throws otherwise, and
            // parseDriver then substitutes an empty DriverInfo.
            for (int i = 0; i < list.length(); i++) {
                this.listItems.add(list.getJSONObject(i));
            }
            // Each title object may hold several pairs, and each pair becomes its own TitleField
            // in key iteration order; for example {"a":"1","b":"2"} adds two fields.
            for (int j = 0; j < title.length(); j++) {
                JSONObject kv = title.getJSONObject(j);
                Iterator<String> keys = kv.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = kv.getString(key);
                    this.titleItems.add(new TitleField(key, value));
                }
            }
        }
    }

    public class TitleField {
        String key;
        String value;

        public TitleField(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }
}
