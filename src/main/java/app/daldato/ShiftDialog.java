/*
 * A dialog showing the user's cut-in card count with buttons for shift actions. The constructor
 * builds the buttons, then starts an asynchronous count request. The punch-in button starts dimmed
 * and disabled and becomes usable only when the count is above zero. It is hidden when there is no
 * dispatch callback or its zone function is gone. A successful ZonePositionTask dismisses the
 * dialog and, if a RefreshListener is set, calls it one second later on the main looper.
 */
package app.daldato;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import dialogs.CustomDialog;
import dialogs.MessageDialog;
import dialogs.MessageDialog2;

import app.cardcount.CardCountResult;
import app.cardcount.CardCountTask;
import app.common.ResourceUtils;
import config.AppState;
import app.cutin.ZonePositionTask;

import protocol.CommandFactory;

import settings2.DispatchCallback;
import org.greenrobot.eventbus.EventBus;

public class ShiftDialog extends CustomDialog {

    private MainActivity activity;
    private LorriLinManager taskManager;
    /**
     * Optional; while it is null, a successful cut-in triggers no refresh.
     */
    private RefreshListener listener = null;
    private TextView punchInButton,queryButton,resignButton,revokeButton;
    private boolean showQueryButton;
    public ShiftDialog(MainActivity activity, boolean showQueryButton) {
        super(activity);
        this.activity = activity;
        taskManager = activity.getTaskManager();
        this.showQueryButton = showQueryButton;
        // Title prefix; loadCardCount appends the card number once the count arrives.
        setTitle("插班卡數: ");
        setContent("一卡可往前插一班");
        backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_x_black, 0, 0, 0);
        setBackVisible(true);
        setDivideVisible(false);
        buildButtons();
        loadCardCount();
    }

    public void setRefreshListener(RefreshListener listener){
        this.listener = listener;
    }

    // Notified shortly after a successful cut-in
    interface RefreshListener{
        void onRefresh();
    }

    private void buildButtons() {
        punchInButton = CustomDialog.createTextView(activity, "往前插一班", ResourceUtils.getColor(activity,R.color.IosDialogTextColorBlue));
        punchInButton.setAlpha(0.2f);
        punchInButton.setEnabled(false);
        queryButton = CustomDialog.createTextView(activity, "空排點查詢", ResourceUtils.getColor(activity, R.color.IosDialogTextColorBlue));
        resignButton = CustomDialog.createTextView(activity, "退班", ResourceUtils.getColor(activity,R.color.IosDialogTextColorBlue));
        revokeButton = CustomDialog.createTextView(activity, "班出被取消權益", ResourceUtils.getColor(activity,R.color.IosDialogTextColorRed));

        LinearLayout buttonLayout = new LinearLayout(activity);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        buttonLayout.addView(punchInButton);
        if(showQueryButton)
            buttonLayout.addView(queryButton);
        buttonLayout.addView(resignButton);
        buttonLayout.addView(revokeButton);

        // The callback is read once, at build time, and captured by the click lambda, so later
        // changes in AppState are not seen by the button.
        DispatchCallback dispatchCallback = AppState.getDispatchCallback();
        if ((dispatchCallback == null)||(dispatchCallback.getZone().equals(DispatchCallback.FunctionState.FUNCTION_GONE))) {
            punchInButton.setVisibility(View.GONE);
        }

        punchInButton.setOnClickListener(view -> onPunchInClick(dispatchCallback,view));
        // The query button opens DphQueryZoneFragment through onResignClick. The resign button
        // only opens a confirmation dialog.
        queryButton.setOnClickListener(view -> onResignClick(view));
        resignButton.setOnClickListener(view -> onCancelShiftClick(view));
        revokeButton.setOnClickListener(view -> onRevokeInfoClick(view));

        addContentView(buttonLayout);
    }

    /**
     * On failure nothing changes: the title shows no number and the punch-in button stays
     * disabled.
     */
    private void loadCardCount() {
        CardCountTask cardCountTask = new CardCountTask(activity, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                updateCount((CardCountResult) obj);
            }

            @Override
            public void onFail(String message) {

            }

            public void updateCount(CardCountResult cardCountResult) {
                setTitle("插班卡數: " + cardCountResult.getCount());
                if(cardCountResult.getCount() > 0) {
                    punchInButton.setAlpha(1.0f);
                    punchInButton.setEnabled(true);
                }
            }
        });
        cardCountTask.execute();
    }

    private void punchIn(){
        ZonePositionTask zonePositionTask = new ZonePositionTask(activity,new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                handleSuccess((Void)obj);
            }

            public void handleSuccess(Void aVoid){
                if(listener!=null) {
                    // The refresh runs 1000 ms after success on the main looper. The dialog is
                    // dismissed right away without waiting for it.
                    new Handler(activity.getMainLooper()).postDelayed(()->notifyRefresh(),1000);
                }
                getDialog().dismiss();
            }

            private void notifyRefresh(){
                listener.onRefresh();
            }
            @Override
            public void onFail(String message) {
                // Shows the task's failure message, then closes this dialog.
                MessageDialog.showDone(activity, "插班失敗", message).show();
                getDialog().dismiss();
            }
        });
        zonePositionTask.execute();
    }

    private void onPunchInClick(DispatchCallback dispatchCallback, View view) {
        if(dispatchCallback==null)
            return;
        // FUNCTION_ALERT shows the callback's alert dialog instead of attempting the cut-in.
        if ((dispatchCallback.getZone().equals(DispatchCallback.FunctionState.FUNCTION_ALERT))) {
            DispatchCallback.createDialog(activity, dispatchCallback.getNoFuncAlert()).show();
        } else {
            punchIn();
        }
    }

    private void onResignClick(View view) {
        activity.showFragment(new DphQueryZoneFragment());
        getDialog().dismiss();
    }

    private void onCancelShiftClick(View view) {
        showCancelConfirm();
    }

    private void onRevokeInfoClick(View view) {
        getDialog().dismiss();
        MessageDialog.showDone(activity, "班出被取消權益", "班出單如被取消，６分鐘內回班點按進班，自動插回原順位。").show();
    }

    /**
     * Asks the task manager to end the shift, posts a status command on the default EventBus, then
     * closes the dialog.
     */
    private void cancelShift(){
        taskManager.requestShiftEnd();
        EventBus.getDefault().post(CommandFactory.createSts());
        getDialog().dismiss();
    }

    /**
     * The shift is cancelled only when the user confirms in this dialog, which guards against
     * accidental taps.
     */
    private void showCancelConfirm(){
        MessageDialog2.createMessageDialog(activity, "防誤按，您確定要消班嗎?", "確認消班", () -> cancelShift()).show();
    }
}
