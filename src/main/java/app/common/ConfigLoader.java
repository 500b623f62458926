package app.common;

import android.content.Context;
import android.os.AsyncTask;

import config.AppState;
import config.WebTab;
import crashlog.Logger;
import featureflag.FeatureConfig;
import settings2.DispatchCallback;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches this device's login data and fills AppState with the driver's identity that every
 * request sends (mid, mvpn, fleet, role, virtual ids, name, car number), the switches and the
 * function states, the newer version it announces, the settings' web tabs and the recordings' SFTP
 * login. The request runs on a background thread; the answer is read and reported on
 * the main thread.
 */
public class ConfigLoader extends AsyncTask<Void, Void, String> {

    /**
     * Where the login stands; activities pass it to each other as its ordinal under "LOGIN_STATE".
     */
    public enum LoginState {
        NO_LOGIN, WAIT_UPLOAD, WAIT_VERIFY, OPEN_FAILED, LOGIN_OK
    }

    /**
     * Exactly one method is called per fetch: onSuccess when the account is open, onState with the
     * server's state text ("waitUpload", "waitVerify", "openFail") while it is not, onNoLogin when
     * the server refuses the device, onError when the server cannot be reached, and
     * onUnknownError when the answer cannot be read.
     */
    public interface LoginCallback {
        void onSuccess();

        void onNoLogin(JSONObject errorData);

        void onUnknownError();

        void onError();

        void onState(String state);
    }

    private static final String TAG = "ConfigLoader";
    private static final String LOGIN_URL = "https://api.dispatch.example/oneWeb/cgi/get.do/oneDrvLogin";

    private final JSONObject requestJson;
    private final LoginCallback callback;
    private IOException error;

    private ConfigLoader(String uuid, LoginCallback callback) {
        this.callback = callback;
        this.requestJson = buildRequest(uuid);
    }

    public static void fetchLoginData(Context context, String uuid, LoginCallback callback) {
        new ConfigLoader(uuid, callback).execute();
    }

    private static JSONObject buildRequest(String uuid) {
        JSONObject json = new JSONObject();
        try {
            json.put("uuid", uuid);
            json.put("gprsno", AppState.jsonPayload);
            json.put("appId", "173driver");
            json.put("appVer", "1.10.56");
            json.put("appCode", 1105606);
            json.put("os_type", "android");
            json.put("open_target", "1");
        } catch (JSONException e) {
            Logger.logBuildError(LOGIN_URL, json, e);
        }
        return json;
    }

    @Override
    protected String doInBackground(Void... voids) {
        OkHttpClient client = HttpUtils.getClient();
        Request request = HttpUtils.buildPostRequest(LOGIN_URL, HttpUtils.jsonBody(requestJson));
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            Logger.logRequestError(LOGIN_URL, e);
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String body) {
        if (error != null) {
            callback.onError();
            return;
        }
        JSONObject answer;
        String state;
        try {
            answer = new JSONObject(body);
            // Anything but "OK" means the server does not accept this device; the answer, with its
            // "msg", goes to the caller.
            if (!answer.optString("status").equals("OK")) {
                AppState.loginState = LoginState.NO_LOGIN;
                AppState.loggedIn = false;
                callback.onNoLogin(answer);
                return;
            }
            state = answer.getString("state");
            readLogin(answer);
        } catch (JSONException e) {
            Logger.logException(TAG, e);
            callback.onUnknownError();
            return;
        }
        AppState.loginState = toLoginState(state);
        if (AppState.loginState == LoginState.LOGIN_OK) {
            AppState.loggedIn = true;
            AppState.loginTime = System.currentTimeMillis();
            Logger.setIdentity(AppState.ipAddress, AppState.origin);
            callback.onSuccess();
        } else {
            callback.onState(state);
        }
    }

    private static LoginState toLoginState(String state) {
        switch (state) {
            case "openOk":
                return LoginState.LOGIN_OK;
            case "openFail":
                return LoginState.OPEN_FAILED;
            case "waitUpload":
                return LoginState.WAIT_UPLOAD;
            default:
                return LoginState.WAIT_VERIFY;
        }
    }

    /**
     * Only "mid" is required. Each value is stored under every AppState name its readers use.
     */
    private static void readLogin(JSONObject answer) throws JSONException {
        String mid = answer.getString("mid");
        AppState.ipAddress = mid;
        AppState.imei = mid;
        AppState.queryText = answer.optString("mvpn");
        AppState.extraInfo = answer.optString("fleet");
        AppState.fleetCode = answer.optString("name");
        String role = answer.optString("drv_role");
        AppState.gatewayAddress = role;
        AppState.roleCode = role;
        AppState.uniqueKey = answer.optString("virtualAppId");
        AppState.trackingMode = answer.optString("virtualOpenTarget", "none");
        String carNo = answer.optString("carno");
        AppState.origin = carNo;
        AppState.orderNo = carNo;
        AppState.paymentType = answer.optString("carid");
        AppState.region = answer.optString("pin10");
        AppState.sourceName = answer.optString("pin12");
        JSONObject params = answer.optJSONObject("drv_params");
        AppState.extraJson = params != null ? params : new JSONObject();
        AppState.vehicleNo = answer.optString("teamRole");
        AppState.weatherInfo = answer.optString("drvSet");
        AppState.homeAddress = answer.optString("guarantee_id");
        AppState.jsonPayload = answer.optString("gprsno", AppState.jsonPayload);
        // The number passengers text to authorise their phone for e-vouchers.
        AppState.phone = answer.optString("sms_phone");

        // The dispatch socket that SocketService opens, named like the chat's MQTT info: plain
        // host and port, TLS host and port, and the encryption mode.
        AppState.serverUrl = answer.optString("dph_host") + ":" + answer.optString("dph_port");
        AppState.gpsStatus = answer.optString("dph_ssl_host");
        AppState.hostName = answer.optString("dph_ssl_port", "0");
        AppState.fareType = answer.optString("dph_mode", "0");

        // Switches the developer tools change and then read back through a new login.
        AppState.yesNoFlag = answer.optString("noMeter");
        AppState.queueId = answer.optString("calculator");
        String chat = answer.optString("chat_fun", "0");
        AppState.balanceText = chat;
        AppState.couponText = chat;
        // A test account, reported back as "IsTestAccount", sees the settings' test rows.
        AppState.eventState2 = answer.optBoolean("IsTestAccount") ? 1 : 0;

        // The newer version the server announces to this appVer/appCode, under the names of
        // UpdateDialog.createUpdateDialog's parameters (updateRequired: "0" or "" none, "1"
        // suggested, "2" forced; updateContent: its text) and of UpdateDialog's first
        // AppSettings.downloadChannel (the apk's address, or "[market]" for the store).
        // MainActivity shows the update dialog whenever one is announced.
        String updateRequired = answer.optString("updateRequired");
        AppState.bidPrice = updateRequired;
        AppState.routeCode = answer.optString("updateContent");
        AppState.lastTripNo = answer.optString("downloadChannel");
        AppState.mockGps = !updateRequired.equals("0") && !updateRequired.equals("");

        // The settings screen's web tabs (SettingFragment.initTabs), each with WebTab's fields.
        AppState.historyList.clear();
        JSONArray tabs = answer.optJSONArray("tabs");
        for (int i = 0; tabs != null && i < tabs.length(); i++) {
            JSONObject item = tabs.getJSONObject(i);
            WebTab tab = new WebTab();
            tab.title = item.optString("title");
            tab.url = item.optString("url");
            tab.postData = item.optString("postData");
            AppState.historyList.add(tab);
        }

        // The SFTP login the recordings are uploaded with (AudioUploadTask), named like the chat's
        // MQTT info "sftp" (username, password, port), with the host and upload path under the
        // names AudioUploadTask reports them back ("host", "pwd_path").
        JSONObject sftp = answer.optJSONObject("sftp");
        if (sftp != null) {
            AppState.keyCode = sftp.optString("username");
            AppState.licenseNo = sftp.optString("password");
            String host = sftp.optString("host");
            AppState.jobNo = host;
            AppState.bookingId = host;
            AppState.meterReading = sftp.optInt("port", 22);
            AppState.nickname = sftp.optString("pwd_path");
        }

        // The app series decides which features this build shows.
        AppState.popupText = answer.optString("app_series");
        FeatureConfig.setVersion(AppState.popupText);
        AppState.setDispatchCallback(new DispatchCallback(answer.optJSONObject("function")));
    }
}
