/*
 * Holds one parsed site reply: text fields that default to empty strings, an optional summary list
 * and a driver table. The summary list and table are parsed only when ver_status is "new";
 * otherwise they stay empty, and isNew tells callers which case applies. Table keeps the raw row
 * objects plus a list of column Titles. SummaryAdapter uses each title's key to pick a value from
 * each row.
 */
package app.spot;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteInfo {
    private Table drvTable;
    private String status;
    private String state;
    private String siteName = "";
    private String site;
    private String zoneFleetId;
    private String version;
    private JSONObject extraJson;
    private String nextCmd;
    private String nextCmdName;
    private ArrayList sumList;
    private String changeEtag;
    private String mdtMsg;
    private boolean isNew;

    /**
     * Every collection field gets an empty default first, so even an empty JSONObject gives a
     * usable object with status "ERR" and no rows. The list task passes exactly such an object on
     * error.
     */
    public SiteInfo(JSONObject result) {
        this.sumList = new ArrayList();
        this.changeEtag = "";
        this.drvTable = new Table();
        this.extraJson = new JSONObject();
        this.isNew = false;

        this.status = result.optString("status", "ERR");
        // The assignment inside the condition stores isNew and tests it in one step. For example,
        // a ver_status of "valid", or none at all, leaves isNew false and both lists empty.
        if (this.isNew = isNewStatus(result)) {
            this.sumList = parseSumList(result.optJSONArray("sum_list"));
            this.drvTable = parseDrv(result.optJSONObject("drv"));
        }
        // site_name and version are read without a fallback, so a missing key gives an empty
        // string.
        this.siteName = result.optString("site_name");
        this.state = result.optString("state", "");
        this.site = result.optString("site", "");
        this.nextCmd = result.optString("next_cmd", "");
        this.nextCmdName = result.optString("next_cmd_name", "");
        this.zoneFleetId = result.optString("zone_fleet_id", "");
        this.changeEtag = result.optString("change_etag", "");
        this.mdtMsg = result.optString("mdt_msg", "");
        this.version = result.optString("version");

        JSONObject obj = result.optJSONObject("extra_json");
        // Falls back to an empty object so getExtraJson never returns null.
        this.extraJson = obj == null ? new JSONObject() : obj;
    }

    private boolean isNewStatus(JSONObject result) {
        return result.optString("ver_status", "valid").equals("new");
    }

    /**
     * Each entry must itself be an array of [name, count], and entries that are not arrays are
     * skipped. For example, [["A",3],"x"] gives one SumItem named A with count 3.
     */
    private ArrayList parseSumList(JSONArray sumList) {
        ArrayList result = new ArrayList();
        if (sumList != null) {
            for (int i = 0; i < sumList.length(); i++) {
                JSONArray data = sumList.optJSONArray(i);
                if (data != null) {
                    result.add(new SumItem(data));
                }
            }
        }
        return result;
    }

    /**
     * Any exception while building the table, such as a missing list or title array or a malformed
     * row, gives an empty table instead of failing the whole site.
     */
    private Table parseDrv(JSONObject drv) {
        Table table;
        try {
            table = new Table(drv);
        } catch (Exception e) {
            table = new Table();
        }
        return table;
    }

    public String getState() {
        return this.state;
    }

    public ArrayList getSumList() {
        return this.sumList;
    }

    public String getChangeEtag() {
        return this.changeEtag;
    }

    public JSONObject getExtraJson() {
        return this.extraJson;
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

    public Table getDrvTable() {
        return drvTable;
    }

    public String getSite() {
        return site;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getZoneFleetId(){
        return zoneFleetId;
    }

    public boolean isNew() {
        return isNew;
    }

    public class SumItem {
        int count;
        String name;

        public SumItem(JSONArray data) {
            this.name = data.optString(0);
            this.count = data.optInt(1);
        }

        public int getCount() {
            return count;
        }

        public String getName() {
            return name;
        }
    }

    public class Table {
        ArrayList rows = new ArrayList();
        ArrayList titles = new ArrayList();

        public Table() {
        }

        public Table(JSONObject table) throws JSONException {

            // A null drv gives an empty table. A drv that is present needs both the list and title
            // arrays.
            if (table == null)
                return;

            JSONArray list = table.optJSONArray("list");
            JSONArray titles = table.optJSONArray("title");

            for (int i = 0; i < list.length(); i++) {
                this.rows.add(list.getJSONObject(i));
            }

            // One title object can hold several key/value pairs, and each pair becomes its own
            // column in key iteration order. For example, [{"mvpn":"No."},{"car":"Plate"}] gives
            // two columns.
            for (int i = 0; i < titles.length(); i++) {
                JSONObject title = titles.getJSONObject(i);
                Iterator<String> keys = title.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = title.getString(key);
                    this.titles.add(new Title(key, value));
                }
            }
        }
    }

    public class Title {
        String key;
        String value;

        public Title(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

}
