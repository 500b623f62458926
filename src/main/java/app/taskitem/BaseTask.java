/*
 * Holds the common state of a task pushed as JSON. The constructor copies the command flags and
 * the data block; subclasses add their own fields and build the payload, popup text, countdown and
 * position. Route results arrive later through attachResult, and the subclasses' payloads send the
 * distance and duration it copies. sendOnce and markExecuted keep separate one-shot flags: one for
 * posting the title to the manager, one for a payload having been built.
 */
package app.taskitem;

import android.content.Context;

import app.directions.Route;
import com.google.android.gms.maps.model.LatLng;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseTask implements Serializable {
    /**
     * Set by the first sendOnce and never cleared, so a task posts its title at most once.
     */
    private boolean sent;

    protected String cmd;
    protected boolean more;
    protected double execSec;
    /**
     * Starts at 1, so a task without data still yields a jam ratio of 1.0.
     */
    private double jam = 1d;
    protected long createdAt;

    protected String mdtMsg = "";

    /**
     * JSON data.short 的短資訊文字
     */
    protected String shortText = "";
    /**
     * Stays 0 when the data block is missing, because the catch skips the assignment that would
     * default it to 30.
     */
    private int classNo;

    protected boolean hasResult = false;

    protected int appDistance = -1;
    protected int appDuration = -1;

    protected Route route = null;

    protected boolean reread = false;

    // 提示音參數
    protected String buzzerParam = "";

    // 任務不再送出狀態
    private boolean executed = false;

    // 任務顯示時間
    private long shownAt = 0;

    // 是否 autobid
    private boolean autoBid = false;

    // 提示資訊
    private String tipStr = "";

    protected String answer;

    protected boolean answered = false;

    private String extJson;

    public BaseTask(JSONObject json) {
        cmd = json.optString("cmd", "award");
        more = json.optBoolean("more", false);
        execSec = json.optDouble("exec_sec", -1); // <0 代表無指定
        // Everything read from data sits in one try: a missing data object throws at the first
        // line and leaves every later field at its initial value.
        try {
            JSONObject d = json.getJSONObject("data");
            mdtMsg = d.optString("mdt_msg");
            // optString turns a JSON null into the text "null", which is mapped back to empty
            // here.
            if(mdtMsg.equals("null"))mdtMsg="";
            classNo = d.optInt("class_no", 30);
            jam = d.optDouble("jam", 1);
            shortText = d.optString("short", "");
            tipStr = d.optString("tip_str");

        } catch (Exception e) {
            // data 或 mdt_msg 不存在時也不 crash
        }

        answered = false;
        // answer starts as an empty string instead of null, so toString and the payloads carry
        // text until setAnswer runs.
        answer = "";
        // ext_dat is kept as text and parsed again by each getExtJson call; a nested object is
        // stored as its JSON text.
        extJson = json.optString("ext_dat", "{}");
        createdAt = System.currentTimeMillis();
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
    public void setAutoBid(boolean auto) { this.autoBid = auto; }
    public void setAnswered(boolean answered) { this.answered = answered; }
    public void setReread(boolean reread){this.reread=reread;}


    // =========================================================
    // Getter / State
    // =========================================================

    public abstract JSONObject buildPayload();

    public abstract CharSequence buildMessage(Context context);

    public abstract int getCountdown();

    public abstract String getMessageText();

    public abstract LatLng getLatLng();

    public abstract String getWid();

    protected void markExecuted() {
        executed = true;
    }

    /**
     * 是否已經送出
     */
    public boolean isExecuted() {
        return executed;
    }
    // =========================================================
    // Execution flags
    // =========================================================
    public void markShown() {
        shownAt = System.currentTimeMillis();
    }


    // =========================================================
    // Directions / Route
    // =========================================================
    public void attachResult(Route r) {
        // r must be non-null. Its distance and duration are copied for the payloads, and hasResult
        // flips to true for hasResultSet.
        route = r;
        appDistance = r.getDistance();
        appDuration = r.getDuration();
        hasResult = true;
    }

    // =========================================================
    // Sending logic
    // =========================================================
    public void sendOnce(LorriLinManager mgr) {
        // The flag is checked and set before the call, so even if addTaskMessage throws, the title
        // is not posted again.
        if (sent) return;
        sent = true;
        mgr.addTaskMessage(getTitle(), 1);
    }

    public boolean hasResultSet() {
        return hasResult;
    }

    public String getAnswer() { return answer; }

    public boolean isAutoBid() {
        return autoBid;
    }


    public boolean hasShortText() {
        return !shortText.isEmpty();
    }

    public double getJamRatio() {
        double v;
        // Clamps jam into 0.6 to 1.0: 1.3 gives 1.0, 0.4 gives 0.6, and 0.8 stays 0.8.
        if (jam > 1.0) {
            v = 1.0;
        } else if (jam < 0.6) {
            v = 0.6;
        } else {
            v = jam;
        }
        return v;
    }

    public double getJamRatioWide() {
        double v;
        // Same as getJamRatio but with a ceiling of 2.0, so 1.3 stays 1.3 and 2.5 gives 2.0.
        if (jam > 2.0) {
            v = 2.0;
        } else if (jam < 0.6) {
            v = 0.6;
        } else {
            v = jam;
        }
        return v;
    }

    public boolean isMore() {
        return more;
    }


    public String getBuzzerParam() {
        return buzzerParam;
    }

    public int getClassNo() {
        return classNo;
    }


    public String getCmd() {
        return cmd;
    }

    public String getTitle() {
        return "";
    }

    public String getMdtMsg() {
        return mdtMsg;
    }

    public String getMdtText() {
        return mdtMsg;
    }

    public String getTypeLabel() {
        return "";
    }

    public Route getBidResult() {
        return route;
    }

    public long getShownAt() {
        return shownAt;
    }

    public double getExecSec() {
        return execSec;
    }

    public JSONObject getExtJson() {
        try {
            // A new object is built on each call, so callers may change it. Text that fails to
            // parse yields an empty object instead of an exception.
            return new JSONObject(extJson);
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    public String getTipStr() {
        return tipStr;
    }

    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            // Only the answer state goes into this text, not the task data.
            obj.put("isAnswer", answered);
            obj.put("answer", answer);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return obj.toString();
    }
}
