/*
 * Guides a corporate signing payment through several screens: authorizing the passenger's phone,
 * choosing a company signing with an optional fixed-fare route and task, entering an amount, and
 * then a transaction dialog that waits for the result. One int field, stage, picks what
 * renderStage draws into contentContainer. Handlers change stage and call refreshUi, which runs
 * renderStage on the UI thread. Each stage's views are built once in onViewCreated and added again
 * on each switch. Background tasks report through listeners that fill the shared fields (phone,
 * signingList, selectedSigning, negoList, selectedNego, selectedTask, transId) and move stage
 * forward.
 */
package com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.request.ResultCallback;
import app.common.BackgroundStyles;
import app.common.BaseListAdapter;
import app.common.KeyboardUtils;
import config.AppState;
import app.spinner.DotRingIndicator;

import android.util.Pair;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;
import com.zalsalix.onedrv.onedrive.Utils.ClickableRecyclerView;
import com.zalsalix.onedrv.onedrive.Utils.LoadingUtils.AVLoadingIndicatorView;
import com.zalsalix.onedrv.onedrive.Utils.Signing.DelMvpnBindPhoneTask;
import com.zalsalix.onedrv.onedrive.Utils.Signing.GetPhoneTask;
import com.zalsalix.onedrv.onedrive.Utils.Signing.GetSigning;
import com.zalsalix.onedrv.onedrive.Utils.Signing.GetSigningNego;
import com.zalsalix.onedrv.onedrive.Utils.Signing.GetTransResult;
import com.zalsalix.onedrv.onedrive.Utils.Signing.SigningBean;
import com.zalsalix.onedrv.onedrive.Utils.Signing.SigningNegoBean;
import com.zalsalix.onedrv.onedrive.Utils.Signing.StartTrans;
import com.zalsalix.onedrv.onedrive.Utils.Signing.UpdateSigningTask;

import dialogs.DialogStyles;
import dialogs.MessageDialog;

import java.util.ArrayList;

import model.SigningItem;

import app.loading.DialogFactory;

/**
 * Screen flow is held in stage and the selection fields. Lifecycle methods register and detach
 * callbacks so late network results do not act on a screen that is no longer in front.
 */
public class DphPaymentSigningFragment
    extends PayResultBaseFragment
{

  private final String TAG;
  /**
   * Raw list of SigningBean for the current phone, replaced by each successful GetSigning call.
   * Stage 2 iterates it and stage 4 shows it.
   */
  private ArrayList signingList;
  /**
   * Currently chosen signing. It is reset to null whenever a new signingList arrives, so
   * showSigningStage preselects a fresh one.
   */
  private SigningBean selectedSigning;
  /**
   * Raw list of SigningNegoBean fixed-fare routes for selectedSigning, loaded by GetSigningNego.
   * It is left unchanged when that load fails.
   */
  private ArrayList negoList;
  /**
   * Chosen route. It only affects pricing while the fixed-fare radio is checked; see
   * getSelectedNego.
   */
  private SigningNegoBean selectedNego;
  /**
   * Last started phone-authorization task. Its callbacks are cleared before a new one starts and
   * on pause, so only the newest task can change the screen.
   */
  private GetPhoneTask phoneTask;
  /**
   * Payment texts and templates, looked up from AppState.itemStore by the qrId argument in
   * onViewCreated.
   */
  private SigningItem paymentInfo;
  private Dialog loadingDialog;
  /**
   * Amount confirmed on the cash-input screen. Once above zero, it overrides the prefilled amount
   * when stage 0 is shown again.
   */
  private int enteredAmount;
  /**
   * Current screen number, read by renderStage. It starts at 7, so the first render begins phone
   * authorization.
   */
  private int stage;
  /**
   * Upper bound checked by amountWatcher. A typed value above it disables the next button and
   * shows the warning.
   */
  private int maxAmount;
  /**
   * Voucher amount from the "voucherAmt" argument, 0 when absent. Used as the default amount and
   * in template text.
   */
  private int voucherAmount;
  /**
   * True when the arguments carry a "calcAmt" value other than the -1 default.
   */
  private boolean hasCalcAmount;
  private View cellView;
  private TextView cashInfoView;
  private TextView cashTitleView;
  private EditText cashInput;
  private TextView cashWarningView;
  private TextView minCashWarningView;
  private TextView minCashHelpView;
  private View cashInputView;
  private RadioGroup fareGroup;
  private RadioButton meterRadio;
  private RadioButton fixRadio;
  private TextView fixPathView;
  private TextView taskTitleView;
  private TextView taskView;
  View.OnClickListener fetchSigningClickListener;
  View.OnClickListener payClickListener;
  View.OnClickListener confirmClickListener;
  View.OnClickListener cancelClickListener;
  TextWatcher amountWatcher;
  private EditText phoneInput;
  private TextView nextButton;
  /**
   * Posts the delayed phone-authorization retries. onPause clears every pending message on it,
   * which stops the polling loop.
   */
  private Handler pollHandler;
  /**
   * Runs the delayed transaction polls posted by scheduleTransPoll.
   */
  private Handler transHandler;
  /**
   * Full-screen dialog shown during stage 3. renderStage dismisses it on every render, and onStop
   * dismisses it too.
   */
  private Dialog transDialog;
  private LinearLayoutCompat oldSigningDataLayout;
  private TextView signingDataView;
  private TextView cancelButton;
  private FrameLayout contentContainer;
  /**
   * Passenger phone used for every signing request. Filled from the fetch button's input or from
   * the GetPhoneTask result.
   */
  private String phone;
  private View signingSelectView;
  private TextView signingTitleView;
  private TextView signingCompanyView;
  private TextView fareTitleView;
  private ClickableRecyclerView fixRouteRecycler;
  private ClickableRecyclerView companyRecycler;
  private ClickableRecyclerView taskRecycler;
  private View companyListView;
  private CompanyAdapter companyAdapter;
  private View fixRouteListView;
  private NegoAdapter fixRouteAdapter;
  private View taskListView;
  private TaskAdapter taskAdapter;
  private TextView backButton;
  private TextView titleView;
  private TextView helpView;
  private TextView alertView;
  /**
   * Identifier passed to GetPhoneTask and StartTrans. It starts as AppState.serialNo and is
   * cleared before some retries so the next authorization starts without it.
   */
  private String serviceId;
  /**
   * Set by the cancel button. While true, a poll that returns code 0 or an error does not
   * reschedule or report.
   */
  private boolean transCancelled;
  Runnable transPollRunnable;
  private MainActivity activity;
  private LorriLinManager taskManager;
  /**
   * Transaction id returned by StartTrans and queried by transPollRunnable.
   */
  private String transId;
  /**
   * Chosen task of a task-type signing. Together with isTask it decides whether confirming the
   * amount first sends UpdateSigningTask.
   */
  private SigningBean.SigningTask selectedTask;

	/**
	 * Only sets defaults and builds the listeners. Views and the host activity are wired later, in
	 * onAttach and onViewCreated. The no-argument Handler constructor binds both handlers to the
	 * Looper of the constructing thread.
	 */
	public DphPaymentSigningFragment() {
		TAG = DphPaymentSigningFragment.class.getSimpleName();
		signingList = null;
		selectedSigning = null;
		negoList = null;
		selectedNego = null;
		maxAmount = 9999;
		stage = 7;
		phone = "";	
		transCancelled = false;
		transHandler = new Handler();
		pollHandler = new Handler();
		unusedFlag = false;
		unusedCount = 0;
		voucherAmount = 0;
		hasCalcAmount = false;
		// Confirms the amount on stage 0. Task-bound payments first update the signing on the
		// server and start the transaction only when that succeeds. Other payments start the
		// transaction directly.
		confirmClickListener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The next button is enabled only for non-empty text, so the field holds digits
                // here.
                enteredAmount = Integer.parseInt(cashInput.getText().toString());
                if(selectedTask != null || selectedSigning.isTask())
                {
                    // The boolean tells the server whether fixed-fare pricing is selected, based
                    // on which fare radio is checked.
                    ResultTask task = new UpdateSigningTask(phone, selectedSigning, fareGroup.getCheckedRadioButtonId() == R.id.rb_fix, selectedTask, new ResultTask.ResultListener() {

                        @Override
                        public void onResult(Object value)
                        {
                            onSuccess((Boolean)value);
                        }

                        public void onSuccess(Boolean value)
                        {
                            // The loading dialog is dismissed before startTrans, which shows it
                            // again for its own request.
                            loadingDialog.dismiss();
                            startTrans();
                        }

                        @Override
                        public void onFail(String message)
                        {
                            // On failure the flow stays on stage 0, so the amount can be confirmed
                            // again.
                            MessageDialog.showDone(activity, "\u932F\u8AA4\u63D0\u793A", message).show();
                            loadingDialog.dismiss();
                        }
                    });
                    task.start();
                } else
                {
                    startTrans();
                }
            }

        }
;
		// Handler for the phone-entry button: loads the signing list for the typed phone. On
		// failure it stays on the current screen, unlike fetchSigningList, which returns to stage
		// 7.
		fetchSigningClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed phone replaces the shared phone field before the request, so later
                // steps use the same number.
                loadingDialog.show();
                phone = phoneInput.getText().toString();
                (new GetSigning(phone, new ResultTask.ResultListener() {
                    @Override
                    public void onResult(Object value) {
                        onSuccess((ArrayList) value);
                    }

                    public void onSuccess(ArrayList signingList) {
                        // An empty result leaves stage and signingList unchanged; the dialog's
                        // action does nothing.
                        if (signingList.size() == 0) {
                            MessageDialog.showDoneWithAction(activity, "\u932f\u8aa4\u63d0\u793a", "\u7121\u7c3d\u55ae\u4f01\u696d\uff0c\u8acb\u6aa2\u67e5\u4e58\u5ba2\u624b\u6a5f\u9580\u865f\u662f\u5426\u6b63\u78ba\u3002", new DialogStyles.DismissCallback() {
                                @Override
                                public void onAction() {
                                }
                            }).show();
                        } else {
                            DphPaymentSigningFragment.this.signingList = signingList;
                            // Clearing the selection makes showSigningStage preselect the first
                            // usable signing from the new list.
                            DphPaymentSigningFragment.this.selectedSigning = null;
                            stage = 2;
                            refreshUi();
                        }
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFail(String errorMessage) {
                        MessageDialog.showDone(activity, "\u932f\u8aa4\u63d0\u793a", "\u5f8c\u53f0\u7121\u6cd5\u53d6\u5f97\u8cc7\u6599").show();
                        loadingDialog.dismiss();
                    }
                })).start();
            }
        }
;
		payClickListener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Stage 0 is the amount screen. It is prefilled from the voucher, the route price
                // or a previously confirmed amount.
                stage = 0;
                refreshUi();
            }

        }
;
		cancelClickListener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The flag stops any poll already in flight from rescheduling. Stage 2 makes
                // renderStage dismiss the transaction dialog.
                transCancelled = true;
                stage = 2;
                refreshUi();
            }

        }
;
		// Validates the typed amount after every edit and enables the next button only for
		// acceptable values. Changing the Editable inside afterTextChanged makes Android call it
		// again with the new text.
		amountWatcher = new TextWatcher()
        {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Empty input can never be confirmed.
                if(editable.length() == 0)
                {
                    nextButton.setAlpha(0.2F);
                    nextButton.setEnabled(false);
                    return;
                }
                // When AppState.heartbeatSeconds is 0, a lone "0" counts as a valid amount.
                if(AppState.heartbeatSeconds == 0 && editable.length() == 1 && editable.charAt(0) == '0')
                {
                    nextButton.setAlpha(1.0F);
                    nextButton.setEnabled(true);
                    BackgroundStyles.styleTextView(activity, cashInput, "#F2F2F2", "#F2F2F2", "#000000", 17, 20);
                    cashWarningView.setVisibility(8);
                } else
                if(editable.charAt(0) == '0' && !AppState.isEventActive())
                    editable.delete(0, 1);
                else
                if(Integer.valueOf(editable.toString()).intValue() > maxAmount)
                {
                    nextButton.setAlpha(0.2F);
                    nextButton.setEnabled(false);
                    BackgroundStyles.styleTextView(activity, cashInput, "#F2F2F2", "#FF0000", "#000000", 17, 20);
                    cashWarningView.setVisibility(0);
                } else
                if(Integer.valueOf(editable.toString()).intValue() < AppState.heartbeatSeconds && AppState.isEventActive())
                {
                    nextButton.setAlpha(0.2F);
                    nextButton.setEnabled(false);
                    BackgroundStyles.styleTextView(activity, cashInput, "#F2F2F2", "#F2F2F2", "#000000", 17, 20);
                    cashWarningView.setVisibility(8);
                } else
                {
                    nextButton.setAlpha(1.0F);
                    nextButton.setEnabled(true);
                    BackgroundStyles.styleTextView(activity, cashInput, "#F2F2F2", "#F2F2F2", "#000000", 17, 20);
                    cashWarningView.setVisibility(8);
                }
            }

        }
;
		// One poll of the transaction result. Code 1 shows the result and then pops the screen.
		// Code 0 posts another poll in 5 seconds. Any other code shows its message and stops
		// polling.
		transPollRunnable = new Runnable() {
            @Override
            public void run() {
                (new GetTransResult(transId, new ResultTask.ResultListener() {
                    private void popBack() {
                        popFragment2();
                    }

                    @Override
                    public void onResult(Object value) {
                        onSuccess((Pair) value);
                    }

                    public void onSuccess(Pair result) {
                        int resultCode = (Integer) result.first;
                        // Success is reported even after the user cancelled, because this branch
                        // does not check transCancelled.
                        if (resultCode == 1) {
                            MessageDialog.showDoneWithAction(activity, "\u63d0\u793a", (String) result.second, new DialogStyles.DismissCallback() {
                                @Override
                                public void onAction() {
                                    popBack();
                                }
                            }).show();
                        } else if (!transCancelled) {
                            // Code 0 means still pending, so the runnable re-posts itself through
                            // scheduleTransPoll.
                            if (resultCode == 0) {
                                scheduleTransPoll();
                            } else {
                                MessageDialog.showDone(activity, "\u932f\u8aa4\u63d0\u793a", (String) result.second).show();
                            }
                        }
                    }

                    @Override
                    public void onFail(String errorMessage) {
                        MessageDialog.showDone(activity, "\u932f\u8aa4\u63d0\u793a", errorMessage).show();
                    }
                })).start();
            }

}
;
	}

    /**
     * Used after a confirmed success to ask the host to remove this screen.
     */
    private void popBackOnSuccess()
    {
        popFragment2();
    }

	private void onChangeVoucherClick(View view)
    {
        openChangeVoucher();
    }

    /**
     * onBackToPayment, onBackToRoute and onBackToTask all return to the signing screen without
     * changing any selection.
     */
    private void onBackToPayment(View arg0)
    {
        stage = 2;
        refreshUi();
    }

    /**
     * The route is read from the adapter by the clicked position. selectNego also checks the
     * fixed-fare radio.
     */
    private void onNegoSelected(View view, int index)
    {
        selectNego((SigningNegoBean)fixRouteAdapter.getItem(index));
        stage = 2;
        refreshUi();
    }

    private void onBackToRoute(View view)
    {
        stage = 2;
        refreshUi();
    }

    private void onBackToTask(View arg0)
    {
        stage = 2;
        refreshUi();
    }

    /**
     * The picked task replaces the preselected first task of the signing.
     */
    private void onTaskSelected(View view, int index)
    {
        selectTask((SigningBean.SigningTask)taskAdapter.getItem(index));
        stage = 2;
        refreshUi();
    }

    /**
     * Opens the route list, stage 5.
     */
    private void onFixPathClick(View view)
    {
        stage = 5;
        refreshUi();
    }

    /**
     * Opens the task list, stage 6.
     */
    private void onTaskTitleClick(View view)
    {
        stage = 6;
        refreshUi();
    }

	// Stages: 0 amount input, 2 signing selection, 3 transaction dialog, 4 company list,
	// 5 fixed route list, 6 task list, 7 passenger phone authorization
	private void renderStage()
    {
        // Dismissing first means only stage 3 leaves the transaction dialog open. Stage 3 skips
        // removeAllViews, so the signing screen stays underneath the dialog.
        transDialog.dismiss();
        switch(stage)
        {
        case 0:
            contentContainer.removeAllViews();
            showCashInputStage();
            break;

        case 2:
            contentContainer.removeAllViews();
            showSigningStage();
            break;

        case 3:
            showSigningDialog();
            break;

        case 4:
            contentContainer.removeAllViews();
            showCompanyStage();
            break;

        case 5:
            contentContainer.removeAllViews();
            showFixRouteStage();
            break;

        case 6:
            contentContainer.removeAllViews();
            showTaskStage();
            break;

        case 7:
            contentContainer.removeAllViews();
            showPhoneAuthStage();
            break;
        }
    }

    /**
     * Example: "0912345678" gives "5678". Values of four characters or fewer, such as "123", are
     * returned whole.
     */
    private String last4Digits(String value)
    {
        if(value.length() <= 4)
            return value;
        else
            return value.substring(value.length() - 4);
    }

	/**
	 * Posts an empty Bundle as the "popFragment" fragment result on the activity's fragment
	 * manager; whoever listens for that key does the popping. Without a host activity nothing is
	 * posted.
	 */
	private void popFragment2()
    {
        if(getActivity() != null)
        {
            Bundle bundle = new Bundle();
            getActivity().getSupportFragmentManager().setFragmentResult("popFragment", bundle);
        }
    }

    /**
     * Swaps the %%amount%%, %%phone%%, %%mvpn%% (AppState.queryText), %%smsNumber%%
     * (AppState.phone) and %%company%% tokens. Example: amount 350 turns "%%amount%%" into "350".
     * The tokens contain no regex metacharacters, so replaceAll matches them literally.
     */
    private String fillTemplate(String templateContent, int amount, String fellowPhone, String companyName)
    {
        templateContent = templateContent.replaceAll("%%amount%%", String.valueOf(amount));
        templateContent = templateContent.replaceAll("%%phone%%", fellowPhone);
        templateContent = templateContent.replaceAll("%%mvpn%%", AppState.queryText);
        templateContent = templateContent.replaceAll("%%smsNumber%%", AppState.phone);
        templateContent = templateContent.replaceAll("%%company%%", companyName);
        return templateContent;
    }

    /**
     * Same substitutions as fillTemplate, except that %%phone%% comes from paymentInfo.getPhone()
     * instead of an argument.
     */
    private String fillGetTemplate(String templateContent, int amount, String companyName)
    {
        templateContent = templateContent.replaceAll("%%amount%%", String.valueOf(amount));
        templateContent = templateContent.replaceAll("%%phone%%", paymentInfo.getPhone());
        templateContent = templateContent.replaceAll("%%mvpn%%", AppState.queryText);
        templateContent = templateContent.replaceAll("%%smsNumber%%", AppState.phone);
        templateContent = templateContent.replaceAll("%%company%%", companyName);
        return templateContent;
    }

    /**
     * Stage 7 asks the server for the passenger's authorized phone. The next button stays hidden,
     * because progress comes only from the GetPhoneTask result and its dialogs. Back goes to the
     * voucher-change screen.
     */
    private void showPhoneAuthStage()
    {
        titleView.setText("\u4F01\u696D\u4E58\u5BA2\u624B\u6A5F\u865F\u6388\u6B0A\u756B\u9762");
        alertView.setVisibility(8);
        contentContainer.addView(cellView);
        backButton.setOnClickListener(this::onChangeVoucherClick);
        BackgroundStyles.styleTextButton(activity, nextButton, 3, 17, 24, "\u4E0B\u4E00\u6B65");
        nextButton.setVisibility(8);
        nextButton.setOnClickListener(fetchSigningClickListener);
        // Detaching the old task's callbacks keeps a slower earlier request from acting after this
        // new one.
        if(phoneTask != null)
            phoneTask.setCallbacks(null);
        phoneTask = new GetPhoneTask(activity, serviceId, new ResultCallback() {

            private void keepWidPhone()
            {
                fetchSigningList();
            }

            // Unlike useOtherPhone, this also clears serviceId before the binding is deleted, so
            // the re-authorization starts without it.
            private void useOtherWidPhone()
            {
                serviceId = "";
                delMvpnBindPhone();
            }

            private void keepPhone()
            {
                fetchSigningList();
            }

            private void useOtherPhone()
            {
                delMvpnBindPhone();
            }

            // Clears serviceId and redraws stage 7, which starts a new GetPhoneTask.
            private void retryPhoneAuth()
            {
                serviceId = "";
                stage = 7;
                refreshUi();
            }

            // Redraws stage 7 with serviceId kept, which starts the next GetPhoneTask poll.
            private void showPhoneAuth()
            {
                stage = 7;
                refreshUi();
            }

            private void retryChangeVoucher()
            {
                openChangeVoucher();
            }

            private void retryChangeVoucherOnError()
            {
                openChangeVoucher();
            }

            @Override
            public void onResult(Object value)
            {
                handleBean((GetPhoneTask.GetPhoneBean)value);
            }

            public void handleBean(GetPhoneTask.GetPhoneBean bean)
            {
                // Dispatches on the status string. Statuses other than OK, POLLING, ERR and ERR_E
                // are ignored.
                if(((GetPhoneTask.GetPhoneBean) (bean)).status.equals("OK"))
                {
                    // A bound phone (wid and widPhone both non-empty) takes precedence over the
                    // plain phone. Both cases ask the driver to confirm the last four digits with
                    // the passenger.
                    if(((GetPhoneTask.GetPhoneBean) (bean)).wid.length() != 0 && ((GetPhoneTask.GetPhoneBean) (bean)).widPhone.length() != 0)
                    {
                        phone = ((GetPhoneTask.GetPhoneBean) (bean)).widPhone;
                        String last4Digits = last4Digits(phone);
                        Dialog dialog = MessageDialog.buildDialog(activity, "\u63D0\u793A", (new StringBuilder()).append("\u53EB\u8ECA\u5F8C4\u78BC").append(last4Digits).append("\uFF0C\u8ACB\u554F\u4E58\u5BA2\uFF0C\u7528\u7C3D\u55AE\u624B\u6A5F\u865F\u662F\u5426\u76F8\u540C\u3002\u5982\u76F8\u540C\uFF0C\u53EF\u4E0D\u5FC5\u6388\u6B0A\uFF0C\u76F4\u63A5\u6309\u4E0B\u65B9\u6309\u9375\u3002").toString(), "\u78BA\u8A8D\u4E58\u5BA2\u624B\u6A5F\u865F\u7528\u7C3D\u55AE", new DialogStyles.DismissCallback() {

                            @Override
                            public void onAction()
                            {
                                keepWidPhone();
                            }

                        }
, "\u4E0D\u540C\u624B\u6A5F", new DialogStyles.DismissCallback() {

                            @Override
                            public void onAction()
                            {
                                useOtherWidPhone();
                            }

                        }
);
                        // The dialog cannot be dismissed without choosing, so one of the two
                        // actions always runs.
                        dialog.setCancelable(false);
                        dialog.show();
                    } else
                    if(((GetPhoneTask.GetPhoneBean) (bean)).phone.length() != 0)
                    {
                        phone = ((GetPhoneTask.GetPhoneBean) (bean)).phone;
                        String s1 = last4Digits(phone);
                        Dialog dialog = MessageDialog.buildDialog(activity, "\u8ACB\u78BA\u8A8D\u4E58\u5BA2\u9580\u865F", (new StringBuilder()).append("\u53EB\u8ECA\u5F8C4\u78BC").append(s1).append("\uFF0C\u8ACB\u554F\u4E58\u5BA2\uFF0C\u7528\u7C3D\u55AE\u624B\u6A5F\u865F\u662F\u5426\u76F8\u540C\u3002\u5982\u76F8\u540C\uFF0C\u53EF\u4E0D\u5FC5\u6388\u6B0A\uFF0C\u76F4\u63A5\u6309\u4E0B\u65B9\u6309\u9375\u3002").toString(), "\u78BA\u8A8D\u4E58\u5BA2\u624B\u6A5F\u865F\u7528\u7C3D\u55AE", new DialogStyles.DismissCallback() {

                            @Override
                            public void onAction()
                            {
                                keepPhone();
                            }

                        }
, "\u4E0D\u540C\u624B\u6A5F", new DialogStyles.DismissCallback() {

                            @Override
                            public void onAction()
                            {
                                useOtherPhone();
                            }

                        }
);
                        dialog.setCancelable(false);
                        dialog.show();
                    } else
                    {
                        // OK without any phone retries after 500 ms with serviceId cleared.
                        pollHandler.postDelayed(() -> retryPhoneAuth(), 500L);
                    }
                } else
                if(((GetPhoneTask.GetPhoneBean) (bean)).status.equals("POLLING"))
                    pollHandler.postDelayed(() -> showPhoneAuth(), 5000L);
                else
                if(((GetPhoneTask.GetPhoneBean) (bean)).status.equals("ERR"))
                {
                    // Both error statuses send the driver back to the voucher-change screen once
                    // the dialog is confirmed.
                    Dialog dialog = MessageDialog.showWithAction(activity, "\u932F\u8AA4", "\u6388\u6B0A\u672A\u6210\u529F", "\u78BA\u5B9A", () -> retryChangeVoucher());
                    dialog.show();
                } else
                if(((GetPhoneTask.GetPhoneBean) (bean)).status.equals("ERR_E"))
                {
                    Dialog dialog1 = MessageDialog.showWithAction(activity, "\u932F\u8AA4", "\u4F3A\u670D\u5668\u672A\u56DE\u61C9\uFF0C\u8ACB\u7A0D\u5F8C\u518D\u5617\u8A66", "\u78BA\u5B9A", () -> retryChangeVoucherOnError());
                    dialog1.show();
                }
            }

        }
);
        phoneTask.execute(new String[0]);
    }

    /**
     * The prefilled amount is chosen in order: voucherAmount, then the route price if fixed fare
     * is checked, then enteredAmount if above zero. Example: voucher 200 and route 500 give 500,
     * and a previously confirmed 300 gives 300.
     */
    private void showCashInputStage()
    {
        titleView.setText("\u624B\u6A5F\u9580\u865F\u4F7F\u7528\u96FB\u5B50\u7C3D\u55AE");
        alertView.setVisibility(8);
        BackgroundStyles.styleTextButtonHex(activity, cashInput, "#F2F2F2", "#000000", 17, 20, "");
        cashInfoView.setVisibility(0);
        cashInfoView.setText(fillTemplate(paymentInfo.getPaymentInformation(), voucherAmount, "", ""));
        cashTitleView.setVisibility(8);
        minCashHelpView.setVisibility(8);
        // The watcher runs on every setText below too, so the prefilled value is validated like
        // typed input.
        cashInput.addTextChangedListener(amountWatcher);
        cashInput.requestFocus();
        int amount = voucherAmount;
        if(getSelectedNego() != null)
            amount = selectedNego.getPrice();
        // A positive prefilled amount selects amountMessageQr; zero selects amountMessageCash.
        if(amount > 0)
            minCashWarningView.setText(paymentInfo.amountMessageQr);
        else
            minCashWarningView.setText(paymentInfo.amountMessageCash);
        if(amount > 0)
            cashInput.setText(String.valueOf(amount));
        if(enteredAmount > 0)
            cashInput.setText(String.valueOf(enteredAmount));
        // Empty text or "0" starts disabled; the watcher takes over from the next edit.
        if(cashInput.getText().toString().length() == 0 || cashInput.getText().toString().equals("0"))
        {
            nextButton.setAlpha(0.2F);
            nextButton.setEnabled(false);
        } else
        {
            nextButton.setAlpha(1.0F);
            nextButton.setEnabled(true);
        }
        cashInput.setHint("\u8F38\u5165\u91D1\u984D");
        contentContainer.addView(cashInputView);
        backButton.setOnClickListener(this::onBackToPayment);
        BackgroundStyles.styleTextButton(activity, nextButton, 3, 17, 24, "\u5DF2\u78BA\u8A8D\u91D1\u984D");
        nextButton.setVisibility(0);
        nextButton.setOnClickListener(confirmClickListener);
        refreshTextColors();
        // Opens the soft keyboard on the amount field.
        KeyboardUtils.showKeyboard(requireActivity(), cashInput);
    }

	/**
	 * Picks light or dark text colours for the title and hint from AppState.debugMode.
	 */
	private void refreshTextColors()
    {
        cashTitleView.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
        cashInput.setHintTextColor(Color.parseColor(AppState.debugMode ? "#A4A4A4" : "#D4D4D4"));
    }

    /**
     * Stage 4 lists the signings, one row per company. A row is accepted only if it has a
     * non-empty id and is within its ride time. Otherwise the row's message is shown and the stage
     * stays on the list.
     */
    private void showCompanyStage()
    {
        titleView.setText("\u8ACB\u4E58\u5BA2\u9078\u64C7\u516C\u53F8");
        alertView.setVisibility(8);
        contentContainer.addView(companyListView);
        companyRecycler.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int which)
            {
                SigningBean signingBean = (SigningBean)companyAdapter.getItem(which);
                if(signingBean.getId().isEmpty())
                {
                    MessageDialog.showDone(activity, "\u932F\u8AA4\u63D0\u793A", "\u8A72\u516C\u53F8\u7121\u7C3D\u55AE\u53EF\u7528").show();
                    return;
                }
                if(!signingBean.isRideTime())
                {
                    MessageDialog.showDone(activity, "\u932F\u8AA4\u63D0\u793A", signingBean.getNoRideTimeMsg()).show();
                } else
                {
                    selectSigning(signingBean);
                    stage = 2;
                    refreshUi();
                }
            }
        });
        companyAdapter.setItems(signingList);
        // The check mark is matched by company id, not signing id, so this expects selectedSigning
        // to be set. Every signing of that company shows it.
        companyAdapter.selectedCompanyId = selectedSigning.getCompanyId();
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                stage = 2;
                refreshUi();
            }
        }
);
        // The list screens have no next button; choosing a row or pressing back leaves them.
        nextButton.setVisibility(8);
        nextButton.setOnClickListener(null);
    }

	/**
	 * Stage 5 lists negoList. Tapping a row chooses that route and switches to fixed fare.
	 */
	private void showFixRouteStage()
    {
        titleView.setText("\u8ACB\u4E58\u5BA2\u9078\u64C7\u56FA\u5B9A\u5831\u50F9\u8DEF\u7DDA");
        alertView.setVisibility(8);
        contentContainer.addView(fixRouteListView);
        fixRouteRecycler.setOnItemClickListener((view, index) -> onNegoSelected(view, index));
        fixRouteAdapter.setItems(negoList);
        backButton.setOnClickListener(this::onBackToRoute);
        nextButton.setVisibility(8);
        nextButton.setOnClickListener(null);
    }

    /**
     * Sets the chosen signing and rebuilds everything that depends on it: the label, the fare
     * options and the task row.
     */
    private void selectSigning(SigningBean signing)
    {
        selectedSigning = signing;
        // Label format is company name, a literal separator and the signing id.
        signingCompanyView.setText((new StringBuilder()).append(signing.getCompanyName()).append(" - \u55AE\u865F ").append(signing.getId()).toString());
        // Clearing the route first re-checks the meter radio, so a route from the previous company
        // never carries over. The fixed-fare radio is then set by the new route list, and turned
        // off if that list is empty or fails to load.
        selectNego((SigningNegoBean)null);
        // Only signings with isNego load routes. The fixed-fare radio stays disabled until a
        // non-empty list arrives.
        if(signing.isNego())
        {
            loadingDialog.show();
            (new GetSigningNego(phone, signing.getId(), new ResultTask.ResultListener() {

                @Override
                public void onResult(Object value)
                {
                    onSuccess((ArrayList) value);
                }

                // A null or empty result disables fixed fare; negoList still takes the result.
                public void onSuccess(ArrayList signingNegoArray)
                {
                    if(signingNegoArray == null || signingNegoArray.isEmpty())
                    {
                        fixRadio.setEnabled(false);
                        fixRadio.setTextColor(Color.parseColor(AppState.debugMode ? "#A4A4A4" : "#D4D4D4"));
                    } else
                    {
                        fixRadio.setEnabled(true);
                        fixRadio.setTextColor(Color.parseColor("#000000"));
                    }
                    negoList = signingNegoArray;
                    loadingDialog.dismiss();
                }

                @Override
                public void onFail(String message)
                {
                    fixRadio.setEnabled(false);
                    fixRadio.setTextColor(Color.parseColor(AppState.debugMode ? "#A4A4A4" : "#D4D4D4"));
                    loadingDialog.dismiss();
                }

            }
)).start();
        } else
        {
            fixRadio.setEnabled(false);
            fixRadio.setTextColor(Color.parseColor(AppState.debugMode ? "#A4A4A4" : "#D4D4D4"));
        }
        // Task-type signings with at least one task show the task row and preselect the first
        // task. Other signings hide the row and clear selectedTask.
        if(signing.isTask() && signing.getTask() != null && !signing.getTask().isEmpty())
        {
            taskTitleView.setVisibility(0);
            taskView.setVisibility(0);
            int drawable = 0;
            if(signing.getTask().size() > 0)
                drawable = R.drawable.icon_down_arrow;
            taskView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
            selectTask(signing.getTask(0));
        } else
        {
            taskTitleView.setVisibility(8);
            taskView.setVisibility(8);
            selectTask(null);
        }
    }

    /**
     * Checking a radio also fires the fare group's listener set in showSigningStage, which shows
     * or hides the route text.
     */
    private void selectNego(SigningNegoBean nego)
    {
        selectedNego = nego;
        if(nego == null)
        {
            fareGroup.check(R.id.rb_meter);
        } else
        {
            fareGroup.check(R.id.rb_fix);
            // Route text format: onAddr → offAddr, then a full-width comma, then "$" and the
            // price.
            fixPathView.setText((new StringBuilder()).append(nego.getOnAddr()).append(" \u2192 ").append(nego.getOffAddr()).append("\uFF0C$").append(nego.getPrice()).toString());
        }
    }

    /**
     * A null task only clears the field; the task row keeps its old text and is hidden by the
     * caller.
     */
    private void selectTask(SigningBean.SigningTask task)
    {
        selectedTask = task;
        if(task == null)
            return;
        taskView.setText(task.getName());
    }

	/**
	 * Stage 6 lists the tasks of selectedSigning. Tapping one selects it and returns to stage 2.
	 */
	private void showTaskStage()
    {
        titleView.setText("\u8ACB\u4E58\u5BA2\u9078\u64C7\u52E4\u52D9");
        alertView.setVisibility(8);
        contentContainer.addView(taskListView);
        taskRecycler.setOnItemClickListener((view, index) ->onTaskSelected(view, index));
        taskAdapter.setItems(selectedSigning.getTask());
        backButton.setOnClickListener(this::onBackToTask);
        nextButton.setVisibility(8);
        nextButton.setOnClickListener(null);
    }

    /**
     * Stage 2 shows the chosen signing, fare type, route and task, plus the pay button that leads
     * to the amount stage. Back returns to phone authorization.
     */
    private void showSigningStage() {
        titleView.setText("\u624b\u6a5f\u9580\u865f\u4f7f\u7528\u96fb\u5b50\u7c3d\u55ae");
        alertView.setVisibility(View.VISIBLE);
        BackgroundStyles.setViewBackground(activity, signingCompanyView, "#F2F2F2", "#000000", 17);
        BackgroundStyles.setViewBackground(activity, meterRadio, "#F2F2F2", "#000000", 17);
        BackgroundStyles.setViewBackground(activity, fixRadio, "#F2F2F2", "#000000", 17);
        BackgroundStyles.setViewBackground(activity, fixPathView, "#F2F2F2", "#000000", 17);
        BackgroundStyles.setViewBackground(activity, taskView, "#F2F2F2", "#000000", 17);
        contentContainer.addView(signingSelectView);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                stage = 7;
                refreshUi();
            }
        });
        // Shows the drop-down arrow only when signingList has entries to choose from.
        signingCompanyView.setCompoundDrawablesWithIntrinsicBounds(0, 0, signingList.size() > 0 ? R.drawable.icon_down_arrow : 0, 0);
        signingCompanyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stage = 4;
                refreshUi();
            }
        });
        // The route text is visible only while fixed fare is checked.
        fareGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                fixPathView.setVisibility(checkedId == R.id.rb_fix ? View.VISIBLE : View.GONE);
                if (checkedId == R.id.rb_fix && selectedNego == null) {
                    // The fixed-fare radio is enabled only after selectSigning loads a non-empty
                    // route list, so a tap on it finds element 0 in negoList.
                    selectNego((SigningNegoBean) negoList.get(0));
                }
            }
        });
        fixPathView.setOnClickListener((view) -> {
            onFixPathClick(view);
        });
        taskView.setOnClickListener((view) -> {
            onTaskTitleClick(view);
        });
        BackgroundStyles.styleTextButton(activity, nextButton, 3, 17, 24, "\u9032\u884c\u7c3d\u55ae\u6263\u6b3e");
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setAlpha(1.0F);
        nextButton.setEnabled(true);
        nextButton.setOnClickListener(payClickListener);
        // Runs only when no signing is selected, that is on the first show after a new list
        // arrives. Later visits keep the earlier choice.
        if (selectedSigning == null) {
            // Preselect the first signing that has an id and is usable at this time
            for (SigningBean signingInfo : (ArrayList<SigningBean>) signingList) {
                if (!signingInfo.getId().isEmpty() && signingInfo.isRideTime()) {
                    selectSigning(signingInfo);
                    return;
                }
            }
            // No usable signing: the dialog's action returns to phone authorization.
            MessageDialog.showDoneWithAction(activity, "\u932f\u8aa4\u63d0\u793a", "\u7121\u7c3d\u55ae\u53ef\u7528\uff0c\u8acb\u6aa2\u67e5\u4e58\u5ba2\u624b\u6a5f\u9580\u865f\u662f\u5426\u6b63\u78ba\u3002", new DialogStyles.DismissCallback() {
                @Override
                public void onAction() {
                    stage = 7;
                    refreshUi();
                }
            }).show();
        }
    }

	/**
	 * Stage 3 fills the transaction dialog from paymentDetail. The amount shown is the route price
	 * when fixed fare is checked, otherwise the confirmed amount.
	 */
	private void showSigningDialog()
    {
        titleView.setText("\u624B\u6A5F\u9580\u865F\u4F7F\u7528\u96FB\u5B50\u7C3D\u55AE");
        int amount = enteredAmount;
        if(getSelectedNego() != null)
            amount = selectedNego.getPrice();
        signingDataView.setText(fillTemplate(paymentInfo.paymentDetail, amount, phone, selectedSigning.getCompanyName()));
        transDialog.show();
    }

	/**
	 * Central redraw entry for every stage change.
	 */
	private void refreshUi()
    {
        // getActivity returning null is treated as the fragment having no host, so nothing is drawn.
        // Drawing always happens on the UI thread, because network callbacks also call this
        // method.
        Activity activity = getActivity();
        if(activity == null)
        {
            return;
        } else
        {
            activity.runOnUiThread(this::renderStage);
            return;
        }
    }

    /**
     * Each call queues one poll 5 seconds later. The runnable re-posts itself only while the
     * result stays pending.
     */
    private void scheduleTransPoll()
    {
        transHandler.postDelayed(transPollRunnable, 5000L);
    }

    /**
     * Sends the payment request for the current phone, amount, signing and route, then switches to
     * the waiting dialog once a transaction id comes back.
     */
    private void startTrans()
    {
        loadingDialog.show();
        // In login modes 0 or 8, the task manager is sent METER status 8, then a message, then
        // METER status 9, before the request.
        if(AppState.isLoginMode0Or8())
        {
            taskManager.sendStatusCommand("METER", "8");
            taskManager.sendMessage("\u8F09\u5BA2\u9664\u73ED");
            taskManager.sendStatusCommand("METER", "9");
        }
        (new StartTrans(serviceId, phone, enteredAmount, selectedSigning, getSelectedNego(), new ResultTask.ResultListener() {

            @Override
            public void onResult(Object value)
            {
                onTransId((String)value);
            }

            public void onTransId(String result)
            {
                // A fresh transaction id resets the cancel flag, so polls for it are not
                // suppressed by an earlier cancel.
                transId = result;
                transCancelled = false;
                // INVISIBLE keeps the button's space in the layout while hidden. The cancel option
                // appears only after 30 seconds.
                cancelButton.setVisibility(4);
                (new Handler()).postDelayed(() -> showCancel(), 30000L);
                stage = 3;
                refreshUi();
                loadingDialog.dismiss();
            }

            @Override
            public void onFail(String message)
            {
                // Any StartTrans failure shows the same fixed message and stays on the current
                // stage.
                MessageDialog.showDone(activity, "\u932F\u8AA4\u63D0\u793A", "\u7121\u7C3D\u55AE\u53EF\u7528\uFF0C\u8ACB\u6AA2\u67E5\u4E58\u5BA2\u624B\u6A5F\u9580\u865F\u662F\u5426\u6B63\u78BA\u3002").show();
                loadingDialog.dismiss();
            }

            private void showCancel()
            {
                cancelButton.setVisibility(0);
            }

        }
)).start();
    }

	/**
	 * Forwards this fragment's own arguments unchanged to the voucher-change destination.
	 */
	private void openChangeVoucher() {
        Bundle bundle = this.getArguments();
        NavHostFragment.findNavController(this).navigate(R.id.dphPaymentChangeVoucherFragment, bundle);
    }

	/**
	 * Builds the stage 7 content. Its texts are filled once, so phone holds whatever was set when
	 * the view was created, which is empty on first creation.
	 */
	private void initCellView()
    {
        cellView = View.inflate(activity, R.layout.utils_payment_get_cell, null);
        TextView textView = (TextView)cellView.findViewById(R.id.tv_get_cell_desc);
        textView.setText(fillGetTemplate(paymentInfo.getPhoneMessage(), voucherAmount, ""));
        textView = (TextView)cellView.findViewById(R.id.tv_get_cell_already_desc);
        textView.setText(fillTemplate(paymentInfo.getWaitPhoneMessage(), voucherAmount, phone, ""));
    }

	/**
	 * The layout fills its parent (-1 is MATCH_PARENT). The right padding is 10 dp converted to
	 * pixels; for example, density 2.0 gives 20 px.
	 */
	private void initCashInputView()
    {
        cashInputView = View.inflate(activity, R.layout.utils_payment_input_cash, null);
        cashInputView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        LinearLayout linearLayout = cashInputView.findViewById(R.id.ll_root);
        float density = activity.getResources().getDisplayMetrics().density;
        linearLayout.setPadding(0, 0, (int)(density * 10F), 0);
        cashInfoView = (TextView)cashInputView.findViewById(R.id.tv_payment_input_info);
        cashTitleView = (TextView)cashInputView.findViewById(R.id.tv_payment_input_title);
        cashInput = (EditText)cashInputView.findViewById(R.id.et_payment_input_cash);
        cashWarningView = (TextView)cashInputView.findViewById(R.id.tv_warning);
        minCashWarningView = (TextView)cashInputView.findViewById(R.id.tv_min_cash_warning);
        minCashHelpView = (TextView)cashInputView.findViewById(R.id.tv_min_cash_help);
    }

    /**
     * The company, route and task lists inflate the same layout separately, so each gets its own
     * recycler and adapter.
     */
    private void initCompanyView()
    {
        companyListView = View.inflate(activity, R.layout.utils_payment_signing_select_company, null);
        companyListView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        LinearLayout linearLayout = companyListView.findViewById(R.id.ll_root);
        float density = activity.getResources().getDisplayMetrics().density;
        linearLayout.setPadding(0, 0, (int)(density * 10F), 0);
        companyRecycler = (ClickableRecyclerView)companyListView.findViewById(R.id.recycler_view);
        CompanyAdapter adapter = new CompanyAdapter(requireContext());
        companyAdapter = adapter;
        companyRecycler.setAdapter(adapter);
    }

	private void initFixRouteView()
    {
        fixRouteListView = View.inflate(activity, R.layout.utils_payment_signing_select_company, null);
        fixRouteListView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        LinearLayout linearLayout = fixRouteListView.findViewById(R.id.ll_root);
        float density = activity.getResources().getDisplayMetrics().density;
        linearLayout.setPadding(0, 0, (int)(density * 10F), 0);
        fixRouteRecycler = (ClickableRecyclerView)fixRouteListView.findViewById(R.id.recycler_view);
        NegoAdapter adapter = new NegoAdapter(requireContext());
        fixRouteAdapter = adapter;
        fixRouteRecycler.setAdapter(adapter);
    }

	private void initTaskView()
    {
        taskListView = View.inflate(activity, R.layout.utils_payment_signing_select_company, null);
        taskListView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        LinearLayout linearLayout = taskListView.findViewById(R.id.ll_root);
        float density = activity.getResources().getDisplayMetrics().density;
        linearLayout.setPadding(0, 0, (int)(density * 10F), 0);
        taskRecycler = (ClickableRecyclerView)taskListView.findViewById(R.id.recycler_view);
        TaskAdapter adapter = new TaskAdapter(requireContext());
        taskAdapter = adapter;
        taskRecycler.setAdapter(adapter);
    }

    /**
     * Looks up the stage 2 controls once; later selections only change their text and state.
     */
    private void initSigningView()
    {
        signingSelectView = View.inflate(activity, R.layout.utils_payment_signing_select, null);
        signingSelectView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        LinearLayout linearLayout = signingSelectView.findViewById(R.id.ll_root);
        float density = activity.getResources().getDisplayMetrics().density;
        linearLayout.setPadding(0, 0, (int)(density * 10F), 0);
        signingTitleView = (TextView)signingSelectView.findViewById(R.id.tv_signing_title);
        signingCompanyView = (TextView)signingSelectView.findViewById(R.id.tv_signing);
        fareTitleView = (TextView)signingSelectView.findViewById(R.id.tv_fare_title);
        fareGroup = (RadioGroup)signingSelectView.findViewById(R.id.rg_fare);
        meterRadio = (RadioButton)signingSelectView.findViewById(R.id.rb_meter);
        fixRadio = (RadioButton)signingSelectView.findViewById(R.id.rb_fix);
        fixPathView = (TextView)signingSelectView.findViewById(R.id.tv_fix_path);
        taskTitleView = (TextView)signingSelectView.findViewById(R.id.tv_task_title);
        taskView = (TextView)signingSelectView.findViewById(R.id.tv_task);
        taskAdapter = new TaskAdapter(requireContext());
    }

	/**
	 * Uses a translucent full-screen theme. It is not cancelable, so the back key cannot close it;
	 * only a stage change or onStop does.
	 */
	private void initTransDialog()
    {
        transDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        transDialog.setContentView(R.layout.utils_payment_signing_trans);
        signingDataView = (TextView)transDialog.findViewById(R.id.tv_signing_data);
        signingDataView.setVisibility(0);
        oldSigningDataLayout = (LinearLayoutCompat)transDialog.findViewById(R.id.ll_old_signing_data);
        oldSigningDataLayout.setVisibility(8);
        cancelButton = (TextView)transDialog.findViewById(R.id.bt_cancel);
        BackgroundStyles.styleTextButton(activity, cancelButton, 3, 17, 24, "\u53D6\u6D88");
        cancelButton.setOnClickListener(cancelClickListener);
        // Starts hidden; startTrans reveals it 30 seconds after a transaction begins.
        cancelButton.setVisibility(4);
        AVLoadingIndicatorView indicator = (AVLoadingIndicatorView)transDialog.findViewById(R.id.indicator);
        indicator.setIndicator(new DotRingIndicator());
        transDialog.setCancelable(false);
    }

	 /**
	  * Asks the server to drop the phone binding and passes the result string to onDelBindResult.
	  */
	 private void delMvpnBindPhone()
	 {
        DelMvpnBindPhoneTask task = new DelMvpnBindPhoneTask(activity, value -> {
            onDelBindResult((String) value);
        });
        task.execute(new String[0]);
    }

    /**
     * Loads the signings for the confirmed phone. With a non-empty list it moves to stage 2 with
     * no preselection. An empty list offers deleting the phone binding, and a failure returns to
     * stage 7.
     */
    private void fetchSigningList()
    {
        loadingDialog.show();
        (new GetSigning(phone, new ResultTask.ResultListener() {

            private void retryDelBind()
            {
                delMvpnBindPhone();
            }

            @Override
            public void onResult(Object value)
            {
                onSuccess((ArrayList) value);
            }

            public void onSuccess(ArrayList signingArray)
            {
                if(signingArray.size() == 0)
                {
                    // The message template is filled with amount 0 and the current phone. The
                    // dialog cannot be dismissed; its action deletes the binding.
                    Dialog dialog = MessageDialog.showDoneWithAction(activity, "\u932F\u8AA4\u63D0\u793A", fillTemplate(paymentInfo.getNoCompanyAlertMessage(), 0, phone, ""), () -> retryDelBind());
                    dialog.setCancelable(false);
                    dialog.show();
                } else
                {
                    signingList = signingArray;
                    selectedSigning = null;
                    stage = 2;
                    refreshUi();
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFail(String message)
            {
                MessageDialog.showDone(activity, "\u932F\u8AA4\u63D0\u793A", "\u5F8C\u53F0\u7121\u6CD5\u53D6\u5F97\u8CC7\u6599").show();
                loadingDialog.dismiss();
                // Returning to stage 7 starts a new phone-authorization request.
                stage = 7;
                refreshUi();
            }

        }
)).start();
    }

    /**
     * A route counts only while the fixed-fare radio is checked. Switching to meter keeps
     * selectedNego but makes this return null.
     */
    private SigningNegoBean getSelectedNego()
    {
        return fareGroup.getCheckedRadioButtonId() != R.id.rb_fix ? null : selectedNego;
    }

    private void onRetryVoucher()
    {
        openChangeVoucher();
    }

	/**
	 * "OK" restarts phone authorization; any other result offers going back to the voucher-change
	 * screen.
	 */
	private void onDelBindResult(String result)
    {
        if(result.equals("OK"))
        {
            stage = 7;
            refreshUi();
        } else
        {
            Dialog dialog = MessageDialog.showDoneWithAction(activity, "\u63D0\u793A", "\u767C\u751F\u932F\u8AA4\uFF0C\u8ACB\u91CD\u65B0\u5617\u8A66", () -> onRetryVoucher());
            dialog.show();
        }
    }

    /**
     * Runs before onViewCreated, so the activity, taskManager and loadingDialog used by the init
     * methods are ready there. The host must be a MainActivity, or the cast throws.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        activity = (MainActivity)context;
        taskManager = activity.getTaskManager();
        loadingDialog = DialogFactory.createLoadingDialog(context);
        serviceId = AppState.serialNo;
        Bundle bundle = getArguments();
        if(bundle != null)
        {
            voucherAmount = bundle.getInt("voucherAmt", 0);
            // Presence check only: any stored value other than the -1 default sets the flag.
            hasCalcAmount = bundle.getInt("calcAmt", -1) != -1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_signing, container, false);
    }

    /**
     * Detaches the phone task and drops pending retries and polls, so nothing redraws stage 7
     * while the screen is paused.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if(phoneTask != null)
            phoneTask.setCallbacks(null);
        pollHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Redraws the current stage. At stage 7 this starts a new GetPhoneTask on every resume.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        refreshUi();
    }

    /**
     * Transaction results from the task manager are handled only between onStart and onStop.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        taskManager.setConfirmCallback((code, message, flag) -> handleTransResult(code, message, flag));
    }

	/**
	 * Result code "1" means success: a non-dismissable dialog then asks the host to pop this
	 * screen. Any other code shows the failure message and returns to stage 2, which closes the
	 * transaction dialog.
	 */
	private void handleTransResult(String code, String message, boolean unused)
    {
        if(code.equals("1"))
        {
            Dialog dialog = MessageDialog.showDoneWithAction(activity, "\u4ea4\u6613\u6210\u529f", message, () -> popBackOnSuccess());
            dialog.setCancelable(false);
            dialog.show();
        } else
        {
            MessageDialog.showDone(activity, "\u4ea4\u6613\u5931\u6557", message).show();
            stage = 2;
            refreshUi();
        }
    }

	/**
	 * Clearing the callback stops results from arriving while stopped; the dialog is closed so it
	 * does not outlive the visible screen.
	 */
	@Override
	public void onStop()
    {
        super.onStop();
        transDialog.dismiss();
        taskManager.setConfirmCallback(null);
    }

    /**
     * Requires arguments with a "qrId" key. paymentInfo must be loaded before initCellView, which
     * reads its templates right away.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        String qrId = bundle.getString("qrId");
        paymentInfo = (SigningItem)AppState.itemStore.getItem(qrId);
        backButton = (TextView)view.findViewById(R.id.tv_back);
        titleView = (TextView)view.findViewById(R.id.tv_title);
        helpView = (TextView)view.findViewById(R.id.tv_help);
        nextButton = (TextView)view.findViewById(R.id.payment_button1);
        alertView = (TextView)view.findViewById(R.id.tv_payment_alert);
        contentContainer = (FrameLayout)view.findViewById(R.id.payment_main_view);
        BackgroundStyles.styleTextButton(activity, nextButton, 3, 17, 24, "\u4E0B\u4E00\u6B65");
        initCellView();
        initCashInputView();
        initSigningView();
        initCompanyView();
        initFixRouteView();
        initTaskView();
        initTransDialog();
        // INVISIBLE hides the help view but keeps its space in the layout.
        helpView.setVisibility(4);
    }


	/**
	 * Lists SigningBean rows by company name and company id. The check mark follows
	 * selectedCompanyId, which showCompanyStage sets before the list is shown.
	 */
	public class CompanyAdapter extends BaseListAdapter
    {

        public void bindCompany(CompanyAdapter.CompanyViewHolder holder, int position)
        {
            SigningBean bean = (SigningBean)getItem(position);
            holder.nameText.setText(bean.getCompanyName());
            holder.nameText.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
            holder.idText.setText(bean.getCompanyId());
            holder.idText.setTextColor(Color.parseColor(AppState.debugMode ? "#A4A4A4" : "#D4D4D4"));
            // Matched by company id, so every row of the selected company is marked.
            holder.checkIcon.setVisibility(!bean.getCompanyId().equals(selectedCompanyId) ? View.INVISIBLE: View.VISIBLE);
        }

		@Override
		public CompanyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.item_dph_signing_company, parent, false);
            return new CompanyAdapter.CompanyViewHolder(view);
        }

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindCompany((CompanyAdapter.CompanyViewHolder)holder, position);
        }



        /**
         * Company id of the current signing, written by showCompanyStage.
         */
        private String selectedCompanyId;


	 class CompanyViewHolder extends RecyclerView.ViewHolder
        {

            private TextView nameText;
            private TextView idText;
            private ImageView checkIcon;

			CompanyViewHolder(View itemView)
            {
                super(itemView);
                nameText = (TextView)itemView.findViewById(R.id.text_name);
                idText = (TextView)itemView.findViewById(R.id.text_id);
                checkIcon = (ImageView)itemView.findViewById(R.id.img_selected);
            }
        }


    
        public CompanyAdapter(Context context)
        {
            super(context);
        }
    }


	/**
	 * Lists the task names of the selected signing.
	 */
	public class TaskAdapter extends BaseListAdapter
    {

        public void bindTask(TaskAdapter.TaskViewHolder holder, int position)
        {
            SigningBean.SigningTask value = (SigningBean.SigningTask)getItem(position);
            // The row's text view shows the task name.
            holder.amountLimitText.setText(value.getName());
            holder.amountLimitText.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
        }

		@Override
		public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new TaskViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dph_signing_task, parent, false));
        }

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindTask((TaskAdapter.TaskViewHolder)holder, position);
        }



	 class TaskViewHolder extends RecyclerView.ViewHolder
        {


			private TextView amountLimitText;




			TaskViewHolder(View itemView)
            {
                super(itemView);
                amountLimitText = (TextView)itemView.findViewById(R.id.text_signing_amount_limit);
            }
        }


    
        public TaskAdapter(Context context)
        {
            super(context);
        }

    }


	/**
	 * Lists fixed-fare routes with path, formatted price, company id and memo.
	 */
	public class NegoAdapter extends BaseListAdapter
    {

        // Inserts thousands separators into the price text
        private String formatPrice(String priceString)
        {
            StringBuilder stringBuilder = new StringBuilder(priceString.replace("\\s+", ""));
            // Inserting from the right keeps earlier positions valid. Example: "1234567" gets a
            // comma at 4, giving "1234,567", then at 1, giving "1,234,567". Three digits or fewer
            // get none.
            for (int i = priceString.length() - 3; i > 0; i -= 3) {
                stringBuilder.insert(i, ",");
            }
            return stringBuilder.toString();
        }


        public void bindNego(NegoViewHolder holder, int position)
        {
            SigningNegoBean bean = (SigningNegoBean)getItem(position);
            // Path format is onAddr → offAddr, the same as the route text in selectNego.
            holder.pathText.setText((new StringBuilder()).append(bean.getOnAddr()).append(" \u2192 ").append(bean.getOffAddr()).toString());
            holder.pathText.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
            // The price is turned into a string, grouped by formatPrice and prefixed with "$".
            holder.priceText.setText((new StringBuilder()).append("$").append(formatPrice(String.valueOf(bean.getPrice()))).toString());
            holder.priceText.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
            holder.noText.setText((new StringBuilder()).append("\u55AE\u865F\uFF1A").append(bean.getCompanyId()).toString());
            holder.noText.setTextColor(Color.parseColor(AppState.debugMode ? "#A4A4A4" : "#D4D4D4"));
            holder.commentText.setText((new StringBuilder()).append("\u5099\u8A3B\uFF1A").append(bean.getMemo()).toString());
            holder.commentText.setTextColor(Color.parseColor(AppState.debugMode ? "#A4A4A4" : "#D4D4D4"));
        }

		@Override
		public NegoViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new NegoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dph_signing_nego, parent, false));
        }

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindNego((NegoAdapter.NegoViewHolder)holder, position);
        }



	 class NegoViewHolder extends RecyclerView.ViewHolder
        {


			private TextView pathText;
            private TextView priceText;
            private TextView noText;
            private TextView commentText;
            private ImageView checkIcon;

            NegoViewHolder(View itemView)
            {
                super(itemView);
                pathText = (TextView)itemView.findViewById(R.id.text_path);
                priceText = (TextView)itemView.findViewById(R.id.text_price);
                noText = (TextView)itemView.findViewById(R.id.text_no);
                commentText = (TextView)itemView.findViewById(R.id.text_comment);
                checkIcon = (ImageView)itemView.findViewById(R.id.img_selected);
            }
        }


   
        public NegoAdapter(Context context)
        {
            super(context);
        }
    }


    private int unusedCount;
	private boolean unusedFlag;

}
