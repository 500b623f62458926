/*
 * Holds voucher texts and item lists read once from a JSON object in the constructor; missing
 * string keys become empty strings.
 */
package app.msgstore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.download.AdItem;

public class VoucherConfig {
	private String meterVoucher;
	private String fixVoucher;
	private String meterVoucherHtml;
	private String fixVoucherHtml;
	private String cancelOffsetTitle;

	private ArrayList payHelp;
	private ArrayList cancelBind;
	private ArrayList cancelOffset;
	
	public VoucherConfig(JSONObject json) {
		meterVoucher = json.optString("paperVoucher_Meter");
		fixVoucher = json.optString("paperVoucher_Fix");
		meterVoucherHtml = json.optString("paperVoucher_Meter_Html");
		fixVoucherHtml = json.optString("paperVoucher_Fix_Html");
		cancelOffsetTitle = json.optString("CancelOffsetTitle");
		// A missing or non-array key gives an empty list rather than null.
		payHelp = parseItems(json.optJSONArray("pay_help"));
		cancelBind = parseItems(json.optJSONArray("cancelBind"));
		cancelOffset = parseItems(json.optJSONArray("cancelOffset"));
	}

	private ArrayList parseItems(JSONArray jAry) {
		ArrayList out = new ArrayList();
		if (jAry == null) return out;
		for (int i = 0; i < jAry.length(); i ++) {
			try {
				// An element that is not a JSON object is skipped and the rest are kept.
				out.add(new AdItem(jAry.getJSONObject(i)));
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		return out;
	}
	
	/**
	 * Getters return the lists built in the constructor, so a caller's changes show up in this
	 * object.
	 */
	public ArrayList getCancelBind() {
		return cancelBind;
	}

	public ArrayList getCancelOffset() {
		return cancelOffset;
	}
	
	public String getFixVoucherHtml() {
		return fixVoucherHtml;
	}

	public String getMeterVoucherHtml() {
		return meterVoucherHtml;
	}

}
