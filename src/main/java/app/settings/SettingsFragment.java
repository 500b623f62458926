/*
 * Builds a settings screen from a data-binding layout: onCreateView inflates it, onViewCreated
 * fills labels from AppState and wires each row, and onResume re-syncs the night-mode switch and
 * location row. User actions change AppState and persist it through PrefStore, post BusEvent
 * messages on the default EventBus, or ask the host IntroducerActivity to show another fragment.
 * Brightness is previewed live from a slider dialog and is then saved or reverted. The
 * privacy-policy URL is cached in a field after the first lookup, which may run LoginConfigTask.
 */
package app.settings;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import app.binding.IntroducerSettingBinding;
import org.greenrobot.eventbus.EventBus;
import app.common.ApkDownloader;
import app.common.PrefStore;
import config.AppState;
import app.devtools.DevToolsFragment;
import dialogs.MessageDialog;
import events.BusEvent;
import app.fragments.BaseJsonFragment;
import app.fragments.FakeGpsFragment;
import app.fragments.WebViewFragment;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Introducer.IntroducerActivity;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ActionCallback;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.LoginConfigTask;
import com.zalsalix.onedrv.onedrive.WebViewActivity;

public class SettingsFragment extends BaseJsonFragment {

    /**
     * Assigned in onCreateView. Every setup method dereferences it, so they may run only after
     * that, as they do from onViewCreated and onResume.
     */
    private IntroducerSettingBinding binding;
    /**
     * Set in onAttach. Used to swap the visible fragment via setCurrentFragment.
     */
    private IntroducerActivity activity;

    /**
     * Copies the value captured when the row was wired, under the clip label "text". The view
     * argument is unused and only matches the listener shape.
     */
    private void copyUuid(String uuid, View view) {
        ClipboardManager clipboard = (ClipboardManager)
                requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", uuid);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(requireActivity(), "UUID已複製", Toast.LENGTH_LONG).show();
    }

    private void openShop(View view) {
        ApkDownloader.startUpdate(requireActivity());
    }

    /**
     * Replaces the visible fragment with a new FakeGpsFragment through the host activity.
     */
    private void openIntroducerPage() {
        FakeGpsFragment fragment = new FakeGpsFragment();
        activity.setCurrentFragment(fragment);
    }

    /**
     * When AppState.bluetoothConnected is true, the button is disabled and dimmed to 20% opacity.
     * Otherwise it is enabled at full opacity.
     */
    private void setupBrightnessButton() {
        binding.tvBrightness.setEnabled(!AppState.bluetoothConnected);
        binding.tvBrightness.setAlpha(AppState.bluetoothConnected ? 0.2f : 1.0f);
        binding.tvBrightness.setOnClickListener(view -> showBrightnessDialog(view));
    }

    private void setupBrightnessSwitch() {
        // Defaults to false when never saved. The listener is attached only after setChecked, so
        // restoring the state does not rerun onBrightnessSwitchChanged and re-apply window
        // brightness.
        boolean withSystem = PrefStore.getBoolean2(requireContext(), PrefStore.dphPrefs,
                "brightnessWithSystem", false);
        binding.swBrightnessWithSystem.setChecked(withSystem);
        binding.swBrightnessWithSystem.setOnCheckedChangeListener((button, checked) ->
                onBrightnessSwitchChanged(button, checked));
    }

    private void showSerialNumber() {
        binding.tvCarInfo.setText("編號: " + AppState.queryText);
    }

    private void setupInfoButton() {
        binding.llDeveloperTools.setVisibility(View.GONE);
        // The row is hidden here but still gets its click handler, which opens DevToolsFragment.
        binding.llDeveloperTools.setOnClickListener(view -> openInfoFragment(view));
    }

    private void refreshPlateNumber() {
        binding.tvFakeFleetId.setText(AppState.lastError);
        // Clicking the row calls this method again, which re-reads AppState.lastError into the
        // label and re-attaches the same listener.
        binding.llFakeFleetId.setOnClickListener(view -> onRefreshPlateClick(view));
    }

    private void setupLocationDisplay() {
        // The row is hidden but filled and wired. setupLocationRefresh later replaces this
        // listener from onResume.
        binding.llGpsCoordinate.setVisibility(View.GONE);
        binding.tvGpsCoordinateSummary.setText("Current Lat: " + AppState.altLatitude
                + "\nCurrentLon: " + AppState.altLongitude);
        binding.llGpsCoordinate.setOnClickListener(view -> onLocationClick(view));
    }

    private void setupFakeGpsSwitch() {
        binding.swTestGps.setVisibility(View.GONE);
        // The checked state is set before the listener is attached, so syncing from AppState does
        // not post the toggle events.
        binding.swTestGps.setChecked(AppState.useAltLocation);
        binding.swTestGps.setOnCheckedChangeListener((button, checked) ->
                onFakeGpsChanged(button, checked));
    }

    private void showCarPlate() {
        binding.tvLicensePlate.setText("車牌號 : " + AppState.paymentType);
    }

    private void showDriverId() {
        binding.tvMidSummary.setText(AppState.ipAddress);
    }


    private void setupNightModeSwitch() {
        // The listener is attached after setChecked so the initial sync does not run
        // onNightModeChanged, which would recreate the activity.
        binding.swNightMode.setChecked(AppState.debugMode);
        binding.swNightMode.setOnCheckedChangeListener((button, checked) ->
                onNightModeChanged(button, checked));
    }

    private void setupRegisterButton() {
        binding.llRegister.setOnClickListener(view -> onRegisterClick(view));
    }

    private void setupPrivacyButton() {
        binding.tvPrivacyPolicy.setOnClickListener(view -> onPrivacyClick(view));
    }

    private void setupDriverSection() {
        // Every driver-only row is set up only while an event is active. Otherwise the whole
        // test-mode group is hidden and those rows keep their layout defaults.
        if (AppState.isEventActive()) {
            showDriverId();
            setupFakeGpsSwitch();
            setupLocationDisplay();
            setupInfoButton();
            refreshPlateNumber();
            showUuid();
        } else {
            binding.llTestMode.setVisibility(View.GONE);
        }
    }

    /**
     * onResume calls this on each return to the screen, refreshing the coordinates shown after
     * another fragment may have changed them.
     */
    private void setupLocationRefresh() {
        binding.tvGpsCoordinateSummary.setText("Current Lat: " + AppState.altLatitude
                + "\nCurrentLon: " + AppState.altLongitude);
        binding.llGpsCoordinate.setOnClickListener(view -> onLocationRefreshClick(view));
    }

    private void showUuid() {
        // Falls back to the placeholder text when no UUID is stored. That placeholder is also what
        // a click would copy.
        String uuid = requireActivity()
                .getSharedPreferences("DPH_VARS", Context.MODE_PRIVATE)
                .getString("UUID", "無資料");
        binding.tvUuid.setText(uuid);
        binding.llUuid.setOnClickListener(view -> copyUuid(uuid, view));
    }

    private void showVersionInfo() {
        // If the package lookup fails, the exception is printed and the version title keeps its
        // layout text. The update button is still set up below.
        try {
            PackageInfo info = requireActivity().getPackageManager()
                    .getPackageInfo(requireActivity().getPackageName(), 0);
            String versionDisplay = "版本號: " + info.versionName;
            binding.tvVersionTitle.setText(versionDisplay);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A bidPrice of "0" or empty selects the go-to-store label, and any other value selects
        // the new-version label. Both labels open ApkDownloader.startUpdate.
        if (AppState.bidPrice.equals("0") || AppState.bidPrice.equals("")) {
            binding.btUpdate.setText("前往商店");
        } else {
            binding.btUpdate.setText("有新版本");
        }
        binding.btUpdate.setVisibility(View.VISIBLE);
        binding.btUpdate.setOnClickListener(view -> openShop(view));
    }

    /**
     * Changing the attributes object alone does not affect the screen. setAttributes must be
     * called for the window to apply the new screenBrightness. Values run from 0 to 1, with
     * negative meaning follow the system.
     */
    private void applyScreenBrightness(Window window, float value) {
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.screenBrightness = value;
        window.setAttributes(attrs);
    }

    private void setFakeGpsEnabled(boolean enabled) {
        // The flag is set before posting so handlers that read AppState.useAltLocation see the new
        // value. It is then persisted under FAKE_GPS_ON.
        AppState.useAltLocation = enabled;
        EventBus bus = EventBus.getDefault();
        bus.post(new BusEvent("TOGGLE_FAKE_GPS", 1));
        bus.post(new BusEvent("SHOW_TOAST", 1).withMessage("Fake GPS: " + enabled));
        PrefStore.putBoolean(requireActivity(), PrefStore.dphPrefs,
                "FAKE_GPS_ON", AppState.useAltLocation);
    }

    private void onBrightnessCancel(int initialValue, DialogInterface dialog, int which) {
        // Restores the value the dialog opened with, undoing the live preview. For example, 100
        // gives 100 / 255.0 ≈ 0.39.
        applyScreenBrightness(requireActivity().getWindow(),
                initialValue / 255.0f);
        dialog.dismiss();
    }

    private void showBrightnessDialog(View view) {
        // Defaults to 100 of 255 when nothing is saved. The 255 maximum matches the divisor used
        // to turn slider steps into window brightness.
        int savedBrightness = PrefStore.getInt2(requireActivity(),
                PrefStore.dphPrefs, "brightness", 100);
        Dialog dialog = createBrightnessDialog(requireActivity(), "亮度", "亮度調整",
                255, savedBrightness);
        dialog.show();
    }

    private void onBrightnessSwitchChanged(CompoundButton button, boolean checked) {
        // While following the system, the manual brightness button is disabled and dimmed,
        // mirroring setupBrightnessButton.
        binding.tvBrightness.setEnabled(!checked);
        binding.tvBrightness.setAlpha(checked ? 0.2f : 1.0f);
        PrefStore.putBoolean(requireActivity(), PrefStore.dphPrefs,
                "brightnessWithSystem", checked);
        if (checked) {
            // -1 表示跟隨系統亮度
            applyScreenBrightness(requireActivity().getWindow(), -1.0f);
        } else {
            // Turning the switch off re-applies the last saved manual level, or 100 (≈0.39) when
            // none is stored.
            int lastBrightness = PrefStore.getInt2(requireActivity(),
                    PrefStore.dphPrefs, "brightness", 100);
            applyScreenBrightness(requireActivity().getWindow(),
                    lastBrightness / 255.0f);
        }
    }

    private void openInfoFragment(View view) {
        DevToolsFragment fragment = new DevToolsFragment();
        activity.setCurrentFragment(fragment);
    }

    private void onRefreshPlateClick(View view) {
        refreshPlateNumber();
    }

    private void onLocationClick(View view) {
        openIntroducerPage();
    }

    private void onFakeGpsChanged(CompoundButton button, boolean checked) {
        setFakeGpsEnabled(checked);
    }

    private void onNightModeChanged(CompoundButton button, boolean checked) {
        if (checked) {
            // setDefaultNightMode only changes the app-wide default. recreate below rebuilds this
            // activity so the new theme takes effect at once.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        AppState.debugMode = checked;
        PrefStore.putBoolean(requireContext(), PrefStore.dphPrefs,
                "nightMode", AppState.debugMode);
        requireActivity().recreate();
    }

    /**
     * Static because it uses no fragment state. It only posts an event for a subscriber to handle.
     */
    private static void onRegisterClick(View view) {
        EventBus bus = EventBus.getDefault();
        bus.post(new BusEvent("REQUEST_REG_OPEN_API", 1));
    }

    private void onPrivacyClick(View view) {
        openPrivacyPolicy();
    }

    private void onLocationRefreshClick(View view) {
        openIntroducerPage();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (IntroducerActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = IntroducerSettingBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * With no cached URL, LoginConfigTask runs first, and both callbacks then read
     * privacyPolicyUrl from the loginHelpPrefs store. Once a value is cached, later calls skip the
     * task and show it directly.
     */
    void openPrivacyPolicy() {
        if (privacyPolicyUrl.length() == 0) {
            new LoginConfigTask(requireActivity(), new ActionCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    // A screen the user has left opens nothing.
                    if (!isAdded()) return;
                    // On success the stored URL is cached and opened in a separate
                    // WebViewActivity, even when the stored value is empty.
                    SharedPreferences prefs = requireActivity()
                            .getSharedPreferences(PrefStore.loginHelpPrefs, Context.MODE_PRIVATE);
                    privacyPolicyUrl = prefs.getString("privacyPolicyUrl", "");
                    Intent intent = new Intent(requireActivity(), WebViewActivity.class);
                    intent.putExtra("url", privacyPolicyUrl);
                    requireActivity().startActivity(intent);
                }

                @Override
                public void onError(Void result, String errorCode, String message, Exception e) {
                    if (!isAdded()) return;
                    // The task's failure does not stop the page from opening: a URL stored by an
                    // earlier run is still used. Only an empty value shows the not-found dialog.
                    SharedPreferences prefs = requireActivity()
                            .getSharedPreferences(PrefStore.loginHelpPrefs, Context.MODE_PRIVATE);
                    privacyPolicyUrl = prefs.getString("privacyPolicyUrl", "");
                    if (privacyPolicyUrl.length() == 0) {
                        MessageDialog.showWithButton(requireActivity(), "錯誤訊息", "找不到網址", "確定");
                        return;
                    }
                    // The error path shows the page as a fragment in the host, unlike the success
                    // path, which starts an activity.
                    WebViewFragment webViewFragment = WebViewFragment.newInstance(privacyPolicyUrl);
                    activity.setCurrentFragment(webViewFragment);
                }
            }).execute(new String[0]);
        } else {
            WebViewFragment webViewFragment = WebViewFragment.newInstance(privacyPolicyUrl);
            activity.setCurrentFragment(webViewFragment);
        }
    }

    @Override
    public void onResume() {
        // Runs after onViewCreated, so these two calls overwrite the switch state and location
        // listener set up there.
        super.onResume();
        setupNightModeSwitch();
        setupLocationRefresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each step only reads state and attaches listeners, except setupDriverSection, which also
        // hides rows depending on AppState.isEventActive().
        showVersionInfo();
        setupRegisterButton();
        showSerialNumber();
        showCarPlate();
        setupNightModeSwitch();
        setupBrightnessSwitch();
        setupBrightnessButton();
        setupPrivacyButton();
        setupDriverSection();
    }

    /**
     * Sliding previews brightness on the window immediately. Confirm saves the last slider value
     * and copies it to AppState.alarmLevel, and cancel restores initialValue.
     */
    public Dialog createBrightnessDialog(Context context, String title, String message,
                                         int maxValue, int initialValue) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.slider_dialog, null);

        SeekBar seekBar = dialogView.findViewById(R.id.slider);
        TextView valueText = dialogView.findViewById(R.id.value);

        // The integer division rounds down. For example, 100 * 100 / 255 = 39, so a saved 100
        // shows as "39%" and 255 shows as "100%".
        valueText.setText((initialValue * 100 / maxValue) + "%");
        // setMax must come before setProgress, since progress is clamped to the current maximum
        // (100 by default). Setting progress 200 first would clamp it to 100.
        seekBar.setMax(maxValue);
        seekBar.setProgress(initialValue);

        // A one-element array gives the anonymous listeners a mutable slot, because captured
        // locals must be effectively final.
        final int[] currentBrightness = {initialValue};
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so programmatic progress changes also apply brightness. The
                // initial setProgress ran before this listener existed and did not trigger it.
                applyScreenBrightness(requireActivity().getWindow(), progress / 255.0f);
                currentBrightness[0] = progress;
                valueText.setText((progress * 100 / maxValue) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        builder.setView(dialogView);
        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Writes straight to the "DPH_VARS" file with apply(), which saves asynchronously.
                SharedPreferences.Editor editor = requireActivity()
                        .getSharedPreferences("DPH_VARS", Context.MODE_PRIVATE).edit();
                editor.putInt("brightness", currentBrightness[0]);
                editor.apply();
                AppState.alarmLevel = currentBrightness[0];
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", (dialog, which) ->
                onBrightnessCancel(initialValue, dialog, which));
        // Without this, back or an outside tap could close the dialog through neither button,
        // leaving the previewed brightness neither saved nor reverted.
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * Empty means not yet loaded. Once openPrivacyPolicy caches a non-empty value here, it stops
     * running LoginConfigTask for later clicks.
     */
    private String privacyPolicyUrl = "";
}
