/*
 * Sends a reply key as a Y command over the direct channel and shows the result through
 * showAnswerStatus. It uses the same key encoding and command format as the dph branch of
 * PelveRioRouter.
 */
package app.pelverio;

import app.common.DateFormatter;
import config.AppState;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

/**
 * 將作答結果以 Y 指令送出，並顯示作答狀態。
 */
public abstract class PelveRioSender extends PopupActionBase {

    public static void sendReply(LorriLinManager dphTm, int keyNum) {//send reply
        // With no reply pending, nothing is sent. configJson is nulled after sending, so a second
        // call for the same popup does nothing.
        if(AppState.configJson==null)
            return;
        int key = normalizeAction(keyNum);
        boolean isBid = isAcceptAction(keyNum);
        String workid = getWorkId(AppState.configJson);
        String n="";
        if(key<=4){
            n = key+"";
        }else if(key==5){
            n = "0";
        }else if(key==6){
            n = "b";
        }
        String key_txt = getKeyText(key, AppState.configJson);
        String subCmd = AppState.configJson.optString("subCmd", "1");
        String curtime = DateFormatter.formatTime();
        dphTm.sendGgsText("Y/"+subCmd+"/" + workid + "/" + n);
        if(key<=4){
            dphTm.showAnswerStatus("『"+key_txt+"』 "+curtime);
        }else if(key==5){
            dphTm.showAnswerStatus("逾時作答");
        }else if(key==6){
            dphTm.showAnswerStatus("放棄作答");
        }
        AppState.configJson = null;
        broadcastPopupDone(isBid);
    }
}
