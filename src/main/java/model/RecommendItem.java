/*
 * Parses a "recommend" entry: a title, a body and an icon, plus one Button2 object for each
 * element of the Buttons array.
 */
package model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendItem extends ServiceItem {
    /**
     * This is an inner, non-static class, so each Button2 is tied to the RecommendItem that built
     * it.
     */
    public class Button2 {
        String iconUrl;
        String page;
        JSONObject parameter;

        public String getIconUrl() {
            return iconUrl;
        }

        public JSONObject getParameter() {
            return parameter;
        }
    };
    public String title;         //主題
    public String body;       //內容
    public String iconUrl;    // 圖示網址
    public ArrayList buttons;  //按鈕集


    public RecommendItem(JSONObject o) throws JSONException {
        type = "recommend";
        id = o.getString("Id");
        title = o.getString("Title");
        body = o.getString("Body");
        iconUrl = o.getString("IconUrl");
        buttons = parseButtons(o.getJSONArray("Buttons"));
    }

    /**
     * Keeps the array order, and an empty Buttons array yields an empty list. A button missing
     * IconUrl, Page or a Parameter object throws JSONException, which fails the whole item.
     */
    private ArrayList parseButtons(JSONArray buttons) throws JSONException {
        ArrayList list = new ArrayList<Button2>();
        int k;
        for (k = 0; k < buttons.length(); k++) {
            Button2 b = new Button2();
            JSONObject t = buttons.getJSONObject(k);
            b.iconUrl = t.getString("IconUrl");
            b.page = t.getString("Page");
            b.parameter = t.getJSONObject("Parameter");
            list.add(b);
        }
        return list;
    }

}
