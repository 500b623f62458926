/*
 * Holds the fields of a QR fetch reply, filling missing keys with defaults (status ERR, state
 * fail, QR empty) so a sparse reply reads as a failure.
 */
package app.loadservice;

import org.json.JSONObject;

public class QrCodeResult
{

    private String status;
    private String state;
    private String qrCode;
    private String wid;
    private boolean success;
    private boolean started;

    public QrCodeResult(JSONObject jsonObject, String wid)
    {
        this.status = jsonObject.optString("status", "ERR");
        this.state = jsonObject.optString("state", "fail");
        this.qrCode = jsonObject.optString("QR", "");
        this.wid = wid;
        // success needs both state succ and status OK, while started checks state alone;
        // {"status":"OK","state":"start"} gives started true and success false.
        this.success = state.equals("succ") && status.equals("OK");
        this.started = state.equals("start");
    }

    public String getQrCode()
    {
        return qrCode;
    }

    public String getWid()
    {
        return wid;
    }

    public boolean isStarted()
    {
        return started;
    }

    public boolean isSuccess()
    {
        return success;
    }
}
