package app.dispatch.work;

import android.os.CountDownTimer;

import app.common.DateFormatter;
import app.common.JsonMessageBuilder;
import app.common.PrefStore;
import config.AppState;
import app.config.DphRequests;
import app.directions.DirectionsTask;
import app.directions.OsmRouteTask;
import app.directions.Route;
import app.drv.DistanceLimitFragment;
import app.ui.styles.ForegroundChecker;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

import events.EventMessage;
import task.BaseTask;

public class BookingQuoteTask extends BaseTask {
    private int countdownSeconds;
    private JSONObject tripJson = new JSONObject();
    private int key1;
    private int key2;
    private int key3;
    private int key4;
    private double gpsX;
    private double gpsY;
    private String key2Text;
    private String key3Text;
    private String key4Text;
    private String key1Text;
    private String mdtMsg;
    private String msg;
    private String toMsg;
    private String tipMsg;
    private String workId;
    private String extData = "";
    private String shortMsg;

    public BookingQuoteTask(LorriLinManager taskManager, JSONObject data) {
        super(taskManager, data);
    }

    private void sendResult(JSONObject tripJson) {
        taskManager.handleServerMessage(tripJson);
    }

    private void startCountdown(final String workId, int remainingTime) {
        taskManager.setTimer(workId, new CountDownTimer(remainingTime * 1000L, remainingTime * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                EventBus.getDefault().post(new EventMessage(
                        JsonMessageBuilder.buildTypeRequest("PP", "7", "Bx")
                ));
                sendReread();
            }
        });
        taskManager.getTimer(workId).start();
    }

    private JSONObject buildResultJson() {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("expiration_time", System.currentTimeMillis() / 1000 + this.countdownSeconds);
            resultJson.put("msg", msg);
            resultJson.put("notifyMsg", mdtMsg);
            resultJson.put("tipMsg", tipMsg);
            resultJson.put("msg2", toMsg);
            resultJson.put("key1", key1);
            resultJson.put("key2", key2);
            resultJson.put("key3", key3);
            resultJson.put("key4", key4);
            resultJson.put("key1Text", key1Text);
            resultJson.put("key2Text", key2Text);
            resultJson.put("key3Text", key3Text);
            resultJson.put("key4Text", key4Text);
            resultJson.put("gpsx", gpsX);
            resultJson.put("gpsy", gpsY);
            resultJson.put("type", "Bx");
            resultJson.put("workid", workId);
            resultJson.put("ext_data", extData);
            resultJson.put("json", root);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultJson;
    }

    //如果limit為-1*1000，判斷將為恆false
    private boolean isWithinLimit(int distance, float limit) {
        if (limit == -1) {
            return true;
        }
        if (distance <= limit * 1000) {
            return true;
        } else {
            return false;
        }
    }

    private void queryRoute(ResultCallback resultCallback) {
        DirectionsTask directionsTask = DirectionsTask.create(taskManager.getApplicationContext(), resultCallback);
        if (directionsTask instanceof OsmRouteTask) {
            ((OsmRouteTask) directionsTask).setWorkId(workId);
        }
        directionsTask.setOriginRaw(String.valueOf(AppState.getLatitude()), String.valueOf(AppState.getLongitude()));
        directionsTask.setDestinationRaw(String.valueOf(gpsY), String.valueOf(gpsX));
        directionsTask.start();
    }

    // MDT 顯示首輪接受訊息
    private void showMdtMessage(JSONObject data) {
        String mdtMsg = data.optString("mdt_msg");
        taskManager.showNoticeWithSound("首輪:", mdtMsg, "beep_5_20");
        taskManager.showToastMessage(mdtMsg);
    }

    private JSONObject buildExtDataJson() {
        try {
            return new JSONObject(extData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    private void sendBidResult(String bid, int distance, int duration) {
        JSONObject json = new JSONObject();
        try {
            json.put("mid", AppState.ipAddress);
            json.put("meter", AppState.isLoginMode1Or9() ? "1" : "0");
            json.put("wid", workId);
            json.put("key_mins", "-1");
            json.put("bid", bid);
            json.put("app_distance", distance);
            json.put("app_duration", duration);
            json.put("gpsy", AppState.getLatitude());
            json.put("gpsx", AppState.getLongitude());
            json.put("ext_dat", buildExtDataJson());
            json.put("mvpn", AppState.queryText);
            json.put("carno", AppState.origin);
            json.put("pin12", AppState.sourceName);
            json.put("carid", AppState.paymentType);
            json.put("autobid", "1");
            json.put("reread", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DphRequests.sendLat(taskManager, json);
    }

    private void sendReread() {
        JSONObject json = new JSONObject();
        try {
            json.put("mid", AppState.ipAddress);
            json.put("meter", AppState.isLoginMode1Or9() ? "1" : "0");
            json.put("wid", workId);
            json.put("key_mins", "-1");
            json.put("bid", "q_3");
            json.put("app_distance", -1);
            json.put("app_duration", -1);
            json.put("gpsy", AppState.getLatitude());
            json.put("gpsx", AppState.getLongitude());
            json.put("ext_dat", buildExtDataJson());
            json.put("mvpn", AppState.queryText);
            json.put("carno", AppState.origin);
            json.put("pin12", AppState.sourceName);
            json.put("carid", AppState.paymentType);
            json.put("autobid", "1");
            json.put("reread", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DphRequests.sendLat(taskManager, json);
    }

    public void processRequest() {
        JSONObject data = null;
        try {
            data = this.data.getJSONObject("data");
            workId = data.getString("wid");
            int classNo = data.optInt("class_no", 30);
            JSONObject json = new JSONObject();
            json.put("cmd", "ABx");
            json.put("wid", workId);
            json.put("ts", DateFormatter.formatCompactNow());
            json.put("bk", ForegroundChecker.isInForeground() ? "0" : "1");
            json.put("st", AppState.workState);
            json.put("mt", AppState.loginMode);
            taskManager.sendBaseJsonCmd("dph", "ggs", false, json.toString());
            if (AppState.workState < 0 && AppState.isVehicleStateMinusThree()) {  //停懸
                sendBidResult("i", 0, 0);
                //首輪:接單時顯示系統訊息
                showMdtMessage(data);
                return;
            }
            if (AppState.workState < 0) {   //未停懸也未上線(不強調登入/登出)
                sendBidResult("i", 0, 0);
                return;
            }

            if (AppState.driveState > 0) {   //有載客
                sendBidResult("x", 0, 0);
                return;
            }

            if (AppState.isLoginMode1Or9()) {   //登出狀態
                sendBidResult("-6", 0, 0);
                return;
            }
            key1 = data.optInt("key1", 3);
            key2 = data.optInt("key2", 6);
            key3 = data.optInt("key3", 9);
            key4 = data.optInt("key4", 15);
            key1Text = data.getString("key1_txt");
            key2Text = data.getString("key2_txt");
            key3Text = data.getString("key3_txt");
            key4Text = data.getString("key4_txt");
            msg = data.getString("msg");
            toMsg = data.optString("to_msg");
            gpsY = data.getDouble("gpsy");
            gpsX = data.getDouble("gpsx");
            tipMsg = data.optString("tip_str");
            countdownSeconds = data.optInt("countdown", 15);
            mdtMsg = data.optString("mdt_msg");
            shortMsg = data.optString("short", "");
            extData = this.data.optString("ext_dat", "{}");

            queryRoute(new ResultCallback() {

                @Override
                public void onSuccess(Object callback) {
                    onRoute((Route) callback);
                }

                @Override
                public void onFail(String message) {
                    if (AppState.isVehicleIdle() && AppState.isLoginMode0Or8()) {
                        tripJson = buildResultJson();
                        sendResult(tripJson);
                        startCountdown(workId, countdownSeconds);
                    }
                }


                public void onRoute(Route route) {
                    float autoMaxDistance = PrefStore.getFloat2(taskManager, PrefStore.dphPrefs, "autoMaxDistance", DistanceLimitFragment.defaultDistanceLimit);
                    float cityMaxDistance = PrefStore.getFloat2(taskManager, PrefStore.dphPrefs, "cityMaxDistance", DistanceLimitFragment.defaultCityDistance);
                    float suburbMaxDistance = PrefStore.getFloat2(taskManager, PrefStore.dphPrefs, "suburbMaxDistance", DistanceLimitFragment.defaultSuburbDistance);

                    if (AppState.getErrCount() == 1 && AppState.isVehicleIdle() && AppState.isLoginMode0Or8() && shortMsg.isEmpty() && isWithinLimit(route.getDistance(), autoMaxDistance)) {
                        sendBidResult("1", route.getDistance(), route.getDuration());
                        taskManager.showStarAlert(DateFormatter.formatTime() + mdtMsg);
                        return;
                    }
                    if (classNo < 40 && !isWithinLimit(route.getDistance(), cityMaxDistance)) {
                        sendBidResult("e", route.getDistance(), route.getDuration());
                        if (route.getDistance() < (cityMaxDistance + 2.0) * 1000.0) {
                            String title = String.format(Locale.TRADITIONAL_CHINESE, "▼%s 單%.1f公里超過市區%.1f距離上限調高距離可看", DateFormatter.formatTime(), route.getDistance() / 1000f, cityMaxDistance);
                            taskManager.showToastMessage(title);
                        }
                        return;
                    }
                    if (classNo >= 40 && !isWithinLimit(route.getDistance(), suburbMaxDistance)) {
                        sendBidResult("e", route.getDistance(), route.getDuration());
                        if (route.getDistance() < (suburbMaxDistance + 2.0) * 1000.0) {
                            String title = String.format(Locale.TRADITIONAL_CHINESE, "▼%s 單%.1f公里超過郊外%.1f距離上限調高距離可看", DateFormatter.formatTime(), route.getDistance() / 1000f, suburbMaxDistance);
                            taskManager.showToastMessage(title);
                        }
                        return;
                    }

                    try {
                        tripJson = buildResultJson();
                        tripJson.put("hasDirectionApi", true);
                        tripJson.put("boundNELat", route.getNorthEast().latitude);
                        tripJson.put("boundNELng", route.getNorthEast().longitude);
                        tripJson.put("boundSWLat", route.getSouthWest().latitude);
                        tripJson.put("boundSWLng", route.getSouthWest().longitude);
                        tripJson.put("tripInfo", route.getText());
                        tripJson.put("distance", route.getDistance());
                        tripJson.put("duration", route.getDuration());

                        startCountdown(workId, countdownSeconds);
                        sendResult(tripJson);
                    } catch (Exception e) {
                    }
                }


            });


        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
