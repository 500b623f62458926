/*
 * Builds a driver top status bar from the static AppState fields and keeps it in step through
 * refresh(), which recomputes the text colour, both status labels, the work-state switch and the
 * carStatus button. Tapping the work-state switch opens a popup menu whose items change AppState
 * and call LorriLinManager. Tapping carStatus sends METER commands and stores an ignore flag in
 * dphPrefs. The handlers change AppState but mostly do not redraw the bar, so the views show
 * AppState only as of the last refresh(). The popupWindow field is shared so that only one menu is
 * shown at a time and dismissPopup can close it.
 */
package app.dph.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import config.AppState;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import app.notdisturb.NotDisturbTask;

import app.binding.DphTopWaitBinding;
import app.binding.DphWorkStateListBinding;

import app.common.PrefStore;
import app.common.ResourceUtils;

import settings2.DispatchCallback;

import dialogs.DialogStyles;
import dialogs.MessageDialog2;

import featureflag.Feature;
import featureflag.FeatureConfig;

import java.util.Locale;

/**
 * Apart from the popup and the cached colour, every decision here reads AppState at the moment of
 * the call rather than any copy held by this class.
 */
public class DphTopBarController extends BaseTopView {
    private Activity activity;
    private DphTopWaitBinding binding;
    private LorriLinManager taskManager;
    /**
     * Set by updateTextColor at the start of refresh(): white when AppState.debugMode is set,
     * black otherwise, and applied only to bidState.
     */
    private int textColor;

    /**
     * Stays null until showWorkPopup first runs; the onSelect handlers dismiss it without a null
     * check, so they rely on being reached only from a menu that exists.
     */
    private PopupWindow popupWindow = null;

    /**
     * Shared by the carStatus button; updateDispatchButton, endShift and this listener itself
     * attach it again whenever the button is made active.
     */
    private View.OnClickListener workClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This is the same condition under which updateDispatchButton dims the button and
            // removes this listener, so a tap that arrives before the next refresh() still does
            // nothing.
            if (AppState.workState == 1 && AppState.driveState == 0) {
                return;
            }

            // In login modes 0/8 the tap leads to endShift; when onlineStatus is 1 a confirmation
            // dialog must be accepted first, otherwise endShift runs at once.
            if (AppState.isLoginMode0Or8()) {
                if (AppState.onlineStatus == 1) {
                    MessageDialog2.createMessageDialog(activity, "防誤按，您確定要上車嗎?", "確認上車", new DialogStyles.DismissCallback() {
                        @Override
                        public void onAction() {
                            endShift();
                        }
                    }).show();
                } else {
                    endShift();
                }
            } else if (AppState.isLoginMode1Or9()) {
                // In modes 1/9 the manager gets METER status 9 and the off-car voice, and the
                // ignore flag is cleared: false and 0 are written both to AppState and to dphPrefs
                // under the two keys, so memory and storage agree.
                taskManager.sendStatusCommand("METER", "9");
                taskManager.sendOffCarVoice();

                AppState.timeSynced = false;
                AppState.lastPingTime = 0;

                PrefStore.putBoolean(activity, PrefStore.dphPrefs, "ignoreOffCarAddress", AppState.timeSynced);
                PrefStore.putLong(activity, PrefStore.dphPrefs, "ignoreOffCarAddressTimestamp", AppState.lastPingTime);

                binding.carStatus.setAlpha(1.0f);
                binding.carStatus.setOnClickListener(workClickListener);
                binding.carStatus.setText("路招下車");
                binding.carStatus.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.top_bar_down, 0, 0);
            }
        }
    };

    /**
     * Inflates the layout at once and exposes its root through the inherited rootView, so the bar
     * can be added to a hierarchy before the first refresh().
     */
    DphTopBarController(Activity activity, LorriLinManager taskManager) {
        this.activity = activity;
        this.taskManager = taskManager;

        this.binding = DphTopWaitBinding.inflate(LayoutInflater.from(activity));
        this.rootView = binding.getRoot();
    }


    /**
     * Handles the offline-without-push item. If that state is already set (tickCount 0,
     * pendingCount 1), it only closes the menu. With tickCount 1 it mutes sound, sets pendingCount
     * to 1 and calls setOffMode(true); otherwise it starts a NotDisturbTask with false.
     */
    private void onSelectOffMode(LorriLinManager taskManager, Context context, View v) {
        if (AppState.tickCount == 0 && AppState.pendingCount == 1) {
            popupWindow.dismiss();
            return;
        }

        if (AppState.tickCount == 1) {
            AppState.soundEnabled = false;
            AppState.pendingCount = 1;
            taskManager.setOffMode(true);
        } else {
            new NotDisturbTask(context, false).execute();
        }

        popupWindow.dismiss();
    }

    /**
     * Serves as the popup's dismiss action, so stateWork is enabled again however the menu closes.
     */
    private void enableWorkButton() {
        binding.stateWork.setEnabled(true);
    }

    /**
     * Sets onlineStatus to 0 before sending METER 8, the note and the on-car voice, then branches
     * on seatCount. With 2 it sets the ignore flag to true with the current time in AppState and
     * dphPrefs and switches the button to the up label and icon. With 1 or 0 it only calls the
     * matching manager method with false. Any other seatCount does nothing further.
     */
    private void endShift() {
        AppState.onlineStatus = 0;
        taskManager.sendStatusCommand("METER", "8");
        taskManager.sendStatusNote("載客除班");
        taskManager.sendOnCarVoice();

        if (AppState.seatCount == 2) {
            taskManager.setNotCarryingChild(false);

            AppState.timeSynced = true;
            AppState.lastPingTime = System.currentTimeMillis();

            PrefStore.putBoolean(activity, PrefStore.dphPrefs, "ignoreOffCarAddress", AppState.timeSynced);
            PrefStore.putLong(activity, PrefStore.dphPrefs, "ignoreOffCarAddressTimestamp", AppState.lastPingTime);

            binding.carStatus.setAlpha(1.0f);
            binding.carStatus.setOnClickListener(workClickListener);
            binding.carStatus.setText("路招上車");
            binding.carStatus.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.top_bar_up, 0, 0);
        } else if (AppState.seatCount == 1) {
            taskManager.setCarryingChild(false);
        } else if (AppState.seatCount == 0) {
            taskManager.setNotCarryingChild(false);
        }
    }
    /**
     * Dims carStatus to 0.35 and removes its listener while workState is 1 and driveState is 0;
     * otherwise it is active, with label and icon chosen by login mode. If neither mode check
     * matches, the earlier text and icon stay.
     */
    private void updateDispatchButton() {
        if (AppState.workState == 1
                && AppState.driveState == 0) {
            binding.carStatus.setAlpha(0.35f);
            binding.carStatus.setOnClickListener(null);
        } else {
            binding.carStatus.setAlpha(1.0f);
            binding.carStatus.setOnClickListener(workClickListener);
            binding.carStatus.setTextColor(Color.parseColor((AppState.debugMode) ? "#FFFFFF" : "#000000"));

            if (AppState.isLoginMode1Or9()) {
                binding.carStatus.setText("路招下車");
                binding.carStatus.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.top_bar_down, 0, 0);
            } else if (AppState.isLoginMode0Or8()){
                binding.carStatus.setText("路招上車");
                binding.carStatus.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.top_bar_up, 0, 0);
            }
        }
    }

    private void updateTextColor() {
        textColor = Color.parseColor((AppState.debugMode) ? "#FFFFFF" : "#000000");
    }

    /**
     * Tries four active looks in order, and the first match sets the tint, label and click
     * handler. For example, tickCount 0 with pendingCount 1 gives the without-push tint and 關機.
     * Any other mix, such as tickCount 1 with workState -1, disables the switch at 0.2 alpha and
     * keeps its previous label and listener. When the feature is off, the switch is only made
     * invisible.
     */
    private void updateWorkSwitch() {
        if (!FeatureConfig.isEnabled(Feature.SHOW_DPH_WORK_SWITCH)) {
            binding.stateWork.setVisibility(View.INVISIBLE);
        } else if (AppState.tickCount == 0
                && AppState.pendingCount == 1
        ) {
            binding.stateWork.setEnabled(true);
            binding.stateWork.setAlpha(1.0f);
            binding.stateWork.setCompoundDrawableTintList(
                    ColorStateList.valueOf(
                            ResourceUtils.getColor(activity, R.color.DphTopWaitStateOfflineWithoutPush)
                    )
            );
            binding.stateWork.setText("關機");
            // All four click handlers open the same popup anchored on stateWork; they differ only
            // in name.
            binding.stateWork.setOnClickListener(this::onOfflineClick);
        } else if (AppState.tickCount == 0
                && AppState.pendingCount == 0
        ) {
            binding.stateWork.setEnabled(true);
            binding.stateWork.setAlpha(1.0f);
            binding.stateWork.setCompoundDrawableTintList(
                    ColorStateList.valueOf(
                            ResourceUtils.getColor(activity, R.color.DphTopWaitStateOfflineWithPush)
                    )
            );
            binding.stateWork.setText("關機");
            binding.stateWork.setOnClickListener(this::onOfflineWithPushClick);
        } else if (AppState.tickCount == 1
                && AppState.workState == -3
        ) {
            binding.stateWork.setEnabled(true);
            binding.stateWork.setAlpha(1.0f);
            binding.stateWork.setCompoundDrawableTintList(
                    ColorStateList.valueOf(
                            ResourceUtils.getColor(activity, R.color.DphTopWaitStateRest)
                    )
            );
            binding.stateWork.setText("休息");
            binding.stateWork.setOnClickListener(this::onRestClick);
        } else if (AppState.tickCount == 1
                && AppState.workState == 0
                && AppState.heartbeatInterval == 0
        ) {
            binding.stateWork.setEnabled(true);
            binding.stateWork.setAlpha(1.0f);
            binding.stateWork.setCompoundDrawableTintList(
                    ColorStateList.valueOf(
                            ResourceUtils.getColor(activity, R.color.DphTopWaitStateWork)
                    )
            );
            binding.stateWork.setText("上線");
            binding.stateWork.setOnClickListener(this::onOnlineClick);
        } else {
            binding.stateWork.setEnabled(false);
            binding.stateWork.setAlpha(0.2f);
        }
    }

    /**
     * Closes any menu already showing, then builds a new one each time. Each item is wired to its
     * onSelect handler, and the checked item follows the same conditions that updateWorkSwitch
     * uses.
     */
    private void showWorkPopup(Context context, LorriLinManager taskManager, View v) {
        Log.d("WORK_POPUP", "work popup view");

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        DphWorkStateListBinding menu = DphWorkStateListBinding.inflate(LayoutInflater.from(activity));

        popupWindow = new PopupWindow(
                menu.getRoot(),
                ListPopupWindow.WRAP_CONTENT,
                ListPopupWindow.WRAP_CONTENT
        );

        /* 上線 */
        menu.tvWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSelectWorkOn(taskManager, view);
            }
        });

        /* 休息 */
        menu.tvRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSelectRest(taskManager, view);
            }
        });

        /* 關機 */
        menu.tvOfflineWithPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSelectOff(taskManager, context, view);
            }
        });

        menu.tvOfflineWithoutPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectOffMode(taskManager, context, v);
            }
        });

        // 初始化核取方塊的勾選狀態
        if (AppState.tickCount == 0 && AppState.pendingCount == 1) {
            menu.tvOfflineWithoutPush.setCheck(true);
        } else if (AppState.tickCount == 0 && AppState.pendingCount == 0) {
            menu.tvOfflineWithPush.setCheck(true);
        } else if (AppState.tickCount == 1 && AppState.workState == -3) {
            menu.tvRest.setCheck(true);
        } else if (AppState.tickCount == 1 && AppState.workState == 0 && AppState.heartbeatInterval == 0) {
            menu.tvWork.setCheck(true);
        }

        // A touch outside closes the menu, which fires the dismiss listener and re-enables
        // stateWork.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                enableWorkButton();
            }
        });

        // Drops below the anchor, moved 10 px to the left.
        popupWindow.showAsDropDown(v,
                -10, 0,
                Gravity.LEFT
        );

        // The width is set after showAsDropDown, once the root has been attached and given layout
        // params: 80% of the display width, so a 1080 px wide screen gives 864 px.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int popupWindowWidth = (int) (displayMetrics.widthPixels * 0.8);
        menu.getRoot().getLayoutParams().width = popupWindowWidth;
    }

    /**
     * Joins up to three parts. onlineStatus 0 or 1 gives 未進班 or 進班. quota 0 or 1 adds 不用牌 or 要用牌
     * in parentheses. pickupMode 1 adds 進快站. Any other value adds an empty string, so onlineStatus
     * 1, quota 1 and pickupMode 0 give 進班(要用牌).
     */
    private String buildBidStatusText() {
        return ((AppState.onlineStatus == 0) ? "未進班" : ((AppState.onlineStatus == 1) ? "進班" : "")) +
                ((AppState.quota == 0) ? "(不用牌)" : (AppState.quota == 1 ? "(要用牌)" : "")) +
                ((AppState.pickupMode == 1) ? "(進快站)" : "");
    }

    private String buildDphStatusText() {
        String dphString = "";

        // The colour is reset on every call because only the auto-dispatch branch turns it red;
        // without the reset, the red would carry over to later states.
        binding.dphState.setTextColor(activity.getResources().getColor(R.color.NormalTextColor));

        if (AppState.workState == -6) {
            dphString = "關機中...";
        } else if (AppState.workState == -5) {
            dphString = "開等連...";
        } else if (AppState.workState == -4) {
            dphString = "開機中...";
        } else if (AppState.workState == -3) {
            dphString = "休息中...";
        } else if (AppState.workState == -2) {
            dphString  = "連線中...";
        } else if (AppState.workState == -1) {
            dphString  = "同步中...";
        } else if (AppState.workState == 1
                && AppState.driveState == 0
                && AppState.errCount == 1
        ) {
            // The errCount 1 test must come before the broader workState 1 / driveState 0 test, or
            // 自動派中 could never be chosen.
            dphString  = "自動派中";
        } else if (AppState.workState == 1
                && AppState.driveState == 0
        ) {
            dphString  = "搶答中";
        } else if (AppState.workState == 0) {
            if (AppState.heartbeatInterval == 0) { /* 等派 */
                if (AppState.errCount == 0) {
                    dphString  = "空車等派中...";
                } else {
                    // While waiting with a nonzero errCount, FUNCTION_GONE or FUNCTION_ALERT from
                    // the callback gives the plain label. Otherwise the autoMaxDistance preference
                    // (default 5.0) is shown to one decimal, giving for example 5.0km空車自動派.
                    DispatchCallback dispatchCallback = AppState.getDispatchCallback();

                    dphString = (dispatchCallback.getAutoJcase().equals(DispatchCallback.FunctionState.FUNCTION_GONE)
                            || dispatchCallback.getAutoJcase().equals(DispatchCallback.FunctionState.FUNCTION_ALERT))
                            ? "空車自動派"
                            : String.format(
                            Locale.TRADITIONAL_CHINESE,
                            "%.1fkm空車自動派",
                            PrefStore.getFloat2(activity, PrefStore.dphPrefs, "autoMaxDistance", 5.0f));
                    binding.dphState.setTextColor(Color.parseColor("#FF0000"));
                }
            } else if (AppState.heartbeatInterval == 1) { /* 等回應 */
                dphString  = "等回應";
            } else {
                dphString  = "";
            }
        } else {
            dphString  = "";
        }

        Log.d("DphString", "dphString = " + AppState.workState);

        return dphString;
    }

    private void onOfflineClick(View v) {
        showWorkPopup(activity, taskManager, binding.stateWork);
    }

    private void onOfflineWithPushClick(View v) {
        showWorkPopup(activity, taskManager, binding.stateWork);
    }

    private void onRestClick(View v) {
        showWorkPopup(activity, taskManager, binding.stateWork);
    }

    private void onOnlineClick(View v) {
        showWorkPopup(activity, taskManager, binding.stateWork);
    }

    /**
     * Does nothing but close the menu when tickCount is 1 and workState is 0. Otherwise it enables
     * sound, clears pendingCount and reconnecting, then calls startWork when tickCount is 1 and
     * goOffline otherwise.
     */
    private void onSelectWorkOn(LorriLinManager taskManager, View v) {
        if (AppState.tickCount == 1 && AppState.workState == 0) {
            popupWindow.dismiss();
            return;
        }

        AppState.soundEnabled = true;
        AppState.pendingCount = 0;
        AppState.reconnecting = false;

        if (AppState.tickCount == 1) {
            taskManager.startWork();
        } else {
            taskManager.goOffline();
        }

        popupWindow.dismiss();
    }

    /**
     * Works like onSelectWorkOn, except that it also stamps lastSeenTime with the current time and
     * sets reconnecting to true before calling startRest or goOffline.
     */
    private void onSelectRest(LorriLinManager taskManager, View v) {
        if (AppState.tickCount == 1 && AppState.workState == -3) {
            popupWindow.dismiss();
            return;
        }

        AppState.soundEnabled = true;
        AppState.pendingCount = 0;
        AppState.lastSeenTime = System.currentTimeMillis();
        AppState.reconnecting = true;

        if (AppState.tickCount == 1) {
            taskManager.startRest();
        } else {
            taskManager.goOffline();
        }

        popupWindow.dismiss();
    }

    /**
     * The inverse of onSelectOffMode. It only closes the menu when tickCount and pendingCount are
     * both 0. With tickCount 1 it mutes sound, calls setOffMode(false) and sets pendingCount to 0;
     * otherwise it starts a NotDisturbTask with true.
     */
    private void onSelectOff(LorriLinManager taskManager, Context context, View v) {
        if (AppState.tickCount == 0 && AppState.pendingCount == 0) {
            popupWindow.dismiss();
            return;
        }

        if (AppState.tickCount == 1) {
            AppState.soundEnabled = false;
            taskManager.setOffMode(false);
            AppState.pendingCount = 0;
        } else {
            new NotDisturbTask(context, true).execute();
        }

        popupWindow.dismiss();
    }

    /**
     * The colour is computed first because bidState uses it. The feature check can only hide
     * bidState; nothing here makes it visible again.
     */
    @Override
    public void refresh() {
        updateTextColor();

        /* 上下線狀態 */
        binding.dphState.setText(buildDphStatusText());

        /* 進班與用不用牌 */
        binding.bidState.setText(buildBidStatusText());
        binding.bidState.setTextColor(textColor);

        if (!FeatureConfig.isEnabled(Feature.SHOW_DPH_TOP_BID_STATE)) {
            binding.bidState.setVisibility(View.GONE);
        }

        updateWorkSwitch();
        updateDispatchButton();
    }

    /**
     * The null check allows this to be called before any menu has been created.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
