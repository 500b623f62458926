/*
 * Loading screen that runs startup work in parallel and opens MainActivity once everything is
 * ready. onCreate starts a TTS data check, checks and requests location permissions, initialises
 * the application's services, binds the socket service and launches eighteen tracked AsyncTasks.
 * The TTS result, the socket service's ready callback and the last finished task each set a flag
 * and call launchMainIfReady, and onResume calls it after rechecking permissions. Whichever
 * condition is met last triggers the hand-off, which forwards the intent extras to MainActivity.
 */
package com.zalsalix.onedrv.onedrive;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ads.AdLoadTask;

import app.pelvovex.BigDataLoginTask;



import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Services.SocketService;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.CustServicePhoneTask;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.DayNotifyTask;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.DiscountTableTask;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.GaiPaiTask;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.LoadAnnouncementTask;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.UpgradeScoreTask;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ZoneListLoadTask;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ZoneTask;
import com.zalsalix.onedrv.onedrive.chatting.utils.MqttManager;

import app.common.JsonMessageBuilder;
import app.common.ThemeColors;
import app.common.TtsHelper;

import config.AppState;

import dialogs.PermissionDialog;

import app.dispatch.LoginTask;
import app.dispatch.ZoneFetchTask;


import org.greenrobot.eventbus.EventBus;

import events.EventMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import app.loading.DialogFactory;

import app.loadservice.LoadServiceTask;

import crashlog.Logger;

import app.phonebook.PhoneBookFetchTask;

import app.revenue.RemittanceRulesTask;

import app.spot.ZoneLoadTask;

public class LoadServiceActivity extends AppCompatActivity {

  private Context appContext;
  private final String tag = LoadServiceActivity.class.getSimpleName();
  private final int requestCode = 70;
  private boolean serviceReady = false;
  private boolean ttsChecked = false;
  private boolean permissionsHandled = false;
  private boolean hasFineLocation = false;
  private boolean hasBackgroundLocation = false;
  private boolean hasRecordAudio = false;
  /**
   * Set when the permission callback makes its first background location request. After that, a
   * further missing background grant opens the dialog instead of asking again.
   */
  private boolean notificationAsked = false;
  private Dialog loadingDialog;
  private Bundle extras = null;

  /**
   * Tracked tasks, rebuilt by startAsyncTasks. Its size is the number of onTaskDone calls needed
   * before allTasksFinished is set.
   */
  ArrayList asyncTasks = new ArrayList();
  Integer finishedTaskCount = 0;
  boolean allTasksFinished = false;

  /**
   * Passed to bindSocketService. When called, it sets serviceReady and retries the launch.
   */
  LoadServiceActivity.ReadyListener readyListener = () -> onServiceReady();
  private LoadServiceActivity.TaskListener taskListener = () -> onTaskFinished();

  public interface TaskListener {
    public void onTaskDone();
  }

  public interface ReadyListener {
    public void onReady();
  }

  /**
   * Each onTaskDone call adds one. With eighteen tasks, the eighteenth call makes the count equal
   * the list size, sets allTasksFinished and tries the launch. Earlier calls only log.
   */
  private void onTaskFinished() {
    synchronized (finishedTaskCount) {
      finishedTaskCount++;
      Log.d(
              "LOAD_ASYNC_TASK",
              "TaskList size:"
                      + this.asyncTasks.size()
                      + "\tFinish Task:"
                      + this.finishedTaskCount);
      if (this.asyncTasks.size() == finishedTaskCount) {
        allTasksFinished = true;
        launchMainIfReady();
      }
    }
  }

  /**
   * The counter and the list are reset first so that the size comparison in onTaskFinished matches
   * this run.
   */
  private void startAsyncTasks() {
    finishedTaskCount = 0;
    asyncTasks.clear();
    asyncTasks.add(new LoadServiceTask(appContext, taskListener));
    asyncTasks.add(new AdLoadTask(appContext, taskListener));
    asyncTasks.add(new app.download.LoadServiceTask(appContext, taskListener));
    asyncTasks.add(new DayNotifyTask(appContext, taskListener));
    asyncTasks.add(new ZoneListLoadTask(appContext, taskListener));
    asyncTasks.add(new ZoneTask(appContext, taskListener));
    asyncTasks.add(new cashpay.LoadServiceTask(appContext, taskListener));
    asyncTasks.add(new LoadAnnouncementTask(appContext, taskListener));
    asyncTasks.add(new UpgradeScoreTask(appContext, taskListener));
    asyncTasks.add(new chat.api.LoadServiceTask(appContext, taskListener));
    asyncTasks.add(new CustServicePhoneTask(appContext, taskListener));
    asyncTasks.add(new DiscountTableTask(appContext, taskListener));
    asyncTasks.add(new LoginTask(appContext, taskListener));
    asyncTasks.add(new ZoneFetchTask(appContext, taskListener));
    asyncTasks.add(new GaiPaiTask(appContext, taskListener));
    asyncTasks.add(new ZoneLoadTask(appContext, taskListener));
    asyncTasks.add(new BigDataLoginTask(appContext, taskListener));
    asyncTasks.add(new PhoneBookFetchTask(appContext, taskListener));
    // Runs once, outside the tracked task list
    new RemittanceRulesTask(appContext).execute();
    // Each task gets its own new single-thread executor, so the tasks run at the same time instead
    // of queuing behind one another.
    for (int i = 0; i < asyncTasks.size(); i++) {
      AsyncTask task = (AsyncTask) asyncTasks.get(i);
      task.executeOnExecutor(Executors.newSingleThreadExecutor(), new String[0]);
    }
  }

  private void requestBackgroundLocation() {
    ActivityCompat.requestPermissions(
            this, new String[] {Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 70);
  }

  /**
   * refreshPermissionState sets hasRecordAudio to true, so this normally asks only for fine
   * location, under the same code 70 as the background request.
   */
  private void requestRuntimePermissions() {
    List<String> requestList = new ArrayList<>();

    if (!hasRecordAudio) {
      requestList.add(Manifest.permission.RECORD_AUDIO);
    }

    if (!hasFineLocation) {
      requestList.add(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    ActivityCompat.requestPermissions(this, requestList.toArray(new String[requestList.size()]), 70);
  }

  private void requestLocationPermission() {
    PermissionDialog permissionDialog =
            new PermissionDialog(LoadServiceActivity.this, hasFineLocation, hasRecordAudio);
    permissionDialog.show();
  }

  /**
   * Sets the flag only on a grant. A denial or an empty result array leaves the flag as it was.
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

  /**
   * Only location is queried, and audio is set to true without a check. Before API 29 there is no
   * separate background permission, so it counts as granted.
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
  }

  /**
   * Called from several callbacks, it does nothing until every flag is set. The first call that
   * finds them all set creates the MqttManager instance, posts a VIDEO_UPDATE request on the
   * EventBus, starts MainActivity and finishes this activity.
   */
  private void launchMainIfReady() {
    if (ttsChecked
            && serviceReady
            && hasBackgroundLocation
            && hasFineLocation
            && hasRecordAudio
            && allTasksFinished) {
      MqttManager.getInstance();
      EventBus.getDefault()
              .post(new EventMessage(JsonMessageBuilder.buildRequest("system", "VIDEO_UPDATE", "")));
      Intent mainIntent = new Intent(LoadServiceActivity.this, MainActivity.class);
      if (extras != null) {
        mainIntent.putExtras(extras);
      }
      startActivity(mainIntent);
      finish();
    }
  }

  private void onServiceReady() {
    serviceReady = true;
    launchMainIfReady();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1005) {
      TtsHelper.initTts(this, resultCode);
      ttsChecked = true;
      launchMainIfReady();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Logger.log("LoadService Creating");
    setContentView(R.layout.activity_load_service);

    Intent intent = getIntent();
    if (intent != null && intent.getExtras() != null) {
      extras = intent.getExtras();
    }

    // Any non-empty page extra marks the MainActivity popups as already shown and turns off the
    // big data info.
    if (extras != null && !extras.getString("page", "").isEmpty()) {
      MainActivity.rateDialogShown = true;
      MainActivity.popupShown = true;
      MainActivity.dailyMessageShown = true;
      AppState.setBigDataInfoEnabled(false);
    }

    appContext = getApplicationContext();

    Intent checkTTSIntent = new Intent();
    checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
    PackageManager packageManager = this.getPackageManager();
    List<ResolveInfo> ttsActivities =
            packageManager.queryIntentActivities(checkTTSIntent, PackageManager.MATCH_DEFAULT_ONLY);
    // When a TTS check handler exists, ttsChecked stays false until onActivityResult receives code
    // 1005.
    if (ttsActivities.size() != 0) {
      TtsHelper.checkTtsData(this, 1005);
    } else {
      // No TTS engine to check, skip it.
      ttsChecked = true;
    }
    refreshPermissionState();

    // Permission requests are made here, but they don't hold back the startup work below. Only the
    // launch waits for the permission flags.
    if (hasFineLocation && hasRecordAudio) {
      if (!hasBackgroundLocation) {
        requestBackgroundLocation();
      }
    } else {
      // ask user for permission
      requestRuntimePermissions();
    }

    ((MainApplication) appContext).initServices();
    ((MainApplication) appContext).initSettings();
    ((MainApplication) appContext).initData();
    // The socket service reports readiness through readyListener, which leads to onServiceReady.
    Log.d(tag, "binding service");
    ((MainApplication) appContext).bindSocketService(readyListener);
    ThemeColors.loadColors(this);
    // The loading dialog stays up until onDestroy, which runs after launchMainIfReady has finished
    // this activity.
    loadingDialog = DialogFactory.createDialog(this);
    loadingDialog.show();
    startAsyncTasks();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    loadingDialog.dismiss();
  }

  @Override
  public void onRequestPermissionsResult(
          int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Every request in this class uses code 70, so all three parse calls run for any result. The
    // first time fine location is granted without background location, background is requested
    // once; after that, a missing background grant opens the PermissionDialog.
    if (requestCode == 70) {
      parseFineLocationResult(permissions, grantResults);
      parseRecordAudioResult(permissions, grantResults);
      parseBackgroundLocationResult(permissions, grantResults);
      if (hasFineLocation && !hasBackgroundLocation && !notificationAsked) {
        notificationAsked = true;
        requestBackgroundLocation();
        return;
      }
      if (hasFineLocation && !hasBackgroundLocation) {
        requestLocationPermission();
        return;
      }

      // With fine location and audio granted, the socket service is started only if
      // SocketService.isRunning is false.
      permissionsHandled = true;
      if (hasFineLocation && hasRecordAudio) {
        if (!SocketService.isRunning) {
          ((MainApplication) appContext).startSocketService();
        }
      } else {
        requestLocationPermission();
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    refreshPermissionState();
    // If permissions were handled via previous dialogs and now granted, launch main
    if (hasFineLocation && hasRecordAudio && hasBackgroundLocation) {
      launchMainIfReady();
    } else if (permissionsHandled) {
      requestLocationPermission();
    } else {
      launchMainIfReady();
    }
  }
}
