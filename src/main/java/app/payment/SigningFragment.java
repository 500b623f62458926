/*
 * Drives a multi-step screen in which a taxi driver charges a passenger's fare to an electronic
 * signing account linked to the passenger's phone number. An integer page state picks which page
 * fills one shared content frame: phone binding, signing selection, company, fixed-route and task
 * pickers, cash entry, and a transaction dialog. Background tasks fetch the bound phone, the
 * signing list and route offers, then report back through listeners. Those listeners change the
 * state and call refreshPage, which redraws on the UI thread. The final transaction result comes
 * back through the task manager's confirm callback, which is registered only while the fragment is
 * started.
 */
package app.payment;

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

import androidx.recyclerview.widget.RecyclerView;

import com.energyworldlimited.onetaxi.R;

import android.util.Pair;

import config.AppState;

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

import app.fragments.MainActivityFragment;

import app.common.BackgroundStyles;
import app.common.BaseListAdapter;
import app.common.KeyboardUtils;

import app.loading.DialogFactory;

import app.spinner.DotRingIndicator;

import app.request.ResultCallback;

import model.SigningItem;

/**
 * Most fields are views inflated once in onViewCreated and reused across page switches. The rest
 * is shared selection state: the signing list, the chosen signing, route and task, the phone
 * number and the cash amount. The page methods and async callbacks read and change this state.
 */
public class SigningFragment extends MainActivityFragment {
    private final String tag= SigningFragment.class.getSimpleName();

    /**
     * Set in onAttach by casting the host context, so the fragment must be attached to a
     * MainActivity or the cast throws.
     */
    private MainActivity activity8;//activity

    private Dialog loadingDialog;
    private Dialog transDialog;

    private GetPhoneTask phoneTask;

    private LorriLinManager taskManager;

    private TextView backButton;
    private TextView titleText;
    private TextView helpText;
    private TextView payButton;
    private TextView alertText;
    private FrameLayout contentLayout;

    private View cellView;

    private View cashView;
    private TextView cashInfoText;
    private TextView cashTitleText;
    private EditText cashEdit;
    private TextView warningText;
    private TextView minCashWarningText;
    private TextView minCashHelpText;

    private View selectView;
    private TextView signingTitleText;
    private TextView signingText;
    private TextView fareTitleText;
    private RadioGroup fareGroup;
    private RadioButton meterRadio;
    private RadioButton fixRadio;
    private TextView fixPathText;
    private TextView taskTitleText;
    private TextView taskText;

    private View companySelectView;
    private ClickableRecyclerView companyList;
    private CompanySelectAdapter companyAdapter;

    private View negoView;
    private ClickableRecyclerView negoList;
    private NegoSelectAdapter negoAdapter;

    private View taskView;
    private ClickableRecyclerView taskList;
    private TaskSelectAdapter taskAdapter;

    private TextView transCompanyText;
    private TextView transPhoneText;
    private TextView transCashText;
    private TextView cancelButton;

    /**
     * Upper bound checked by cashWatcher; any typed amount above it disables the pay button and
     * shows the warning text.
     */
    private int maxCash = 9999;
    private SigningItem transInfo;

    // page state: 0 cash input, 2 signing, 3 transaction, 4 company, 5 fixed route, 6 task, 7 phone binding
    private int screenState = 7;

    /**
     * Stays 0 until confirmListener parses the cash field. A positive value prefills the field the
     * next time the cash page opens, and getSelectedNegoPrice returns it when no fixed route is
     * chosen.
     */
    private int cashAmount;

    //get cell phone
    private String qrId;
    /**
     * Id returned by StartTrans and used by transPollTask to query the transaction result.
     */
    private String transId;

    /**
     * Raw list of SigningBean, replaced on each successful GetSigning. The company page lists it,
     * and showSigningPage scans it for a default signing.
     */
    private ArrayList signingList;
    private SigningBean selectedSigning;

    private ArrayList negoOptions;
    private SigningNegoBean selectedNego;

    private SigningBean.SigningTask selectedTask;

    private EditText phoneEdit;
    private String phoneNumber;
    private boolean cancelPressed=false;

    /**
     * Separate from pollHandler; onPause removes callbacks only from pollHandler, so runnables
     * posted on this handler are not cleared there.
     */
    private Handler handler=new Handler();

    /**
     * Carries the delayed retries of the phone-binding poll. onPause clears it so no retry fires
     * while the fragment is paused.
     */
    private Handler pollHandler=  new Handler();

    private boolean pendingFlag=false;

    private int retryCount=0;

    /**
     * Makes a signing the current one and resets the form to match it. The fare choice goes back
     * to meter, and the fixed-route radio is enabled only after GetSigningNego returns at least
     * one offer. The task row shows only when the signing has tasks, and then the first task is
     * preselected. Example: a signing with isNego true and no offers leaves fixRadio disabled and
     * greyed.
     */
    private void showSigning(SigningBean signingBean){
        selectedSigning=signingBean;

        signingText.setText(signingBean.getCompanyName() + " - 單號 "+signingBean.getId());

        // Clears any route left over from a previous signing. The fare group is then checked back
        // to meter before the new offers arrive.
        selectNego(null);

        if (signingBean.isNego()) {
            loadingDialog.show();
            new GetSigningNego(phoneNumber, signingBean.getId(), new ResultTask.ResultListener() {
                public void onSuccess(ArrayList result) {
                    if (result==null||result.isEmpty()){
                        fixRadio.setEnabled(false);
                        fixRadio.setTextColor(Color.parseColor(AppState.debugMode?"#A4A4A4":"#D4D4D4"));
                    }
                    else {
                        fixRadio.setEnabled(true);
                        fixRadio.setTextColor(Color.parseColor("#000000"));
                    }

                    // Stored even when null or empty, because the fare-group listener later reads
                    // the first element when the fixed radio is checked.
                    negoOptions=result;

                    loadingDialog.dismiss();
                }

                @Override
                public void onResult(Object result) {
                    onSuccess((ArrayList) result);
                }

                @Override
                public void onFail(String error) {
                    fixRadio.setEnabled(false);
                    fixRadio.setTextColor(Color.parseColor(AppState.debugMode?"#A4A4A4":"#D4D4D4"));

                    loadingDialog.dismiss();
                }
            }).start();
        } else {
            fixRadio.setEnabled(false);
            fixRadio.setTextColor(Color.parseColor(AppState.debugMode?"#A4A4A4":"#D4D4D4"));
        }

        // The task row is hidden and selectedTask cleared when the signing is not a task signing
        // or has no task list, so confirmListener sees no task.
        if (!signingBean.isTask()||signingBean.getTask()==null||signingBean.getTask().isEmpty()) {
            taskTitleText.setVisibility(View.GONE);
            taskText.setVisibility(View.GONE);
            selectTask(null);
        } else {
            taskTitleText.setVisibility(View.VISIBLE);
            taskText.setVisibility(View.VISIBLE);

            if (signingBean.getTask().size()>0) {
                taskText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_down_arrow, 0);
            } else {
                taskText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            selectTask(signingBean.getTask(0));
        }
    }

    /**
     * Passing null returns the fare choice to meter. A bean checks the fixed radio and writes its
     * route and price into fixPathText, for example "A → B，$500".
     */
    private void selectNego(SigningNegoBean signingNegoBean){
        selectedNego=signingNegoBean;

        if (signingNegoBean==null){
            fareGroup.check(R.id.rb_meter);
        } else {
            fareGroup.check(R.id.rb_fix);
            fixPathText.setText(signingNegoBean.getOnAddr()+" → "+signingNegoBean.getOffAddr()+"，$"+signingNegoBean.getPrice());
        }
    }

    /**
     * Null only clears selectedTask and leaves taskText showing its old text; the row is hidden by
     * the caller in that case.
     */
    private void selectTask(SigningBean.SigningTask signingTask){
        selectedTask=signingTask;

        if (signingTask==null){
            return;
        } else {
            taskText.setText(signingTask.getName());
        }
    }

    /**
     * Task picker page: it lists the current signing's tasks, and a tap stores the task and
     * returns to the signing page. The pay button is hidden while picking.
     */
    private void showTaskPage(){
        titleText.setText("請乘客選擇勤務");
        alertText.setVisibility(View.GONE);

        contentLayout.addView(taskView);

        taskList.setOnItemClickListener((view, position) -> onTaskSelected(view, position));

        // Needs selectedSigning to be set, which holds because this page is reached only from the
        // task row of the signing page.
        taskAdapter.setItems(selectedSigning.getTask());

        backButton.setOnClickListener(view -> onTaskBack(view));

        payButton.setVisibility(View.GONE);
        payButton.setOnClickListener(null);
    }

    /**
     * Signing page: it shows the chosen company, fare type and task, and its pay button moves on
     * to cash entry. On the first visit after a new list arrives, it auto-selects the first
     * signing with a non-empty id that is within ride time.
     */
    private void showSigningPage(){
        titleText.setText("手機門號使用電子簽單");
        alertText.setVisibility(View.VISIBLE);

        BackgroundStyles.setViewBackground(activity8, signingText, "#F2F2F2", "#000000", 17);
        BackgroundStyles.setViewBackground(activity8, meterRadio, "#F2F2F2", "#000000", 17);
        BackgroundStyles.setViewBackground(activity8, fixRadio, "#F2F2F2", "#000000", 17);
        BackgroundStyles.setViewBackground(activity8, fixPathText, "#F2F2F2", "#000000", 17);
        BackgroundStyles.setViewBackground(activity8, taskText, "#F2F2F2", "#000000", 17);

        // The view may be re-added on every redraw; showState removes all children first, because
        // a view that still has a parent cannot be added again.
        contentLayout.addView(selectView);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenState=7;

                refreshPage();
            }
        });

        if (signingList.size()>0) {
            signingText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_down_arrow, 0);
        } else {
            signingText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        signingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenState=4;

                refreshPage();
            }
        });

        // Registered before the auto-selection below, so the meter check made inside showSigning
        // also hides the route line.
        fareGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                fixPathText.setVisibility(checkedId == R.id.rb_fix?View.VISIBLE:View.GONE);

                // Switching to fixed with no route chosen yet picks the first offer by default.
                // The radio is only enabled when the offer list is non-empty.
                if (checkedId==R.id.rb_fix&&selectedNego==null) {
                    selectNego((SigningNegoBean) negoOptions.get(0));
                }
            }
        });

        fixPathText.setOnClickListener(view -> onFixPathClick(view));

        taskText.setOnClickListener(view -> onTaskClick(view));

        BackgroundStyles.styleTextButton(activity8, payButton, 3, 17, 24, "進行簽單扣款");
        payButton.setVisibility(View.VISIBLE);
        payButton.setAlpha(1.0f);
        payButton.setEnabled(true);
        // Despite its name, backListener moves forward to state 0, the cash entry page.
        payButton.setOnClickListener(backListener);

        // selectedSigning is null only right after a signing list is loaded. After that, picks
        // from the sub-pages keep the current choice instead of auto-selecting again.
        if (selectedSigning==null) {
            boolean got=false;

            for (Object o : signingList) {
                SigningBean signingBean=(SigningBean)o;

                if (!signingBean.getId().isEmpty()&&signingBean.isRideTime()) {
                    showSigning(signingBean);
                    got = true;
                    break;
                }
            }

            // No signing is usable right now, so the driver is sent back to phone binding once the
            // dialog is dismissed.
            if (!got) {
                MessageDialog.showDoneWithAction(activity8, "錯誤提示", "無簽單可用，請檢查乘客手機門號是否正確。", new DialogStyles.DismissCallback() {
                    @Override
                    public void onAction() {
                        screenState=7;

                        refreshPage();
                    }
                }).show();
            }
        }
    }

    /**
     * State 3 does not clear the content frame. The translucent transaction dialog is shown over
     * the current page, with the company, phone and the amount from getSelectedNegoPrice.
     */
    private void showTransPage(){
        titleText.setText("手機門號使用電子簽單");

        transCompanyText.setText(selectedSigning.getCompanyName());
        transPhoneText.setText(phoneNumber);
        transCashText.setText(String.valueOf(getSelectedNegoPrice()));

        transDialog.show();
    }

    /**
     * Async callbacks call this from worker contexts, so drawing is posted to the UI thread. A
     * detached fragment, with no activity, skips the redraw and the state change is only kept.
     */
    private void refreshPage(){
        Activity activity = getActivity();

        if (activity==null) {
            return;
        }

        activity.runOnUiThread(() -> showState());
    }

    /**
     * Asks the server for the transaction result and passes the status code and message to
     * onTransPollResult, which may repost this task every 5 seconds through schedulePoll.
     */
    Runnable transPollTask= new Runnable() {
        @Override
        public void run() {
            new GetTransResult(transId, new ResultTask.ResultListener() {
                @Override
                public void onResult(Object result) {
                    Pair transResult=(Pair) result;
                    onTransPollResult((Integer) transResult.first,(String) transResult.second);
                }

                @Override
                public void onFail(String error) {
                    MessageDialog.showDone(activity8,"錯誤提示",error).show();
                }
            }).start();
        }
    };

    private void schedulePoll() {
        handler.postDelayed(transPollTask, 5000);
    }

    /**
     * Code 1 shows the message and closes the fragment when the dialog is dismissed. Once cancel
     * has been pressed, other codes are ignored; otherwise code 0 polls again and any other code
     * shows the message as an error.
     */
    private void onTransPollResult(int r,String success){
        if (r==1) {
            MessageDialog.showDoneWithAction(activity8, "提示", success, new DialogStyles.DismissCallback() {
                @Override
                public void onAction() {
                    activity8.popFragment();
                }
            }).show();
        } else if (!cancelPressed) {
            if (r == 0) {
                schedulePoll();
            } else {
                MessageDialog.showDone(activity8, "錯誤提示", success).show();
            }
        }
    }

    /**
     * Starts the charge with the QR id, phone, cash amount, signing and the selected route, which
     * is null under meter fare. On success it opens the transaction dialog through state 3; on
     * failure it only shows an error and stays on the cash page.
     */
    private void startTrans(){
        loadingDialog.show();

        // In these login modes the meter status commands are sent before the request, in this
        // order: 8, then the status text, then 9.
        if (AppState.isLoginMode0Or8()) {
            taskManager.sendStatusCommand("METER", "8");
            taskManager.sendStatusText("載客除班");
            taskManager.sendStatusCommand("METER", "9");
        }

        new StartTrans(qrId, phoneNumber, cashAmount, selectedSigning, getSelectedNego(),
                new ResultTask.ResultListener() {
                    @Override
                    public void onResult(Object result) {
                        onTransStarted((String) result);
                    }

                    @Override
                    public void onFail(String error) {
                        MessageDialog.showDone(activity8,"錯誤提示","無簽單可用，請檢查乘客手機門號是否正確。").show();

                        loadingDialog.dismiss();
                    }

                    public void onTransStarted(String transId){
                        SigningFragment.this.transId=transId;

                        // Reset for each new transaction so a cancel from an earlier attempt does
                        // not suppress polling.
                        cancelPressed=false;

                        // the cancel button only becomes visible after 30 seconds
                        cancelButton.setVisibility(View.INVISIBLE);
                        // A fresh Handler is used here, so this delayed post is not removed by
                        // onPause.
                        new Handler().postDelayed(()->showCancelButton(),30000);

                        screenState=3;
                        refreshPage();

                        loadingDialog.dismiss();
                    }

                    private void showCancelButton(){
                        cancelButton.setVisibility(View.VISIBLE);
                    }
                }).start();
    }

    private void initCellView() {
        // The description text is built from AppState.queryText and AppState.phone, so it reflects
        // their values at view creation, not at display.
        cellView = View.inflate(activity8, R.layout.utils_payment_get_cell, null);
              ((TextView) cellView
                      .findViewById(R.id.tv_get_cell_desc))
                      .setText("請乘客撥打 02-12345678 授權電話，輸入車機隊員編號五碼\n" + AppState.queryText + "\n或發送簡訊到" + AppState.phone + "\nSMS內容： 1*" + AppState.queryText + "*");
    }

    /**
     * Cash entry page, inflated once. The right padding is 10 dp converted to pixels; on a display
     * with density 2.0 that is 20 px.
     */
    private void initCashView() {
        cashView = View.inflate(activity8, R.layout.utils_payment_input_cash, null);
        cashView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        cashView.findViewById(R.id.ll_root).setPadding(
                0,
                0,
                (int) (10 * activity8.getResources().getDisplayMetrics().density),
                0);

            cashInfoText = cashView.findViewById(R.id.tv_payment_input_info);
            cashTitleText = cashView.findViewById(R.id.tv_payment_input_title);
            cashEdit = cashView.findViewById(R.id.et_payment_input_cash);
            warningText = cashView.findViewById(R.id.tv_warning);
            minCashWarningText = cashView.findViewById(R.id.tv_min_cash_warning);
            minCashHelpText = cashView.findViewById(R.id.tv_min_cash_help);
    }

    /**
     * Signing selection page: it holds the fare radio group, the route line and the task row that
     * showSigning fills in.
     */
    private void initSelectView() {
        selectView = View.inflate(activity8, R.layout.utils_payment_signing_select, null);
        selectView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        selectView.findViewById(R.id.ll_root).setPadding(
                0,
                0,
                (int) (10 * activity8.getResources().getDisplayMetrics().density),
                0);

        signingTitleText=selectView.findViewById(R.id.tv_signing_title);
        signingText=selectView.findViewById(R.id.tv_signing);
        fareTitleText=selectView.findViewById(R.id.tv_fare_title);
        fareGroup=selectView.findViewById(R.id.rg_fare);
        meterRadio=selectView.findViewById(R.id.rb_meter);
        fixRadio=selectView.findViewById(R.id.rb_fix);
        fixPathText=selectView.findViewById(R.id.tv_fix_path);
        taskTitleText=selectView.findViewById(R.id.tv_task_title);
        taskText=selectView.findViewById(R.id.tv_task);

        // initTaskView, which runs after this in onViewCreated, replaces this adapter with the one
        // attached to taskList.
        taskAdapter=new TaskSelectAdapter(getContext());
    }

    /**
     * The company, route and task pickers all inflate the same list layout, each as a separate
     * instance with its own adapter.
     */
    private void initCompanyView() {
        companySelectView = View.inflate(activity8, R.layout.utils_payment_signing_select_company, null);
        companySelectView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        companySelectView.findViewById(R.id.ll_root).setPadding(
                0,
                0,
                (int) (10 * activity8.getResources().getDisplayMetrics().density),
                0);

        companyList=companySelectView.findViewById(R.id.recycler_view);

        companyAdapter=new CompanySelectAdapter(getContext());
        companyList.setAdapter(companyAdapter);
    }

    private void initNegoView() {
        negoView = View.inflate(activity8, R.layout.utils_payment_signing_select_company, null);
        negoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        negoView.findViewById(R.id.ll_root).setPadding(
                0,
                0,
                (int) (10 * activity8.getResources().getDisplayMetrics().density),
                0);

        negoList=negoView.findViewById(R.id.recycler_view);

        negoAdapter=new NegoSelectAdapter(getContext());
        negoList.setAdapter(negoAdapter);
    }

    private void initTaskView() {
        taskView = View.inflate(activity8, R.layout.utils_payment_signing_select_company, null);
        taskView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        taskView.findViewById(R.id.ll_root).setPadding(
                0,
                0,
                (int) (10 * activity8.getResources().getDisplayMetrics().density),
                0);

        taskList=taskView.findViewById(R.id.recycler_view);

        taskAdapter=new TaskSelectAdapter(getContext());
        taskList.setAdapter(taskAdapter);
    }

    /**
     * Full-screen translucent dialog shown during a transaction. It is not cancelable, so the back
     * key cannot close it; only the cancel button or a state change dismisses it.
     */
    private void initTransDialog() {
        transDialog = new Dialog(activity8, android.R.style.Theme_Translucent_NoTitleBar);
        transDialog.setContentView(R.layout.utils_payment_signing_trans);

        transCompanyText=transDialog.findViewById(R.id.tv_company);
        transPhoneText=transDialog.findViewById(R.id.tv_phone);
        transCashText=transDialog.findViewById(R.id.tv_cash);
        cancelButton=transDialog.findViewById(R.id.bt_cancel);

        BackgroundStyles.styleTextButton(activity8, cancelButton, 3, 17, 24, "取消");
        cancelButton.setOnClickListener(cancelListener);
        cancelButton.setVisibility(View.INVISIBLE);

        AVLoadingIndicatorView pendingSpinner=transDialog.findViewById(R.id.indicator);
        pendingSpinner.setIndicator(new DotRingIndicator());

        transDialog.setCancelable(false);
    }

    /**
     * Asks the server to drop the phone binding; the returned status decides whether the binding
     * page is shown again.
     */
    private void unbindPhone() {
        new DelMvpnBindPhoneTask(activity8, result -> {
            handlePhoneStatus((String) result);
        }).execute(new String[0]);
    }

    /**
     * Loads the signing list for the confirmed phone number. An empty list forces an unbind
     * through a non-cancelable dialog, a non-empty one opens the signing page with no signing
     * chosen, and a failure goes back to phone binding.
     */
    private void reloadSigning(){
        loadingDialog.show();
        new GetSigning(phoneNumber, new ResultTask.ResultListener() {
            public void onSuccess(ArrayList result) {
                if (result.size() == 0) {
                    Dialog d = MessageDialog.showDoneWithAction(activity8, "錯誤提示", "無簽單企業，請檢查乘客手機門號是否正確。", new DialogStyles.DismissCallback() {
                        @Override
                        public void onAction() {
                            unbindPhone();
                        }
                    });

                    d.setCancelable(false);

                    d.show();
                } else {
                    signingList=result;
                    selectedSigning=null;

                    screenState=2;

                    refreshPage();
                }

                loadingDialog.dismiss();
            }

            @Override
            public void onResult(Object result) {
                onSuccess((ArrayList) result);
            }

            @Override
            public void onFail(String error) {
                MessageDialog.showDone(activity8,"錯誤提示","後台無法取得資料").show();

                loadingDialog.dismiss();

                screenState=7;

                refreshPage();
            }
        }).start();
    }

    /**
     * Amount shown in the transaction dialog: the route price when a fixed route is active, else
     * the typed cash. Example: cashAmount 350 with a fixed route priced 500 gives 500; under meter
     * fare it gives 350.
     */
    private int getSelectedNegoPrice(){
        int result=cashAmount;

        if (getSelectedNego()!=null) {
            result= selectedNego.getPrice();
        }

        return result;
    }

    /**
     * The route counts only while the fixed radio is checked, so a route remembered in
     * selectedNego is ignored under meter fare.
     */
    private SigningNegoBean getSelectedNego(){
        if (fareGroup.getCheckedRadioButtonId()== R.id.rb_fix) {
            return selectedNego;
        } else {
            return null;
        }
    }

    private void goBack(){
        activity8.popFragment();
    }

    /**
     * Result of unbindPhone: "OK" restarts phone binding; anything else shows an error and closes
     * the fragment on dismiss.
     */
    private void handlePhoneStatus(String status){
        if(status.equals("OK")){
            screenState = 7;
            refreshPage();

        }else {
            MessageDialog.showDoneWithAction(activity8, "提示", "發生錯誤，請重新嘗試",this::goBack).show();

        }
    }

    private void goHome(){
        activity8.hideDialog();
    }

    /**
     * Called through the task manager's confirm callback. Result "1" shows a non-cancelable
     * success dialog that hides the activity's dialog on dismiss. Any other result shows the
     * failure text and returns to the signing page. The handle flag is not read.
     */
    private void onTransResult(String result,String text,boolean handle){
        if (result.equals("1")) {
            Dialog d=MessageDialog.showDoneWithAction(activity8, "交易成功", text, this::goHome);
            d.setCancelable(false);
            d.show();
        } else {
            MessageDialog.showDone(activity8, "交易失敗", text).show();

            screenState=2;

            refreshPage();
        }
    }

    private void onBindBack(View view){
        activity8.popFragment();
    }

    private void onCashBack(View view) {
        screenState=2;

        refreshPage();
    }

    private void onNegoSelected(View view, int position){
        SigningNegoBean signingNegoBean=(SigningNegoBean)negoAdapter.getItem(position);

        selectNego(signingNegoBean);

        screenState=2;

        refreshPage();
    }

    private void onNegoBack(View view) {
        screenState=2;

        refreshPage();
    }

    private void onTaskBack(View view) {
        screenState=2;

        refreshPage();
    }

    private void onTaskSelected(View view, int position){
        SigningBean.SigningTask signingTask=(SigningBean.SigningTask)taskAdapter.getItem(position);

        selectTask(signingTask);

        screenState=2;

        refreshPage();
    }

    private void onFixPathClick(View view) {
        screenState=5;

        refreshPage();
    }

    private void onTaskClick(View view) {
        screenState=6;

        refreshPage();
    }

    /**
     * Every redraw first dismisses the transaction dialog, so it stays visible only in state 3.
     * Each other state clears the content frame before adding its page. A state value not listed
     * here leaves the frame and dialog as they are.
     */
    private void showState() {
        transDialog.dismiss();

        switch (screenState) {
            case 0: {
                contentLayout.removeAllViews();
                showCashPage();

                break;
            }

            case 2: {
                contentLayout.removeAllViews();
                showSigningPage();

                break;
            }

            case 3: {
                showTransPage();

                break;
            }

            case 4: {
                contentLayout.removeAllViews();
                showCompanyPage();

                break;
            }

            case 5: {
                contentLayout.removeAllViews();
                showNegoPage();

                break;
            }

            case 6: {
                contentLayout.removeAllViews();
                showTaskPage();

                break;
            }

            case 7: {
                contentLayout.removeAllViews();
                showBindPhone();

                break;
            }
        }
    }

    /**
     * The cash value is stored as a Serializable Integer and read back with getInt in
     * showCashPage. A null cash makes getInt return its -1 default.
     */
    public static SigningFragment newInstance(String id,Integer cash) {
        SigningFragment fragment = new SigningFragment();
        Bundle bundle = new Bundle();
        bundle.putString("qrId", id);
        bundle.putSerializable("cash", cash);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns the last four characters, or the whole value when it is four characters or fewer.
     * Example: "123456" gives "3456" and "12" stays "12".
     */
    private String lastFour(String value) {
        if (value.length() <= 4) {
            return value;
        }

        return value.substring(value.length() - 4);
    }

    /**
     * Phone-binding page, state 7. Each visit starts a new GetPhoneTask for qrId, and retries
     * re-enter this state, so every retry issues a fresh request.
     */
    private void showBindPhone(){
        titleText.setText("企業乘客手機號授權畫面");

        alertText.setVisibility(View.GONE);

        contentLayout.addView(cellView);

        backButton.setOnClickListener(view -> onBindBack(view));

        BackgroundStyles.styleTextButton(activity8, payButton, 3, 17, 24, "下一步");
        payButton.setVisibility(View.GONE);
        payButton.setOnClickListener(queryListener);

        // Detaches the previous task's callbacks so a late result from an older request cannot act
        // on this page.
        if (phoneTask!=null) {
            phoneTask.setCallbacks(null);
        }

        phoneTask=new GetPhoneTask(activity8,qrId, new ResultCallback() {
            @Override
            public void onResult(Object arg) {
                handleResult((GetPhoneTask.GetPhoneBean)arg);
            }

            public void handleResult(GetPhoneTask.GetPhoneBean result){
                String status=result.status;

                // Status OK has three cases. A wid with its phone, or a plain phone, asks the
                // driver to confirm the last four digits. With neither, qrId is cleared and
                // binding restarts after 500 ms.
                if (status.equals("OK")) {
                    if (result.wid.length()!=0&&result.widPhone.length()!=0) {
                        phoneNumber = result.widPhone;

                        String phone = lastFour(phoneNumber);

                        Dialog d = MessageDialog.buildDialog(activity8, "提示", "叫車後4碼" + phone + "，請問乘客，用簽單手機號是否相同。如相同，可不必授權，直接按下方按鍵。", "確認乘客手機號用簽單", () -> confirmCallPhoneMatch(), "不同手機", () -> rejectCallPhoneMatch());

                        d.setCancelable(false);

                        d.show();
                    }else if (result.phone.length()!=0) {
                        phoneNumber = result.phone;

                        String phone = lastFour(phoneNumber);

                        Dialog d = MessageDialog.buildDialog(activity8, "請確認乘客門號", "叫車後4碼" + phone + "，請問乘客，用簽單手機號是否相同。如相同，可不必授權，直接按下方按鍵。", "確認乘客手機號用簽單", () ->confirmSigningPhoneMatch(), "不同手機", () -> rejectSigningPhoneMatch());

                        d.setCancelable(false);

                        d.show();
                    } else {
                        //retry

                        pollHandler.postDelayed(()->clearQrAndRefresh(),500L);
                    }
                } else if (status.equals("POLLING")) {
                    // Still waiting for the passenger to authorize, so the page is redrawn after 5
                    // seconds, which runs a new request. Statuses not matched here are ignored.
                    pollHandler.postDelayed(()->refreshBindScreen(),5000L);//5 secs
                } else if (status.equals("ERR")) {
                    MessageDialog.showWithAction(activity8, "錯誤", "授權未成功", "確定",()->popOnError()).show();
                } else if (status.equals("ERR_E")) {
                    MessageDialog.showWithAction(activity8, "錯誤", "伺服器未回應，請稍後再嘗試", "確定",()->popOnServerError()).show();
                }
            }

            private void confirmCallPhoneMatch() {
                reloadSigning();
            }

            // Only this mismatch path clears qrId before unbinding, so the next binding request is
            // sent with an empty id.
            private void rejectCallPhoneMatch() {
                qrId = "";
                unbindPhone();
            }

            private void confirmSigningPhoneMatch(){
                reloadSigning();
            }

            private void rejectSigningPhoneMatch() {
                unbindPhone();
            }

            private void clearQrAndRefresh(){
                qrId = "";
                screenState = 7;
                refreshPage();
            }

            private void refreshBindScreen(){
                screenState = 7;
                refreshPage();
            }

            private void popOnError(){
                activity8.popFragment();
            }

            private void popOnServerError(){
                activity8.popFragment();
            }
        });

        phoneTask.execute();
    }


    /**
     * Cash entry page, state 0. The prefill is chosen in order: the fragment's cash argument, then
     * the active route price, then any amount already confirmed, with the last positive one
     * winning. Example: argument -1, route price 500, cashAmount 0 shows 500 with the QR amount
     * message.
     */
    private void showCashPage(){
        titleText.setText("手機門號使用電子簽單");

        alertText.setVisibility(View.GONE);
        BackgroundStyles.styleTextButtonHex(activity8, cashEdit, "#F2F2F2", "#000000", 17, 20, "");

        cashInfoText.setVisibility(View.INVISIBLE);
        cashTitleText.setVisibility(View.GONE);
        minCashHelpText.setVisibility(View.GONE);

        // The watcher is attached before the setText calls below, so they run its validation too.
        // The explicit check afterwards then sets the pay button from the raw text.
        cashEdit.addTextChangedListener(cashWatcher);

        cashEdit.requestFocus();

        // A missing or null cash argument gives -1, which selects the cash amount message and
        // leaves the field unfilled.
        int cash= getArguments().getInt("cash", -1);

        if (getSelectedNego()!=null){
            cash=selectedNego.getPrice();
        }

        if (cash>0) {
            minCashWarningText.setText(transInfo.amountMessageQr);
        } else {
            minCashWarningText.setText(transInfo.amountMessageCash);
        }

        if(cash>0)
            cashEdit.setText(String.valueOf(cash));

        if (cashAmount>0) {
            cashEdit.setText(String.valueOf(cashAmount));
        }

        if(cashEdit.getText().toString().length() == 0||cashEdit.getText().toString().equals("0")) {
            payButton.setAlpha(0.2f);
            payButton.setEnabled(false);
        } else {
            payButton.setAlpha(1.0f);
            payButton.setEnabled(true);
        }

        cashEdit.setHint("輸入金額");

        contentLayout.addView(cashView);

        backButton.setOnClickListener(view -> onCashBack(view));
        BackgroundStyles.styleTextButton(activity8, payButton, 3, 17, 24, "已確認金額");
        payButton.setVisibility(View.VISIBLE);
        payButton.setOnClickListener(confirmListener);

        applyCashColors();

        KeyboardUtils.showKeyboard(requireActivity(),cashEdit);
    }

    private void applyCashColors() {
        cashTitleText.setTextColor(Color.parseColor(AppState.debugMode?"#FFFFFF":"#000000"));
        cashEdit.setHintTextColor(Color.parseColor(AppState.debugMode?"#A4A4A4":"#D4D4D4"));
    }

    /**
     * Company picker, state 4. The current signing's company is marked with the check icon. A tap
     * on an entry with no signing id or outside ride time shows a message and keeps the picker
     * open.
     */
    private void showCompanyPage(){
        titleText.setText("請乘客選擇公司");
        alertText.setVisibility(View.GONE);

        contentLayout.addView(companySelectView);

        companyList.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                SigningBean signingBean=(SigningBean)companyAdapter.getItem(position);

                if (signingBean.getId().isEmpty()) {
                    MessageDialog.showDone(activity8,"錯誤提示","該公司無簽單可用").show();

                    return;
                }

                if (!signingBean.isRideTime()) {
                    MessageDialog.showDone(activity8,"錯誤提示",signingBean.getNoRideTimeMsg()).show();

                    return;
                }

                showSigning(signingBean);

                screenState=2;

                refreshPage();
            }
        });

        companyAdapter.setItems(signingList);
        // Requires a current signing; this page is reached only from the signing row, after one
        // has been chosen.
        companyAdapter.companyId=selectedSigning.getCompanyId();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenState=2;

                refreshPage();
            }
        });

        payButton.setVisibility(View.GONE);
        payButton.setOnClickListener(null);
    }

    /**
     * Route picker, state 5, fed from negoOptions as last fetched by showSigning. A tap selects
     * the route and returns to the signing page.
     */
    private void showNegoPage(){
        titleText.setText("請乘客選擇固定報價路線");
        alertText.setVisibility(View.GONE);

        contentLayout.addView(negoView);

        negoList.setOnItemClickListener((view, position) -> onNegoSelected(view, position));

        negoAdapter.setItems(negoOptions);

        backButton.setOnClickListener(view -> onNegoBack(view));

        payButton.setVisibility(View.GONE);
        payButton.setOnClickListener(null);
    }

    /**
     * Validates the cash field on each edit and sets the pay button and warning to match. A lone
     * "0" is accepted only when AppState.heartbeatSeconds is 0. Leading zeros are stripped unless
     * an event is active. Values above maxCash, or below heartbeatSeconds outside an event,
     * disable the button.
     */
    TextWatcher cashWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 0) {
                payButton.setAlpha(0.2f);
                payButton.setEnabled(false);
            } else if (AppState.heartbeatSeconds ==0 && s.length() == 1 && s.charAt(0) == '0') {
                payButton.setAlpha(1.0f);
                payButton.setEnabled(true);

                BackgroundStyles.styleTextView(activity8,cashEdit, "#F2F2F2", "#F2F2F2", "#000000", 17, 20);

                warningText.setVisibility(View.GONE);
            } else if (s.charAt(0) =='0'&&!AppState.isEventActive()) {
                // Editing the Editable here fires this watcher again with the shorter text. For
                // example, "05" becomes "5" and is then checked as 5.
                s.delete(0, 1);
            } else {
                // The text is parsed with Integer.valueOf. Digits beyond the int range are treated
                // as above maxCash.
                int cash;
                try {
                    cash= Integer.valueOf(s.toString());
                } catch (NumberFormatException e) {
                    cash= Integer.MAX_VALUE;
                }

                // Example: "12000" is above 9999, so the button is disabled, the field gets a red
                // border and the warning is shown.
                if (cash > maxCash) {
                    payButton.setAlpha(0.2f);
                    payButton.setEnabled(false);

                    BackgroundStyles.styleTextView(activity8,cashEdit, "#F2F2F2", "#FF0000", "#000000", 17, 20);

                    warningText.setVisibility(View.VISIBLE);
                } else if (cash<AppState.heartbeatSeconds &&!AppState.isEventActive()){
                    payButton.setAlpha(0.2f);
                    payButton.setEnabled(false);

                    BackgroundStyles.styleTextView(activity8, cashEdit, "#F2F2F2", "#F2F2F2", "#000000", 17, 20);

                    warningText.setVisibility(View.GONE);
                } else {
                    payButton.setAlpha(1.0f);
                    payButton.setEnabled(true);

                    BackgroundStyles.styleTextView(activity8,cashEdit, "#F2F2F2", "#F2F2F2", "#000000", 17, 20);

                    warningText.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Reads the phone number from phoneEdit and loads its signing list. An empty list only shows a
     * message and keeps the page, and a success opens the signing page with no signing chosen.
     */
    View.OnClickListener queryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadingDialog.show();

            phoneNumber=phoneEdit.getText().toString();

            new GetSigning(phoneNumber, new ResultTask.ResultListener() {
                public void onSuccess(ArrayList result) {
                    if (result.size() == 0) {
                        MessageDialog.showDoneWithAction(activity8,"錯誤提示","無簽單企業，請檢查乘客手機門號是否正確。",new DialogStyles.DismissCallback() {
                            @Override
                            public void onAction() {

                            }
                        }).show();
                    } else {
                        signingList=result;
                        selectedSigning=null;

                        screenState=2;

                        refreshPage();
                    }

                    loadingDialog.dismiss();
                }

                @Override
                public void onResult(Object result) {
                    onSuccess((ArrayList) result);
                }

                @Override
                public void onFail(String error) {
                    MessageDialog.showDone(activity8,"錯誤提示","後台無法取得資料").show();

                    loadingDialog.dismiss();
                }
            }).start();
        }
    };

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            screenState=0;

            refreshPage();
        }
    };

    /**
     * Stores the typed amount and starts the transaction. When a task is chosen or the signing is
     * a task signing, UpdateSigningTask must finish first, with the fixed-fare flag and the task.
     * Its failure shows the error and never starts the transaction.
     */
    View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The field only holds digits validated by cashWatcher, and the pay button is disabled
            // while it is empty.
            cashAmount = Integer.parseInt(cashEdit.getText().toString());

            if (selectedTask!=null||selectedSigning.isTask()) {
                ResultTask updateSigningTask=new UpdateSigningTask(phoneNumber,selectedSigning,fareGroup.getCheckedRadioButtonId()==R.id.rb_fix,selectedTask, new ResultTask.ResultListener() {
                    @Override
                    public void onResult(Object result) {
                        onSuccess((Boolean) result);
                    }

                    public void onSuccess(Boolean result) {
                        // startTrans shows the loading dialog again right after this dismiss.
                        loadingDialog.dismiss();

                        startTrans();
                    }

                    @Override
                    public void onFail(String error) {
                        MessageDialog.showDone(activity8,"錯誤提示",error).show();

                        loadingDialog.dismiss();
                    }
                });

                updateSigningTask.start();
            } else {
                startTrans();
            }
        }
    };

    /**
     * Sets cancelPressed so onTransPollResult stops polling and showing errors. Moving to state 2
     * dismisses the transaction dialog.
     */
    View.OnClickListener cancelListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancelPressed=true;
            screenState=2;
            refreshPage();
        }
    };

    /**
     * Caches the host activity, its task manager and a loading dialog before any view exists. qrId
     * starts from AppState.serialNo, not from the fragment arguments.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        activity8 = (MainActivity) context;
        taskManager=activity8.getTaskManager();
        loadingDialog= DialogFactory.createLoadingDialog(context);
        qrId = AppState.serialNo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signing, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (phoneTask!=null) {
            phoneTask.setCallbacks(null);
        }

        // Stops pending binding retries; onResume redraws the current state, which restarts the
        // binding request if the page is still on state 7.
        pollHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // screenState starts at 7, so the first resume opens the phone-binding page.
        refreshPage();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Transaction results are delivered only between onStart and onStop; onStop clears this
        // callback, so a result arriving while stopped is not handled here.
        taskManager.setConfirmCallback((result,success,handle)->{
            onTransResult(result,success,handle);});
    }

    @Override
    public void onStop() {
        super.onStop();

        transDialog.dismiss();

        taskManager.setConfirmCallback(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The transaction info is looked up by the qrId argument and supplies the amount messages
        // shown on the cash page.
        String tripId=getArguments().getString("qrId");
        transInfo= (SigningItem) AppState.itemStore.getItem(tripId);

        backButton=view.findViewById(R.id.tv_back);
        titleText=view.findViewById(R.id.tv_title);
        helpText=view.findViewById(R.id.tv_help);
        payButton=view.findViewById(R.id.payment_button1);
        alertText =view.findViewById(R.id.tv_payment_alert);
        contentLayout=view.findViewById(R.id.payment_main_view);

        BackgroundStyles.styleTextButton(activity8, payButton, 3, 17, 24, "下一步");

        // All page views and the transaction dialog are built once here, before onResume first
        // calls showState.
        initCellView();
        initCashView();
        initSelectView();
        initCompanyView();
        initNegoView();
        initTaskView();
        initTransDialog();

        helpText.setVisibility(View.INVISIBLE);
    }

    /**
     * List adapter for the company picker. Rows show each signing's company name and id, with a
     * check icon on the row whose company id matches companyId.
     */
    public class CompanySelectAdapter extends BaseListAdapter {
        private String companyId;

        public CompanySelectAdapter(Context context) {
            super(context);
        }

        @Override
        public CompanyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CompanyHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_dph_signing_company,parent,false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCompany((CompanyHolder) holder, position);
        }

        public void bindCompany(CompanyHolder holder,int position) {
            SigningBean signingBean=(SigningBean) getItem(position);

            holder.nameText.setText(signingBean.getCompanyName());
            holder.nameText.setTextColor(Color.parseColor(AppState.debugMode?"#FFFFFF":"#000000"));

            holder.idText.setText(signingBean.getCompanyId());
            holder.idText.setTextColor(Color.parseColor(AppState.debugMode?"#A4A4A4":"#D4D4D4"));

            // Compares company ids, so every signing of the current company is marked, not only
            // the one selected.
            holder.checkIcon.setVisibility(signingBean.getCompanyId().equals(companyId)?View.VISIBLE:View.INVISIBLE);
        }

        class CompanyHolder extends RecyclerView.ViewHolder {
            private TextView nameText;
            private TextView idText;
            private ImageView checkIcon;

            CompanyHolder(View itemView) {
                super(itemView);

                nameText=itemView.findViewById(R.id.text_name);
                idText=itemView.findViewById(R.id.text_id);
                checkIcon=itemView.findViewById(R.id.img_selected);
            }
        }
    }
    /**
     * List adapter for the fixed-route picker. Each row shows the route, the formatted price, the
     * id and the memo of one offer.
     */
    public class NegoSelectAdapter extends BaseListAdapter {
        public NegoSelectAdapter(Context context) {
            super(context);
        }

        @Override
        public NegoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NegoHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_dph_signing_nego,parent,false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindNego((NegoHolder) holder, position);
        }

        // inserts a comma every three digits from the right
        private String formatPrice(String original){
            // Example: "1234567" has length 7, so commas go in at index 4, then 1, giving
            // "1,234,567". A string of three characters or fewer, like "999", is returned
            // unchanged.
            StringBuilder sb=new StringBuilder(original.replace("\\s+",""));

            // Commas are inserted from the right end leftward, so earlier inserts at higher
            // positions do not shift the lower positions still to be filled.
            int index=original.length()-3;

            while(index>0){
                sb.insert(index,",");

                index-=3;
            }

            return sb.toString();
        }

        public void bindNego(NegoHolder holder,int position) {
            SigningNegoBean negoBean=(SigningNegoBean) getItem(position);

            holder.pathText.setText(negoBean.getOnAddr()+" → "+negoBean.getOffAddr());
            holder.pathText.setTextColor(Color.parseColor(AppState.debugMode?"#FFFFFF":"#000000"));

            holder.priceText.setText("$"+formatPrice(String.valueOf(negoBean.getPrice())));
            holder.priceText.setTextColor(Color.parseColor(AppState.debugMode?"#FFFFFF":"#000000"));

            holder.noText.setText("單號："+negoBean.getCompanyId());
            holder.noText.setTextColor(Color.parseColor(AppState.debugMode?"#A4A4A4":"#D4D4D4"));

            holder.commentText.setText("備註："+negoBean.getMemo());
            holder.commentText.setTextColor(Color.parseColor(AppState.debugMode?"#A4A4A4":"#D4D4D4"));
        }

        class NegoHolder extends RecyclerView.ViewHolder {
            private TextView pathText;
            private TextView priceText;
            private TextView noText;
            private TextView commentText;
            private ImageView checkIcon;

            NegoHolder(View itemView) {
                super(itemView);

                pathText=itemView.findViewById(R.id.text_path);
                priceText=itemView.findViewById(R.id.text_price);
                noText=itemView.findViewById(R.id.text_no);
                commentText=itemView.findViewById(R.id.text_comment);
                checkIcon=itemView.findViewById(R.id.img_selected);
            }
        }
    }

    /**
     * List adapter for the task picker; each row shows one task's name.
     */
    public class TaskSelectAdapter extends BaseListAdapter {
        public TaskSelectAdapter(Context context) {
            super(context);
        }

        @Override
        public TaskHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TaskHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_dph_signing_task,parent,false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTask((TaskHolder) holder, position);
        }

        public void bindTask(TaskHolder holder,int position) {
            SigningBean.SigningTask signingTask=(SigningBean.SigningTask) getItem(position);

            holder.amountText.setText(signingTask.getName());
            holder.amountText.setTextColor(Color.parseColor(AppState.debugMode?"#FFFFFF":"#000000"));
        }

        class TaskHolder extends RecyclerView.ViewHolder {
            private TextView amountText;

            TaskHolder(View itemView) {
                super(itemView);

                amountText=itemView.findViewById(R.id.text_signing_amount_limit);
            }
        }
    }
}
