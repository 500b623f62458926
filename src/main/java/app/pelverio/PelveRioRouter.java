/*
 * Sends a reply key as a Y command and shows a status line, either on the dph channel or through a
 * named service, then ends the popup. All reply data comes from AppState.configJson, which is
 * cleared after sending, so a repeat call for the same popup returns at once.
 */
package app.pelverio;

import app.common.DateFormatter;
import config.AppState;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

/**
 * 回應傳送路由器：依服務名稱將作答結果送至 dph 或指定服務。
 */
public abstract class PelveRioRouter extends PopupActionBase {

    // ===== 公開入口 =====

    /** 送至 dph */
    public static void sendDph(LorriLinManager dphTm, int keyNum) {
        sendOnChannel(dphTm, keyNum, "dph");
    }

    /** 依服務名稱送出作答："dph" 走 dph 通道，其他送至指定服務 */
    public static void sendOnChannel(LorriLinManager dphTm, int keyNum,
            String serviceName) {
        if (AppState.configJson == null)
            return;

        int key = normalizeAction(keyNum);
        boolean isBid = isAcceptAction(keyNum);
        String workid = getWorkId(AppState.configJson);
        String n = "";
        // Any key up to 4, including zero or negative, is sent as its own digit. Key 5 is sent as
        // "0", key 6 as "b", and any other key as empty with no status shown. Example: subCmd "1",
        // work id "W9" and key 3 give "Y/1/W9/3".
        if (key <= 4) {
            n = String.valueOf(key);
        } else if (key == 5) {
            n = "0";
        } else if (key == 6) {
            n = "b";
        }
        String key_txt = getKeyText(key, AppState.configJson);
        String subCmd = AppState.configJson.optString("subCmd", "1");
        String curtime = DateFormatter.formatTime();

        // serviceName must be non-null, or equals throws before anything is sent.
        if (serviceName.equals("dph")) {
            dphTm.sendGgsText("Y/" + subCmd + "/" + workid + "/" + n);
            if (key <= 4) {
                dphTm.showPelveRioStatus("『" + key_txt + "』 " + curtime);
            } else if (key == 5) {
                dphTm.showPelveRioStatus("逾時作答");
            } else if (key == 6) {
                dphTm.showPelveRioStatus("放棄作答");
            }
        } else {
            dphTm.sendGgsBaseCmd(serviceName, "Y/" + subCmd + "/" + workid + "/" + n, true);
            if (key <= 4) {
                dphTm.sendServiceMessage(serviceName,
                        "『" + key_txt + "』 " + curtime);
            } else if (key == 5) {
                dphTm.sendServiceMessage(serviceName, "逾時作答");
            } else if (key == 6) {
                dphTm.sendServiceMessage(serviceName, "放棄作答");
            }
        }

        // Cleared only after every read of configJson above; isBid was taken earlier from the raw
        // keyNum, so the broadcast still gets it.
        AppState.configJson = null;
        broadcastPopupDone(isBid);
    }

}
