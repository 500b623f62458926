/*
 * Checks a driver's referral package with the driver-join service and hands a PakResult to a
 * callback. Three constructors each fix a different request body: phone, p10 and a DriverReferral;
 * phone, p10 and a referral URL; or a DriverReferral plus app and driver details taken from
 * AppState. doInBackground posts that body and, on status "OK", picks the PakResult constructor
 * according to whether pak or refUrl was set. PakResult parses the title, message, referral
 * package and action buttons, and PakButton.perform opens a web page for an "UpgradePak" button.
 */
package app.prinezo;

import android.content.Context;
import android.content.Intent;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;
import com.zalsalix.onedrv.onedrive.WebViewActivity;

import app.common.HttpUtils;
import app.common.ResourceUtils;
import config.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.registration.DriverReferral;

public class PakCheckTask extends BaseApiTask {
    private final ResultCallback callback;
    private String errorMessage = "";
    private PakResult result;
    private final String p10;
    /**
     * Set only by the DriverReferral constructor. When it is non-null, doInBackground uses the
     * PakResult variant that keeps this referral.
     */
    private DriverReferral pak;
    /**
     * Set only by the referral-URL constructor, which leaves pak null.
     */
    private String refUrl;
    private final JSONObject request;
    /**
     * Becomes true only for a reply whose status is "OK", and it alone decides between onSuccess
     * and onFail.
     */
    private boolean success;

    @Override
    public void cancel() {
    }

    /**
     * driverReferral must be non-null, because buildPakRequest calls its getters; from this path
     * "p12" is always sent empty.
     */
    public PakCheckTask(Context context, String str, String str2, DriverReferral driverReferral, ResultCallback resultCallback) {
        super(context);
        this.pak = driverReferral;
        this.request = buildPakRequest(str, str2, "", driverReferral);
        this.callback = resultCallback;
        this.p10 = str2;
    }

    /**
     * Builds {phone, p10, p12, midRef, pak: {fleetId, id}}, taking midRef and the package fields
     * from the referral.
     */
    private JSONObject buildPakRequest(String str, String str2, String str3, DriverReferral driverReferral) {
        JSONObject jSONObject = new JSONObject();
        JSONObject jSONObject2 = new JSONObject();
        try {
            jSONObject.put("phone", str);
            jSONObject.put("p10", str2);
            jSONObject.put("p12", str3);
            jSONObject.put("midRef", driverReferral.getRecommender());
            jSONObject2.put("fleetId", driverReferral.getPakFleetId());
            jSONObject2.put("id", driverReferral.getPakId());
            jSONObject.put("pak", jSONObject2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject;
    }

    /**
     * Sends only phone, p10 and refUrl, with no package or app details.
     */
    private JSONObject buildRefRequest(String str, String str2, String str3, String str4) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("phone", str);
            jSONObject.put("p10", str2);
            jSONObject.put("refUrl", str4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject;
    }

    @Override
    protected void doInBackground() {
        try {
            JSONObject jSONObject = new JSONObject(HttpUtils.client().newCall(HttpUtils.postJson("https://wallet-trail.dispatch.example/api/v1/driver/join/chk-drv-pak", HttpUtils.jsonBody(this.request))).execute().body().string());
            // Any other status leaves success false and errorMessage "", so onFail receives an
            // empty string. Exceptions instead set errorMessage through parserException.
            if (jSONObject.optString("status").equals("OK")) {
                // The variant depends on which constructor ran. The DriverReferral one leaves pak
                // set. The URL one leaves pak null and refUrl set, and falls to the p10-only
                // variant when that URL is null or empty. The AppState one sets neither, so it
                // always gets PakResult(p10, json).
                DriverReferral driverReferral = this.pak;
                if (driverReferral != null) {
                    this.result = new PakResult(driverReferral, this.p10, jSONObject);
                } else if (this.refUrl != null && !this.refUrl.isEmpty()) {
                    this.result = new PakResult(this.refUrl, this.p10, jSONObject);
                } else {
                    this.result = new PakResult(this.p10, jSONObject);
                }
                this.success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.errorMessage = parserException(e);
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        if (this.callback != null) {
            if (this.success) {
                this.callback.onSuccess(this.result);
            } else {
                this.callback.onFail(this.errorMessage);
            }
        }
    }

    /**
     * p10 keeps str2, which becomes the first argument of the DriverReferral built from the
     * reply's refInfo.
     */
    public PakCheckTask(Context context, String str, String str2, String str3, ResultCallback resultCallback) {
        super(context);
        this.refUrl = str3;
        this.request = buildRefRequest(str, str2, "", str3);
        this.callback = resultCallback;
        this.p10 = str2;
    }

    /**
     * Nests two objects: "pak" with the referral's fleet and package ids, and "appInfo" with fixed
     * app identifiers, the OS string resource, and driver and vehicle fields read from AppState
     * when the constructor runs. "appCode" goes out as a string here, while CanEditRefTask sends
     * it as a number.
     */
    private JSONObject buildAppInfo(DriverReferral driverReferral) {
        JSONObject jSONObject = new JSONObject();
        JSONObject jSONObject2 = new JSONObject();
        JSONObject jSONObject3 = new JSONObject();
        try {
            jSONObject.put("phone", AppState.jsonPayload);
            jSONObject.put("p10", AppState.region);
            jSONObject.put("p12", AppState.sourceName);
            jSONObject.put("midRef", driverReferral.getRecommender());
            jSONObject2.put("fleetId", driverReferral.getPakFleetId());
            jSONObject2.put("id", driverReferral.getPakId());
            jSONObject.put("pak", jSONObject2);
            jSONObject3.put("openTarget", "1");
            jSONObject3.put("appId", "173driver");
            jSONObject3.put("vOpenTarget", AppState.trackingMode);
            jSONObject3.put("vAppId", AppState.uniqueKey);
            jSONObject3.put("drvRole", AppState.gatewayAddress);
            jSONObject3.put("mid", AppState.ipAddress);
            jSONObject3.put("gprsno", AppState.jsonPayload);
            jSONObject3.put("mvpn", AppState.queryText);
            jSONObject3.put("carNo", AppState.origin);
            jSONObject3.put("fleet", AppState.extraInfo);
            jSONObject3.put("pin10", AppState.region);
            jSONObject3.put("pin12", AppState.sourceName);
            jSONObject3.put("teamRole", AppState.vehicleNo);
            jSONObject3.put("drvSet", AppState.weatherInfo);
            jSONObject3.put("os", ResourceUtils.getStringById(this.context, R.string.phone_os));
            jSONObject3.put("applicant", AppState.fleetCode);
            jSONObject3.put("appVer", "1.10.56");
            jSONObject3.put("appCode", String.valueOf(1105606));
            jSONObject3.put("noMeter", AppState.yesNoFlag);
            jSONObject.put("appInfo", jSONObject3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject;
    }

    /**
     * p10 is taken from AppState.region, the same value the body sends as "p10" and "pin10".
     */
    public PakCheckTask(Context context, DriverReferral driverReferral, ResultCallback resultCallback) {
        super(context);
        this.request = buildAppInfo(driverReferral);
        this.callback = resultCallback;
        this.p10 = AppState.region;
    }

    /**
     * The three constructors share one parsing rule; they differ only in whether they keep pak or
     * refUrl and in where refMessage comes from. Keys read through optString or optBoolean leave
     * "" or false when missing.
     */
    public static class PakResult {
        private boolean canUsePak;
        private ArrayList buttons;
        private String message;
        private boolean needPin10;
        private DriverReferral pak;
        private String refMessage;
        private DriverReferral refPak;
        private String refUrl;
        private String title;

        public ArrayList getButtons() {
            return this.buttons;
        }

        public DriverReferral getPak() {
            return this.pak;
        }

        public String getMessage() {
            return this.message;
        }

        public String getRefMessage() {
            return this.refMessage;
        }

        public DriverReferral getRefPak() {
            return this.refPak;
        }

        public String getRefUrl() {
            return this.refUrl;
        }

        public String getTitle() {
            return this.title;
        }

        public boolean isCanUsePak() {
            return this.canUsePak;
        }

        public boolean isNeedPin10() {
            return this.needPin10;
        }

        /**
         * Used when neither pak nor refUrl applies; str becomes the first DriverReferral argument.
         */
        public PakResult(String str, JSONObject jSONObject) {
            this.title = "";
            this.message = "";
            this.canUsePak = false;
            this.needPin10 = false;
            this.refMessage = "";
            this.refPak = null;
            this.buttons = new ArrayList();
            this.title = jSONObject.optString("title");
            this.message = jSONObject.optString("msg");
            boolean optBoolean = jSONObject.optBoolean("canUsePak", false);
            this.canUsePak = optBoolean;
            // When the package is usable, "needP10" is read from the top level, but message is
            // replaced by refInfo's "msg". refPak is built from p10 plus refInfo's "midRef",
            // "pakid" and "pakFleetid". A reply without a "refInfo" object throws here and sets
            // canUsePak back to false, which leaves needPin10 false and keeps the top-level
            // message.
            if (optBoolean) {
                try {
                    JSONObject jSONObject2 = jSONObject.getJSONObject("refInfo");
                    String midRef = jSONObject2.optString("midRef");
                    String pakId = jSONObject2.optString("pakid");
                    String pakFleetId = jSONObject2.optString("pakFleetid");
                    String refMsg = jSONObject2.optString("msg");
                    this.needPin10 = jSONObject.optBoolean("needP10");
                    this.message = jSONObject2.optString("msg");
                    this.refPak = new DriverReferral(str, midRef, pakId, pakFleetId, refMsg);
                } catch (JSONException unused) {
                    this.canUsePak = false;
                }
            } else {
                // Only this variant takes refMessage from the top-level "msg"; the other two read
                // it from refInfo.
                this.needPin10 = jSONObject.optBoolean("needP10");
                this.refMessage = jSONObject.optString("msg");
            }
            // A missing "button" array, or an element that isn't an object, ends the loop and
            // prints the exception, keeping the buttons already added. With three entries and a
            // bad second one, buttons holds one.
            try {
                JSONArray jSONArray = jSONObject.getJSONArray("button");
                for (int i = 0; i < jSONArray.length(); i++) {
                    this.buttons.add(new PakButton(jSONArray.getJSONObject(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Keeps the referral the task was built with in pak, while refPak is a separate
         * DriverReferral built from the reply.
         */
        public PakResult(DriverReferral driverReferral, String str, JSONObject jSONObject) {
            this.title = "";
            this.message = "";
            this.canUsePak = false;
            this.needPin10 = false;
            this.refMessage = "";
            this.refPak = null;
            this.buttons = new ArrayList();
            this.pak = driverReferral;
            this.title = jSONObject.optString("title");
            this.message = jSONObject.optString("msg");
            boolean optBoolean = jSONObject.optBoolean("canUsePak", false);
            this.canUsePak = optBoolean;
            if (optBoolean) {
                try {
                    JSONObject jSONObject2 = jSONObject.getJSONObject("refInfo");
                    String midRef = jSONObject2.optString("midRef");
                    String pakId = jSONObject2.optString("pakid");
                    String pakFleetId = jSONObject2.optString("pakFleetid");
                    String refMsg = jSONObject2.optString("msg");
                    this.needPin10 = jSONObject.optBoolean("needP10");
                    this.message = jSONObject2.optString("msg");
                    this.refPak = new DriverReferral(str, midRef, pakId, pakFleetId, refMsg);
                } catch (JSONException unused) {
                    this.canUsePak = false;
                }
            } else {
                this.needPin10 = jSONObject.optBoolean("needP10");
                // When canUsePak is false, a missing "refInfo" only leaves refMessage "", because
                // canUsePak is already false.
                try {
                    this.refMessage = jSONObject.getJSONObject("refInfo").optString("msg");
                } catch (JSONException unused2) {
                    this.canUsePak = false;
                }
            }
            try {
                JSONArray jSONArray = jSONObject.getJSONArray("button");
                for (int i = 0; i < jSONArray.length(); i++) {
                    this.buttons.add(new PakButton(jSONArray.getJSONObject(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Used for the referral-URL request: str is stored as refUrl and str2, the p10 value,
         * starts refPak.
         */
        public PakResult(String str, String str2, JSONObject jSONObject) {
            this.title = "";
            this.message = "";
            this.canUsePak = false;
            this.needPin10 = false;
            this.refMessage = "";
            this.refPak = null;
            this.buttons = new ArrayList();
            this.refUrl = str;
            this.title = jSONObject.optString("title");
            this.message = jSONObject.optString("msg");
            boolean optBoolean = jSONObject.optBoolean("canUsePak", false);
            this.canUsePak = optBoolean;
            if (optBoolean) {
                try {
                    JSONObject jSONObject2 = jSONObject.getJSONObject("refInfo");
                    String midRef = jSONObject2.optString("midRef");
                    String pakId = jSONObject2.optString("pakid");
                    String pakFleetId = jSONObject2.optString("pakFleetid");
                    String refMsg = jSONObject2.optString("msg");
                    this.needPin10 = jSONObject.optBoolean("needP10");
                    this.message = jSONObject2.optString("msg");
                    this.refPak = new DriverReferral(str2, midRef, pakId, pakFleetId, refMsg);
                } catch (JSONException unused) {
                    this.canUsePak = false;
                }
            } else {
                this.needPin10 = jSONObject.optBoolean("needP10");
                try {
                    this.refMessage = jSONObject.getJSONObject("refInfo").optString("msg");
                } catch (JSONException unused2) {
                    this.canUsePak = false;
                }
            }
            try {
                JSONArray jSONArray = jSONObject.getJSONArray("button");
                for (int i = 0; i < jSONArray.length(); i++) {
                    this.buttons.add(new PakButton(jSONArray.getJSONObject(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads "display", "action" and "value" with optString, so each field is "" rather than null
     * when absent.
     */
    public static class PakButton {
        private final String action;
        private final String label;
        private final String value;

        public String getLabel() {
            return this.label;
        }

        public PakButton(JSONObject jSONObject) {
            this.label = jSONObject.optString("display");
            this.action = jSONObject.optString("action");
            this.value = jSONObject.optString("value");
        }

        /**
         * Only the "UpgradePak" action does anything: it opens WebViewActivity with value passed
         * as the "url" extra. Any other action, including "", is ignored.
         */
        public void perform(Context context) {
            if (this.action.equals("UpgradePak")) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", this.value);
                context.startActivity(intent);
            }
        }
    }
}
