/*
 * Keeps a driver on a verification screen and polls the server until the account is approved or
 * rejected. Each start calls ConfigLoader.fetchLoginData with the stored device UUID.
 * verifyCallback then switches the screen to waiting, open-failed or login-ok, and each of these
 * loads its text through LoginStateTask, falling back to resource strings when that fails. A
 * background thread counts seconds while the activity is resumed and repeats the request at zero.
 * An EventBus message for page wait_inspect forces an immediate check. The static countdownSeconds
 * and isResumed are shared by the UI thread, the callbacks and that thread.
 */
package com.zalsalix.onedrv.onedrive.UI.Login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import config.AppState;

import app.binding.WaitVerifyBinding;
import app.common.ConfigLoader;
import app.common.LoginStateTask;
import app.common.NoticeItem;
import app.common.PrefStore;
import app.common.ResourceUtils;
import app.dialog.MessageDialog;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.LoadPermissionActivity;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.MainApplication;
import com.zalsalix.onedrv.onedrive.RecommendActivity;
import com.zalsalix.onedrv.onedrive.StartPage;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;
import com.zalsalix.onedrv.onedrive.WebViewActivity;

import widget.AdBanner;

import java.util.regex.Pattern;

import app.loading.DialogFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import protocol.CommandFactory;

import events.EventMessage;

public class WaitVerifyActivity extends AppCompatActivity {
    private static final String TAG = "WaitVerifyActivity";
    /**
     * Seconds until the next poll. It is reset to 30 by onStart, every verifyCallback branch and
     * onTaskEvent. Because it is static, every instance shares it.
     */
    private static int countdownSeconds = 30;
    /**
     * Set in onResume and cleared in onPause; the countdown decrements only while this is true.
     */
    private static boolean isResumed = false;
    private WaitVerifyBinding binding;
    /**
     * Records which screen is shown; its ordinal is passed to RecommendActivity.
     */
    private ConfigLoader.LoginState state;
    private AdBanner stepBar;
    /**
     * Started in onCreate and interrupted on approval or in onDestroy; once interrupted, it does
     * not restart in this instance.
     */
    private Thread countdownThread;
    /**
     * The same object as this, set in onCreate; callbacks use it for runOnUiThread and
     * startActivity.
     */
    private Activity hostActivity;
    private Dialog progressDialog;
    private Dialog helpDialog;
    /**
     * Read from UPLOAD_IS_CHANGE_LICENSE in onCreate; after approval it selects the editSuccess
     * text and the logout button.
     */
    private boolean changeLicense;

    public WaitVerifyActivity() {
        this.state = ConfigLoader.LoginState.WAIT_VERIFY;
        this.changeLicense = false;
    }

    /**
     * Posts the pop-to-root command before choosing a target. It opens LoadPermissionActivity when
     * the service is missing or fine location is not granted, and opens MainActivity only when
     * both are ready.
     */
    private void routeToNextScreen() {
        EventBus.getDefault().post(CommandFactory.createPopToRoot());
        // Both the application's getService() and the static MainApplication.serviceInstance must
        // be non-null.
        boolean serviceReady = ((MainApplication) getApplicationContext()).getService() != null &&
                MainApplication.serviceInstance != null;
        Intent intent;
        if (!serviceReady) {
            Log.d(TAG, "Start to load service");
            intent = new Intent(this, LoadPermissionActivity.class);
        } else if (ContextCompat.checkSelfPermission(this,
                "android.permission.ACCESS_FINE_LOCATION") != 0) {
            Log.d(TAG, "Start to load service");
            intent = new Intent(this, LoadPermissionActivity.class);
        } else {
            Log.d(TAG, "Service is started");
            Log.d(TAG, "Start MainActivity Directly");
            intent = new Intent(this, MainActivity.class);
            intent.setFlags(0x00020000);
        }
        startActivity(intent);
        finish();
    }

    View.OnClickListener recommendClickListener = view -> onRecommendClick(view);

    View.OnClickListener helpClickListener = view -> onHelpClick(view);

    /**
     * Passes the current state's ordinal under LOGIN_STATE, then finishes this screen.
     */
    private void onRecommendClick(View view) {
        Intent intent = new Intent(this, RecommendActivity.class);
        intent.putExtra("LOGIN_STATE", state.ordinal());
        hostActivity.startActivity(intent);
        finish();
    }

    /**
     * Prefers a stored help URL; otherwise it shows helpDialog, which onCreate builds only when
     * the help text is non-empty.
     */
    private void onHelpClick(View view) {
        String helpUrl = PrefStore.getString2(
                this, PrefStore.loginHelpPrefs, "helpUrl", "");
        if (helpUrl.length() != 0) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", helpUrl);
            startActivity(intent);
        } else {
            helpDialog.show();
        }
    }

    /**
     * Unlike onRecommendClick, this opens RecommendActivity without a LOGIN_STATE extra.
     */
    private void onUpdateDataClick(View view) {
        hostActivity.startActivity(new Intent(this, RecommendActivity.class));
        finish();
    }

    /**
     * In change-license mode, approval logs out and closes the screen instead of routing onward.
     */
    private void onEditSuccessNextClick(View view) {
        exitSession();
    }

    private void onContinueClick(View view) {
        routeToNextScreen();
    }

    /**
     * Removes the task and then ends the whole process.
     */
    private void onLeaveAppClick(View view) {
        finishAndRemoveTask();
        System.exit(0);
    }

    /**
     * Reads the UUID from DPH_VARS, using an empty string when it is unset, shows the progress
     * dialog and starts the fetch. Every verifyCallback branch hides the dialog again.
     */
    private void requestVerifyStatus() {
        SharedPreferences prefs = getSharedPreferences("DPH_VARS", 0);
        String uuidKey = "UUID";
        String deviceId = prefs.getString(uuidKey, "");
        showWaitingDialog();
        ConfigLoader.LoginCallback loginCallback = verifyCallback;
        ConfigLoader.fetchLoginData(this, deviceId, loginCallback);
    }

    private void exitSession() {
        ((MainApplication) getApplication()).logout();
        finish();
    }

    /**
     * Shows the waiting layout before the payload check, so it is in place even when redirecting.
     * With a payload, every start resets the countdown and polls at once instead of waiting 30
     * seconds.
     */
    @Override
    protected void onStart() {
        super.onStart();
        showWaitVerify("waitVerify");
        if (AppState.jsonPayload == null ||
                AppState.jsonPayload.equals("")) {
            Intent startIntent = new Intent(this, StartPage.class);
            startActivity(startIntent);
            finish();
        } else {
            WaitVerifyActivity.countdownSeconds = 30;
            requestVerifyStatus();
        }
    }

    /**
     * Each branch hides the progress dialog on the UI thread and resets the countdown to 30. That
     * reset is what lets the countdown thread fire the next poll.
     */
    ConfigLoader.LoginCallback verifyCallback = new ConfigLoader.LoginCallback() {

        // Approval interrupts countdownThread, which stops all further polling before the login-ok
        // screen is shown.
        @Override
        public void onSuccess() {
            hostActivity.runOnUiThread(() -> hideOnSuccess());
            countdownSeconds = 30;
            AppState.forceLogout = true;
            countdownThread.interrupt();
            showLoginOk("openOk");
        }

        // Only hides the dialog and resets the timer; the screen stays as it was.
        @Override
        public void onNoLogin(JSONObject errorData) {
            hostActivity.runOnUiThread(() -> hideOnNoLogin());
            countdownSeconds = 30;
        }

        // Both error callbacks return to the waiting screen, and polling continues.
        @Override
        public void onUnknownError() {
            hostActivity.runOnUiThread(() -> hideOnUnknownError());
            countdownSeconds = 30;
            showWaitVerify("waitVerify");
        }

        @Override
        public void onError() {
            hostActivity.runOnUiThread(() -> hideOnError());
            countdownSeconds = 30;
            showWaitVerify("waitVerify");
        }

        // openOk is handled like onSuccess, openFail shows the rejection screen, and any other
        // value returns to waiting.
        @Override
        public void onState(String st) {
            hostActivity.runOnUiThread(() -> hideOnState());
            countdownSeconds = 30;
            if (st.equals("openOk")) {
                AppState.forceLogout = true;
                countdownThread.interrupt();
                showLoginOk("openOk");
            } else if (st.equals("openFail")) {
                showOpenFailed(st);
            } else {
                showWaitVerify("waitVerify");
            }
        }

        private void hideOnSuccess() {
            hideWaitingDialog();
        }

        private void hideOnNoLogin() {
            hideWaitingDialog();
        }

        private void hideOnUnknownError() {
            hideWaitingDialog();
        }

        private void hideOnError() {
            hideWaitingDialog();
        }

        private void hideOnState() {
            hideWaitingDialog();
        }
    };

    // Counts down while the activity is resumed and polls the verify status whenever it reaches zero.
    Runnable countdownTask = new Runnable() {
        // Ticks once a second. The zero check is an equality test, so one reset to 30 yields
        // exactly one poll. With no callback, the count keeps falling below zero, and no further
        // poll fires until something sets it back to 30. An interrupt during or before a sleep
        // ends the loop.
        @Override
        public void run() {
            try {
                while (true) {
                    Thread.sleep(1000);
                    if (isResumed) {
                        countdownSeconds -= 1;
                    }
                    if (countdownSeconds == 0) {
                        // The request touches views and dialogs, so it is posted to the UI thread.
                        hostActivity.runOnUiThread(() -> onCountdownZero());
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }

        private void onCountdownZero() {
            requestVerifyStatus();
        }
    };

    /**
     * Sets the field to OPEN_FAILED. The String parameter shadows the field name, and it is that
     * parameter LoginStateTask receives as its key, for example "openFail" from onState.
     */
    private void showOpenFailed(String state) {
        this.state = ConfigLoader.LoginState.OPEN_FAILED;
        String describe =
                ResourceUtils.getStringById(this, R.string.verify_failed_describe);
        String patternStr = "([a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.[a-zA-Z0-9_-]+)";
        Pattern pattern = Pattern.compile(patternStr);
        // Makes anything in tvSubContent that matches the email pattern into a link with the
        // mailto: scheme.
        Linkify.addLinks(binding.tvSubContent, pattern, "mailto:");

        // Shows one button, "update data", which opens RecommendActivity without a state; the
        // second button is removed from the layout.
        stepBar.setStyle(4);
        binding.tvButton1.setVisibility(View.VISIBLE);
        binding.tvButton1.setText("更新資料");
        binding.tvButton1.setOnClickListener(view -> onUpdateDataClick(view));
        binding.tvButton2.setVisibility(View.GONE);

        showWaitingDialog();
        ResultCallback callback = new ResultCallback() {
            public void showNoticeItem(NoticeItem item) {
                hideWaitingDialog();
                binding.tvMainContent.setText(item.getTitle());
                binding.tvSubContent.setText(item.getContent());
            }

            @Override
            public void onSuccess(Object item) {
                showNoticeItem((NoticeItem) item);
            }

            // Fallback when no notice item loads: the fixed title and description, with
            // AppState.baseUrl appended only when it is non-empty.
            @Override
            public void onFail(String msg) {
                hideWaitingDialog();
                binding.tvMainContent.setText(R.string.verify_failed_title);
                String content = ResourceUtils.getStringById(
                        WaitVerifyActivity.this, R.string.verify_failed_describe);
                if (AppState.baseUrl.length() != 0) {
                    content = content + AppState.baseUrl;
                }
                binding.tvSubContent.setText(content);
            }
        };
        new LoginStateTask(this, "login_state", state, callback).execute();
    }

    /**
     * Sets LOGIN_OK. In change-license mode the text key is editSuccess and the button logs out;
     * otherwise the key is the passed state, such as openOk, and the button continues through
     * routeToNextScreen.
     */
    private void showLoginOk(String state) {
        this.state = ConfigLoader.LoginState.LOGIN_OK;

        if (changeLicense) {
            binding.tvButton1.setOnClickListener(view -> onEditSuccessNextClick(view));
            ResultCallback callback = new ResultCallback() {
                public void showNoticeItem(NoticeItem item) {
                    hideWaitingDialog();
                    binding.tvMainContent.setText(item.getTitle());
                    binding.tvSubContent.setText(item.getContent());
                }

                @Override
                public void onSuccess(Object item) {
                    showNoticeItem((NoticeItem) item);
                }

                // The fallback text says the data was submitted, that it will update after review,
                // and that orders can still be taken meanwhile.
                @Override
                public void onFail(String msg) {
                    hideWaitingDialog();
                    binding.tvMainContent.setText("資料送出成功");
                    String subContent = "您的資料已送出，審查通過後APP上的資料才會更新，請耐心等待。\n\n等待期間您仍可繼續接單，請點擊下方按鈕繼續。";
                    binding.tvSubContent.setText(subContent);
                }
            };
            new LoginStateTask(this, "login_state", "editSuccess", callback).execute();
        } else {
            binding.tvButton1.setOnClickListener(view -> onContinueClick(view));
            ResultCallback callback = new ResultCallback() {
                public void showNoticeItem(NoticeItem item) {
                    hideWaitingDialog();
                    binding.tvMainContent.setText(item.getTitle());
                    binding.tvSubContent.setText(item.getContent());
                }

                @Override
                public void onSuccess(Object item) {
                    showNoticeItem((NoticeItem) item);
                }

                @Override
                public void onFail(String msg) {
                    hideWaitingDialog();
                    binding.tvMainContent.setText(R.string.verify_success_title);
                    binding.tvSubContent.setText(R.string.verify_success_describe);
                }
            };
            new LoginStateTask(this, "login_state", state, callback).execute();
        }
        // Common to both modes: one visible button labelled "next", with the second button hidden.
        stepBar.setStyle(5);
        binding.tvButton1.setVisibility(View.VISIBLE);
        binding.tvButton1.setText("下一步");
        binding.tvButton2.setVisibility(View.GONE);

        showWaitingDialog();
    }

    /**
     * The waiting layout has leave-app and update-data buttons, with notice text keyed by the
     * String parameter.
     */
    private void showWaitVerify(String state) {
        this.state = ConfigLoader.LoginState.WAIT_VERIFY;
        binding.tvMainContent.setText(R.string.verify_waiting_title);
        binding.tvSubContent.setText(R.string.verify_waiting_describe);
        stepBar.setStyle(4);
        binding.tvButton1.setVisibility(View.VISIBLE);
        binding.tvButton1.setText("離開APP");
        binding.tvButton1.setOnClickListener(view -> onLeaveAppClick(view));
        binding.tvButton2.setVisibility(View.VISIBLE);
        binding.tvButton2.setText("更新資料");
        binding.tvButton2.setOnClickListener(recommendClickListener);

        showWaitingDialog();
        ResultCallback callback = new ResultCallback() {
            public void showNoticeItem(NoticeItem item) {
                hideWaitingDialog();
                binding.tvMainContent.setText(item.getTitle());
                binding.tvSubContent.setText(item.getContent());
            }

            @Override
            public void onSuccess(Object item) {
                showNoticeItem((NoticeItem) item);
            }

            @Override
            public void onFail(String msg) {
                hideWaitingDialog();
                binding.tvMainContent.setText(R.string.verify_waiting_title);
                binding.tvSubContent.setText(R.string.verify_waiting_describe);
            }
        };
        new LoginStateTask(this, "login_state", state, callback).execute();
    }

    /**
     * The null check lets this run before progressDialog exists.
     */
    void hideWaitingDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Skips showing while the activity is finishing. progressDialog must already exist, and
     * onCreate creates it before onStart runs.
     */
    void showWaitingDialog() {
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * hostActivity and progressDialog are set before anything that can trigger callbacks. The step
     * bar is built here because onStart's showWaitVerify styles it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
        binding = WaitVerifyBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.llTitle.titleText.setText(R.string.app_describe);
        binding.llTitle.helpText.setVisibility(View.VISIBLE);
        binding.llTitle.helpText.setOnClickListener(helpClickListener);
        binding.llTitle.backText.setVisibility(View.GONE);
        progressDialog = DialogFactory.createLoadingDialog(hostActivity);

        String content = ResourceUtils.getStringById(
                this, R.string.wait_verify_activity_help_content);
        if (content.length() != 0) {
            String title = getString(R.string.help);
            helpDialog = MessageDialog.showMessage(this, title, content);
        }
        // Started once per instance; it counts nothing while paused, because isResumed gates the
        // decrement.
        countdownThread = new Thread(countdownTask);
        countdownThread.start();
        stepBar = new AdBanner(this, 5);
        stepBar.setStyle(4);
        ((LinearLayout) findViewById(R.id.ll_spb)).addView(stepBar.getView());
        // Keeps only WAIT_VERIFY or OPEN_FAILED; any other state becomes WAIT_VERIFY.
        if (state != ConfigLoader.LoginState.WAIT_VERIFY &&
                state != ConfigLoader.LoginState.OPEN_FAILED) {
            state = ConfigLoader.LoginState.WAIT_VERIFY;
        }
        changeLicense = getIntent().getBooleanExtra("UPLOAD_IS_CHANGE_LICENSE", false);
        // Paired with unregister in onDestroy; onTaskEvent receives events only between the two
        // calls.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting ends the countdown loop, so no new countdown polls start after destruction.
        countdownThread.interrupt();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the countdown while another screen covers this one.
        isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    /**
     * Delivered on the main thread. Only a wait_inspect page resets the counter and polls right
     * away; other pages are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTaskEvent(EventMessage message) {
        JSONObject json = message.data.optJSONObject("data");
        if (json.optString("page").equals("wait_inspect")) {
            WaitVerifyActivity.countdownSeconds = 30;
            requestVerifyStatus();
        }
    }

    /**
     * Left empty, so back does nothing; the screen is left only through its buttons or through
     * routing.
     */
    @Override
    public void onBackPressed() {
    }
}
