/*
 * Fetches a driver's license record by phone number and turns the reply into a CheckResult, which
 * holds a DriverInfo plus LicenseStatus and DriverReferral objects built from the same JSON.
 * doInBackground posts a form and branches on the HTTP code: 200 parses a CheckResult, 500 sets a
 * fixed message, and any other code takes the body's "Message" text. message is the only outcome
 * signal, because onPostExecute reports success exactly when it is still empty.
 */
package app.prinezo;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import android.content.Context;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import app.common.HttpUtils;
import app.common.PrefStore;

import java.io.IOException;

import crashlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import app.registration.DriverInfo;
import app.registration.DriverReferral;
import app.registration.LicenseStatus;

public class DriverCheckTask extends BaseApiTask {
    private ResultCallback callback;
    private CheckResult driver;
    private String message;
    private String phone;

    @Override
    public void cancel() {
    }

    public DriverCheckTask(Context context, String str, ResultCallback resultCallback) {
        super(context);
        this.message = "";
        this.callback = resultCallback;
        // A null phone becomes "" so that buildRequest hands FormBody.Builder.add a non-null
        // value.
        if (str == null) {
            str = "";
        }
        this.phone = str;
    }

    /**
     * The form is built inside doInBackground, so the UUID is read from PrefStore when the task
     * runs, not at construction.
     */
    private RequestBody buildRequest() {
        return new FormBody.Builder().add("ephone", this.phone).add("type", "license").add("openTarget", "1").add("UUID", PrefStore.getString2(this.context, PrefStore.dphPrefs, "UUID", "")).build();
    }

    @Override
    protected void doInBackground() {
        OkHttpClient client = HttpUtils.client();
        Request postForm = HttpUtils.postForm("https://drvreg-api.dispatch.example/DriverImg/CheckImg.ashx", buildRequest());
        try {
            Response execute = client.newCall(postForm).execute();
            // Only a 200 reply yields a CheckResult. If its constructor throws, for example on a
            // missing required key or a bad slash date, the catch turns the outcome into an error
            // message. A non-200 body that isn't JSON or lacks "Message" also lands in the catch.
            if (execute.code() == 200) {
                this.driver = new CheckResult(new JSONObject(execute.body().string()));
            } else if (execute.code() == 500) {
                this.message = "目前無法取得資料，請聯繫客服";
            } else {
                this.message = new JSONObject(execute.body().string()).getString("Message");
            }
        } catch (Exception e) {
            this.message = parserException(e);
        }
    }

    /**
     * Logs the exception and maps it to one of three fixed texts: one for JSONException (malformed
     * or incomplete reply), one for IOException (network failure), and a generic one for anything
     * else, such as NumberFormatException from a date.
     */
    @Override
    protected String parserException(Exception exc) {
        Logger.d(exc);
        return exc instanceof JSONException ? "請稍後嘗試" : exc instanceof IOException ? "請檢查是否有網路能力" : "非預期錯誤";
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        if (this.callback != null) {
            // message starts as "" and every failure path sets it. A non-200 reply whose "Message"
            // is empty therefore reaches onSuccess with driver still null.
            if (this.message.length() == 0) {
                this.callback.onSuccess(this.driver);
            } else {
                this.callback.onFail(this.message);
            }
        }
    }

    /**
     * Decodes the license-check reply into DriverInfo fields. ExamUploadTask.buildRequest reads
     * the same getters back under the matching upload keys, so the two mappings must change
     * together.
     */
    public static class CheckResult {
        private final DriverReferral pakInfo;
        private final LicenseStatus refInfo;
        private final DriverInfo driver = new DriverInfo();
        private String reviewMessage;

        public DriverInfo getDriver() {
            return this.driver;
        }

        public DriverReferral getPak() {
            return this.pakInfo;
        }

        public String getReviewMessage() {
            return this.reviewMessage;
        }

        public LicenseStatus getRef() {
            return this.refInfo;
        }

        /**
         * Keys read with getString ("pin10", "team", "board_number", "brand", "sub_brand",
         * "color", "passger_number") are required and throw JSONException when absent. The
         * optString keys fall back to "", so the date parsers and code mappers then receive empty
         * strings.
         */
        public CheckResult(JSONObject jSONObject) throws JSONException {
            this.refInfo = new LicenseStatus(jSONObject);
            this.pakInfo = new DriverReferral(jSONObject);
            this.driver.setSurname(jSONObject.optString("drv_name"));
            this.driver.setPhone(jSONObject.getString("pin10"));
            int[] parseBirthday = parseBirthday(jSONObject.optString("birthday"));
            this.driver.setBirthYear(parseBirthday[0]);
            this.driver.setMonth(parseBirthday[1]);
            this.driver.setDay(parseBirthday[2]);
            this.driver.setStartHour(classType(jSONObject.optString("drv_class", "")));
            // Must follow setStartHour, because meterType takes the class code just stored as its
            // first argument.
            this.driver.setLevel(meterType(this.driver.getStartHour(), jSONObject.optString("drv_meter", "")));
            this.driver.setRemark(jSONObject.getString("team"));
            int[] parseProductDate = parseProductDate(jSONObject.optString("product_date"));
            this.driver.setScore(parseProductDate[0]);
            this.driver.setAge(parseProductDate[1]);
            this.driver.setCity(jSONObject.getString("board_number"));
            this.driver.setAddress(jSONObject.getString("brand"));
            this.driver.setDistrict(jSONObject.getString("sub_brand"));
            this.driver.setCarModel(jSONObject.getString("color"));
            this.driver.setCarColor(jSONObject.getString("passger_number"));
            this.driver.setNickname(jSONObject.optString("BusinessArea"));
            this.reviewMessage = jSONObject.optString("review_msg");
        }

        // Accepts "yyyy/MM/dd" or "yyyyMMdd"
        private int[] parseBirthday(String str) {
            int[] iArr = new int[3];
            // The slash branch has no try, so a part like "85a" throws NumberFormatException out
            // of the constructor. Example: "1985/07/04" gives {1985, 7, 4}. An empty string splits
            // to one element and has length 0, so all three values become UNSET.
            if (str.split("/").length == 3) {
                String[] split = str.split("/");
                iArr[0] = Integer.parseInt(split[0]);
                iArr[1] = Integer.parseInt(split[1]);
                iArr[2] = Integer.parseInt(split[2]);
            } else if (str.length() == 8) {
                try {
                    iArr[0] = Integer.parseInt(str.substring(0, 4));
                    iArr[1] = Integer.parseInt(str.substring(4, 6));
                    iArr[2] = Integer.parseInt(str.substring(6, 8));
                } catch (Exception unused) {
                    int i2 = DriverInfo.UNSET;
                    iArr[0] = i2;
                    iArr[1] = i2;
                    iArr[2] = i2;
                }
            } else {
                int i3 = DriverInfo.UNSET;
                iArr[0] = i3;
                iArr[1] = i3;
                iArr[2] = i3;
            }
            return iArr;
        }

        // Accepts "yyyy/MM" or "yyyyMM"
        private int[] parseProductDate(String str) {
            int[] iArr = new int[2];
            // Same rules with two parts: "2019/03" or "201903" gives {2019, 3}. Unlike
            // parseBirthday, the fallback here is NO_SELECTION for both values, which
            // ExamUploadTask.formatProductDate checks for on the score.
            if (str.split("/").length == 2) {
                String[] split = str.split("/");
                iArr[0] = Integer.parseInt(split[0]);
                iArr[1] = Integer.parseInt(split[1]);
            } else if (str.length() == 6) {
                try {
                    iArr[0] = Integer.parseInt(str.substring(0, 4));
                    iArr[1] = Integer.parseInt(str.substring(4, 6));
                } catch (Exception unused) {
                    iArr[1] = DriverInfo.NO_SELECTION;
                    iArr[0] = DriverInfo.NO_SELECTION;
                }
            } else {
                iArr[1] = DriverInfo.NO_SELECTION;
                iArr[0] = DriverInfo.NO_SELECTION;
            }
            return iArr;
        }

        /**
         * A class code equal to FIRST_VALUE forces ZERO_FLAG whatever the meter string says.
         * Otherwise "01" maps to ONE_FLAG, "10" maps to ZERO_FLAG, and anything else, including
         * "", maps to INVALID_CODE.
         */
        private int meterType(int i, String str) {
            if (i == DriverInfo.FIRST_VALUE) {
                return DriverInfo.ZERO_FLAG;
            }
            if (str.equals("01")) {
                return DriverInfo.ONE_FLAG;
            }
            if (str.equals("10")) {
                return DriverInfo.ZERO_FLAG;
            }
            return DriverInfo.INVALID_CODE;
        }

        /**
         * "NORMAL" maps to FIRST_VALUE and "X1" maps to ZERO_COUNT; any other text, including an
         * absent "drv_class", gives DEFAULT_INDEX.
         */
        private int classType(String str) {
            if (str.equals("NORMAL")) {
                return DriverInfo.FIRST_VALUE;
            }
            if (str.equals("X1")) {
                return DriverInfo.ZERO_COUNT;
            }
            return DriverInfo.DEFAULT_INDEX;
        }
    }
}
