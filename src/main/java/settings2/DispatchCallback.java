/*
 * Turns a JSON settings object into per-feature display states and builds a prompt dialog. The
 * constructor reads each feature key through parseFunctionState: "yes" enables, "reject" yields
 * FUNCTION_ALERT, and anything else, including an absent key, hides the feature. Alert text, two
 * links, a skill type and two range values are copied alongside. Getters return the stored values,
 * so a null JSON leaves every field at its declared default. createDialog is static and
 * independent of the parsed state; its second button posts an event on the default EventBus before
 * closing.
 */
package settings2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.energyworldlimited.onetaxi.R;

import dialogs.CustomDialog;
import dialogs.ActionDialog;

import app.common.ResourceUtils;

import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

import events.EventMessage;
import protocol.CommandFactory;

public class DispatchCallback {
	
	/**
	 * Three display outcomes; FUNCTION_ALERT is produced only from the string "reject".
	 */
	public enum FunctionState {
		FUNCTION_ENABLED, FUNCTION_GONE, FUNCTION_ALERT
	}
	
	private String noFuncAlert = "";
	/**
	 * Features start hidden and stay hidden unless the JSON says "yes" or "reject".
	 */
	private FunctionState zone = FunctionState.FUNCTION_GONE;
	private FunctionState book = FunctionState.FUNCTION_GONE;
	private FunctionState simuBtn = FunctionState.FUNCTION_GONE;
	private FunctionState spotBtn = FunctionState.FUNCTION_GONE;
	private FunctionState inspectBtn = FunctionState.FUNCTION_GONE;
	private FunctionState telBtn = FunctionState.FUNCTION_GONE;
	private FunctionState silverBtn = FunctionState.FUNCTION_GONE;
	private FunctionState insureBtn = FunctionState.FUNCTION_GONE;
	private FunctionState bigdataBtn = FunctionState.FUNCTION_GONE;
	private FunctionState bulletinBtn = FunctionState.FUNCTION_GONE;
	private FunctionState helpBtn = FunctionState.FUNCTION_GONE;
	private FunctionState videoBtn = FunctionState.FUNCTION_GONE;
	private FunctionState rangeBtn = FunctionState.FUNCTION_GONE;
	private FunctionState autoJcase = FunctionState.FUNCTION_GONE;
	private FunctionState skillBtn = FunctionState.FUNCTION_GONE;
	/**
	 * Compared against "173" by isSkillFuncType173; it stays empty when json is null and becomes
	 * "178" when the key is absent.
	 */
	private String skillFuncType = "";
	
	/**
	 * The only feature that starts enabled, and the constructor sets it enabled again regardless
	 * of the JSON.
	 */
	private FunctionState mainFunc = FunctionState.FUNCTION_ENABLED;
	
	private FunctionState mapBtn = FunctionState.FUNCTION_GONE;
	private FunctionState babyBtn  = FunctionState.FUNCTION_GONE;
	private FunctionState drvSvcBtn  = FunctionState.FUNCTION_GONE;
	private String drvSvcBtnLink = "";
	private FunctionState outerGuideBtn = FunctionState.FUNCTION_GONE;
	private String outerGuideBtnLink = "";
	
	private FunctionState postCard = FunctionState.FUNCTION_GONE;
	private FunctionState awardCard = FunctionState.FUNCTION_GONE;
	
	private FunctionState bankAccount = FunctionState.FUNCTION_GONE;
	
	/**
	 * These defaults survive only when json is null; otherwise optDouble overwrites them, giving
	 * NaN for an absent or non-numeric key.
	 */
	private float rangeCity = 4.0f;
	private float rangeSuburb = 6.0f;
	
	
	public DispatchCallback(JSONObject json) {
		
		// A null object keeps all defaults instead of failing.
		if(json == null) {
			return;
		}
		
		// optString gives an empty string for absent keys, which parseFunctionState maps to
		// FUNCTION_GONE.
		noFuncAlert = json.optString("nofunc_alert");
		
		zone = parseFunctionState(json.optString("zone"));
		book = parseFunctionState(json.optString("book"));
		
		mapBtn = parseFunctionState(json.optString("mapbtn"));
		babyBtn = parseFunctionState(json.optString("babybtn"));
		drvSvcBtn = parseFunctionState(json.optString("drv_svcbtn"));
		drvSvcBtnLink = json.optString("drv_svcbtn_link");
		
		simuBtn = parseFunctionState(json.optString("simubtn"));
		spotBtn = parseFunctionState(json.optString("spotbtn"));
		inspectBtn = parseFunctionState(json.optString("inspectbtn"));
		bigdataBtn = parseFunctionState(json.optString("bigdatabtn"));
		telBtn = parseFunctionState(json.optString("telbtn"));
		silverBtn = parseFunctionState(json.optString("silverbtn"));
		insureBtn = parseFunctionState(json.optString("insurebtn"));
		bulletinBtn = parseFunctionState(json.optString("bulletinbtn"));
		mainFunc = FunctionState.FUNCTION_ENABLED;
		helpBtn = parseFunctionState(json.optString("helpbtn"));
		videoBtn = parseFunctionState(json.optString("videobtn"));
		
		
		rangeBtn = parseFunctionState(json.optString("rangebtn"));
		
		autoJcase = parseFunctionState(json.optString("auto_jcase"));
		rangeCity = (float)json.optDouble("range_city");
		rangeSuburb = (float)json.optDouble("range_suburb");
		
		skillBtn = parseFunctionState(json.optString("skillbtn"));
		skillFuncType = json.optString("skillFuncType","178");
		
		outerGuideBtn = parseFunctionState(json.optString("outer_guide_btn"));
		outerGuideBtnLink = json.optString("outer_guide_btn_link");
		
		postCard = parseFunctionState(json.optString("post_card"));
		
		awardCard = parseFunctionState(json.optString("award_card"));
		
		bankAccount = parseFunctionState(json.optString("bank_account"));
	}
	
	/**
	 * These handlers take a (Dialog, View) pair so they can be passed to addButton as method
	 * references; the view is ignored.
	 */
	private static void dismissDialog(Dialog dialog, @SuppressWarnings("unused") View v) {
		dialog.dismiss();
	}

	private static void sendRefAndDismiss(Dialog dialog, @SuppressWarnings("unused") View v) {		
		// The jump-tab event carries an empty JSON payload and is posted before the dialog closes.
		EventMessage msg = CommandFactory.createJumpTab("ref_mypkg", new JSONObject());
		EventBus.getDefault().post(msg);
		dialog.dismiss();
	}
	
	/**
	 * Builds a fresh ActionDialog on each call and returns its underlying Dialog. The first button
	 * only closes it, and the second also posts the tab-jump event.
	 */
	public static Dialog createDialog(Context context,
			String message) {
			
		ActionDialog dialog = new ActionDialog(context);
		dialog.setTitle("提示");
		dialog.setContent(message);
		dialog.addButton(ActionDialog.createTextView(
				context,
				"確認",
				ResourceUtils.getColor(context, R.color.NormalColorBlue)),
				DispatchCallback::dismissDialog
		);
		
		dialog.addButton(CustomDialog.createTextView(
				context,
				"看升級內容",
				ResourceUtils.getColor(context, R.color.NormalColorBlue)),
				DispatchCallback::sendRefAndDismiss
		);
		return dialog.getDialog();
	}
				
	/**
	 * Comparison is exact and case-sensitive, so "Yes" or padded values fall through to
	 * FUNCTION_GONE.
	 */
	private FunctionState parseFunctionState(String json) {
		if(json.equals("yes")) {
			return FunctionState.FUNCTION_ENABLED;
		} else if(json.equals("reject")) {
			return FunctionState.FUNCTION_ALERT; 
		} else {
			return FunctionState.FUNCTION_GONE;
		}
	}
	
	public FunctionState getSilverBtn() {
		return silverBtn;
	}
	
	public FunctionState getSpotBtn() {
		return spotBtn;
	}
	
	public FunctionState getBulletinBtn() {
		return bulletinBtn;
	}
	
	public FunctionState getHelpBtn() {
		return helpBtn;
	}
	
	public FunctionState getVideoBtn() {
		return videoBtn;
	}
	
	public FunctionState getZone() {
		return zone;
	}
	
	/**
	 * True only for exactly "173"; both the "178" fallback and the empty default give false.
	 */
	public boolean isSkillFuncType173() {
		return skillFuncType.equals("173");
	}
	
	public String getNoFuncAlert() {
		return noFuncAlert;
	}
	
	public FunctionState getAutoJcase() {
		return autoJcase;
	}
	
	public FunctionState getAwardCard() {
		return awardCard;
	}
	
	public FunctionState getBabyBtn() {
		return babyBtn;
	}

	public FunctionState getBankAccount() {
		return bankAccount;
	}
	
	public FunctionState getBigDataBtn() {
		return bigdataBtn;
	}
	
	public FunctionState getBook() {
		return book;
	}
	
	public FunctionState getMainFunc() {
		return mainFunc;
	}
	
	/**
	 * Returned as parsed, so NaN is possible when the key was absent.
	 */
	public float getRangeCity() {
		return rangeCity;
	}
	
	public float getRangeSuburb() {
		return rangeSuburb;
	}
	
	public FunctionState getRangeBtn() {
		return rangeBtn;
	}

	public FunctionState getDrvSvcBtn() {
		return drvSvcBtn;
	}
	public String getDrvSvcBtnLink() {
		return drvSvcBtnLink;
	}

	public FunctionState getSkillBtn() {
		return skillBtn;
	}
	
	public FunctionState getInspectBtn() {
		return inspectBtn;
	}

	public FunctionState getInsureBtn() {
		return insureBtn;
	}

	public FunctionState getMapBtn() {
		return mapBtn;
	}
	
	public FunctionState getOuterGuideBtn() {
		return outerGuideBtn;
	}
	public String getOuterGuideBtnLink() {
		return outerGuideBtnLink;
	}

	public FunctionState getPostCard() {
		return postCard;
	}

	public FunctionState getTelBtn() {
		return telBtn;
	}

	public FunctionState getSimuBtn() {
		return simuBtn;
	}
}
