/*
 * Drives a three-button bottom bar whose labels, icons and click actions follow AppState. refresh
 * chooses one of three layouts: a fully dimmed shift layout while workState is 1 and driveState is
 * 0, otherwise the map/shift layout for login modes 0 or 8, or the child-seat layout for modes 1
 * or 9. Click handlers change AppState, call the task manager or open dialogs, and then redraw
 * their own button. The map handler also calls the DphHome listener.
 */
package app.dph.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import config.AppState;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import settings2.DispatchCallback;

import dialogs.DialogStyles;
import dialogs.MessageDialog2;

import app.common.JsonMessageBuilder;

import app.dph.home.DphFunctionsFragment;

import app.daldato.ShiftDialog;

import org.greenrobot.eventbus.EventBus;

import events.EventMessage;

public class DphBottomNormal extends DphBottomPanel {
    private Activity activity;
    private TextView button1, button2, button3;
    private DphHome.DphListener listener;
    private LorriLinManager taskManager;

    /**
     * The buttons stay unconfigured until refresh runs. The layout fills the width (-1) and wraps
     * its height (-2).
     */
    DphBottomNormal(Activity activity, LorriLinManager taskManager) {
        this.activity = activity;
        this.taskManager = taskManager;
        view = View.inflate(activity, R.layout.utils_dph_home_bottom_normal, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        button1 = (TextView) view.findViewById(R.id.image_button_1);
        button2 = (TextView) view.findViewById(R.id.image_button_2);
        button3 = (TextView) view.findViewById(R.id.image_button_3);
    }

    /**
     * All three buttons get a null listener here, so setupButton dims them and they ignore taps. A
     * badgeCount outside 0..2 or an onlineStatus outside 0..1 leaves that button as it was.
     */
    private void updateShiftState() {
        //button1
        DispatchCallback callback = AppState.getDispatchCallback();
        // A null dispatch callback hides the button instead of failing on getMapBtn.
        if (callback == null) {
            button1.setVisibility(View.INVISIBLE);
        } else if (callback.getMapBtn().equals(DispatchCallback.FunctionState.FUNCTION_GONE)) {
            button1.setVisibility(View.INVISIBLE);
        } else if (AppState.badgeCount == 0) {
            // Each map layer has its own icon and label, and the same three pairs recur in every
            // layout and in heatMapClick.
            setupButton(button1, 2131230955, "一般地圖", null);
        } else if (AppState.badgeCount == 1) {
            setupButton(button1, 2131230950, "熱區地圖", null);
        } else if (AppState.badgeCount == 2) {
            setupButton(button1, 2131230967, "預測地圖", null);
        }
        //button2
        if (callback == null) {
            button2.setVisibility(View.INVISIBLE);
        } else if (callback.getZone().equals(DispatchCallback.FunctionState.FUNCTION_GONE)) {
            button2.setVisibility(View.INVISIBLE);
        } else if (AppState.onlineStatus == 1) {
            setupButton(button2, 2131230951, "插班/退班", null);
        } else if (AppState.onlineStatus == 0) {
            setupButton(button2, 2131230964, "進班", null);
        }
        //button3
        setupButton(button3, 2131230959, "更多", null);
    }

    /**
     * A null listener marks the button inactive, with alpha 0.35 and no click handling; any
     * listener gives full alpha. The drawable is placed above the text, and the button is made
     * visible, which undoes an earlier INVISIBLE.
     */
    private void setupButton(TextView textView, int drawableId, String text, View.OnClickListener onClickListener) {
        textView.setText(text);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
        if (onClickListener == null) {
            textView.setAlpha(0.35f);
        } else {
            textView.setAlpha(1f);
        }
        textView.setOnClickListener(onClickListener);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Cycles seatCount from 0 to 2 to 1 and back to 0, and tells the task manager the new mode's
     * label each time.
     */
    private final View.OnClickListener babyModeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppState.seatCount == 0) {
                taskManager.setBabyStatus("自動背娃");
                AppState.seatCount = 2;
                // Moving to mode 2 posts an STS request, built by JsonMessageBuilder, on the
                // EventBus instead of calling a mark method.
                EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.buildDphRequest("STS", "")));
            } else if (AppState.seatCount == 1) {
                taskManager.setBabyStatus("不背娃");
                AppState.seatCount = 0;
                taskManager.markNotCarryingChild();
            } else if (AppState.seatCount == 2) {
                taskManager.setBabyStatus("要背娃");
                AppState.seatCount = 1;
                taskManager.markCarryingChild();
            }
            // The new mode is saved under sts_baby_mode in DPH_VARS. commit writes synchronously
            // before the button is redrawn.
            SharedPreferences.Editor editor = activity.getSharedPreferences("DPH_VARS",
                    Context.MODE_PRIVATE).edit();
            editor.putInt("sts_baby_mode", AppState.seatCount);
            editor.commit();
            updateBabyState();
        }
    };

    /**
     * Assumes the panel was built with a MainActivity; for any other Activity the cast throws
     * ClassCastException.
     */
    private final View.OnClickListener moreClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((MainActivity) activity).showFragment(new DphFunctionsFragment());
        }
    };

    /**
     * Steps badgeCount through the three map layers, 0 to 1 to 2 and back to 0, then calls
     * listener.refresh(), which throws if setListener was never called.
     */
    private final View.OnClickListener heatMapClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DispatchCallback callback = AppState.getDispatchCallback();
            // When the map function is in the alert state, only the no-function dialog appears,
            // and badgeCount and the listener are left untouched.
            if (callback.getMapBtn().equals(DispatchCallback.FunctionState.FUNCTION_ALERT)) {
                DispatchCallback.createDialog(activity, callback.getNoFuncAlert()).show();
                return;
            }
            if (AppState.badgeCount == 0) {
                AppState.badgeCount = 1;
                setupButton(button1, 2131230950, "熱區地圖", heatMapClick);
            } else if (AppState.badgeCount == 1) {
                AppState.badgeCount = 2;
                setupButton(button1, 2131230967, "預測地圖", heatMapClick);
            } else if (AppState.badgeCount == 2) {
                AppState.badgeCount = 0;
                setupButton(button1, 2131230955, "一般地圖", heatMapClick);
            }
            listener.refresh();
        }
    };

    private final View.OnClickListener shiftClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DispatchCallback callback = AppState.getDispatchCallback();
            // Applies the same alert gate as the map button, using the zone state instead.
            if (callback.getZone().equals(DispatchCallback.FunctionState.FUNCTION_ALERT)) {
                DispatchCallback.createDialog(activity, callback.getNoFuncAlert()).show();
                return;
            }
            // Offline (0) asks the task manager to start a shift; online (1) asks for confirmation
            // before ending one.
            if (AppState.onlineStatus == 0) {
                taskManager.requestShiftStart();
                setupButton(button2, 2131230964, "進班", shiftClick);
            } else if (AppState.onlineStatus == 1) {
                // MainActivity hosts its own ShiftDialog. Other activities get a confirmation
                // message dialog whose confirm action requests the shift end and relabels the
                // button.
                if (activity instanceof MainActivity) {
                    new ShiftDialog((MainActivity) activity, true).getDialog().show();
                } else {
                    MessageDialog2.createMessageDialog(activity, "防誤按，您確定要消班嗎?", "確認消班", new DialogStyles.DismissCallback() {
                        @Override
                        public void onAction() {
                            taskManager.requestShiftEnd();
                            // After confirming, the label switches to 出班 with the same handler, so
                            // the next tap follows whatever onlineStatus holds at that time.
                            setupButton(button2, 2131230951, "出班", shiftClick);
                        }
                    }).show();
                }
            }
        }
    };

    /**
     * Child-seat layout: the map button is shown dimmed as in the shift layout, button2 becomes
     * the seat-mode toggle labelled by seatCount, and button3 opens the functions page.
     */
    private void updateBabyState() {
        //button1
        DispatchCallback callback = AppState.getDispatchCallback();
        if (callback == null) {
            button1.setVisibility(View.INVISIBLE);
        } else if (callback.getMapBtn().equals(DispatchCallback.FunctionState.FUNCTION_GONE)) {
            button1.setVisibility(View.INVISIBLE);
        } else if (AppState.badgeCount == 0) {
            setupButton(button1, 2131230955, "一般地圖", null);
        } else if (AppState.badgeCount == 1) {
            setupButton(button1, 2131230950, "熱區地圖", null);
        } else if (AppState.badgeCount == 2) {
            setupButton(button1, 2131230967, "預測地圖", null);
        }
        //button2
        if (AppState.seatCount == 0) {
            setupButton(button2, 2131230929, "不背娃", babyModeClick);
        } else if (AppState.seatCount == 1) {
            setupButton(button2, 2131230931, "背娃", babyModeClick);
        } else if (AppState.seatCount == 2) {
            setupButton(button2, 2131230927, "自動背娃", babyModeClick);
        }

        //button3
        setupButton(button3, 2131230959, "更多", moreClick);
    }


    /**
     * The buttons respond only when heartbeatInterval and workState are both 0. In any other state
     * they are drawn the same way but dimmed, except for button3.
     */
    private void updateWithLayout() {
        DispatchCallback callback = AppState.getDispatchCallback();
        if (AppState.heartbeatInterval == 0 && AppState.workState == 0) {
            //button1
            if (callback == null) {
                button1.setVisibility(View.INVISIBLE);
            } else if (callback.getMapBtn().equals(DispatchCallback.FunctionState.FUNCTION_GONE)) {
                button1.setVisibility(View.INVISIBLE);
            } else if (AppState.badgeCount == 0) {
                setupButton(button1, 2131230955, "一般地圖", heatMapClick);
            } else if (AppState.badgeCount == 1) {
                setupButton(button1, 2131230950, "熱區地圖", heatMapClick);
            } else if (AppState.badgeCount == 2) {
                setupButton(button1, 2131230967, "預測地圖", heatMapClick);
            }
            //button2
            if (callback == null) {
                button2.setVisibility(View.INVISIBLE);
            } else if (callback.getZone().equals(DispatchCallback.FunctionState.FUNCTION_GONE)) {
                button2.setVisibility(View.INVISIBLE);
            } else if (AppState.onlineStatus == 1) {
                setupButton(button2, 2131230951, "插班/退班", shiftClick);
            } else if (AppState.onlineStatus == 0) {
                setupButton(button2, 2131230964, "進班", shiftClick);
            }
            //button3
            setupButton(button3, 2131230959, "更多", moreClick);
        } else {
            //button1
            if (callback == null) {
                button1.setVisibility(View.INVISIBLE);
            } else if (callback.getMapBtn().equals(DispatchCallback.FunctionState.FUNCTION_GONE)) {
                button1.setVisibility(View.INVISIBLE);
            } else if (AppState.badgeCount == 0) {
                setupButton(button1, 2131230955, "一般地圖", null);
            } else if (AppState.badgeCount == 1) {
                setupButton(button1, 2131230950, "熱區地圖", null);
            } else if (AppState.badgeCount == 2) {
                setupButton(button1, 2131230967, "預測地圖", null);
            }
            //button2
            if (callback == null) {
                button2.setVisibility(View.INVISIBLE);
            } else if (callback.getZone().equals(DispatchCallback.FunctionState.FUNCTION_GONE)) {
                button2.setVisibility(View.INVISIBLE);
            } else if (AppState.onlineStatus == 1) {
                setupButton(button2, 2131230951, "插班/退班", null);
            } else if (AppState.onlineStatus == 0) {
                setupButton(button2, 2131230964, "進班", null);
            }
            //button3
            if ((AppState.workState == -3 || AppState.workState == -6)) {
                setupButton(button3, 2131230959, "更多", moreClick);
            } else if ("X999".equals(AppState.extraInfo)) {
                setupButton(button3, 2131230959, "更多", moreClick);
            } else {
                setupButton(button3, 2131230959, "更多", null);
            }
        }
    }


    @Override
    public void refresh() {
        view.setVisibility(View.VISIBLE);
        // The shift layout takes precedence over login mode. For example, workState 1 with
        // driveState 0 under login mode 1 still gets updateShiftState.
        if ((AppState.workState == 1 && AppState.driveState == 0)) {
            updateShiftState();
            return;
        }

        // A login mode that matches neither pair leaves all buttons as they were last drawn,
        // though the bar itself is still made visible.
        if (AppState.isLoginMode0Or8()) {
            updateWithLayout();
        } else if (AppState.isLoginMode1Or9()) {
            updateBabyState();
        }
    }

    /**
     * Receives the callback that heatMapClick calls after changing the map layer.
     */
    public void setListener(DphHome.DphListener listener) {
        this.listener = listener;
    }
}
