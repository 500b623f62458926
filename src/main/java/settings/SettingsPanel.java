/*
 * Builds and drives a settings screen from an inflated view binding. The constructor inflates the
 * layout, looks up the views once, then runs a chain of init methods that load current values from
 * AppState fields and shared preferences into switches and labels and attach click and check
 * listeners. Each listener writes the user's change back to AppState, to preferences or to both,
 * and some also post EventBus events, open fragments through a MainActivity cast, or recreate the
 * activity. Slider and choice dialogs keep their working value in one-element arrays shared by the
 * change listener and the confirm button, so nothing is saved until confirm. Developer rows are
 * shown or hidden together according to AppState.isEventActive().
 */
package settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import config.AppState;

import app.binding.SettingsPanelBinding;

import org.greenrobot.eventbus.EventBus;

import events.BusEvent;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ActionCallback;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ValueCallback2;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ZoneListLoadTask;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.LoginConfigTask;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.MvpnPhoneTask;
import com.zalsalix.onedrv.onedrive.WebViewActivity;

import dialogs.MessageDialog;

import java.util.ArrayList;

import featureflag.Feature;
import featureflag.FeatureConfig;

import app.fragments.WebViewFragment;
import app.fragments.BluetoothMeterFragment;
import app.fragments.WebViewFragment2;
import app.fragments.FakeGpsFragment;
import app.fragments.WebViewFragment3;

import app.devtools.DevToolsFragment;

import app.common.ApkDownloader;
import app.common.PrefStore;

import app.loading.DialogFactory;

import org.json.JSONArray;
import org.json.JSONException;

public class SettingsPanel {

    //region [root]
    View rootView;
    /**
     * Host activity, read directly by FetchResultCallback in the same package to parent its
     * dialogs; the navigation paths cast it to MainActivity, so they require that host type.
     */
    Activity activity;
    /**
     * Rows that have no field of their own, such as the driver, lwid, VIP and plate views, are
     * reached only through this binding.
     */
    SettingsPanelBinding binding;
    //endregion

    //region [section containers]
    private LinearLayout machineSettingRow;   // machine settings section
    private LinearLayout displaySettingRow;   // display settings section
    private LinearLayout soundSettingRow;     // sound settings section
    private LinearLayout privacyRow;          // privacy section
    //endregion

    //region [row containers]
    private LinearLayout nightModeRow;
    private LinearLayout textSpeakerRow;
    private LinearLayout volumeRow;
    private LinearLayout brightnessRow;
    private LinearLayout dphTimesRow;
    private LinearLayout orientateScreenRow;
    private LinearLayout fontSizeRow;
    private LinearLayout carInfoRow;
    private LinearLayout registerRow;
    private LinearLayout versionRow;
    private LinearLayout testModeRow;
    private LinearLayout midRow;
    private LinearLayout testGpsRow;
    private LinearLayout gpsCoordinateRow;
    private LinearLayout pingPongRow;
    private LinearLayout fakeFleetIdRow;
    private LinearLayout uuidRow;
    //endregion

    //region [view-ids]
    private Switch nightModeSwitch;
    private Switch textSpeakerSwitch;
    private Switch testGpsSwitch;
    private Switch pingPongSwitch;
    private Switch guaranteeDebugMsgSwitch;
    private TextView updateButton;
    private TextView volumeText;
    private TextView brightnessText;
    private TextView dphTimesText;
    private TextView orientateScreenText;
    private TextView fontSizeText;
    private TextView carInfoText;
    private TextView registerText;
    private TextView versionText;
    private TextView changePhoneText;
    private TextView bleMeterText;
    private TextView privacyPolicyText;
    private TextView midTitleText;
    private TextView midSummaryText;
    private TextView gpsCoordinateTitle;
    private TextView gpsCoordinateSummary;
    private TextView fakeFleetIdSummary;
    private TextView uuidText;
    //endregion

    private String privacyPolicyUrl = "";

    /**
     * All inflation, view lookup and listener wiring run here, so the panel is fully set up before
     * getRootView() is first called.
     */
    public SettingsPanel(Activity activity) {
        this.activity = activity;
        initView(activity);
    }

    private void initUpdateButton() {
        // A bidPrice that is neither "0" nor empty picks the new-version label, otherwise the
        // store label is used; the button is made visible either way, and both labels lead to
        // ApkDownloader.startUpdate.
        if (!AppState.bidPrice.equals("0") && !AppState.bidPrice.equals("")) {
            updateButton.setText("有新版本");
        } else {
            updateButton.setText("前往商店");
        }
        updateButton.setVisibility(View.VISIBLE);
        updateButton.setOnClickListener(
                this::openShop
        );
    }

    private void initVipButton() {
        // Builds the list of car names allowed to see the VIP button from a JSON array string in
        // preferences, defaulting to an empty array when nothing is stored.
        ArrayList<String> vipArray = new ArrayList<>();
        try {
            String vipCallCarListString  = PrefStore.getString2(activity, PrefStore.dphPrefs, "vipCallCarList","[]");
            JSONArray jsonArray = new JSONArray(vipCallCarListString);
            for (int i = 0; i < jsonArray.length(); i++) {
                String vipCarName = jsonArray.getString(i);
                vipArray.add(vipCarName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String carName = AppState.queryText;
        // The button shows only on an exact, case-sensitive match of AppState.queryText, e.g.
        // "A12" against ["A12","B7"]; it then opens a web fragment.
        if (vipArray.contains(carName)) {
            binding.vipButton.setVisibility(View.VISIBLE);
            binding.vipButton.setOnClickListener(
                    this::openWebFragment
            );
        } else {
            binding.vipButton.setVisibility(View.GONE);
        }
    }

    private void initSecondPhoneSetting() {
        // The feature flag decides only the row's visibility; the click listener is attached
        // either way and, through checkUpdate, starts the phone-info fetch.
        int firebaseSettingsVisibility = FeatureConfig.isEnabled(Feature.SHOW_SETTING_SECOND_PHONE) ? View.VISIBLE : View.GONE;
        binding.secondPhoneRow.setVisibility(firebaseSettingsVisibility);
        binding.secondPhoneButton.setOnClickListener(
                this::checkUpdate
        );
    }

    private void initSettingsClick() {
        binding.driverRow.setOnClickListener(
                this::openDriverFragment
        );
    }

    private void initDebugClick() {
        binding.switchTestRow.setOnClickListener(
                this::openSwitchTestAccount
        );
    }

    private void initPrivacyClick() {
        privacyPolicyText.setOnClickListener(
                this::openPrivacyPolicy
        );
    }

    /**
     * Every step here reads view fields filled by bindViews, so initAll must run after it. The
     * developer rows get their values and listeners even when setTestRowsVisible, run last, hides
     * them.
     */
    private void initAll() {
        initNightModeSwitch();
        initTtsSwitch();
        initVolumeClick();
        initBrightnessSwitch();
        initDphTimesClick();
        initBrightnessClick();
        initFontSizeClick();
        initSecondPhoneSetting();
        showCarNumber();
        showCarPlate();
        initRegisterClick();
        showVersion();
        initUpdateButton();
        initVipButton();
        initRemoteClick();
        initPrivacyClick();
        showMidSummary();
        initTestGpsSwitch();
        showGpsCoordinate();
        initFakeFleetIdClick();
        initSettingsClick();
        initDebugMsgSwitch();
        initLwidSwitch();
        initDebugClick();
        initUuid();
        initPingPongSwitch();
        boolean isEventAccount = AppState.isEventActive();
        setTestRowsVisible(isEventAccount);
    }

    private void initDebugMsgSwitch() {
        // Reads DPH_VARS directly (mode 0 is MODE_PRIVATE); the checked state is set before the
        // listener is attached, so loading the value does not write it back.
        SharedPreferences settings = activity.getSharedPreferences("DPH_VARS", 0);
        boolean debugMsg = settings.getBoolean("GuaranteeDebugMsg", false);
        guaranteeDebugMsgSwitch.setChecked(debugMsg);
        guaranteeDebugMsgSwitch.setOnCheckedChangeListener(
                this::setDebugMsg
        );
    }

    private void initLwidSwitch() {
        boolean lwidTest = PrefStore.getBoolean2(activity, PrefStore.dphPrefs, "lwidTest", false);
        binding.lwidSwitch.setChecked(lwidTest);
        binding.lwidSwitch.setOnCheckedChangeListener(
                this::setLwidTest
        );
    }

    private void initView(Context context) {
        // Inflated with no parent and without attaching, so the root gets no layout params from a
        // container; the MATCH_PARENT params set next make it fill a LinearLayout host.
        binding = SettingsPanelBinding.inflate(LayoutInflater.from(context), null, false);
        rootView = binding.getRoot();
        rootView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // bindViews must come before initAll, because the init methods dereference the fields it
        // fills.
        bindViews();
        initAll();
    }

    private void initNightModeSwitch() {
        // The switch mirrors AppState.debugMode, which setNightMode uses as the night-mode flag.
        // On a repeat call from refresh the listener from the first call is still attached, so
        // setChecked fires setNightMode, and with it an activity recreate, if AppState.debugMode
        // was changed elsewhere.
        nightModeSwitch.setChecked(AppState.debugMode);
        nightModeSwitch.setOnCheckedChangeListener(
                this::setNightMode
        );
    }

    /** Wire all view IDs once so click listeners can be attached in initXxx() methods. */
    private void bindViews() {
        // Section container LLs
        machineSettingRow = rootView.findViewById(R.id.ll_machine_setting);
        displaySettingRow = rootView.findViewById(R.id.ll_display_setting);
        soundSettingRow   = rootView.findViewById(R.id.ll_sound_setting);
        privacyRow        = rootView.findViewById(R.id.ll_privacy);
        // Interactive views
        nightModeSwitch   = rootView.findViewById(R.id.sw_night_mode);
        textSpeakerSwitch = rootView.findViewById(R.id.sw_text_speaker);
        updateButton      = rootView.findViewById(R.id.bt_update);
        volumeText        = rootView.findViewById(R.id.tv_volume);
        brightnessText    = rootView.findViewById(R.id.tv_brightness);
        dphTimesText      = rootView.findViewById(R.id.tv_dph_times);
        orientateScreenText = rootView.findViewById(R.id.tv_orientate_screen);
        fontSizeText      = rootView.findViewById(R.id.tv_font_size);
        changePhoneText   = rootView.findViewById(R.id.tv_change_phone);
        carInfoText       = rootView.findViewById(R.id.tv_car_info);
        registerText      = rootView.findViewById(R.id.tv_register);
        versionText       = rootView.findViewById(R.id.tv_version_title);
        privacyPolicyText = rootView.findViewById(R.id.tv_privacy_policy);
        bleMeterText      = rootView.findViewById(R.id.tv_ble_meter);
        midTitleText      = rootView.findViewById(R.id.tv_mid_title);
        midSummaryText    = rootView.findViewById(R.id.tv_mid_summary);
        testGpsSwitch     = rootView.findViewById(R.id.sw_test_gps);
        gpsCoordinateTitle   = rootView.findViewById(R.id.tv_gps_coordinate_title);
        gpsCoordinateSummary = rootView.findViewById(R.id.tv_gps_coordinate_summary);
        fakeFleetIdSummary = rootView.findViewById(R.id.tv_fake_fleet_id_summary);
        guaranteeDebugMsgSwitch = rootView.findViewById(R.id.sw_guarantee_debug_msg);
        uuidText          = rootView.findViewById(R.id.tv_uuid);
        pingPongSwitch    = rootView.findViewById(R.id.sw_ping_pong);
        // Row container LLs
        nightModeRow      = rootView.findViewById(R.id.ll_night_mode);
        textSpeakerRow    = rootView.findViewById(R.id.ll_text_speaker);
        volumeRow         = rootView.findViewById(R.id.ll_volume);
        brightnessRow     = rootView.findViewById(R.id.ll_brightness);
        dphTimesRow       = rootView.findViewById(R.id.ll_dph_times);
        orientateScreenRow = rootView.findViewById(R.id.ll_orientate_screen);
        fontSizeRow       = rootView.findViewById(R.id.ll_font_size);
        carInfoRow        = rootView.findViewById(R.id.ll_car_info);
        registerRow       = rootView.findViewById(R.id.ll_register);
        versionRow        = rootView.findViewById(R.id.ll_version);
        testModeRow       = rootView.findViewById(R.id.ll_test_mode);
        midRow            = rootView.findViewById(R.id.ll_mid);
        testGpsRow        = rootView.findViewById(R.id.ll_test_gps);
        gpsCoordinateRow  = rootView.findViewById(R.id.ll_gps_coordinate);
        pingPongRow       = rootView.findViewById(R.id.ll_ping_pong);
        fakeFleetIdRow    = rootView.findViewById(R.id.ll_fake_fleet_id);
        uuidRow           = rootView.findViewById(R.id.ll_uuid);
    }

    private void initPingPongSwitch() {
        // setPingPong uses no instance state, so a static method reference serves as the listener.
        pingPongSwitch.setChecked(AppState.gpsReady);
        pingPongSwitch.setOnCheckedChangeListener(
                SettingsPanel::setPingPong
        );
    }

    private void initTestGpsSwitch() {
        // The switch reflects AppState.useAltLocation; a toggle goes through setFakeGps, which
        // updates state, posts bus events and saves the preference.
        testGpsSwitch.setChecked(AppState.useAltLocation);
        testGpsSwitch.setOnCheckedChangeListener(
                this::setFakeGpsFromSwitch
        );
    }

    private void initTtsSwitch() {
        // The switch is re-enabled first, then AppState.cancelCount decides: -1 or lower disables
        // it, 0 unchecks it, 1 checks it, and any value above 1 leaves the checked state
        // untouched. setTtsSpeaker only ever writes 0 or 1.
        textSpeakerSwitch.setEnabled(true);
        if (AppState.cancelCount <= -1) {
            textSpeakerSwitch.setEnabled(false);
        } else if (AppState.cancelCount == 0) {
            textSpeakerSwitch.setChecked(false);
        } else if (AppState.cancelCount == 1) {
            textSpeakerSwitch.setChecked(true);
        }
        textSpeakerSwitch.setOnCheckedChangeListener(
                this::setTtsSpeaker
        );
    }

    /**
     * Shows or hides every developer row as one group; false sets View.GONE on each so they take
     * no space. binding.lwidSwitch is toggled as well as its row.
     */
    private void setTestRowsVisible(boolean isEventAccount) {
        int visibility = isEventAccount ? View.VISIBLE : View.GONE;
        testModeRow.setVisibility(visibility);
        midRow.setVisibility(visibility);
        testGpsRow.setVisibility(visibility);
        gpsCoordinateRow.setVisibility(visibility);
        binding.driverRow.setVisibility(visibility);
        fakeFleetIdRow.setVisibility(visibility);
        binding.lwidRow.setVisibility(visibility);
        binding.lwidSwitch.setVisibility(visibility);
        binding.switchTestRow.setVisibility(visibility);
        uuidRow.setVisibility(visibility);
        pingPongRow.setVisibility(visibility);
    }

    private void showCarNumber() {
        // AppState.queryText is shown as the car number; the same value is matched against the VIP
        // list in initVipButton.
        String displayText = "編號: " + AppState.queryText;
        carInfoText.setText(displayText);
    }

    private void initDphTimesClick() {
        dphTimesText.setOnClickListener(
                this::showDphTimesDialog
        );
    }

    private void initFakeFleetIdClick() {
        // The summary starts from AppState.lastError, which showFleetIdInputDialog also pre-fills
        // and overwrites on confirm.
        fakeFleetIdSummary.setText(AppState.lastError);
        fakeFleetIdRow.setOnClickListener(
                this::showFleetIdDialog
        );
    }

    /**
     * Cancel handler of the dphTimes dialog: it closes without saving, so the preference and
     * AppState.extraFlags keep their old values.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void initFontSizeClick() {
        fontSizeText.setOnClickListener(
                this::showFontSizeDialog
        );
    }

    /**
     * progress is the one-element holder filled by the font slider; its value, 0 to 15, goes to
     * AppState.zoneLevel and the fontSize preference. apply() updates the in-memory preferences at
     * once and writes the file asynchronously.
     */
    private void confirmFontSize(final int [] progress, DialogInterface dialog, int which) {
        AppState.zoneLevel = progress[0];
        SharedPreferences settings = activity.getSharedPreferences("DPH_VARS", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("fontSize", AppState.zoneLevel);
        editor.apply();
        dialog.dismiss();
    }

    private void showGpsCoordinate() {
        // refresh() calls this again to pick up new AppState.altLatitude and altLongitude values;
        // each call also replaces the click listener with an equivalent one.
        gpsCoordinateSummary.setText( "Current Lat: " + AppState.altLatitude + "\nCurrentLon: " + AppState.altLongitude );
        gpsCoordinateRow.setOnClickListener(
                this::openGpsPage
        );
    }

    /**
     * Cancel handler of the font dialog: AppState.zoneLevel and the preference stay as they were,
     * though the preview text may have changed size.
     */
    private static void dismissDialog2(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showCarPlate() {
        // AppState.paymentType is displayed as the plate number; the warning view below it is
        // controlled by its own feature flag.
        String displayText = "車牌號 : " + AppState.paymentType;
        binding.plateText.setText(displayText);
        int carPlateWarningVisibility = FeatureConfig.isEnabled(Feature.SHOW_SETTING_LICENSE_PLATE_WARNING) ? View.VISIBLE : View.GONE;
        binding.plateWarningView.setVisibility(carPlateWarningVisibility);
    }

    /**
     * Records the tapped list index in the shared holder without applying it; only
     * confirmOrientation acts on it.
     */
    private static void selectOrientation(int [] progress, DialogInterface dialog, int which) {
        progress[0] = which;
    }

    private void showMidSummary() {
        // The mid row summary shows AppState.ipAddress as loaded at construction; refresh() does
        // not update it.
        midSummaryText.setText(AppState.ipAddress);
    }

    private void confirmOrientation(int [] progress, DialogInterface dialog, int which) {
        // The index follows the item order in createOrientationDialog: 2 gives reverse landscape,
        // 1 landscape, and 0 or any other value portrait. It is kept in AppState.retryStep and the
        // orientateScreen preference.
        AppState.retryStep = progress[0];
        if (AppState.retryStep == 2) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
        else if (AppState.retryStep == 1) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        SharedPreferences settings = activity.getSharedPreferences("DPH_VARS", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("orientateScreen", AppState.retryStep);
        editor.apply();
        // recreate() restarts the activity; the preference was applied first, so a later read of
        // orientateScreen from these preferences sees the new index.
        activity.recreate();
    }

    private void initBrightnessClick() {
        // The brightness label gets its listener in initBrightnessSwitch; this method wires the
        // orientation label.
        orientateScreenText.setOnClickListener(
                this::showOrientationDialog
        );
    }

    /**
     * Cancelling the orientation dialog discards the tapped index, because the holder is local to
     * that dialog; nothing is saved or applied.
     */
    private static void dismissDialog3(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void initRegisterClick() {
        // A click only posts a REQUEST_REG_OPEN_API bus event; any registration work happens in
        // whatever subscriber receives it.
        registerRow.setOnClickListener(
                view -> requestRegOpenApi(view)
        );
    }

    /**
     * Opens the Bluetooth meter fragment; the cast requires the host to be a MainActivity.
     */
    private void openContentPage(View view) {
        BluetoothMeterFragment f = new BluetoothMeterFragment();
        ((MainActivity)activity).showFragment(f);
    }

    private void initUuid() {
        // The UUID is read once here and the click lambda captures that string, so copying gives
        // the value loaded at init, or the placeholder default when none is stored, even if the
        // preference changes later.
        SharedPreferences settings = activity.getSharedPreferences("DPH_VARS", 0);
        String uuid = settings.getString("UUID", "無資料");
        uuidText.setText(uuid);
        uuidRow.setOnClickListener(
                view -> copyUuid(uuid, view)
        );
    }

    private void setBrightnessWithSystemChanged(CompoundButton compoundButton, boolean isChecked) {
        // Switching brightness to follow the system dims and disables the manual brightness view.
        // On, window brightness -1 hands control back to the system setting; off, the stored 0-255
        // level is scaled to 0-1, e.g. the default 100 gives about 0.39.
        binding.brightnessValueView.setEnabled(!isChecked);
        binding.brightnessValueView.setAlpha(isChecked ? 0.2f : 1);
        PrefStore.putBoolean(activity, PrefStore.dphPrefs, "brightnessWithSystem", isChecked);
        if (isChecked) {
            setWindowBrightness(activity.getWindow(), -1f);
        } else {
            int brightness = PrefStore.getInt2(activity, PrefStore.dphPrefs, "brightness", 100);
            setWindowBrightness(activity.getWindow(), brightness / 255f);
        }
    }

    private void showVersion() {
        // If the package lookup throws, only the stack trace is logged and the version label is
        // not set.
        try {
            PackageInfo pInfo = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0);
            String versionName = "版本號: " + pInfo.versionName;

            // Event-active accounts get a fixed ID appended on a second line of the version label.
            if (AppState.isEventActive()) {
                String memberId = "1105606";
                versionName += "\n" + memberId;
            }
            versionText.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showBrightnessDialog(View view) {
        // The stored level, default 100, is in 0-255 window units, matching the slider max of 255
        // passed here.
        int brightness = PrefStore.getInt2(activity, PrefStore.dphPrefs, "brightness", 100);
        Dialog brightDialog = createBrightnessDialog(
                activity, "亮度", "亮度調整", 255, brightness);
        brightDialog.show();
    }

    private void initVolumeClick() {
        volumeText.setOnClickListener(
                this::adjustVolume
        );
    }

    private void openShop(View view) {
        ApkDownloader.startUpdate(activity);
    }

    /**
     * screenBrightness takes 0 to 1 for a fixed level or a negative value such as -1 to follow the
     * system; setAttributes is needed because edits to the returned params take effect only once
     * they are applied.
     */
    private void setWindowBrightness(Window window, float v) {
        // 先取得 target window 的屬性值設定
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // 亮度的屬性值設定
        layoutParams.screenBrightness = v;
        window.setAttributes(layoutParams);
    }

    private void openWebFragment(View view) {
        // The URL travels in the fragment arguments under the url key.
        Fragment frg = new WebViewFragment2();
        Bundle args = new Bundle();
        args.putString("url", "https://up.fleet.example/o/sQFey9mM/");
        frg.setArguments(args);
        ((MainActivity)activity).showFragment(frg);
    }

    private void checkUpdate(View view) {
        // The progress dialog is shown before the task starts and handed to FetchResultCallback,
        // which dismisses it whatever the result turns out to be.
        Dialog progress = DialogFactory.createProgressDialog(activity);
        progress.show();
        ValueCallback2 c = new FetchResultCallback(this, progress);
        MvpnPhoneTask phoneTask = new MvpnPhoneTask(c);
        phoneTask.execute();
    }

    private void setFakeGps(boolean useTestGps) {
        AppState.useAltLocation = useTestGps;
        // Both events go to the default EventBus instance; the toast event carries the new value
        // as text, e.g. "Fake GPS: true".
        EventBus eventBus = EventBus.getDefault();
        eventBus.post(new BusEvent("TOGGLE_FAKE_GPS", 1));
        eventBus.post(new BusEvent("SHOW_TOAST", 1)
                .withMessage("Fake GPS: " + useTestGps));
        // The value is saved after the bus events, so listeners reacting to TOGGLE_FAKE_GPS
        // already see the new AppState.useAltLocation but not yet the new preference.
        PrefStore.putBoolean(activity, PrefStore.dphPrefs, "FAKE_GPS_ON", AppState.useAltLocation);
    }

    private void openDriverFragment(View view) {
        Fragment frg = new DevToolsFragment();
        ((MainActivity)activity).showFragment(frg);
    }

    private static void dismissDialog4(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void openSwitchTestAccount(View view) {
        // The url entry is passed together with method and postData entries in the fragment
        // arguments; the row that opens this is visible only for event-active accounts.
        Bundle args = new Bundle();
        args.putString("url", "https://wallet-trail.fleet.example/driver/switchtestacc");
        args.putString("method", "API");
        args.putString("postData", "DEFAULT");
        Fragment frg = new WebViewFragment3();
        frg.setArguments(args);
        ((MainActivity)activity).showFragment(frg);
    }

    private void openPrivacyPolicy(View view) {
        openPrivacyPolicyUrl();
    }

    private void setDebugMsg(CompoundButton compoundButton, boolean isChecked) {
        // Unlike the apply() calls elsewhere, commit() writes synchronously on the calling thread;
        // its success flag is ignored.
        SharedPreferences settings = activity.getSharedPreferences("DPH_VARS", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("GuaranteeDebugMsg", isChecked);
        editor.commit();
    }

    private void setLwidTest(CompoundButton compoundButton, boolean isChecked) {
        PrefStore.putBoolean(activity, PrefStore.dphPrefs, "lwidTest", isChecked);
    }

    private void setNightMode(CompoundButton compoundButton, boolean isChecked) {
        // Mode 2 is MODE_NIGHT_YES and 1 is MODE_NIGHT_NO in AppCompatDelegate; the flag is stored
        // in AppState.debugMode and the nightMode preference before recreate() restarts the
        // activity.
        if(isChecked) {
            AppCompatDelegate.setDefaultNightMode(2);
        } else {
            AppCompatDelegate.setDefaultNightMode(1);
        }
        AppState.debugMode = isChecked;
        PrefStore.putBoolean(activity, PrefStore.dphPrefs, "nightMode", AppState.debugMode);
        activity.recreate();
    }

    private static void setPingPong(CompoundButton compoundButton, boolean isChecked) {
        // Only turning the switch on posts SEND_PING_PONG; turning it off just clears
        // AppState.gpsReady.
        AppState.gpsReady = isChecked;
        if (AppState.gpsReady) {
            EventBus.getDefault().post(new BusEvent("SEND_PING_PONG", 0));
        }
    }

    private void setFakeGpsFromSwitch(CompoundButton compoundButton, boolean isChecked) {
        setFakeGps(isChecked);
    }

    private void setTtsSpeaker(CompoundButton compoundButton, boolean isChecked) {
        // Writes 1 for on and 0 for off to AppState.cancelCount, the encoding initTtsSwitch reads;
        // the switch never produces the -1 that disables it.
        if (isChecked) {
            AppState.cancelCount = 1;
        } else {
            AppState.cancelCount = 0;
        }
        PrefStore.putInt(activity, PrefStore.dphPrefs, "ttsSpeaker", AppState.cancelCount);
    }

    private void showDphTimesDialog(View view) {
        // Stored counts are 1-based while the slider is 0-based, so 1 is subtracted; a stored 3
        // opens at position 2 and shows "3次". Negative results become 0, and results of 11 or more
        // become 9, the slider max.
        int value = PrefStore.getInt2(activity, PrefStore.dphPrefs, "dphTimes", 1) - 1;
        if (value < 0) {
            value = 0;
        } else if (value >= 11) {
            value = 9;
        }
        Dialog dphDialog = createDphTimesDialog(
                activity, "派遣響次", "", 9, value);
        dphDialog.show();
    }

    private void showFleetIdDialog(View view) {
        showFleetIdInputDialog();
    }

    private void showFontSizeDialog(View view) {
        // Clamps the stored font step to the slider range 0 to 15 before opening, e.g. a stored 20
        // opens at 15.
        int value = PrefStore.getInt2(activity, PrefStore.dphPrefs, "fontSize", 0);
        if (value < 0) {
            value = 0;
        } else if (value >= 16) {
            value = 15;
        }
        createFontSizeDialog(
                activity, "文字大小", "", 15, value).show();
    }

    private void openGpsPage(View view) {
        openFeedbackPage();
    }

    private void showOrientationDialog(View view) {
        // With nothing stored the default 0 preselects the first item, which maps to portrait.
        int orientateScreen = PrefStore.getInt2(activity, PrefStore.dphPrefs, "orientateScreen", 0);
        Dialog orientationDialog = createOrientationDialog(
                activity, orientateScreen);
        orientationDialog.show();
    }

    private static void requestRegOpenApi(View view) {
        EventBus.getDefault().post(new BusEvent("REQUEST_REG_OPEN_API", 1));
    }

    private void copyUuid(String uuidBody, View view) {
        // "clipboard" is the value of Context.CLIPBOARD_SERVICE; the UUID replaces the current
        // primary clip and a long toast confirms the copy.
        ClipboardManager clipboardManager = (ClipboardManager)activity.getSystemService("clipboard");
        ClipData data = ClipData.newPlainText("text", uuidBody);
        clipboardManager.setPrimaryClip(data);
        Toast.makeText(activity, "UUID已複製", Toast.LENGTH_LONG).show();
    }

    private void adjustVolume(View view) {
        AudioManager audioManager = (AudioManager)activity.getSystemService("audio");
        int streamMusic = AudioManager.STREAM_MUSIC;
        // ADJUST_SAME leaves the music stream level unchanged, so with FLAG_SHOW_UI the call just
        // opens the system volume panel for the user to adjust there; FLAG_PLAY_SOUND adds the
        // feedback tone.
        int direction = AudioManager.ADJUST_SAME;
        int flags = AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND;
        audioManager.adjustStreamVolume(streamMusic, direction, flags);
    }

    private void openFeedbackPage() {
        FakeGpsFragment feedbackFragment = new FakeGpsFragment();
        ((MainActivity)activity).showFragment(feedbackFragment);
    }

    private void initRemoteClick() {
        bleMeterText.setOnClickListener(this::openContentPage);
    }

    private void initBrightnessSwitch() {
        // At init, when brightness follows the system, the manual label is dimmed to 20% alpha and
        // disabled, so showBrightnessDialog can't be opened from it.
        boolean auto = PrefStore.getBoolean2(activity, PrefStore.dphPrefs, "brightnessWithSystem", false);
        binding.brightnessSwitch.setChecked(auto);
        binding.brightnessSwitch.setOnCheckedChangeListener(
                this::setBrightnessWithSystemChanged
        );
        brightnessText.setEnabled(!auto);
        brightnessText.setAlpha(auto ? 0.2f : 1f);
        brightnessText.setOnClickListener(this::showBrightnessDialog);
    }

    public void showFleetIdInputDialog() {
        // create() is called before any configuration, so title, view and buttons are set on the
        // AlertDialog itself rather than through the builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog dialog = builder.create();
        final EditText input;
        dialog.setTitle("輸入偽車隊");
        String okBtn = "輸入完成";
        String cancelBtn = "返回";
        LayoutInflater inflater = LayoutInflater.from(activity);
        View inputLayout = inflater.inflate(R.layout.dialog_edit_text, null);
        input = inputLayout.findViewById(R.id.editText);
        input.setText(AppState.lastError);
        // Only uppercase letters and digits can be typed. The length filter limits the entry to
        // four characters.
        input.setKeyListener(DigitsKeyListener.getInstance("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"));
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        dialog.setView(inputLayout);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, okBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog2, int which) {
                // On confirm the typed text replaces AppState.lastError and the row summary, then
                // ZoneListLoadTask runs with a null second argument; the AlertDialog closes itself
                // after the button click.
                AppState.lastError = input.getText().toString();
                fakeFleetIdSummary.setText(AppState.lastError);

                ZoneListLoadTask t5 = new ZoneListLoadTask(activity, null);
                t5.execute();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancelBtn, (dialogInterface, i) -> {
            SettingsPanel.this.dismissDialog4(dialogInterface, i);
        });
        dialog.show();
    }

    public Dialog createBrightnessDialog(Context context, String title, String message, int max, int value) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title); //標題
        builder.setMessage(message); //內容

        LayoutInflater factory = LayoutInflater.from(context);
        View mySeekbarDialog = factory.inflate(R.layout.slider_dialog, null);
        SeekBar mySeekbar = mySeekbarDialog
                .findViewById(R.id.slider);
        TextView sliderValue = mySeekbarDialog
                .findViewById(R.id.value);
        // The label shows the value as a percentage of max using integer division, e.g. 128 of 255
        // gives 12800 / 255 = 50%.
        sliderValue.setText((value * 100) / max + "%");

        //設置當前SeekBar的值

        mySeekbar.setMax(max);
        mySeekbar.setProgress(value);
        // A one-element array lets the anonymous listener and the confirm button, which can only
        // capture effectively final locals, share and update the current slider value.
        final int [] sliderProgress = new int[1];
        sliderProgress[0] = value;
        mySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //數值改變事件
                final Window mainWindow = activity.getWindow();
                // Each move previews the level on the activity window at once, scaling 0-255 to
                // 0-1; nothing is saved until confirm.
                float brightness = progress / 255f;
                setWindowBrightness(mainWindow, brightness);
                sliderProgress[0] = progress;
                sliderValue.setText((progress * 100) / max + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        builder.setView(mySeekbarDialog);

        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences settings = activity.getSharedPreferences("DPH_VARS", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("brightness", sliderProgress[0]);
                editor.apply();
                // Confirm saves the slider level to the brightness preference and
                // AppState.alarmLevel; the window already shows that level from the preview.
                AppState.alarmLevel = sliderProgress[0];
                dialog.dismiss();
            }
        });
        // Cancel sets the window back to the level the dialog opened with, undoing the live
        // preview.
        builder.setNegativeButton("取消", (dialog, which) -> restoreBrightness(value, dialog, which));

        // Not cancelable, so back or an outside tap can't close it; the user has to pick confirm
        // or cancel, which either saves or reverts the preview.
        builder.setCancelable(false);
        Dialog dialog = builder.create();
        return dialog;
    }

    private void restoreBrightness(int value, DialogInterface dialog, int which) {
        final Window mainWindow = activity.getWindow();
        float brightness = value / 255f;
        setWindowBrightness(mainWindow, brightness);
        dialog.dismiss();

    }

    public Dialog createDphTimesDialog(Context context, String title, String message, int max, int value) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title); //標題
        builder.setMessage(message); //內容

        LayoutInflater factory = LayoutInflater.from(context);
        View mySeekbarDialog = factory.inflate(R.layout.slider_dialog, null);
        SeekBar mySeekbar = mySeekbarDialog
                .findViewById(R.id.slider);
        TextView sliderValue = mySeekbarDialog
                .findViewById(R.id.value);
        final int [] sliderProgress = new int[1];
        sliderProgress[0] = value;
        // Slider position p means p + 1 rings, so positions 0-9 map to 1-10; position 4 shows "5次"
        // and saves 5.
        sliderValue.setText((sliderProgress[0] + 1) + "次");

        //設置當前SeekBar的值

        mySeekbar.setMax(max);
        mySeekbar.setProgress(sliderProgress[0]);
        mySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //數值改變事件
                sliderProgress[0] = progress;
                sliderValue.setText((progress + 1) + "次");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        builder.setView(mySeekbarDialog);

        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences settings = activity.getSharedPreferences("DPH_VARS", 0);
                SharedPreferences.Editor editor = settings.edit();
                // The same 1-based count goes both to the dphTimes preference and to
                // AppState.extraFlags.
                editor.putInt("dphTimes", sliderProgress[0] + 1);
                editor.apply();
                AppState.extraFlags = sliderProgress[0] + 1;
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", (dialog, which) -> dismissDialog(dialog, which));

        builder.setCancelable(false);
        Dialog dialog = builder.create();
        return dialog;
    }

    public Dialog createFontSizeDialog(Context context, String title, String message, int max, int value) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title); //標題
        builder.setMessage(message); //內容

        LayoutInflater factory = LayoutInflater.from(context);
        View mySeekbarDialog = factory.inflate(R.layout.slider_dialog, null);
        SeekBar mySeekbar = mySeekbarDialog
                .findViewById(R.id.slider);
        TextView sliderValue = mySeekbarDialog
                .findViewById(R.id.value);
        // warningShowed limits the size warning to one toast per dialog; each new dialog gets a
        // fresh flag, so reopening can show it again.
        final boolean[] warningShowed = new boolean[1];
        final int [] sliderProgress = new int[1];
        sliderValue.setText("文字");
        // The preview text is sized progress + 12 sp, so steps 0 to 15 give 12 to 27 sp; its
        // height is fixed at 60 pixels.
        sliderValue.setTextSize(value + 12);
        sliderValue.setHeight(60);
        sliderProgress[0] = value;
        warningShowed[0] = false;

        //設置當前SeekBar的值

        mySeekbar.setMax(max);
        mySeekbar.setProgress(value);
        mySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //數值改變事件
                if (progress >= 8 && !warningShowed[0]) {
                    warningShowed[0] = true;
                    String warnMsg = "文字大小過大，有機會造成文字框跑位";
                    Toast.makeText(context, warnMsg, Toast.LENGTH_LONG).show();
                }
                sliderValue.setText("文字");
                sliderValue.setTextSize(progress + 12);
                sliderProgress[0] = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        builder.setView(mySeekbarDialog);

        builder.setPositiveButton("確認", (dialog, which) -> confirmFontSize(sliderProgress, dialog, which));
        builder.setNegativeButton("取消", (dialog, which) -> dismissDialog2(dialog, which));

        builder.setCancelable(false);
        Dialog dialog = builder.create();
        return dialog;
    }

    public Dialog createOrientationDialog(Context context, int orientateScreen) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("螢幕方向"); //標題

        // Item order defines the stored index 0, 1 and 2, which confirmOrientation maps to
        // portrait, landscape and reverse landscape.
        String [] items = {"縱向", "橫向向左", "橫向向右"};
        final int [] progress = new int[1];
        progress[0] = orientateScreen;

        // The stored index preselects its item; tapping an item only updates the holder, and the
        // dialog stays open until a button is pressed.
        builder.setSingleChoiceItems(items, orientateScreen, (dialog, which) -> selectOrientation(progress, dialog, which));

        builder.setPositiveButton("確定", (dialog, which) -> confirmOrientation(progress, dialog, which));
        builder.setNegativeButton("取消", (dialog, which) -> dismissDialog3(dialog, which));

        Dialog dialog = builder.create();
        return dialog;
    }

    /**
     * Returns the same view on every call; it is created once in the constructor.
     */
    public View getRootView() {
        return rootView;
    }

    void openPrivacyPolicyUrl() {
        // privacyPolicyUrl starts empty and caches the URL once a config fetch has filled it.
        // While it is empty, LoginConfigTask runs first and the URL is read from the login-help
        // preferences in the callback.
        if (privacyPolicyUrl.length() == 0) {
            ActionCallback<Void> privacyPolicyCallback = new ActionCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    // On success the URL is cached and opened in a separate WebViewActivity; later
                    // taps then find the cache filled and take the WebViewFragment branch below.
                    SharedPreferences sharedPreference = activity.getSharedPreferences(PrefStore.loginHelpPrefs, 0);
                    privacyPolicyUrl = sharedPreference.getString("privacyPolicyUrl", "");
                    Intent p = new Intent(activity, WebViewActivity.class);
                    p.putExtra("url", privacyPolicyUrl);
                    activity.startActivity(p);
                }
                @Override
                public void onError(Void result, String errorCode, String message, Exception error) {
                    // Even when the fetch fails, a URL saved earlier in preferences is used; only
                    // if none is stored is the error message shown.
                    SharedPreferences sharedPreference = activity.getSharedPreferences(PrefStore.loginHelpPrefs, 0);
                    privacyPolicyUrl = sharedPreference.getString("privacyPolicyUrl", "");
                    if (privacyPolicyUrl.length() == 0) {
                        MessageDialog.showWithButton(activity, "錯誤訊息", "找不到網址", "確定");
                        return;
                    }
                    ((MainActivity)activity).showFragment(WebViewFragment.newInstance(privacyPolicyUrl));
                }
            };
            LoginConfigTask loginConfigTask = new LoginConfigTask(activity, privacyPolicyCallback);
            loginConfigTask.execute();
        } else {
            ((MainActivity)activity).showFragment(WebViewFragment.newInstance(privacyPolicyUrl));
        }
    }

    /**
     * Re-reads only the GPS coordinates and the night-mode switch from AppState; every other row
     * keeps the values loaded at construction.
     */
    public void refresh() {
        showGpsCoordinate();
        initNightModeSwitch();
    }

    /**
     * Package-private so FetchResultCallback can build its error dialog; it returns what
     * MessageDialog.showWithButton returns, and that caller then calls show() on it.
     */
    static Dialog createNetworkErrorDialog(Context context) {
        String networkErrorMsg = "請檢查網路連線";
        return MessageDialog.showWithButton(context, "網路錯誤", networkErrorMsg, "確定");
    }
}
