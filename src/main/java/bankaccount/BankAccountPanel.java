package bankaccount;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.binding.UtilsAccountBinding;
import app.common.PrefStore;
import config.AppState;
import app.fragments.SetAccountFragment;
import app.fragments.WebViewFragment;

import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ActionCallback;

import featureflag.Feature;
import featureflag.FeatureConfig;

import revenue.RevenueHostFragment;

import elbero.SkillFragment;

/**
 * Builds the account panel view, then fetches the bank account state on request and fills the
 * panel in from the result.
 */
public class BankAccountPanel {
    Activity activity;

    AccountStateTask accountTask;

    UtilsAccountBinding binding;

    public BankAccountPanel(Activity inAct) {
        activity = inAct;
        initView(inAct);
    }

    public View getRootView() {
        return binding.getRoot();
    }

    private void initView(Context context) {
        binding = UtilsAccountBinding.inflate(LayoutInflater.from(context), null, false);

        // The license row is shown while the drive state is active, or else when the feature flag
        // is on; otherwise it is removed from the layout.
        if (AppState.getDispatchCallback().isSkillFuncType173()) {
            binding.llChangeLicense.setVisibility(View.VISIBLE);
        } else {
            if (FeatureConfig.isEnabled(Feature.USE_DPH_FUNCTION_123_SKILL)) {
                binding.llChangeLicense.setVisibility(View.VISIBLE);
            } else {
                binding.llChangeLicense.setVisibility(View.GONE);
            }
        }

        // Listeners are set after the visibility choice, so a hidden row keeps its listener but
        // cannot be tapped.
        setClickListeners();
    }

    /**
     * Passes every account field to the edit screen as strings; the branch is passed under
     * "bankDeptCode" and the edit flag under "canEditFlag".
     */
    private void openAccountEdit(BankAccountInfo bankAccountInfo, View v) { //llBankAccount
        Fragment hostFragment = new SetAccountFragment();

        Bundle bundle = new Bundle();
        bundle.putString("state",bankAccountInfo.state);
        bundle.putString("bankCode",bankAccountInfo.bankCode);
        bundle.putString("bankDeptCode",bankAccountInfo.bankBranch);
        bundle.putString("bankAccount",bankAccountInfo.bankAccount);
        bundle.putString("bankAccountUser",bankAccountInfo.accountName);
        bundle.putString("canEditFlag",bankAccountInfo.updFlag);

        hostFragment.setArguments(bundle);
        ((MainActivity)activity).showFragment(hostFragment);
    }

    private void openFirstPage(View v) {
        Fragment hostFragment = new RevenueHostFragment();
        ((MainActivity)activity).showFragment(hostFragment);
    }

    private void openInvoiceRecord(View v) {
        // The invoice page is opened with the member info flag set to true.
        WebViewFragment invoiceFragment = WebViewFragment.newInstanceWithMemberInfo("https://billing.example/InvoiceRecord", true);
        ((MainActivity)activity).showFragment(invoiceFragment);
    }

    private void openSecondPage(View v) {
        Fragment hostFragment = new SkillFragment();
        ((MainActivity)activity).showFragment(hostFragment);
    }

    /**
     * The bank account row gets no listener here; it is only made clickable once a load succeeds
     * and the flag allows editing.
     */
    private void setClickListeners() {
        binding.llRevenueRecord.setOnClickListener((v) -> {
            openFirstPage(v);
        });

        binding.llInvoice.setOnClickListener((v) -> {
            openInvoiceRecord(v);
        });

        binding.llChangeLicense.setOnClickListener((v) -> {
            openSecondPage(v);
        });
    }

    private View.OnClickListener createEditListener(BankAccountInfo bankAccountInfo) {
        return (view) -> {
            openAccountEdit(bankAccountInfo, view);
        };
    }

    /**
     * Each load gets a new callback, so a detached callback from an earlier task cannot reach this
     * panel.
     */
    private ActionCallback createAccountCallback() {
        ActionCallback callback = new ActionCallback() {
            @Override
            public void onSuccess(Object result) {
                BankAccountInfo bankAccountInfo = (BankAccountInfo)result;

                handleSuccess(bankAccountInfo);
            }

            @Override
            public void onError(Object result, String url, String response, Exception e) {
                BankAccountInfo bankAccountInfo = (BankAccountInfo)result;

                handleError(bankAccountInfo, url, response, e);
            }



            // Errors, including a null result from the state task, leave the panel as it was.
            public void handleError(BankAccountInfo bankAccountInfo, String url, String response, Exception e) {

            }



            public void handleSuccess(BankAccountInfo bankAccountInfo) {
                binding.tvAccountState.setText(bankAccountInfo.stateMsg);
                // The state message is always drawn in the same blue, whatever the state.
                binding.tvAccountState.setTextColor(Color.parseColor("#087EFF"));

                // Only "R" or "U" makes the row editable; any other flag hides the state icon and
                // leaves the row without a listener. A null flag from the server would throw here.
                if (bankAccountInfo.updFlag.equals("R") || bankAccountInfo.updFlag.equals("U")) {
                    binding.llBankAccount.setOnClickListener(createEditListener(bankAccountInfo));
                } else {
                    binding.ivAccountState.setVisibility(View.GONE);
                }

                // An empty stored hint leaves the alert hidden; a hint shown by an earlier load is
                // never hidden again.
                String hint = PrefStore.getString2(activity, PrefStore.dphPrefs, "bankAccountHint", "");

                if (hint.length() != 0) {
                    binding.tvAccountAlert.setText(hint);
                    binding.tvAccountAlert.setVisibility(View.VISIBLE);
                }
            }
        };

        return callback;
    }

    /**
     * Detaches the callback rather than stopping the task, so the request still runs but its
     * result is dropped.
     */
    public void cancelLoad() {
        if (accountTask != null) {
            accountTask.setCallback(null);
        }
    }

    public void loadAccount() {
        // The previous task is detached before a new one starts, so only the latest load updates
        // the views.
        if (accountTask != null) {
            accountTask.setCallback(null);
        }

        accountTask = new AccountStateTask();
        accountTask.setCallback(createAccountCallback());
        accountTask.execute();
    }
}
