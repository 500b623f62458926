package app.dispatch.work;

import android.os.CountDownTimer;

import config.AppState;
import app.config.DphRequests;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import java.util.Locale;

import app.directions.DirectionsTask;
import app.directions.OsmRouteTask;
import app.directions.Route;
import app.drv.DistanceLimitFragment;
import app.common.DateFormatter;
import app.common.JsonMessageBuilder;
import app.common.PrefStore;
import events.EventMessage;
import app.ui.styles.ForegroundChecker;
import task.BaseTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

/**
 * Handles a quote request: rejects it immediately when the state forbids bidding, otherwise routes
 * to the pickup and either auto-bids, rejects on distance, or shows the offer with a countdown.
 */
public class BidQuoteTask extends BaseTask{

    private JSONObject json;
    private int key2;
    private int key3;
    private int key4;
    private String msg;
    private String msg2;
    private String workId;
    private double gpsX;
    private double gpsY;
    private String tipMsg;
    private int countdown;
    private String notifyMsg;
    private String shortMsg;
    private String extData = "";
    private String key2Text;
    private String key3Text;
    private String key4Text;
    private String key1Text;
    private int key1;

    public BidQuoteTask(LorriLinManager manager, JSONObject data){
        super(manager,data);
        this.json = new JSONObject();
    }

    private JSONObject  buildResult(){
        JSONObject json = new JSONObject();

        try {
            // Expiry is absolute epoch seconds, e.g. now 1000 s plus countdown 15 gives 1015.
            json.put("expiration_time", (System.currentTimeMillis()/1000)+this.countdown);
            json.put("msg",this.msg);
            json.put("notifyMsg",this.notifyMsg);
            json.put("tipMsg",this.tipMsg);
            json.put("msg2",this.msg2);
            json.put("key1",this.key1);
            json.put("key2",this.key2);
            json.put("key3",this.key3);
            json.put("key4",this.key4);
            json.put("key1Text", this.key1Text);
            json.put("key2Text",this.key2Text);
            json.put("key3Text",this.key3Text);
            json.put("key4Text",this.key4Text);
            json.put("gpsx",this.gpsX);
            json.put("gpsy",this.gpsY);
            json.put("type","Bx2");
            json.put("workid",this.workId);
            json.put("ext_data",this.extData);
            // The packet as the server sent it, kept with the offer.
            json.put("json",this.root);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * A limit of -1 disables the check; otherwise the limit in km is compared with metres, e.g.
     * 5.0 allows up to 5000.
     */
    private boolean withinDistance(int distance, float maxDistance) {
        if (maxDistance == -1) {
            return true;
        } else {
            return distance <= maxDistance * 1000;
        }
    }

    private void queryRoute(ResultCallback callback) {
        String l1 = String.valueOf(AppState.getLatitude());
        String l2 = String.valueOf(AppState.getLongitude());

        DirectionsTask task = DirectionsTask.create(taskManager.getApplicationContext(), callback);

        // Only the OSM route task takes the work id; other DirectionsTask types get no id.
        if (task instanceof OsmRouteTask) {
            OsmRouteTask osmTask = (OsmRouteTask) task;
            osmTask.setWorkId(this.workId);
        }

        task.setOriginRaw(l1, l2);
        // Destination is passed as latitude then longitude, so gpsY holds latitude and gpsX
        // longitude.
        task.setDestinationRaw(
                String.valueOf(gpsY),
                String.valueOf(gpsX)
        );
        task.start();
    }

    private JSONObject parseExtData() {
        try {
            // Malformed or empty extData falls back to an empty object, so a bid is still sent.
            return new JSONObject(this.extData);
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    private void sendBid (String bid, int distance, int duration) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("mid", AppState.ipAddress);
            // meter reports "1" when logged-out mode is on.
            jsonObject.put("meter", AppState.isLoginMode1Or9() ? "1" : "0");
            jsonObject.put("wid", this.workId);
            jsonObject.put("key_mins", "-1");
            jsonObject.put("bid", bid);
            jsonObject.put("app_distance", distance);
            jsonObject.put("app_duration", duration);
            jsonObject.put("gpsy", AppState.getLatitude());
            jsonObject.put("gpsx", AppState.getLongitude());
            jsonObject.put("ext_dat", parseExtData());
            jsonObject.put("mvpn", AppState.queryText);
            jsonObject.put("carno", AppState.origin);
            jsonObject.put("pin12", AppState.sourceName);
            jsonObject.put("carid", AppState.paymentType);
            jsonObject.put("autobid", "1");
            // Empty reread distinguishes a normal bid from the timeout bid, which sends "1".
            jsonObject.put("reread", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DphRequests.sendLat(taskManager, jsonObject);
    }

    private void sendTimeoutBid() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("mid", AppState.ipAddress);
            jsonObject.put("meter", AppState.isLoginMode1Or9() ? "1" : "0");
            jsonObject.put("wid", this.workId);
            jsonObject.put("key_mins", "-1");
            // Sent when the countdown ends unanswered; distance and duration are -1 because no
            // route figure applies.
            jsonObject.put("bid", "q_3");
            jsonObject.put("app_distance", -1);
            jsonObject.put("app_duration", -1);
            jsonObject.put("gpsy", AppState.getLatitude());
            jsonObject.put("gpsx", AppState.getLongitude());
            jsonObject.put("ext_dat", parseExtData());
            jsonObject.put("mvpn", AppState.queryText);
            jsonObject.put("carno", AppState.origin);
            jsonObject.put("pin12", AppState.sourceName);
            jsonObject.put("carid", AppState.paymentType);
            jsonObject.put("autobid", "1");
            jsonObject.put("reread", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DphRequests.sendLat(taskManager, jsonObject);
    }

    private void pushResult(JSONObject json) {
        taskManager.handleServerMessage(json);
    }

    private void startCountdown(String timerId, int sec) {
        // Interval equals the total, so onTick does nothing useful and only onFinish matters.
        final long l = sec * 1000L;
        taskManager.setTimer(timerId, new CountDownTimer(l, l) {
            @Override
            public void onTick(long l) {}

            @Override
            public void onFinish() {
                EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.buildTypeRequest("PP", "7", "Bx2")));
                sendTimeoutBid();
            }
        });
        // The timer is registered under the work id first, which lets cancel notices stop it by
        // the same id.
        taskManager.getTimer(timerId).start();
    }

    public void process(){
        try{
            JSONObject tmpJson = this.data.getJSONObject("data");
            workId = tmpJson.getString("wid");

            {
                JSONObject ggsObject = new JSONObject();
                ggsObject.put("cmd", "ABx2");
                ggsObject.put("wid", this.workId);
                // Status report goes out before any state check, so even rejected requests are
                // logged.
                ggsObject.put("ts", DateFormatter.formatCompactNow());
                ggsObject.put("bk", ForegroundChecker.isInForeground() ? "0" : "1");
                ggsObject.put("st", AppState.workState);
                ggsObject.put("mt", AppState.loginMode);
                this.taskManager.sendBaseJsonCmd("dph", "ggs", false, ggsObject.toString());
            }

            // Checks are ordered: negative workState replies "i", an active drive "x", logged-out
            // mode "-6"; each returns before any route is queried.
            if(AppState.workState < 0 && AppState.isVehicleStateMinusThree()){
                sendBid("i", 0, 0);
                return;
            }else if(AppState.workState < 0){
                sendBid("i", 0, 0);
                return;
            }else if(AppState.driveState > 0){
                sendBid("x", 0, 0);
                return;
            }else if(AppState.isLoginMode1Or9()){
                sendBid("-6", 0, 0);
                return;
            }

            key1 = tmpJson.optInt("key1", 3);
            key2 = tmpJson.optInt("key2", 6);
            key3 = tmpJson.optInt("key3", 9);
            key4 = tmpJson.optInt("key4", 15);
            // getString throws on a missing key, aborting the request through sneakyThrow; the
            // optInt keys fall back to 3, 6, 9, 15.
            key1Text = tmpJson.getString("key1_txt");
            key2Text = tmpJson.getString("key2_txt");
            key3Text = tmpJson.getString("key3_txt");
            key4Text = tmpJson.getString("key4_txt");

            msg = tmpJson.getString("msg");
            msg2 = tmpJson.optString("to_msg");
            gpsY = tmpJson.getDouble("gpsy");
            gpsX = tmpJson.getDouble("gpsx");
            tipMsg = tmpJson.optString("tip_str");
            // Countdown defaults to 15 seconds when absent.
            countdown = tmpJson.optInt("countdown", 15);
            notifyMsg =  tmpJson.optString("mdt_msg");
            shortMsg = tmpJson.optString("short", "");

            extData = this.data.optString("ext_dat", "{}");


            JSONObject dataObject = this.data.getJSONObject("data");
            // Class numbers below 40 use the city distance limit, 40 and above the suburb limit;
            // default 30 means city.
            final int classNo = dataObject.optInt("class_no", 30);

            queryRoute(new ResultCallback() {
                @Override
                public void onSuccess(Object object) {
                    handleRoute((Route) object);
                }

                @Override
                public void onFail(String error) {
                    // Without a route, the offer is still shown with a countdown, but only when
                    // service is stopped and logged in; no bid is sent.
                    if(AppState.isVehicleIdle() && AppState.isLoginMode0Or8()){
                        json = buildResult();
                        startCountdown(workId, countdown);
                        pushResult(json);
                    }
                }

                private void handleRoute(Route route) {
                    float cityMaxDistance =  PrefStore.getFloat2(taskManager, PrefStore.dphPrefs, "cityMaxDistance", DistanceLimitFragment.defaultCityDistance);
                    float suburbMaxDistance =  PrefStore.getFloat2(taskManager, PrefStore.dphPrefs, "suburbMaxDistance", DistanceLimitFragment.defaultSuburbDistance);
                    float defaultDistanceLimit =  PrefStore.getFloat2(taskManager, PrefStore.dphPrefs, "autoMaxDistance", DistanceLimitFragment.defaultDistanceLimit);

                    // Auto-bid "1" needs error count exactly 1, service stopped, logged in, no
                    // short message, and the trip within the auto limit.
                    if (AppState.getErrCount() == 1 && AppState.isVehicleIdle() && AppState.isLoginMode0Or8() && shortMsg.isEmpty() && withinDistance(route.getDistance(), defaultDistanceLimit)) {
                        sendBid("1", route.getDistance(), route.getDuration());
                    } else if(classNo < 40 && !withinDistance(route.getDistance(), cityMaxDistance)) {
                        sendBid("e", route.getDistance(), route.getDuration());

                        // The hint appears only within 2 km beyond the limit, e.g. limit 5.0 shows
                        // it for routes under 7000 m.
                        if (ForegroundChecker.isInForeground() && route.getDistance() < (cityMaxDistance + 2.0) * 1000.0) {
                            String timeInfo = DateFormatter.formatTime();

                            String str = String.format(
                                    Locale.TRADITIONAL_CHINESE,
                                    "▼%s 單%.1f公里超過市區%.1f距離上限調高距離可看",
                                    timeInfo, route.getDistance() / 1000f, cityMaxDistance
                            );
                            taskManager.showToastMessage(str);
                        }
                    } else if(classNo >= 40 && !withinDistance(route.getDistance(), suburbMaxDistance)) {
                        sendBid("e", route.getDistance(), route.getDuration());

                        if (ForegroundChecker.isInForeground() && route.getDistance() < (suburbMaxDistance + 2.0) * 1000.0) {
                            String timeInfo = DateFormatter.formatTime();

                            String str = String.format(
                                    Locale.TRADITIONAL_CHINESE,
                                    "▼%s 單%.1f公里超過郊外%.1f距離上限調高距離可看",
                                    timeInfo, route.getDistance() / 1000f, suburbMaxDistance
                            );
                            taskManager.showToastMessage(str);
                        }
                    } else {
                        try {
                            json = buildResult();

                            json.put("hasDirectionApi", true);
                            json.put("boundNELat", route.getNorthEast().latitude);
                            json.put("boundNELng", route.getNorthEast().longitude);
                            json.put("boundSWLat", route.getSouthWest().latitude);
                            json.put("boundSWLng", route.getSouthWest().longitude);
                            json.put("tripInfo", route.getText());
                            json.put("distance", route.getDistance());
                            json.put("duration", route.getDuration());

                            // Timer starts before the result is pushed, so the offer expires even
                            // if display is delayed.
                            startCountdown(workId, countdown);
                            pushResult(json);
                        } catch (Exception ex) {

                        }
                    }
                }
            });
        }catch (Exception ee){
            // Checked exceptions such as JSONException propagate unchanged without a throws
            // clause.
            throw sneakyThrow(ee);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
