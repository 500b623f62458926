/*
 * Models the page shown for one contract: a memo, an extra memo, and a list of PageButton objects
 * built from the page_btns array.
 */
package app.redir;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageInfo {
    private String pageMemo;
    private String memoPlus;
    private ArrayList<PageButton> buttons = new ArrayList<PageButton>();

    /**
     * Every key is required. A missing key or a malformed button throws JSONException, and the
     * buttons already added are lost with the object.
     */
    public PageInfo(JSONObject pageInfo) throws JSONException {
        pageMemo = pageInfo.getString("page_memo");
        memoPlus = pageInfo.getString("memo_plus");

        JSONArray btns = pageInfo.getJSONArray("page_btns");
        for (int i = 0; i < btns.length(); i++) {
            JSONObject btn = btns.getJSONObject(i);
            buttons.add(new PageButton(btn));
        }
    }


    public ArrayList<PageButton> getButtons() {
        return buttons;
    }

    public String getPageMemo() {
        return pageMemo;
    }
}
