/*
 * Lets the user view and change the bank account used for remittances. onCreate reads the current
 * bank, branch, account and holder name from the fragment arguments, and onCreateView binds views,
 * attaches listeners and fills the fields, in that order. When the edit flag allows it, choosing a
 * bank opens a picker fed by BankListTask, and choosing a branch runs a city picker and then a
 * branch picker. The confirm button sends the chosen codes with the typed account and name through
 * AccountSetTask. Each picker step disables the buttons and shows a loading dialog until a
 * callback restores them.
 */
package app.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.common.BackgroundStyles;
import config.AppState;

import bankaccount.AccountSetTask;
import bankaccount.BankItem;
import bankaccount.BankListTask;
import bankaccount.BankPickerDialog;
import bankaccount.BranchListTask;
import bankaccount.CityListTask;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ActionCallback;

import dialogs.MessageDialog;

import java.util.ArrayList;

import app.loading.DialogFactory;

// 設定匯款帳號
public class SetAccountFragment extends BaseJsonFragment {
    View rootView;
    MainActivity activity;
    TextView titleText, accountUserText, bankTitleText,bankDeptTitleText,bankAccountText;
    EditText userEdit, accountEdit;
    LinearLayout bankLayout, bankDeptLayout, attentionRejectLayout; //登錄匯款帳號退件註記
    TextView bankText, bankDeptText;
    Button confirmButton;
    ImageView backButton, bankArrow, bankDeptArrow;
    View divider1, divider2,divider3,divider4,divider5;
    String state = "";
    /**
     * Only the exact value "U" unlocks editing in setupListeners; any other value gives the
     * read-only layout.
     */
    String canEdit = "";    // 可否編輯的註記

    /**
     * Each picker dialog is kept so that a new list result can dismiss the previous one before
     * showing another. loadingDialog is built once in bindViews and reused by every step.
     */
    Dialog loadingDialog, bankDialog, bankCityDialog, bankDeptDialog;

    String bankAccount = "";
    String bankAccountUser = "";

    // 可編輯資料內容
    String bankCode = "";
    /**
     * Not taken from the arguments; it starts empty, is set only when a city is picked, and is
     * then sent with bankCode to BranchListTask.
     */
    String bankCityCode ="";
    String bankDeptCode ="";


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Precondition: the host must be MainActivity; this reference is used to build dialogs and
        // to pop this fragment.
        activity = (MainActivity)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 接收外部設定值
        Bundle bundle = getArguments();
        // Precondition: the arguments must be set, since getArguments is dereferenced. A missing
        // key gives null, and setupListeners calls equals on canEdit, so "canEditFlag" must be
        // present.
        state = bundle.getString("state");
        bankCode = bundle.getString("bankCode");
        bankDeptCode = bundle.getString("bankDeptCode");
        bankAccount = bundle.getString("bankAccount");
        bankAccountUser = bundle.getString("bankAccountUser");
        canEdit = bundle.getString("canEditFlag");  //判斷此次進入此頁是否可以編輯    U:可編輯
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_set_account, container, false);
        // Order matters: setupListeners and fillFields use the views found by bindViews, and
        // bindViews also creates loadingDialog, which the click handlers need.
        bindViews();
        setupListeners();
        fillFields();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }




    //==========================
    // 繫結可存取的view
    //==========================
    private void bindViews() {
        titleText = rootView.findViewById(R.id.tv_title);
        backButton = rootView.findViewById(R.id.iv_back);

        userEdit = rootView.findViewById(R.id.et_user);    // 戶名可編輯
        accountEdit = rootView.findViewById(R.id.et_account);
        bankLayout = rootView.findViewById(R.id.ll_bank);
        bankDeptLayout = rootView.findViewById(R.id.ll_bank_dept);
        bankText = rootView.findViewById(R.id.tv_bank);
        bankDeptText = rootView.findViewById(R.id.tv_bank_dept);
        confirmButton = rootView.findViewById(R.id.bt_confirm);
        bankArrow = rootView.findViewById(R.id.iv_bank_arrow);
        bankDeptArrow = rootView.findViewById(R.id.iv_bank_dept_arrow);
        divider1 = rootView.findViewById(R.id.divide1);
        divider2 = rootView.findViewById(R.id.divide2);
        divider3 = rootView.findViewById(R.id.divide3);
        divider4 = rootView.findViewById(R.id.divide4);
        divider5 = rootView.findViewById(R.id.divide5);
        accountUserText = rootView.findViewById(R.id.tv_account_user);
        bankTitleText = rootView.findViewById(R.id.tv_bank_title);  // 銀行 字串
        bankDeptTitleText = rootView.findViewById(R.id.tv_bank_dept_title);  //銀行分行單位 字串
        bankAccountText = rootView.findViewById(R.id.tv_bank_account); //實際匯款帳號  字串


        loadingDialog = DialogFactory.createLoadingDialog(activity);

        // 登錄匯款帳號退件註記
        attentionRejectLayout = (LinearLayout)rootView.findViewById(R.id.ll_attention_reject_edit);
    }

    //==========================
    // 設定按鈕事件
    //==========================
    private void setupListeners() {
        // 返回
        backButton.setOnClickListener(backClickListener());

        // In the read-only branch no listeners are attached to the bank, branch or confirm views,
        // so taps on them do nothing.
        if(canEdit.equals("U")) {
            // 選擇銀行
            bankLayout.setOnClickListener(bankClickListener());

            // 選擇分行
            bankDeptLayout.setOnClickListener(cityClickListener());

            // 確認設定送出
            confirmButton.setOnClickListener(confirmClickListener());

            // 無此訊息
            attentionRejectLayout.setVisibility(View.GONE);
        } else {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            confirmButton.setVisibility(View.INVISIBLE);
            userEdit.setEnabled(false);
            accountEdit.setEnabled(false);
            bankArrow.setVisibility(View.INVISIBLE);
            bankDeptArrow.setVisibility(View.INVISIBLE);

            // 登錄匯款帳號退件註記
            attentionRejectLayout.setVisibility(View.VISIBLE);

        }
    }

    private void fillFields() {
        int cornerSize = 20;
        // 設定送出按鈕
        BackgroundStyles.setBackgroundHex(activity, confirmButton,"#E60012",cornerSize);

        // The bank and branch views first show the raw codes from the arguments; a later pick
        // replaces them with the item's label.
        accountEdit.setText(bankAccount);  //實際匯款帳號
        userEdit.setText(bankAccountUser);  //戶名
        bankText.setText(bankCode);  //銀行
        bankDeptText.setText(bankDeptCode);  //分行


    }

    //==========================
    // 點返回按鈕
    //==========================
    private View.OnClickListener backClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without sending anything, so typed changes are dropped.
                activity.popFragment();
            }
        };
    }
    // 設定銀行/分行 選取鍵狀態
    private void setButtonsEnabled(boolean enabled) {
        // Only the navigation and pick targets are toggled; the two text fields stay editable
        // while a list loads.
        confirmButton.setEnabled(enabled);
        backButton.setEnabled(enabled);
        bankLayout.setEnabled(enabled);
        bankDeptLayout.setEnabled(enabled);
    }
    //==========================
    // 點選銀行按鈕
    //==========================
    private View.OnClickListener bankClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //要讀取可選擇的銀行 list
                BankListTask bankListTask = new BankListTask(new ActionCallback<ArrayList>() {
                    @Override
                    public void onSuccess(ArrayList list) {
                        if (bankDialog != null) {
                            bankDialog.dismiss();
                        }
                        // Built with bankPickCallback, which re-enables the buttons and closes the
                        // loading dialog on a pick or a cancel.
                        bankDialog = BankPickerDialog.create(activity, "選擇銀行", list, bankPickCallback());
                        bankDialog.show();
                    }

                    @Override
                    public void onError(ArrayList list, String errorCode, String description, Exception e) {
                        // On failure no picker will appear to restore the screen, so the buttons
                        // and loading dialog are restored here.
                        Toast.makeText(activity, "GetAllBankCodeAsyncTask ERR", Toast.LENGTH_LONG).show();
                        setButtonsEnabled(true);
                        loadingDialog.dismiss();
                    }
                });
                // The task is started before the buttons are disabled and the loading dialog is
                // shown; both stay that way until a callback restores them.
                bankListTask.execute();
                setButtonsEnabled(false);
                loadingDialog.show();
            }
        };
    }
    /**
     * Callback type passed to BankPickerDialog.create; bank, city and branch picking each build
     * their own implementation below.
     */
    public interface BankPickCallback{
        void onSelected(BankItem bankItem);
        void onCancel();
    }
    private BankPickCallback bankPickCallback(){
        return new BankPickCallback() {
            @Override
            public void onSelected(BankItem bankItem) {
                bankCode = bankItem.code;
                bankText.setText(bankItem.label);

                // 選取了新銀行後，分行名稱欄重置
                bankDeptText.setText("");
                // The chosen branch code and label are cleared with each new bank, so a branch
                // must be picked again; the account number is cleared as well.
                bankDeptCode = "";

                // 重置銀行帳號並顯示
                accountEdit.setText("");

                setButtonsEnabled(true);
                loadingDialog.dismiss();
            }

            @Override
            public void onCancel() {
                setButtonsEnabled(true);
                loadingDialog.dismiss();
            }
        };
    }
    private ActionCallback saveCallback() {
        return new ActionCallback< String>()
        {
            @Override
            public void onSuccess(String result) {
                approveCallback(result);
            }


            @Override
            public void onError(String result, String errorCode, String description, Exception e) {
                // Re-enables confirm so the user can retry; the success path does not, because it
                // pops this fragment.
                confirmButton.setEnabled(true);
                denyCallback(result, errorCode, description, e);
            }

            private void denyCallback(String result, String errorCode, String description, Exception e) {
                MessageDialog.showWithButton(
                        activity,
                        "設定失敗",
                        "請確認格式證確", "了解").show();
            }

            private void approveCallback(String result) {
                MessageDialog.showWithButton(
                        activity,
                        "設定完成",
                        "銀行帳號已完成設定",
                        "確定").show();

                // The result dialog is shown first, then this fragment is removed.
                activity.popFragment();
            }

        };
    }

    //==========================
    // 點選分行
    //==========================
    private View.OnClickListener cityClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty bankCode means no bank is set, so the user is told to pick one first
                // and nothing else changes.
                if (bankCode.equals("")) {
                    MessageDialog.showWithButton(
                            activity,
                            "錯誤提示",
                            "請先選擇銀行",
                            "了解").show();
                } else {

                    setButtonsEnabled(false);
                    CityListTask cityListTask = new CityListTask(bankCode, new ActionCallback<ArrayList>() {
                        @Override
                        public void onSuccess(ArrayList list) {
                            if (bankCityDialog != null) {
                                bankCityDialog.dismiss();
                            }
                            bankCityDialog = BankPickerDialog.create(activity, "選擇銀行所在地區", list, cityPickCallback());
                            bankCityDialog.show();
                        }

                        @Override
                        public void onError(ArrayList list, String errorCode, String description, Exception e) {
                            Toast.makeText(activity, "GetAllBankCityAsyncTask ERR", Toast.LENGTH_LONG).show();
                            setButtonsEnabled(true);
                            loadingDialog.dismiss();
                        }
                    });
                    cityListTask.execute();
                    // This loading dialog stays open through the city picker and the branch list
                    // load; only bankDeptPickCallback, a cancel or an error closes it.
                    loadingDialog.show();
                }
            }
        };
    }
    private BankPickCallback cityPickCallback() {
        return new BankPickCallback() {
            @Override
            public void onSelected(BankItem bankItem) {
                // Only the city code is kept; the city label is not shown anywhere.
                bankCityCode = bankItem.code;

                // The codes from the bank pick and the city pick both go to BranchListTask, whose
                // result opens the branch picker.
                BranchListTask branchListTask = new BranchListTask(bankCode, bankCityCode, new ActionCallback<ArrayList>() {
                    @Override
                    public void onSuccess(ArrayList list) {
                        if (bankDeptDialog != null) {
                            bankDeptDialog.dismiss();
                        }
                        bankDeptDialog = BankPickerDialog.create(activity, "選擇分行", list, bankDeptPickCallback());
                        bankDeptDialog.show();
                    }

                    @Override
                    public void onError(ArrayList list, String errorCode, String description, Exception e) {
                        Toast.makeText(activity, "GetAllBankDeptAsyncTask ERR", Toast.LENGTH_LONG).show();
                        setButtonsEnabled(true);
                        loadingDialog.dismiss();
                    }
                });
                branchListTask.execute();
                // The buttons are already off from the branch click; this keeps them off until the
                // branch picker or an error restores them.
                setButtonsEnabled(false);
            }

            @Override
            public void onCancel() {
                setButtonsEnabled(true);
                loadingDialog.dismiss();
            }
        };
    }

    private BankPickCallback bankDeptPickCallback() {
        return new BankPickCallback() {
            @Override
            public void onSelected(BankItem bankItem) {
                // Only this step records the branch code that confirm sends, and it ends the chain
                // started by the branch click.
                bankDeptCode = bankItem.code;
                bankDeptText.setText(bankItem.label);
                setButtonsEnabled(true);
                loadingDialog.dismiss();
            }

            @Override
            public void onCancel() {
                setButtonsEnabled(true);
                loadingDialog.dismiss();
            }
        };
    }

    //================================
    // 確定修改銀行帳號
    //===============================
    private View.OnClickListener confirmClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both texts are read as typed at tap time, without trimming or checks, and passed
                // with bankCode and bankDeptCode to AccountSetTask.
                String newUser = userEdit.getText().toString();
                String newAccount = accountEdit.getText().toString();
                // Sends the codes as stored, which may be empty after a bank change or null from
                // the arguments. The confirm button stays disabled until the request fails, so
                // repeated taps send one request.
                confirmButton.setEnabled(false);
                AccountSetTask setAccountTask = new AccountSetTask(bankCode, bankDeptCode, newAccount,newUser, saveCallback());
                setAccountTask.execute();
            }
        };
    }




    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so a change to AppState.debugMode shows when the user returns.
        // Debug mode uses dark "#202020" dividers, white text and the night arrow icon; otherwise
        // the dividers are "#E5E5E5" and the text is black.
        if(AppState.debugMode) {
            divider1.setBackgroundColor(Color.parseColor("#202020"));
            divider2.setBackgroundColor(Color.parseColor("#202020"));
            divider3.setBackgroundColor(Color.parseColor("#202020"));
            divider4.setBackgroundColor(Color.parseColor("#202020"));
        } else {
            divider1.setBackgroundColor(Color.parseColor("#E5E5E5"));
            divider2.setBackgroundColor(Color.parseColor("#E5E5E5"));
            divider3.setBackgroundColor(Color.parseColor("#E5E5E5"));
            divider4.setBackgroundColor(Color.parseColor("#E5E5E5"));
        }
        // divider5 gets the same color choice as the other four, written as a conditional.
        divider5.setBackgroundColor(AppState.debugMode ? Color.parseColor("#202020") : Color.parseColor("#E5E5E5"));

        titleText.setTextColor(AppState.debugMode? Color.parseColor("#FFFFFF") : Color.parseColor("#000000"));
        accountUserText.setTextColor(AppState.debugMode? Color.parseColor("#FFFFFF") : Color.parseColor("#000000"));
        bankTitleText.setTextColor(AppState.debugMode ? Color.parseColor("#FFFFFF") : Color.parseColor("#000000"));  // 銀行 字串
        bankDeptTitleText.setTextColor(AppState.debugMode ? Color.parseColor("#FFFFFF") : Color.parseColor("#000000"));  //銀行分行單位 字串
        bankAccountText.setTextColor(AppState.debugMode ? Color.parseColor("#FFFFFF") : Color.parseColor("#000000")); //實際匯款帳號  字串
        backButton.setImageResource(AppState.debugMode? R.drawable.icon_left_arrow_night : R.drawable.icon_left_arrow);

        userEdit.setTextColor(AppState.debugMode? Color.parseColor("#FFFFFF") : Color.parseColor("#000000"));
        accountEdit.setTextColor(AppState.debugMode? Color.parseColor("#FFFFFF") : Color.parseColor("#000000"));
        bankText.setTextColor(AppState.debugMode? Color.parseColor("#FFFFFF") : Color.parseColor("#000000"));
        bankDeptText.setTextColor(AppState.debugMode? Color.parseColor("#FFFFFF") : Color.parseColor("#000000"));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
