/*
 * A list row of type 2 built from one JSON transaction record, with fields read through getters.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Transaction extends Item {

    private String transTime;
    private String status;
    private String mainName;
    private String subName;
    private int amount;
    private int editMode;
    private int transactionId;
    private String bidFlag;
    private String onShort;
    private String memo;
    private String transferDate;

    /**
     * Every key except transfer_date is required, and a missing key or wrong type makes the getter
     * throw JSONException to the caller. transfer_date uses optString, so it becomes an empty
     * string when absent.
     */
    public Transaction(JSONObject jsonObject) throws JSONException {
        super();
        super.type = 2;
        transTime = jsonObject.getString("trans_time");
        status = jsonObject.getString("status");
        mainName = jsonObject.getString("name_main");
        subName = jsonObject.getString("name_sub");
        amount = jsonObject.getInt("amount");
        editMode = jsonObject.getInt("edit_mode");
        transactionId = jsonObject.getInt("id");
        bidFlag = jsonObject.getString("bid_flag");
        onShort = jsonObject.getString("on_short");
        memo = jsonObject.getString("memo");
        transferDate = jsonObject.optString("transfer_date");
    }

    public String getBidFlag() {
        return bidFlag;
    }

    public int getAmount() {
        return amount;
    }

    public String getTime() {

        // Returns the part after the first space, so a value made of a date, a space and a time
        // gives the time. With no space the whole string comes back, and with extra spaces only
        // the second part is returned.
        String[] parts = transTime.split(" ");

        return parts.length >= 2 ? parts[1] : transTime;
    }

    public int getEditMode() {
        return editMode;
    }

    public int getTransactionId() {
        return transactionId;
    }

    public String getMainName() {
        return mainName;
    }

    public String getMemo() {
        return memo;
    }

    public String getOnShort() {
        return onShort;
    }

    public String getStatus() {
        return status;
    }

    public String getTransTime() {
        return transTime;
    }

    public String getTransferDate() {
        return transferDate;
    }

}
