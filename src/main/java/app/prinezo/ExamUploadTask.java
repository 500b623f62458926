/*
 * Uploads a driver's registration details for examination and reports the parsed verdict to a
 * callback. The constructor turns the DriverInfo class and level codes back into the "X1"/"NORMAL"
 * and "01"/"10" strings that DriverCheckTask.CheckResult decodes, then builds the whole JSON
 * request at once. doInBackground posts it and parses an ExamResult. onPostExecute then uses the
 * success flag to choose onSuccess or onFail.
 */
package app.prinezo;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.app.Activity;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import app.common.HttpUtils;
import app.common.PrefStore;
import config.AppState;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import app.registration.DriverInfo;
import app.registration.DriverReferral;

public class ExamUploadTask extends BaseApiTask {
    private final String classType;
    private ResultCallback callback;
    private final String meterType;
    private DriverInfo driver;
    private ExamResult result;
    private final JSONObject request;
    private final DriverReferral pak;
    private boolean teamMemberEdit = false;
    private boolean success = false;
    private String errorMessage = "";

    @Override
    public void cancel() {
    }

    /**
     * parseResult overwrites every field using getString and getInt, so an ExamResult passed to
     * onSuccess always carries values from the reply and the callback never sees these defaults.
     */
    public static class ExamResult {
        public boolean carLicense = false;
        public int code = -3;
        public boolean drvLicense = false;
        public String message = "";
        public boolean passed = false;
        public boolean profLicense = false;
        public String status = "";
        public boolean updated = false;
    }

    private String formatBirthday(DriverInfo driverInfo) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        Calendar instance = Calendar.getInstance();
        instance.set(driverInfo.getBirthYear(), driverInfo.getMonth(), driverInfo.getDay());
        return simpleDateFormat.format(instance.getTime());
    }

    /**
     * Returns "" when the score is NO_SELECTION, the value CheckResult stores for an unparseable
     * product date, or when the age is UNSET.
     */
    private String formatProductDate(DriverInfo driverInfo) {
        if (driverInfo.getScore() == DriverInfo.NO_SELECTION || driverInfo.getAge() == DriverInfo.UNSET) {
            return "";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM");
        Calendar instance = Calendar.getInstance();
        instance.set(driverInfo.getScore(), driverInfo.getAge(), 0);
        return simpleDateFormat.format(instance.getTime());
    }

    public ExamUploadTask(Activity activity, DriverInfo driverInfo, DriverReferral driverReferral, boolean z, ResultCallback resultCallback) {
        super(activity);
        this.callback = resultCallback;
        this.driver = driverInfo;
        // A null referral is replaced by an empty DriverReferral so that buildRequest can call its
        // getters.
        if (driverReferral == null) {
            driverReferral = new DriverReferral();
        }
        this.pak = driverReferral;
        // Reverses CheckResult's decoding: class ZERO_COUNT becomes "X1" and every other code
        // becomes "NORMAL". The meter is "01" only for a ZERO_COUNT driver whose level isn't
        // ZERO_FLAG, and "10" in every other case.
        this.classType = driverInfo.getStartHour() == DriverInfo.ZERO_COUNT ? "X1" : "NORMAL";
        this.meterType = driverInfo.getStartHour() == DriverInfo.ZERO_COUNT && driverInfo.getLevel() != DriverInfo.ZERO_FLAG ? "01" : "10";
        this.teamMemberEdit = z;
        // Runs last because buildRequest reads classType, meterType, pak, teamMemberEdit and
        // driver, all of which are assigned above.
        this.request = buildRequest();
    }

    private JSONObject buildRequest() {
        String string2 = PrefStore.getString2(this.context, PrefStore.dphPrefs, "UUID", "");
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("Id", string2);
            jSONObject.put("Phone", AppState.jsonPayload);
            jSONObject.put("OpenTarget", "1");
            jSONObject.put("OsType", "Android");
            jSONObject.put("Class", this.classType);
            jSONObject.put("Meter", this.meterType);
            // Keys mirror CheckResult's decoding in reverse; for example, getCity goes out as
            // "BoardNumber" and getCarColor goes out as "PassgerNumber".
            jSONObject.put("Name", this.driver.getSurname());
            jSONObject.put("Pin10", this.driver.getPhone());
            jSONObject.put("BoardNumber", this.driver.getCity());
            jSONObject.put("Birthday", formatBirthday(this.driver));
            jSONObject.put("ProductDate", formatProductDate(this.driver));
            jSONObject.put("Brand", this.driver.getAddress());
            jSONObject.put("SubBrand", this.driver.getDistrict());
            jSONObject.put("Color", this.driver.getCarModel());
            jSONObject.put("PassgerNumber", this.driver.getCarColor());
            jSONObject.put("Team", this.driver.getRemark());
            jSONObject.put("BusinessArea", this.driver.getNickname());
            jSONObject.put("recommender", this.pak.getRecommender());
            jSONObject.put("pkgcode", this.pak.getPakId());
            jSONObject.put("pkggroup", this.pak.getPakFleetId());
            jSONObject.put("IsTeamMemEdit", this.teamMemberEdit ? "Y" : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject;
    }

    @Override
    protected void doInBackground() {
        OkHttpClient client = HttpUtils.client();
        try {
            this.result = parseResult(new JSONObject(client.newCall(HttpUtils.postJson("https://drvreg-api.dispatch.example/123Driver/ExamineUpload", RequestBody.create(MediaType.parse("application/json"), this.request.toString()))).execute().body().string()));
            // success is set only after parseResult returns. A failed call, a body that isn't JSON
            // or a missing result key all leave it false, with errorMessage taken from
            // parserException.
            this.success = true;
        } catch (Exception e) {
            this.errorMessage = parserException(e);
        }
    }

    @Override
    protected void onPostExecute() {
        ResultCallback resultCallback = this.callback;
        if (resultCallback != null) {
            if (this.success) {
                resultCallback.onSuccess(this.result);
            } else {
                resultCallback.onFail(this.errorMessage);
            }
        }
    }

    /**
     * Each flag is true only for the exact string "Y"; "N", "" or any other value gives false. A
     * missing key throws JSONException, which fails the whole upload.
     */
    private ExamResult parseResult(JSONObject jSONObject) throws JSONException {
        ExamResult examResult = new ExamResult();
        examResult.status = jSONObject.getString("status");
        examResult.code = jSONObject.getInt("code");
        examResult.message = jSONObject.getString("msg");
        examResult.drvLicense = jSONObject.getString("drvLicense").equals("Y");
        examResult.profLicense = jSONObject.getString("profLicense").equals("Y");
        examResult.carLicense = jSONObject.getString("carLicense").equals("Y");
        examResult.passed = jSONObject.getString("isPassed").equals("Y");
        examResult.updated = jSONObject.getString("isUpdated").equals("Y");
        return examResult;
    }
}
