package com.zalsalix.onedrv.onedrive;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.UI.Login.WaitVerifyActivity;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ActionCallback;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.LoginConfigTask;

import java.util.UUID;

import app.binding.StartPageBinding;
import app.common.ConfigLoader;
import app.common.PrefStore;
import app.loading.DialogFactory;
import config.AppState;
import dialogs.MessageDialog;

import org.json.JSONObject;

/**
 * The launcher. The driver logs in with the phone number of the account: the number is kept as
 * AppState.jsonPayload (and under "gprsno" in the preferences) and sent with this device's id
 * ("UUID", made once) through ConfigLoader, which fills the driver's identity from the answer. An
 * open account goes on to the permissions and the loading screen; an account that still needs its
 * papers goes to the registration (RecommendActivity), one whose papers wait for their check to
 * WaitVerifyActivity. With a number saved from an earlier start the login runs at once. The
 * "page"/"param" extras a notification starts it with are handed on to the next screen.
 */
public class StartPage extends AppCompatActivity {

    private StartPageBinding binding;
    private Dialog loadingDialog;
    private Bundle extras;
    private boolean registering = false;

    private final ConfigLoader.LoginCallback loginCallback = new ConfigLoader.LoginCallback() {
        @Override
        public void onSuccess() {
            hideLoading();
            Intent intent = new Intent(StartPage.this, LoadPermissionActivity.class);
            if (extras != null) {
                intent.putExtras(extras);
            }
            startActivity(intent);
            finish();
        }

        @Override
        public void onNoLogin(JSONObject errorData) {
            hideLoading();
            showMessage("登入失敗", errorData.optString("msg", "此手機號碼無法登入"));
        }

        @Override
        public void onUnknownError() {
            hideLoading();
            showMessage("登入失敗", "伺服器回傳格式錯誤，請稍後再試");
        }

        @Override
        public void onError() {
            hideLoading();
            showMessage("連線失敗", "請檢查網路連線後再試");
        }

        @Override
        public void onState(String state) {
            hideLoading();
            if (state.equals("waitUpload")) {
                openRegistration();
            } else {
                Intent intent = new Intent(StartPage.this, WaitVerifyActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = StartPageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            extras = intent.getExtras();
        }

        binding.tvTitle.setText(getString(R.string.app_name) + " 司機");
        binding.ivIcon.setImageResource(R.drawable.ic_notification);
        binding.tvContent.setText("請以司機帳號的手機號碼登入");
        binding.sendSmsHint.setText("新司機請按「註冊」，填寫資料後等候開通");
        binding.btPhoneLogin.setText("手機號碼登入");
        binding.btSmsRegister.setText("註冊");
        binding.tvTestLogin.setVisibility(View.GONE);
        binding.tvHelp.setText("說明");
        binding.tvPrivatePolicyDesc.setText("登入即表示您同意");
        binding.tvServicePolicy.setText("隱私權政策與服務條款");

        binding.btPhoneLogin.setOnClickListener(v -> askPhone(false));
        binding.btSmsRegister.setOnClickListener(v -> askPhone(true));
        binding.tvHelp.setOnClickListener(v -> openPage("helpUrl"));
        binding.tvServicePolicy.setOnClickListener(v -> openPage("privacyPolicyUrl"));

        // The help and policy addresses are fetched for the links above.
        new LoginConfigTask(this, new ActionCallback() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onError(Object obj, String ref, String errMessage, Exception ex) {
            }
        }).execute();

        deviceId();
        String phone = PrefStore.getString2(this, PrefStore.dphPrefs, "gprsno", "");
        if (!phone.isEmpty()) {
            AppState.jsonPayload = phone;
            login();
        }
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }

    /**
     * The id this device logs in with, made once and kept under "UUID".
     */
    private String deviceId() {
        String uuid = PrefStore.getString2(this, PrefStore.dphPrefs, "UUID", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            PrefStore.putString(this, PrefStore.dphPrefs, "UUID", uuid);
        }
        return uuid;
    }

    private void askPhone(boolean register) {
        registering = register;
        View inputLayout = LayoutInflater.from(this).inflate(R.layout.dialog_edit_text, null);
        EditText input = inputLayout.findViewById(R.id.editText);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setHint("09xxxxxxxx");
        input.setText(AppState.jsonPayload == null ? "" : AppState.jsonPayload);
        new AlertDialog.Builder(this)
                .setTitle("輸入手機號碼")
                .setView(inputLayout)
                .setPositiveButton("確定", (dialog, which) -> onPhoneEntered(input.getText().toString().trim()))
                .setNegativeButton("返回", null)
                .show();
    }

    private void onPhoneEntered(String phone) {
        if (phone.isEmpty()) {
            showMessage("提示", "請輸入手機號碼");
            return;
        }
        AppState.jsonPayload = phone;
        PrefStore.putString(this, PrefStore.dphPrefs, "gprsno", phone);
        if (registering) {
            openRegistration();
        } else {
            login();
        }
    }

    private void login() {
        showLoading();
        ConfigLoader.fetchLoginData(this, deviceId(), loginCallback);
    }

    private void openRegistration() {
        Intent intent = new Intent(this, RecommendActivity.class);
        intent.putExtra("LOGIN_STATE", ConfigLoader.LoginState.WAIT_UPLOAD.ordinal());
        intent.putExtra("FROM_START_PAGE", true);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        finish();
    }

    private void openPage(String key) {
        String url = PrefStore.getString2(this, PrefStore.loginHelpPrefs, key, "");
        if (url.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = DialogFactory.createLoadingDialog(this, "登入中");
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void showMessage(String title, String message) {
        if (!isFinishing()) {
            MessageDialog.showDone(this, title, message).show();
        }
    }
}
