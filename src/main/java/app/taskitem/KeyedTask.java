/*
 * Adds four reply keys to a task, each with minutes and a label read from data, with defaults of
 * 3, 6, 9 and 15 minutes. classifyKey picks a key from a time in seconds, and getKeyText gives the
 * label for a key. useKeyMins tells subclasses whether to send the minutes in their payload.
 */
package app.taskitem;

import config.AppState;
import featureflag.Feature;
import featureflag.FeatureConfig;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class KeyedTask extends BaseTask {

    // 分鐘的數字設定
    private int key1Mins,key2Mins,key3Mins,key4Mins;

    // Key 顯示文字
    private String key1Text, key2Text, key3Text, key4Text;

    // 是否於 payload 送出 key_mins
    protected boolean useKeyMins =false;
    public KeyedTask(JSONObject json) throws JSONException {
        super(json);
        JSONObject d = json.getJSONObject("data");

        key1Mins = d.optInt("key1",3);
        key2Mins = d.optInt("key2",6);
        key3Mins = d.optInt("key3",9);
        key4Mins = d.optInt("key4",15);

        key1Text = d.optString("key1_txt","3分鐘");
        key2Text = d.optString("key2_txt","6分鐘");
        key3Text = d.optString("key3_txt","9分鐘");
        key4Text = d.optString("key4_txt","15分鐘");
    }

    public String getKey1Text() { return key1Text; }

    public String getKey2Text() { return key2Text; }

    public String getKey3Text() {
        return key3Text;
    }

    public String getKey4Text() {
        return key4Text;
    }

    /** 依 distanceSec 計算作答 key（回傳 "2"~"4"） */
    public String classifyKey(int distanceSec) {
        // Each threshold blends two neighbouring bands by AppState.coefficient, and the cast
        // truncates. With defaults and coefficient 0.5, the key4 bound is 900*0.5+540*0.5=720 s
        // and the key3 bound is 540*0.5+360*0.5=450 s. So 800 gives "4", 600 gives "3", and 450
        // gives "2".
        int key2Sec = key2Mins * 60;
        int key3Sec = key3Mins * 60;
        int key4Sec = key4Mins * 60;
        int Key4Min = (int)((key4Sec * AppState.coefficient)+(key3Sec*(1-AppState.coefficient)));
        int Key3Min = (int)((key3Sec * AppState.coefficient)+(key2Sec*(1-AppState.coefficient)));

        // With the one-button popup feature on, the result is always "2" whatever the time. Key
        // "1" is never returned.
        if (FeatureConfig.isEnabled(Feature.USE_123_ONE_BUTTON_POPUP)) {
            return "2";

        } else {
            if (distanceSec == -1) {
                return "2";
            }
            if (distanceSec > Key4Min) {
                return "4";
            } else if (distanceSec > Key3Min) {
                return "3";
            } else {
                return "2";
            }
        }
    }


    /** 取得 key 的顯示文字 */
    public String getKeyText(String key) {
        if(key.equals("1"))
            return key1Text;

        else if(key.equals("2"))
            return key2Text;

        else if(key.equals("3"))
            return key3Text;

        else if(key.equals("4"))
            return key4Text;
        else
            return "";
    }

    public void setUseKeyMins(boolean useKeyMins){
        this.useKeyMins=useKeyMins;
    }
}
