package app.dispatch.work;

import android.os.CountDownTimer;

import app.common.DateFormatter;
import app.common.JsonMessageBuilder;
import config.AppState;
import app.config.DphRequests;
import app.directions.DirectionsTask;
import app.directions.OsmRouteTask;
import app.directions.Route;
import app.ui.styles.ForegroundChecker;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import events.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import task.BaseTask;

/**
 * Handles a BP dispatch. It acknowledges receipt, reports a reason when the driver can't take the
 * order, and otherwise either auto-bids with route figures or shows a prompt. The prompt's
 * countdown reports no bid on expiry.
 */
public class DispatchTask extends BaseTask {

    private String workId;
    private String notifyMsg;
    private String shortCode;
    private String tipMsg;
    private String msg;
    private String msg2;
    private int key1, key2, key3, key4;
    private String key1Text, key2Text, key3Text, key4Text;
    private double gpsX, gpsY;
    private int countdown;
    private String extData = "";

    private JSONObject pendingMessage = new JSONObject();

    public DispatchTask(LorriLinManager taskManager, JSONObject json) {
        super(taskManager, json);
    }

    private JSONObject buildPayload() {
        JSONObject json = new JSONObject();
        try {
            // The expiry is in epoch seconds, taken when the payload is built: now + countdown.
            json.put("expiration_time", (System.currentTimeMillis() / 1000) + countdown);
            json.put("msg", msg);
            json.put("notifyMsg", notifyMsg);
            json.put("tipMsg", tipMsg);
            json.put("msg2", msg2);
            json.put("key1", key1);
            json.put("key2", key2);
            json.put("key3", key3);
            json.put("key4", key4);
            json.put("key1Text", key1Text);
            json.put("key2Text", key2Text);
            json.put("key3Text", key3Text);
            json.put("key4Text", key4Text);
            json.put("gpsx", gpsX);
            json.put("gpsy", gpsY);
            json.put("type", "BP");
            json.put("workid", workId);
            json.put("ext_data", extData);
            json.put("json", root);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    private void requestLocation(ResultCallback<Route> callback) {
        double startLat = AppState.getLatitude();
        double startLng = AppState.getLongitude();

        DirectionsTask task = DirectionsTask.create(taskManager.getApplicationContext(), callback);
        if (task instanceof OsmRouteTask) ((OsmRouteTask) task).setWorkId(workId);
        task.setOriginRaw(String.valueOf(startLat),
                String.valueOf(startLng));

        // The destination is passed as gpsy then gpsx, the same order BidTask uses.
        task.setDestinationRaw(String.valueOf(gpsY),
                String.valueOf(gpsX));
        task.start();
    }

    private void notifyMdt(JSONObject data) {
        String writerMsg = data.optString("mdt_msg");
        taskManager.showNotification("班", writerMsg, "beep_5_20");
        taskManager.showToastMessage(writerMsg);
    }

    /**
     * Malformed ext data becomes an empty object, so the report is still sent.
     */
    private JSONObject parseExtData() {
        try {
            return new JSONObject(extData);

        } catch (Exception ex) {
            ex.printStackTrace();
            return new JSONObject();
        }
    }

    public void processRequest() throws JSONException {
        JSONObject jsonData = data.getJSONObject("data");

        workId = jsonData.getString("wid");

        // ABP is sent before any state check, so even rejected orders are acknowledged.
        JSONObject pc_ggs_json = new JSONObject();
        pc_ggs_json.put("cmd", "ABP");
        pc_ggs_json.put("wid", workId);
        pc_ggs_json.put("ts", DateFormatter.formatCompactNow());
        // "1" means the app is in the background.
        pc_ggs_json.put("bk", ForegroundChecker.isInForeground() ? "0" : "1");
        pc_ggs_json.put("st", AppState.workState);
        pc_ggs_json.put("mt", AppState.loginMode);

        taskManager.sendBaseJsonCmd("dph", "ggs", false, pc_ggs_json.toString());

        // Checks run in order: a negative workState reports "i" (adding the mdt message when
        // suspended), then "x" when an order is held, then "-6" in logged-out mode.
        if (AppState.workState < 0 && AppState.isVehicleStateMinusThree()) {
            reportBid("i", 0, 0);
            notifyMdt(jsonData);
            return;
        } else if (AppState.workState < 0) {
            reportBid("i", 0, 0);
            return;
        }

        if (AppState.driveState > 0) {
            reportBid("x", 0, 0);
            return;
        }

        if (AppState.isLoginMode1Or9()) {
            reportBid("-6", 0, 0);
            return;
        }

        // Missing keys default to 3, 6, 9 and 15. The text fields are required, and a missing one
        // throws JSONException.
        key1 = jsonData.optInt("key1", 3);
        key2 = jsonData.optInt("key2", 6);
        key3 = jsonData.optInt("key3", 9);
        key4 = jsonData.optInt("key4", 15);

        key1Text = jsonData.getString("key1_txt");
        key2Text = jsonData.getString("key2_txt");
        key3Text = jsonData.getString("key3_txt");
        key4Text = jsonData.getString("key4_txt");

        msg = jsonData.getString("msg");
        msg2 = jsonData.optString("to_msg");
        gpsY = jsonData.getDouble("gpsy");
        gpsX = jsonData.getDouble("gpsx");

        tipMsg = jsonData.optString("tip_str");
        // The default countdown is 15 seconds.
        countdown = jsonData.optInt("countdown", 15);
        notifyMsg = jsonData.optString("mdt_msg");
        shortCode = jsonData.optString("short", "");
        // This is read from the outer data, not the "data" object, and defaults to an empty JSON
        // object.
        extData = data.optString("ext_dat", "{}");

        // Auto-bid needs errCount 1 and no short code; otherwise the prompt is shown.
        if (AppState.getErrCount() == 1 && shortCode.isEmpty()) {
            requestLocation(new ResultCallback<Route>() {
                @Override
                public void onSuccess(final Route route) {
                    // Conditions are rechecked because state may change while the route is
                    // computed.
                    if (AppState.getErrCount() == 1 && AppState.isVehicleIdle() && AppState.isLoginMode0Or8()) {
                        reportBid("1", route.getDistance(), route.getDuration());
                    }
                }

                @Override
                public void onFail(String error) {
                    if (AppState.isVehicleIdle() && AppState.isLoginMode0Or8() && AppState.getErrCount() == 1) {
                        if (AppState.isVehicleIdle() && AppState.isLoginMode0Or8()) {
                            // On route failure it still bids "1", sending -1 for distance and
                            // duration.
                            reportBid("1", -1, -1);
                        }
                    }
                }
            });

        } else {
            taskManager.showStarAlert(DateFormatter.formatTime() + notifyMsg);
            pendingMessage = buildPayload();
            // The timeout is scheduled before the prompt is sent, keyed by the same workId.
            scheduleTimeout(workId, countdown);
            sendStatus(pendingMessage);
        }
    }

    private void reportBid(String act, int dis, int dur) {

        JSONObject json = new JSONObject();
        try {
            json.put("mid", AppState.ipAddress);
            json.put("meter", AppState.isLoginMode1Or9() ? "1" : "0");
            json.put("wid", workId);
            json.put("key_mins", "-1");
            json.put("bid", act);
            json.put("app_distance", dis);
            json.put("app_duration", dur);

            json.put("gpsy", AppState.getLatitude());
            json.put("gpsx", AppState.getLongitude());

            json.put("ext_dat", parseExtData());

            json.put("mvpn", AppState.queryText);
            json.put("carno", AppState.origin);
            json.put("pin12", AppState.sourceName);
            json.put("carid", AppState.paymentType);

            // Unlike reportNoBid, this sends autobid "1" and an empty reread.
            json.put("autobid", "1");
            json.put("reread", "");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        DphRequests.sendLat(taskManager, json);
    }

    private void reportNoBid() {

        JSONObject json = new JSONObject();
        try {
            json.put("mid", AppState.ipAddress);
            json.put("meter", AppState.isLoginMode1Or9() ? "1" : "0");
            json.put("wid", workId);
            json.put("key_mins", "-1");
            // A "0" bid with -1 distance and duration marks that the driver let the prompt expire.
            json.put("bid", "0");
            json.put("app_distance", -1);
            json.put("app_duration", -1);

            json.put("gpsy", AppState.getLatitude());
            json.put("gpsx", AppState.getLongitude());

            json.put("ext_dat", parseExtData());

            json.put("mvpn", AppState.queryText);
            json.put("carno", AppState.origin);
            json.put("pin12", AppState.sourceName);
            json.put("carid", AppState.paymentType);

            json.put("autobid", "0");
            json.put("reread", "1");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        DphRequests.sendLat(taskManager, json);
    }

    private void sendStatus(JSONObject data) {
        taskManager.handleServerMessage(data);
    }

    private void scheduleTimeout(String workId, int countdown) {
        // long math here keeps large countdowns from overflowing.
        taskManager.setTimer(workId, new CountDownTimer(countdown * 1000L, countdown * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // On expiry PP is posted with argument 7 for BP, and bid "0" is reported.
                EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.buildTypeRequest("PP", "7", "BP")));
                reportNoBid();
            }
        });
        taskManager.getTimer(workId).start();
    }
}
