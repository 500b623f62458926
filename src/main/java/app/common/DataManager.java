package app.common;

import android.app.Activity;
import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import dialogs.ImageDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the last payment notice from dispatch (pid, pin, ext_data, workid), which the meter
 * payment sends back with its amount. The raw notice is kept in the dph preferences so that it
 * survives a restart.
 */
public class DataManager {
    private static final String KEY = "dph_notify_data";

    private String pid = "";
    private String pin = "";
    private Object extData = "";
    private String workId = "";

    public static void save(Context context, String data) {
        PrefStore.putString(context, PrefStore.dphPrefs, KEY, data);
    }

    public void update(JSONObject data) {
        pid = data.optString("pid");
        pin = data.optString("pin");
        // Kept as sent, a JSON object or a text.
        extData = data.opt("ext_data") != null ? data.opt("ext_data") : "";
        workId = data.optString("workid");
    }

    /**
     * Reloads the saved notice; with none saved, or one that does not parse, the fields are
     * empty.
     */
    public void load(Context context) {
        String raw = PrefStore.getString2(context, PrefStore.dphPrefs, KEY, "");
        try {
            update(raw.length() == 0 ? new JSONObject() : new JSONObject(raw));
        } catch (JSONException e) {
            e.printStackTrace();
            update(new JSONObject());
        }
    }

    public void init(Context context) {
        load(context);
    }

    /** A notice is held: dispatch has opened a payment for this driver. */
    public boolean isEnabled() {
        return pid.length() != 0;
    }

    /** The notice carries the pin that its QR code shows. */
    public boolean isReady() {
        return pin.length() != 0;
    }

    /** The meter payment needs the work the notice belongs to. */
    public boolean isMeterPaymentEnabled() {
        return isEnabled() && workId.length() != 0;
    }

    /** Shows the notice's pin as a QR code for the passenger to scan; without one nothing shows. */
    public void showQrCode(Activity activity) {
        if (!isEnabled() || !isReady()) {
            return;
        }
        try {
            ImageDialog dialog = new ImageDialog(activity);
            dialog.setImage(new BarcodeEncoder().encodeBitmap(pin, BarcodeFormat.QR_CODE, 200, 200));
            dialog.show();
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    public String getPid() {
        return pid;
    }

    public String getPin() {
        return pin;
    }

    public Object getExtData() {
        return extData;
    }

    public String getWorkId() {
        return workId;
    }
}
