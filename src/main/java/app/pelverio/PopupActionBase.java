/*
 * Static helpers shared by the popup handlers for reading the pending popup JSON and posting the
 * completion event. isAcceptAction and normalizeAction both take the raw button id, so a caller
 * must call isAcceptAction with the raw id and not with the normalized one.
 */
package app.pelverio;

import app.common.JsonMessageBuilder;
import events.EventMessage;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PopupActionBase {

    /**
     * Only raw button 7 counts, even though it is later treated as action 5.
     */
    protected static boolean isAcceptAction(int buttonId) {
        return buttonId == 7;
    }

    /**
     * Only ids 1 to 4 read "key1" to "key4"; any other id, or a missing key, yields an empty
     * string.
     */
    protected static String getKeyText(int keyId, JSONObject popupInfo) {
        String keyText = "";
        if (keyId <= 4 && keyId >= 1) {
            try {
                keyText = popupInfo.getString("key" + keyId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return keyText;
    }

    /**
     * A missing "workid" gives an empty string, so the outgoing command then has an empty work-id
     * field.
     */
    protected static String getWorkId(JSONObject popupInfo) {
        String workId;
        try {
            workId = popupInfo.getString("workid");
        } catch (JSONException e) {
            e.printStackTrace();
            workId = "";
        }
        return workId;
    }

    /**
     * Passing false posts nothing, so handlers that need "PF" post it themselves.
     */
    protected static void broadcastPopupDone(boolean isAccept) {
        if (isAccept) {
            EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.build("BG_PF", "")));
        }
    }

    // Button 7 is handled with the same action as 5.
    protected static int normalizeAction(int buttonId) {
        return buttonId == 7 ? 5 : buttonId;
    }
}
