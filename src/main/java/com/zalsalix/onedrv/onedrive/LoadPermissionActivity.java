/*
 * Gate activity that takes the user through location, audio, background location, notification and
 * exact alarm permissions before starting LoadServiceActivity with the same intent extras.
 * onResume reads the current grants into boolean flags, and advancePermissions picks the next
 * missing step in a fixed order. Each permission result, or return from a settings screen, updates
 * the flags and calls advancePermissions or launchLoadServiceIfReady again. A TTS data check
 * started from onCreate is also routed to the launch check. Both launch paths call finish after
 * starting the next activity.
 */
package com.zalsalix.onedrv.onedrive;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.energyworldlimited.onetaxi.R;

import dialogs.MessageDialog;
import dialogs.PermissionDialog;

import java.util.ArrayList;
import java.util.List;

import app.common.TtsHelper;
import app.common.ResourceUtils;

import app.loading.DialogFactory;

public class LoadPermissionActivity extends AppCompatActivity {

  /**
   * Request codes that tell the callbacks which request returned. 70, 80 and 90 arrive in
   * onRequestPermissionsResult, and 100 is passed to startActivityForResult for the exact alarm
   * settings screen.
   */
  private final int locationRequestCode = 70;
  private final int backgroundRequestCode = 80;
  private final int notificationRequestCode = 90;
  private final int exactAlarmRequestCode = 100;
  private boolean hasFineLocation = false;
  private boolean hasBackgroundLocation = false;
  private boolean hasExactAlarm = false;
  private boolean hasRecordAudio = false;
  private boolean hasNotification = false;

  /**
   * advancePermissions tests this flag, not hasNotification, to decide whether the notification
   * dialog is still due.
   */
  private boolean notificationAsked = false;
  private boolean stateChecked = false;
  private Dialog permissionDialog;
  private Bundle extras = null;

  /**
   * Steps run in this order: fine location and audio together, then background location, then the
   * notification dialog, then the exact alarm screen, then launch. For example, with fine location
   * and audio granted but background denied, it only issues the background request. That result
   * returns through onRequestPermissionsResult, which calls this method again.
   */
  private void advancePermissions() {
    if (hasFineLocation && hasRecordAudio) {
      if (!hasBackgroundLocation) {
        requestBackgroundLocation();
      } else if (!notificationAsked) {
        showNotificationDialog();
      } else if (!hasExactAlarm) {
        requestExactAlarmPermission();
      } else {
        Intent mainIntent = new Intent(LoadPermissionActivity.this, LoadServiceActivity.class);

        if (extras != null) {
          mainIntent.putExtras(extras);
        }
        startActivity(mainIntent);
        finish();
      }
    } else {
      // When the foreground grants are missing, the privacy dialog always comes first, and its
      // button leads to requestMissingPermissions.
      showLocationPrivacyDialog();
    }
  }

  private void requestMissingPermissions() {
    requestRuntimePermissions();
  }

  private void onNotificationAccepted() {
    notificationAsked = true;
    requestNotificationPermission();
  }

  private void requestBackgroundLocation() {
    ActivityCompat.requestPermissions(
            this,
            new String[] {Manifest.permission.ACCESS_BACKGROUND_LOCATION},
            backgroundRequestCode);
  }

  /**
   * Only missing permissions are requested, both under locationRequestCode. refreshPermissionState
   * sets hasRecordAudio to true, so in practice this asks for fine location alone.
   */
  private void requestRuntimePermissions() {
    List<String> requestList = new ArrayList<>();

    if (!hasRecordAudio) {
      requestList.add(Manifest.permission.RECORD_AUDIO);
    }

    if (!hasFineLocation) {
      requestList.add(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    ActivityCompat.requestPermissions(this, requestList.toArray(new String[requestList.size()]), locationRequestCode);
  }

  private void requestNotificationPermission() {
    ActivityCompat.requestPermissions(
            this, new String[] {Manifest.permission.POST_NOTIFICATIONS}, notificationRequestCode);
  }

  private void requestExactAlarmPermission() {
    Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
    intent.setData(Uri.fromParts("package", getPackageName(), null));
    startActivityForResult(intent, exactAlarmRequestCode);
  }

  private void showLocationPrivacyDialog() {
    Dialog dialog =
            MessageDialog.showWithAction(
                    this,
                    ResourceUtils.getStringById(this, R.string.permission_background_location_privacy_title),
                    ResourceUtils.getFormattedString(this, R.string.permission_background_location_privacy_content, "示範車隊"),
                    "了解",
                    this::requestMissingPermissions);
    dialog.setCancelable(false);
    dialog.show();
  }

  private void showNotificationDialog() {
    Dialog dialog =
            MessageDialog.showWithAction(
                    this, "接收通知", "示範車隊為了即時通知您，可以開啟通知接收訊息。", "了解", this::onNotificationAccepted);
    dialog.setCancelable(false);
    dialog.show();
  }

  /**
   * This PermissionDialog is a local object, separate from the permissionDialog field. It is shown
   * after a denial and is given the two flags.
   */
  private void showSettingsDialog() {
    PermissionDialog permissionDialog =
            new PermissionDialog(
                    LoadPermissionActivity.this, hasFineLocation, hasRecordAudio);
    permissionDialog.show();
  }

  /**
   * Scans the parallel arrays for fine location. It only ever sets the flag to true, so a denial
   * keeps the earlier value, and an empty array changes nothing.
   */
  private void parseFineLocationResult(String[] permissions, int[] grantResults) {
    if (permissions.length == 0) return;
    for (int i = 0; i < permissions.length; i++) {
      if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
          hasFineLocation = true;
        }
      }
    }
  }

  private void parseRecordAudioResult(String[] permissions, int[] grantResults) {
    if (permissions.length == 0) return;
    for (int i = 0; i < permissions.length; i++) {
      if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
          hasRecordAudio = true;
        }
      }
    }
  }

  private void parseBackgroundLocationResult(String[] permissions, int[] grantResults) {
    if (permissions.length == 0) return;
    for (int i = 0; i < permissions.length; i++) {
      if (permissions[i].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
          hasBackgroundLocation = true;
        }
      }
    }
  }

  private void parseExactAlarmResult(String[] permissions, int[] grantResults) {
    if (permissions.length == 0) return;
    for (int i = 0; i < permissions.length; i++) {
      if (permissions[i].equals(Manifest.permission.SCHEDULE_EXACT_ALARM)) {
        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
          hasExactAlarm = true;
        }
      }
    }
  }

  /**
   * Only the two location permissions are queried. Before API 29 there is no separate background
   * permission, so background location counts as granted there. The other flags are set to true
   * without a check, so after this call advancePermissions can only stop at a location step or
   * launch.
   */
  private void refreshPermissionState() {
    int fineLocationResult = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
    hasFineLocation = fineLocationResult == PackageManager.PERMISSION_GRANTED;
    if (Build.VERSION.SDK_INT >= 29) {
      hasBackgroundLocation =
              ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                      == PackageManager.PERMISSION_GRANTED;
    } else {
      hasBackgroundLocation = true;
    }
    hasRecordAudio = true;
    hasExactAlarm = true;
    hasNotification = true;
    notificationAsked = true;
  }

  /**
   * Never requests anything. It launches only when background location, fine location, audio and
   * notificationAsked are all set, and otherwise does nothing. hasExactAlarm is not part of the
   * condition.
   */
  private void launchLoadServiceIfReady() {
    if (hasBackgroundLocation && hasFineLocation && hasRecordAudio && notificationAsked) {
      Intent mainIntent = new Intent(LoadPermissionActivity.this, LoadServiceActivity.class);
      if (extras != null) {
        mainIntent.putExtras(extras);
      }
      startActivity(mainIntent);
      finish();
    }
  }

  /**
   * If some activity handles the TTS data check, its result arrives in onActivityResult under code
   * 1005. Otherwise the launch check runs at once.
   */
  private void checkTtsData() {
    Intent checkTTSIntent = new Intent();
    checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
    PackageManager packageManager = getPackageManager();
    List<ResolveInfo> ttsActivities = packageManager.queryIntentActivities(checkTTSIntent, PackageManager.MATCH_DEFAULT_ONLY);
    if (ttsActivities.size() > 0) {
      startActivityForResult(checkTTSIntent, 1005);
    } else {
      launchLoadServiceIfReady();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The exact alarm screen's result code is not inspected, so returning from that screen counts
    // as a grant.
    if (requestCode == 1005) {
      TtsHelper.initTts(this, resultCode);
      launchLoadServiceIfReady();
    } else if (requestCode == exactAlarmRequestCode) {
      hasExactAlarm = true;
      launchLoadServiceIfReady();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    // The extras are kept so they can be forwarded to LoadServiceActivity.
    if (intent != null && intent.getExtras() != null) {
      extras = intent.getExtras();
    }

    checkTtsData();
    permissionDialog = DialogFactory.createDialog(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    permissionDialog.dismiss();
  }

  @Override
  public void onRequestPermissionsResult(
          int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // A denial of fine location or audio opens the settings dialog instead of asking again.
    if (requestCode == locationRequestCode) {
      parseFineLocationResult(permissions, grantResults);
      parseRecordAudioResult(permissions, grantResults);
      if (hasFineLocation && hasRecordAudio) {
        advancePermissions();
      } else {
        showSettingsDialog();
      }
    } else if (requestCode == backgroundRequestCode) {
      parseBackgroundLocationResult(permissions, grantResults);
      if (hasBackgroundLocation) {
        advancePermissions();
      } else {
        showSettingsDialog();
      }
    } else if (requestCode == notificationRequestCode) {
      // The notification outcome is not parsed. The flow moves on whether the permission was
      // granted or denied.
      notificationAsked = true;
      advancePermissions();
    } else if (requestCode == exactAlarmRequestCode) {
      parseExactAlarmResult(permissions, grantResults);
      if (hasExactAlarm) {
        launchLoadServiceIfReady();
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The full check runs once per instance; afterwards, as when coming back from settings, the
    // flow only moves on if a location grant has changed.
    if (!stateChecked) {
      refreshPermissionState();
      advancePermissions();
      stateChecked = true;
    } else {
      // The old values are saved before the refresh so that a change made outside the app is
      // caught. For example, background location going from false to true after a visit to system
      // settings triggers advancePermissions.
      boolean hadFineLocation = hasFineLocation;
      boolean hadBackgroundLocation = hasBackgroundLocation;
      refreshPermissionState();
      if (hasFineLocation != hadFineLocation || hasBackgroundLocation != hadBackgroundLocation) {
        advancePermissions();
      }
    }
  }
}
