package app.dispatch.work;

import android.os.CountDownTimer;

import app.common.DateFormatter;
import app.common.JsonMessageBuilder;
import app.common.PrefStore;
import config.AppState;
import app.directions.DirectionsTask;
import app.directions.OsmRouteTask;
import app.directions.Route;

import com.google.android.gms.maps.model.LatLng;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import crashlog.Logger;

import events.EventMessage;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import task.BaseTask;

/**
 * Handles a B1 bid. It rejects when an order is already held or in logged-out mode, dispatches at
 * once when timeout is 0, and otherwise shows a prompt with an expiry timer. It may pick a key
 * press from the route duration.
 */
public class BidTask extends BaseTask {

    JSONObject params = new JSONObject();
    DirectionsTask navigator;
    int autoBidMax = 0;
    String zoneCase = "";
    double osmAddPercent = 0d;

    /**
     * The route arrives later, so it is dropped once AppState.serialNo no longer matches this
     * bid's workid.
     */
    private ResultCallback<Route> routeListener = new ResultCallback<Route>() {
        @Override
        public void onSuccess(final Route route) {
            if (!((AppState.serialNo).equals(params.optString("workid", "1")))) return;
            String tripInfo = route.getText();
            int durationInSeconds = route.getDuration();
            int distanceInMeters = route.getDistance();
            ArrayList<LatLng> pointList = new ArrayList<LatLng>(route.getPoints());
            LatLng boundNE = route.getNorthEast();
            LatLng boundSW = route.getSouthWest();
            try {
                String key1 = data.getString("key1");
                String key2 = data.getString("key2");
                String key3 = data.getString("key3");
                String key4 = data.getString("key4");

                int secKey1, secKey2, secKey3, secKey4;
                secKey1 = parseMinutes(key1);
                secKey2 = parseMinutes(key2);
                secKey3 = parseMinutes(key3);
                secKey4 = parseMinutes(key4);

                // Each level lies between two adjacent keys, scaled by AppState.coefficient. For
                // example, key1 "3分" = 180 s and key2 "6分" = 360 s with a coefficient of 0.5 give
                // level1 = 180 + 90 = 270.
                int level1 = interpolate(secKey1, secKey2, AppState.coefficient);
                int level2 = interpolate(secKey2, secKey3, AppState.coefficient);
                int level3 = interpolate(secKey3, secKey4, AppState.coefficient);

                params.put("duration", durationInSeconds);
                params.put("distance", distanceInMeters);
                params.put("pointList", route.getPointsJson());

                int pressKey = -1;

                if (durationInSeconds == -1 && !zoneCase.equals("zonecase")) {
                    // 路程時間無效且不是 zonecase：不按鍵
                } else if (durationInSeconds > autoBidMax && !zoneCase.equals("zonecase")) {
                    params.put("hasDirectionApi", true);
                    params.put("boundNELat", boundNE.latitude);
                    params.put("boundNELng", boundNE.longitude);
                    params.put("boundSWLat", boundSW.latitude);
                    params.put("boundSWLng", boundSW.longitude);
                    params.put("tripInfo", tripInfo);
                } else {
                    // Levels are tested highest first, so the largest exceeded level picks the
                    // key. A level of -1, from a missing key, is skipped.
                    if (level3 != -1 && durationInSeconds > level3) {
                        pressKey = 4;
                    } else if (level2 != -1 && durationInSeconds > level2) {
                        pressKey = 3;
                    } else if (level1 != -1 && durationInSeconds > level1) {
                        pressKey = 2;
                    } else if (level1 != -1 && secKey1 == 3 * 60) {
                        pressKey = 2;
                    } else if (level1 != -1) {
                        pressKey = 1;
                    } else {
                        // With every level missing, key 2 is pressed. In zonecase a -1 duration
                        // also reaches these branches.
                        pressKey = 2;
                    }
                    params.put("isPress", true);
                    params.put("pressKey", pressKey);

                    // The shared list is replaced, not appended to, with this route's points.
                    AppState.notifyList.clear();
                    AppState.notifyList.addAll(pointList);
                }

                // The flag is true when either buz value is 0.
                taskManager.playStartBeep(!(AppState.batteryLevel != 0) || !(AppState.clockOffset != 0));
                taskManager.handleServerMessage(params);

                // PP is sent only when a key was chosen.
                if (pressKey != -1) {
                    JSONObject outPp = new JSONObject();
                    outPp.put("cmd", "PP");
                    outPp.put("argStr", String.valueOf(pressKey));
                    outPp.put("type", "B1");
                    outPp.put("distance", distanceInMeters);
                    outPp.put("duration", durationInSeconds);
                    outPp.put("auto_bid", 1);
                    EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.wrapData(outPp)));
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onFail(String error) {
            // On route failure the prompt is still shown, without route data.
            taskManager.handleServerMessage(params);
        }
    };

    private int interpolate(int x, int y, double coefficient) {
        // The result is -1 when either bound is missing; coefficient 0 yields x and 1 yields y.
        if (!(x != -1 && y != -1)) return -1;
        return x + (int) ((y - x) * coefficient);
    }

    /**
     * Converts minutes text to seconds, so "3分" becomes 180, and empty text gives -1. It throws
     * when 分 is absent or the prefix is not an integer.
     */
    private int parseMinutes(String s) {
        if (s.equals("")) return -1;
        String num = s.substring(0, s.indexOf("分"));
        return Integer.valueOf(num) * 60;
    }

    public BidTask(LorriLinManager taskManager, JSONObject json) {

        super(taskManager, json);
    }

    public void startBidding() {
        try {

            // AppState.serialNo still holds the previous work id here; it is reassigned below.
            PrefStore.putString(taskManager, PrefStore.dphPrefs, "bid_workid", AppState.serialNo);
            String workId = data.getString("bid_workid");

            taskManager.sendGgsText("AB1/" + workId + "/" + DateFormatter.formatCompactNow());

            if (AppState.driveState > 0) {// 有單在手中
                taskManager.sendGgsText("At/" + workId + "/x/" + DateFormatter.formatCompactNow());
                taskManager.showNotice("已有確認單，不搶答");
                return;
            } else if (AppState.isLoginMode1Or9()) {
                taskManager.sendGgsText("At/" + workId + "/-6/" + DateFormatter.formatCompactNow());
                taskManager.showNotice("載客不接受派車");
                taskManager.onDispatchRejected();
                return;
            } else { // 正常登班模式
                taskManager.cancelPendingCallbacks();
                AppState.serialNo = workId; //更新 state.workid
                AppState.driveState = 0; // 先把單狀態更新回 0
                AppState.userName = data.getString("bid_msg_B1");
                // 更新 lat, lng
                double lng = data.getLong("bid_gpsx") / 1e6;
                double lat = data.getLong("bid_gpsy") / 1e6;
                AppState.startLongitudeText = String.valueOf(lng);
                AppState.startLatitudeText = String.valueOf(lat);

                // Missing buz fields default to 0, which makes playStartBeep receive true.
                AppState.batteryLevel = data.optInt("buz_param", 0);
                AppState.clockOffset = data.optInt("buz_time", 0);

                // The default is 540 seconds, compared against the route duration in seconds.
                autoBidMax = data.optInt("auto_bid_max", 9 * 60);
                zoneCase = data.optString("zonecase", "distcase");
                osmAddPercent = data.optDouble("osm_add_percent", 0d);

                int timeout = data.getInt("timeout");
                if (timeout == 0) {
                    //0秒 讓司機直接出車
                    taskManager.sendGgsText("At/" + workId + "/1/" + DateFormatter.formatCompactNow());
                    taskManager.showStarAlert(AppState.userName);
                    taskManager.showNotice("直接出車");

                    AppState.workState = 1;//車子出車狀態
                    AppState.driveState = 0;
                    AppState.heartbeatInterval = 0;

                    taskManager.notifyClose();

                    taskManager.sendStatusCommand("STS", "");

                } else {
                    if (AppState.joinState == 1)
                        taskManager.showStarAlertWithId(AppState.userName, 1, 1, workId);
                    else
                        taskManager.showStarAlert(AppState.userName);

                    // The expiry is in epoch seconds, for example now + 30.
                    long expiration_time = (System.currentTimeMillis() / 1000) + timeout;

                    params.put("expiration_time", expiration_time);
                    params.put("msg", AppState.userName);
                    params.put("msg2", data.optString("msg2"));
                    params.put("key1", data.getString("key1"));
                    params.put("key2", data.getString("key2"));
                    params.put("key3", data.getString("key3"));
                    params.put("key4", data.getString("key4"));
                    params.put("gpsx", lng);
                    params.put("gpsy", lat);
                    params.put("type", "B1");
                    params.put("workid", workId);
                    params.put("json", root);

                    // A route is fetched only when errCount is 1, and the prompt is then shown
                    // from routeListener instead of here.
                    if (AppState.errCount == 1) {
                        double beginLat = AppState.useAltLocation ? AppState.altLatitude : AppState.lastLatitude;
                        double beginLng = AppState.useAltLocation ? AppState.altLongitude : AppState.lastLongitude;

                        navigator = DirectionsTask.create(taskManager.getApplicationContext(), routeListener);
                        if (navigator instanceof OsmRouteTask) ((OsmRouteTask) navigator).setWorkId(workId);
                        navigator.setOriginRaw(String.valueOf(beginLat),
                                String.valueOf(beginLng));

                        // The destination is passed as (bid_gpsy, bid_gpsx), the same order
                        // DispatchTask uses.
                        navigator.setDestinationRaw(String.valueOf(lat),
                                String.valueOf(lng));
                        navigator.start();

                    } else {
                        taskManager.playStartBeep(!(AppState.batteryLevel != 0) || !(AppState.clockOffset != 0));
                        taskManager.handleServerMessage(params);
                    }

                    // timeout * 1000 is int math, so values above 2147483 seconds overflow. Since
                    // the interval equals the duration, only onFinish matters.
                    taskManager.setTimer(workId, new CountDownTimer(timeout * 1000, timeout * 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            // On expiry PP is posted with argument 7 for B1.
                            EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.buildTypeRequest("PP", "7", "B1")));
                        }
                    });
                    taskManager.getTimer(workId).start();
                }

            }

        } catch (JSONException e) {
            // A missing required field aborts the remaining steps and is only logged.
            Logger.logError(e);
        }
    }
}
