/*
 * Builds the bottom action bar a driver sees during a dispatched trip and rebinds its four buttons
 * from the global AppState whenever refresh runs. refresh picks one bind method from payment and
 * drive state, and each bind method sets a label, listener and style per button through setButton,
 * setStyledButton or setHighlightButton. An empty label hides a button and a null listener dims
 * it. The click listeners read the same AppState fields, post debug commands on the EventBus, and
 * pass trip actions to the task manager given to the constructor, or open fragments and dialogs on
 * the owning MainActivity. Arrival, boarding and give-up clicks first compare calcGoalDistance
 * against configurable thresholds.
 */
package app.dph.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import config.AppState;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.DriverScoreTask;
import com.zalsalix.onedrv.onedrive.chatting.utils.ChatManager;

import settings2.DispatchCallback;

import dialogs.CallOptionDialog;
import dialogs.CustomDialog;
import dialogs.InfoDialog;
import dialogs.MessageDialog;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import app.fragments.EstimateFareFragment;
import app.fragments.GiveUpDialogFragment;
import app.fragments.OffCarAddressFragment;
import app.fragments.PaymentFragment;

import app.phonebook.PhoneBookEntry;

import app.common.DistanceCalculator;
import app.common.JsonMessageBuilder;
import app.common.PrefStore;
import app.common.ResourceUtils;

import net.calsato.OnCarRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

import events.EventMessage;

import protocol.CommandFactory;

public class DphBottomMissionView extends DphBottomPanel {
    /**
     * Owning activity, cast in the constructor; used for fragments, dialogs, preferences and
     * resources.
     */
    private MainActivity mainActivity;
    /**
     * Left slot of the sub-button row (layout id tv_sub_choice_1); every state that shows it binds
     * it to the help dialog.
     */
    private TextView assistButton;
    /**
     * Middle slot (tv_sub_choice_2); depending on state it is the urge button, the baby-seat
     * toggle or the rating-help button.
     */
    private TextView urgeButton;
    /**
     * Right slot (tv_sub_choice_3); depending on state it is give-up, the arrival button or the
     * baby-seat toggle.
     */
    private TextView giveUpButton;
    /**
     * Holds the help dialog; the bind methods switch its change-driver option on or off before the
     * dialog is shown.
     */
    private CallOptionDialog dialogHelper;
    private Dialog helpDialog;
    /**
     * Large highlighted button for the state's main action: boarding, collecting payment, dropping
     * off or moving to the next waypoint.
     */
    private TextView mainActionButton;
    /**
     * Receives every trip command these listeners send, such as arrival, boarding, completion and
     * payment.
     */
    private LorriLinManager taskManager;
    private OnClickListener onArriveClickListener = new OnClickListener() {
        public void onClick(View v) {
            // Distance from the pickup point; it is 0 when no start coordinates are stored, so the
            // threshold checks below then always pass.
            int iCalcGoalDistance = calcGoalDistance();
            JSONObject data = new JSONObject();
            try {
                data.put("goalDistance", iCalcGoalDistance);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            // The debug command is posted before the proximity check, so attempts that end up
            // blocked are logged too.
            EventBus.getDefault().post(CommandFactory.buildDebugCommandWithJson("dbg", "ggs", "PA2", data, true, true));
            // AppState.useAltThresholds picks which threshold applies, openTimeout or netTimeout;
            // both are compared with the distance in the unit DistanceCalculator returns. The
            // check is strict, so with a threshold of 200 a distance of exactly 200 still sends
            // the arrival.
            if (AppState.useAltThresholds && AppState.openTimeout < iCalcGoalDistance) {
                MessageDialog.showWithButton(DphBottomMissionView.this.mainActivity, "提示", "您車子尚未在上車地附近，請到達後再按，以避免被客訴降低星等。", "了解").show();
            } else if (!AppState.useAltThresholds && AppState.netTimeout < iCalcGoalDistance) {
                MessageDialog.showWithButton(DphBottomMissionView.this.mainActivity, "提示", "您車子尚未在上車地附近，請到達後再按，以避免被客訴降低星等。", "了解").show();
            } else {
                // Within range: reports arrival with an empty code, unlike the "A5" code the
                // boarding path sends.
                DphBottomMissionView.this.taskManager.sendBidArrival("");
            }
        }
    };
    private final OnClickListener onBoardClickListener = new OnClickListener() {
        // Computed on every click but only read in the alternate-threshold branch.
        public void onClick(View v) {
            int iCalcGoalDistance = calcGoalDistance();
            EventBus.getDefault().post(CommandFactory.buildDebugCommandWithJson("dbg", "ggs", "PA5", null, true, true));
            // In stage 2 or 3 no distance check is made and boarding is sent directly.
            if (AppState.isActiveInStage2Or3()) {
                DphBottomMissionView.this.taskManager.sendBoardCommand();
                DphBottomMissionView.this.taskManager.showPopup(AppState.serialNo, "start,lock", "0", true);
            } else if (AppState.useAltThresholds && AppState.boardDistanceCheck) {
                // Unlike the arrival check this one is inclusive: with openTimeout 200, a distance
                // of exactly 200 allows arrival but blocks boarding. When blocked, the confirm
                // action of the warning opens showBoardedDialog, and the return means no board
                // command is sent.
                if (AppState.openTimeout <= iCalcGoalDistance) {
                    MessageDialog.buildDialog(DphBottomMissionView.this.mainActivity, "您到上車地了嗎！", "請勿在未達上車地前就按「抵達鍵」，維護信譽、避免客訴、提升星等！", "乘客已在車上", () -> showBoardedDialog(), "了解", null).show();
                    return;
                }
                // Arrival with code "A5" is sent before the board command, so the backend receives
                // both in that order.
                DphBottomMissionView.this.taskManager.sendBidArrival("A5");
                DphBottomMissionView.this.taskManager.sendBoardCommand();
                // Every branch that boards ends with the same "start,lock" popup for the current
                // serial number with index "0".
                DphBottomMissionView.this.taskManager.showPopup(AppState.serialNo, "start,lock", "0", true);
            } else {
                DphBottomMissionView.this.taskManager.sendBoardCommand();
                DphBottomMissionView.this.taskManager.showPopup(AppState.serialNo, "start,lock", "0", true);
            }
        }
    };
    private final OnClickListener onDropOffClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Expired chat messages are cleared only when AppState.balanceText is exactly "1".
            if (AppState.balanceText.equals("1")) {
                ChatManager.getInstance().clearExpireChatMsg();
            }
            // The trip is completed first; the popup below only adds a lock step when a waypoint
            // index applies.
            DphBottomMissionView.this.taskManager.completeTrip();
            if (AppState.routePoints != null) {
                int iCanCallChargeToken = 0;
                // Index rule: multi-point routes use pickIndex, a plain two-point route uses 1,
                // and anything else stays 0, which sends no popup. Example: a multi-point route at
                // pickIndex 2 sends "lock" with "2".
                if (AppState.routePoints.multiPoint) {
                    iCanCallChargeToken = AppState.routePoints.pickIndex;
                } else if (AppState.routePoints.points.size() == 2) {
                    iCanCallChargeToken = 1;
                }
                if (iCanCallChargeToken != 0) {
                    DphBottomMissionView.this.taskManager.showPopup(AppState.serialNo, "lock", String.valueOf(iCanCallChargeToken), true);
                }
            }
        }
    };
    private final OnClickListener onUrgeClickListener =  new OnClickListener() {
        public void onClick(View v) {
            DphBottomMissionView.this.taskManager.sendGreetCommand();
        }
    };
    private final OnClickListener onNoCarClickListener = new OnClickListener() {
        public void onClick(View v) {
            // A null route list or one with fewer than two points opens the fare estimate with
            // true; otherwise with false.
            if (AppState.tripSessionState.getRoutePointList() == null || AppState.tripSessionState.getRoutePointList().size() < 2) {
                DphBottomMissionView.this.mainActivity.showFragment(EstimateFareFragment.newInstance(true));
            } else {
                DphBottomMissionView.this.mainActivity.showFragment(EstimateFareFragment.newInstance(false));
            }
        }
    };
    private final OnClickListener onFillDropOffClickListener = new OnClickListener() {
        public void onClick(View v) {
            DphBottomMissionView.this.mainActivity.showFragment(OffCarAddressFragment.newInstance(true));
        }
    };


    private final OnClickListener onGiveUpClickListener = new OnClickListener() {
        public void onClick(View v) {
            int iCalcGoalDistance = calcGoalDistance();
            JSONObject data = new JSONObject();
            try {
                data.put("goalDistance", iCalcGoalDistance);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            EventBus.getDefault().post(CommandFactory.buildDebugCommandWithJson("dbg", "ggs", "PA8", data, true, true));
            // Same proximity gate as arrival but with queueTimeout or pingTimeout as the
            // threshold, and the debug command "PA8".
            if (AppState.useAltThresholds && AppState.queueTimeout < iCalcGoalDistance) {
                MessageDialog.showWithButton(DphBottomMissionView.this.mainActivity, "提示", "您車子尚未在上車地附近，請到達後再按，以避免被客訴降低星等。", "了解").show();
            } else if (!AppState.useAltThresholds && AppState.pingTimeout < iCalcGoalDistance) {
                MessageDialog.showWithButton(DphBottomMissionView.this.mainActivity, "提示", "您車子尚未在上車地附近，請到達後再按，以避免被客訴降低星等。", "了解").show();
            } else {
                // Reads the give-up alert text stored under "giveUpAlert1" in DPH_VARS, falling
                // back to an empty string, and passes it to the fragment's parseFromJson.
                String giveUpAlert1 = DphBottomMissionView.this.mainActivity.getSharedPreferences("DPH_VARS", 0).getString("giveUpAlert1", "");
                DphBottomMissionView.this.mainActivity.showFragment(GiveUpDialogFragment.newInstance().parseFromJson(giveUpAlert1));
            }
        }
    };
    private final OnClickListener onBabyModeClickListener = new OnClickListener() {
        public void onClick(View v) {
            DispatchCallback callback = AppState.getDispatchCallback();
            // In alert mode the toggle only shows the configured alert and leaves seatCount and
            // the stored preference unchanged.
            if (callback.getBabyBtn().equals(DispatchCallback.FunctionState.FUNCTION_ALERT)) {
                DispatchCallback.createDialog(DphBottomMissionView.this.mainActivity, callback.getNoFuncAlert()).show();
                return;
            }

            // Cycles the mode: none -> auto -> requested -> none
            if (AppState.seatCount == 0) {
                taskManager.showHint("自動背娃");
                AppState.seatCount = 2;
                // Moving to auto mode (2) posts an STS request on the EventBus instead of calling
                // the task manager.
                EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.buildDphRequest("STS", "")));
            } else if (AppState.seatCount == 1) {
                taskManager.showHint("不背娃");
                AppState.seatCount = 0;
                taskManager.clearBabySeatRequest();
            } else if (AppState.seatCount == 2) {
                taskManager.showHint("要背娃");
                AppState.seatCount = 1;
                taskManager.sendBabySeatRequest();
            }

            SharedPreferences.Editor editor = DphBottomMissionView.this.mainActivity.getSharedPreferences("DPH_VARS", 0).edit();
            editor.putInt("sts_baby_mode", AppState.seatCount);
            // commit writes synchronously so the mode stored in sts_baby_mode matches AppState
            // before the handler returns.
            editor.commit();
        }
    };
    private final OnClickListener onNextWaypointClickListener = new OnClickListener() {
        public void onClick(View v) {
            // A locked waypoint moves on with "start"; an unlocked one is locked first. Both use
            // the current pickIndex, so AppState.routePoints must be non-null whenever this
            // listener is bound.
            String status = AppState.routePoints.hasLock ? "start" : "lock";
            DphBottomMissionView.this.taskManager.showPopup(AppState.serialNo, status, String.valueOf(AppState.routePoints.pickIndex), true);
        }
    };
    private final OnClickListener onHelpClickListener = new OnClickListener() {
        public void onClick(View v) {
            // The same dialog instance, created once in the constructor, is reused on every click.
            DphBottomMissionView.this.helpDialog.show();
        }
    };
    private final OnClickListener onCollectClickListener = new OnClickListener() {
        public void onClick(View v) {
            DphBottomMissionView.this.taskManager.startCollectPayment();
        }
    };
    private final OnClickListener onRatingClickListener = new OnClickListener() {
        public void onClick(View v) {
            // Opens a new PaymentFragment on each click.
            DphBottomMissionView.this.mainActivity.showFragment(new PaymentFragment());
        }
    };
    private final OnClickListener onPayClickListener = new OnClickListener() {
        public void onClick(View v) {
            // Bound to the unbound-payment button; startCollectPayment is used when the passenger
            // has a bound payment method.
            DphBottomMissionView.this.taskManager.startCollectPaymentRetry();
        }
    };

    /**
     * Builds a filled rectangle (shape 0) whose stroke and fill share the given color, with 15dp
     * corners converted to pixels: density 2.0 gives a 30px radius. Color.parseColor throws on a
     * string it cannot parse.
     */
    private GradientDrawable createRoundedBackground(String string) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        float f = this.mainActivity.getResources().getDisplayMetrics().density * 15.0f;
        gradientDrawable.setShape(0);
        gradientDrawable.setStroke(2, Color.parseColor(string));
        gradientDrawable.setColor(Color.parseColor(string));
        gradientDrawable.setCornerRadius(f);
        return gradientDrawable;
    }

    /**
     * Straight-line distance from the stored pickup coordinates to the current position, truncated
     * to an int. It returns 0 without start coordinates, and the stored start text must parse as
     * doubles.
     */
    private int calcGoalDistance() {
        if (!AppState.hasStartCoordinates()) {
            return 0;
        }
        double currentLatitude = AppState.getLatitude();
        double currentLongitude = AppState.getLongitude();
        return (int) DistanceCalculator.distance(Double.parseDouble(AppState.startLatitudeText), Double.parseDouble(AppState.startLongitudeText), currentLatitude, currentLongitude);
    }

    private void setViewBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Plain style: blue text on a light gray rounded background.
     */
    private void setButton(TextView button, String text, OnClickListener onClickListener) {
        this.setStyledButton(button, text, onClickListener, false);
    }

    /**
     * Shared button binder. An empty label hides the button and returns before the listener or
     * style is touched, so a hidden button keeps its old listener. A null listener dims the button
     * to 35% opacity and clears its click handler.
     */
    private void setStyledButton(TextView btn, String label, OnClickListener onClickListener, boolean isHighlighted) {
        if (label.equals("")) {
            btn.setVisibility(View.GONE);
            return;
        }
        
        if (onClickListener == null) {
            btn.setAlpha(0.35f);
        } else {
            btn.setAlpha(1.0f);
        }
        btn.setVisibility(View.VISIBLE);
        btn.setText(label);
        btn.setOnClickListener(onClickListener);
        // Highlighted buttons get white text on blue; others get blue text on light gray. Callers
        // that need another text color set it after this call.
        if (isHighlighted) {
            setViewBackground(btn, this.createRoundedBackground("#007AFF"));
            btn.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            setViewBackground(btn, this.createRoundedBackground("#F4F4F4"));
            btn.setTextColor(Color.parseColor("#007AFF"));
        }
    }

    /**
     * Applies setStyledButton, then replaces the background with the given color; text color still
     * follows isActive.
     */
    private void setHighlightButton(TextView button, String text, OnClickListener onClickListener, boolean isActive, String color) {
        this.setStyledButton(button, text, onClickListener, isActive);
        this.setViewBackground(button, this.createRoundedBackground(color));
    }

    /**
     * The activity must be a MainActivity or the cast throws ClassCastException.
     */
    DphBottomMissionView(Activity activity, LorriLinManager lorriLinManager) {
        this.mainActivity = (MainActivity) activity;
        this.taskManager = lorriLinManager;
        // The inflated layout is stored in the view field inherited from DphBottomPanel; the
        // button lookups below depend on it.
        this.view = View.inflate(activity, R.layout.utils_dph_home_bottom_mission, null);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        this.view.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.assistButton = (TextView) this.view.findViewById(R.id.tv_sub_choice_1);
        this.urgeButton = (TextView) this.view.findViewById(R.id.tv_sub_choice_2);
        this.giveUpButton = (TextView) this.view.findViewById(R.id.tv_sub_choice_3);
        this.mainActionButton = (TextView) this.view.findViewById(R.id.tv_main_choice2);
        this.dialogHelper = new CallOptionDialog(activity);
        this.helpDialog = this.dialogHelper.getDialog();
    }

    /**
     * Callback for DriverScoreTask: the result must be a SpannableStringBuilder or the cast
     * throws; it is added as an icon title to the dialog that is already showing.
     */
    private void showSpannedDialog(Dialog dialog, Object scoreText) {
        SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) scoreText;
        InfoDialog.addTitleWithIcon(this.mainActivity, dialog, spannableStringBuilder);
    }

    private void showRatingHelp(View view) {
        // Title and text come from the rating-suggestion preferences, with the built-in strings as
        // defaults when they are not stored.
        String title = PrefStore.getString2(this.mainActivity, PrefStore.rateSuggestPrefs, "title", "如何讓乘客給高評分");
        String message = PrefStore.getString2(this.mainActivity, PrefStore.rateSuggestPrefs, "text", "1.服務好、順著乘客、少生爭執，節省司機時間去賺更多。\n2.一樣米養百樣人，各種乘客都有，賺乘客錢，我們只能讓客人滿意不要客訴。\n3.下車前，記得請乘客給司機好評價。\n4.介紹一位新乘客成功下載App，就獲得一趟5顆星，提升評分。");
        Dialog dialog = InfoDialog.buildInfoDialog(this.mainActivity, title, message);
        // The dialog is shown right away, and the driver score is added to it later when the
        // background task finishes.
        dialog.show();
        DriverScoreTask driverScoreTask = new DriverScoreTask(this.mainActivity, scoreData -> DphBottomMissionView.this.showSpannedDialog(dialog, scoreData));
        // Each click creates a new single-thread executor for the score task.
        driverScoreTask.executeOnExecutor(Executors.newSingleThreadExecutor(), new String[0]);
    }

    @Override
    public void refresh() {
        // Idle payment takes priority over driveState. driveState values other than 1, 2, 3 and 5
        // match no branch, so the buttons keep whatever the last bind set.
        if (AppState.isVehicleIdle() && AppState.isLoginMode1Or9()) {
            this.bindPaymentState();
        } else if (AppState.driveState == 1) {
            this.bindWaitingState();
        } else if (AppState.driveState == 2) {
            this.bindBoardingState();
        } else if (AppState.driveState == 3) {
            this.bindArrivedState();
        } else if (AppState.driveState == 5) {
            this.bindTripState();
        }
    }

    private void bindBoardingState() {
        // Boarding state: help is active, give-up is always dimmed, and the urge button is enabled
        // only when jobState is 1.
        this.dialogHelper.enableChangeDriver();
        this.setButton(this.assistButton, "救援", onHelpClickListener);
        // A jobState other than 0 or 1 leaves the urge button as the previous state left it.
        if (AppState.jobState == 0) {
            this.setButton(this.urgeButton, "催客", null);
        } else if (AppState.jobState == 1) {
            this.setButton(this.urgeButton, "催客", onUrgeClickListener);
        }
        this.setButton(this.giveUpButton, "放棄", null);
        this.setHighlightButton(this.mainActionButton, "乘客上車", onBoardClickListener, true, "#F68A29");
    }

    private void bindArrivedState() {
        this.dialogHelper.enableChangeDriver();
        this.setButton(this.assistButton, "救援", this.onHelpClickListener);
        if (AppState.jobState == 0) {
            this.setButton(this.urgeButton, "催客", null);
        } else if (AppState.jobState == 1) {
            this.setButton(this.urgeButton, "催客", this.onUrgeClickListener);
        }
        // Removes any compound drawables from the urge button, since the same button shows other
        // roles in other states.
        this.urgeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        
        // Give-up is enabled only when keepAliveCount is 1; it is dimmed at 0, and any other value
        // leaves it unchanged.
        if (AppState.keepAliveCount == 0) {
            this.setButton(this.giveUpButton, "放棄", null);
        } else if (AppState.keepAliveCount == 1) {
            this.setButton(this.giveUpButton, "放棄", this.onGiveUpClickListener);
        }
        this.setHighlightButton(this.mainActionButton, "乘客上車", onBoardClickListener, true, "#F68A29");
    }

    /**
     * Idle payment state: all three sub-buttons are hidden first, then the middle slot may be
     * shown again as the baby-seat toggle.
     */
    private void bindPaymentState() {
        this.setButton(this.assistButton, "", null);
        this.setButton(this.urgeButton, "", null);
        this.setButton(this.giveUpButton, "", null);
        this.setHighlightButton(this.mainActionButton, "收款(乘客未綁支付)", onPayClickListener, true, "#F68A29");
        DispatchCallback dispatchCallback = AppState.getDispatchCallback();
        // The toggle is shown in enabled or alert mode; in alert mode the click only shows the
        // alert.
        if (dispatchCallback.getBabyBtn().equals(DispatchCallback.FunctionState.FUNCTION_ENABLED) || dispatchCallback.getBabyBtn().equals(DispatchCallback.FunctionState.FUNCTION_ALERT)) {
            if (AppState.seatCount == 0) {
                this.setStyledButton(this.urgeButton, "不背娃", onBabyModeClickListener, false);
                // The text color is set after setStyledButton because that call resets it to blue.
                this.urgeButton.setTextColor(Color.parseColor("#6B6B6B"));
            } else if (AppState.seatCount == 1) {
                this.setStyledButton(this.urgeButton, "背娃", onBabyModeClickListener, false);
                this.urgeButton.setTextColor(Color.parseColor("#009800"));
            } else if (AppState.seatCount == 2) {
                this.setStyledButton(this.urgeButton, "自動背娃", onBabyModeClickListener, false);
                this.urgeButton.setTextColor(Color.parseColor("#007AFF"));
            }
        }
    }

    private void bindWaitingState() {
        this.dialogHelper.enableChangeDriver();
        this.setButton(this.assistButton, "救援", this.onHelpClickListener);
        // Waiting state: the middle slot is hidden and the right slot becomes the arrival button,
        // gated by the proximity check in onArriveClickListener.
        this.setButton(this.urgeButton, "", null);
        this.setButton(this.giveUpButton, "車抵達", this.onArriveClickListener);
        this.setHighlightButton(this.mainActionButton, "乘客上車", onBoardClickListener, true, "#F68A29");
    }

    private void bindTripState() {
        // During the trip the help dialog's change-driver option is turned off.
        this.dialogHelper.disableChangeDriver();
        this.setButton(this.assistButton, "救援", this.onHelpClickListener);
        this.setButton(this.urgeButton, "", null);
        this.setButton(this.giveUpButton, "", null);
        String fixRoute = PrefStore.getString2(this.mainActivity, PrefStore.dphPrefs, "fixRoute", "");
        String fixRouteWid = PrefStore.getString2(this.mainActivity, PrefStore.dphPrefs, "fixRouteWid", "");
        // Priority of the main button: a fare with the call flag and no meter add-on comes first,
        // then the forced-fare prompt, then single-target routes, and finally multi-point
        // waypoints. Within the first and third groups, meterState 1 with lockedFlag 1 collects
        // bound payment, lockedFlag 0 collects unbound payment, and anything else offers drop-off.
        if (AppState.fareInfo != null && AppState.fareInfo.hasCallFlag() && !AppState.fareInfo.isMeterAdd()) {
            if (AppState.meterState == 1 && AppState.lockedFlag == 1) {
                this.setStyledButton(this.mainActionButton, "收款(客綁支付)", this.onCollectClickListener, true);
            } else if (AppState.meterState == 1 && AppState.lockedFlag == 0) {
                this.setHighlightButton(this.mainActionButton, "收款(乘客未綁支付)", this.onPayClickListener, true, "#F68A29");
            } else {
                this.setStyledButton(this.mainActionButton, "乘客下車", this.onDropOffClickListener, true);
            }
        } else if (AppState.yesNoFlag.equals("Y") && AppState.tripSessionState.getFareValue() == 0) {
            this.setHighlightButton(this.mainActionButton, "無車錶需預告車資", this.onNoCarClickListener, true, "#F68A29");
        } else if (AppState.routePoints == null || AppState.routePoints.lastIsTarget || !AppState.routePoints.multiPoint) {
            // A single-point route still without a destination asks for the drop-off address when
            // time is not synced.
            if (!AppState.timeSynced && AppState.routePoints != null && AppState.routePoints.points.size() == 1) {
                this.setStyledButton(this.mainActionButton, "填寫下車地", this.onFillDropOffClickListener, true);
            } else if (AppState.meterState == 1 && AppState.lockedFlag == 1) {
                this.setStyledButton(this.mainActionButton, "收款(客綁支付)", this.onCollectClickListener, true);
            } else if (AppState.meterState == 1 && AppState.lockedFlag == 0) {
                this.setHighlightButton(this.mainActionButton, "收款(乘客未綁支付)", this.onPayClickListener, true, "#F68A29");
            } else {
                this.setStyledButton(this.mainActionButton, "乘客下車", this.onDropOffClickListener, true);
            }
        } else {
            String text;
            String prefix;
            int iF;
            // The waypoint number shifts by one once the current point is locked. Example:
            // stopCount 4, pickIndex 2 and hasLock true give iF 3 = stopCount - 1, so the label
            // becomes the drop-off label. With hasLock false and pickIndex 1, the label is the
            // arrival prefix followed by "1".
            if (AppState.routePoints.hasLock) {
                iF = AppState.routePoints.pickIndex + 1;
            } else {
                iF = AppState.routePoints.pickIndex;
            }
            if (iF == AppState.routePoints.stopCount - 1) {
                text = "前往下車地";
            } else {
                if (AppState.routePoints.hasLock) {
                    prefix = "前往中途點";
                } else {
                    prefix = "抵達中途點";
                }
                text = prefix + iF;
            }
            this.setStyledButton(this.mainActionButton, text, this.onNextWaypointClickListener, true);
        }
        DispatchCallback dispatchCallback = AppState.getDispatchCallback();
        // The right slot becomes the baby-seat toggle only when the function is enabled or in
        // alert mode; otherwise it stays hidden from the earlier setButton call.
        if (dispatchCallback.getBabyBtn().equals(DispatchCallback.FunctionState.FUNCTION_ENABLED) || dispatchCallback.getBabyBtn().equals(DispatchCallback.FunctionState.FUNCTION_ALERT)) {
            if (AppState.seatCount == 0) {
                this.setStyledButton(this.giveUpButton, "不背娃", onBabyModeClickListener, false);
                this.giveUpButton.setTextColor(Color.parseColor("#6B6B6B"));
            } else if (AppState.seatCount == 1) {
                this.setStyledButton(this.giveUpButton, "背娃", onBabyModeClickListener, false);
                this.giveUpButton.setTextColor(Color.parseColor("#009800"));
            } else if (AppState.seatCount == 2) {
                this.setStyledButton(this.giveUpButton, "自動背娃", onBabyModeClickListener, false);
                this.giveUpButton.setTextColor(Color.parseColor("#007AFF"));
            }
            
            // The rating-help button appears in the middle slot only while busy on an app-booked
            // fare; its text color is set afterwards to override the white from the highlighted
            // style.
            if (AppState.busy) {
                if (AppState.tripSessionState.isAppFare()) {
                    this.setHighlightButton(this.urgeButton, "升評分", this::showRatingHelp, true, "#FFEF00");
                    this.urgeButton.setTextColor(ResourceUtils.getColor(this.mainActivity, R.color.NormalColorDeepBlue));
                }
            }
        }
    }
    /**
     * Shown from the boarding warning. It lists an optional app-boarding request followed by one
     * dial option per phone book entry in group "drv-cc-dph", and each option dismisses the dialog
     * before acting.
     */
    private void showBoardedDialog() {
        String title ="乘客已在車上";
        String message ="逐步啟動客未搭被催收30元，請您接單一律要先按到達鍵，以免影響您車機操作。\n如載錯客，請回去找原乘客，避免被客訴未到。\n如乘客確實上車，按『請App乘客按上車』。\n如果乘客不是App叫車，按『電話進線客服』，請客服檢查沒有載錯客或未到。\n";
        final CustomDialog dialog = new CustomDialog(this.mainActivity);
        dialog.setTitle(title);
        dialog.setContent(message);
        LinearLayout layout = new LinearLayout(this.mainActivity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(layoutParams);

        // The app-boarding option is added only when profile info is loaded and has
        // appBoardEnabled set.
        if (AppState.profileInfo != null && AppState.profileInfo.appBoardEnabled) {
            String commandName = "請App乘客按上車";
            View v = CustomDialog.createColoredTextView(this.mainActivity, commandName, "#007AFF");

            layout.addView(v);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callPassengerApp(dialog, v);
                }
            });
        }

        // With an empty group the dialog may contain only the app option, or no options at all.
        ArrayList<PhoneBookEntry> CCGroup = PhoneBookEntry.loadByGroup(this.mainActivity, "drv-cc-dph");
        for (int i = 0; i < CCGroup.size(); i++) {
            final PhoneBookEntry entry = CCGroup.get(i);
            View v = CustomDialog.createColoredTextView(this.mainActivity, entry.getName(), "#007AFF");
            layout.addView(v);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialPassenger(dialog, entry, v);
                }
            });
        }

        dialog.addContentView(layout);
        dialog.getDialog().show();
    }

    /**
     * Dismisses the dialog, then starts an OnCarRequestTask with the current trip serial number.
     */
    private void callPassengerApp(CustomDialog dialog, View v) {
        dialog.getDialog().dismiss();
        String serialNo = AppState.serialNo;
        OnCarRequestTask onCarRequestTask = new OnCarRequestTask(this.mainActivity, serialNo);
        onCarRequestTask.execute();
    }

    private void dialPassenger(CustomDialog dialog, PhoneBookEntry entry, View v) {
        dialog.getDialog().dismiss();
        // ACTION_DIAL opens the dialer with the entry's number filled in; the call is placed only
        // when the user confirms it there.
        Intent intent = new Intent("android.intent.action.DIAL");
        intent.setData(Uri.parse("tel:" + entry.getPhone()));
        this.mainActivity.startActivity(intent);
    }

}
