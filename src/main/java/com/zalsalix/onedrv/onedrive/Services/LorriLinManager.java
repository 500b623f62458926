package com.zalsalix.onedrv.onedrive.Services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.audio.AudioListTask;
import app.common.DateFormatter;
import app.common.JsonMessageBuilder;
import app.common.NotificationFactory;
import app.common.PrefStore;
import app.common.TripPointTask;
import app.common.TripState;
import app.common.TtsHelper;
import app.config.AppPrefs;
import app.config.DphRequests;
import app.config.ServiceInfo;
import app.directions.Route;
import app.dispatch.work.AudioUploadTask;
import app.dispatch.work.BidQuoteTask;
import app.dispatch.work.BidTask;
import app.dispatch.work.BookingQuoteTask;
import app.dispatch.work.DispatchTask;
import app.dispatch.work.PollingTask;
import app.dispatch.work.SimpleTask;
import app.dispatch.work.WorkCancelNotice;
import app.dispatch.work.WorkCancelNoticeSocket;
import app.dispatch.work.WorkCancelNoticeV2;
import app.dispatch.work.WorkMessageTask;
import app.fare2.MeterAmountUploadTask;
import app.lorrilin.DphCallbackTask;
import app.lorrilin.DphCompleteTask;
import app.lorrilin.DphDoneTask;
import app.lorrilin.DphErrorTask;
import app.lorrilin.DphFailTask;
import app.lorrilin.DphMessageTask;
import app.lorrilin.DphNotifyTask;
import app.lorrilin.DphTimedPostTask;
import app.lorrilin.RestFlagTask;
import app.msgstore.LogWriter;
import app.msgstore.MessageSqlWriter;
import app.msgstore.PostLogSqlWriter;
import app.payment.PaymentFragment3;
import app.pelvovex.PelvoVexTask;
import app.pelvovex.ZoneItem;
import ui.bigdata.BigDataFragment;
import app.pelverio.AutoPopupHandler;
import app.pelverio.BidModeHandler;
import app.pelverio.CoDriverHandler;
import app.pelverio.PelveRioRouter;
import app.pelverio.PressHandler;
import app.pelverio.ReportHandler;
import app.pelverio.ReservationHandler;
import app.pelverio.ReservationSpeechHandler;
import app.pelverio.TimeoutHandler;
import app.pelverio.TimeoutSpeechHandler;
import app.prinezo.PakCheckTask;
import app.prinezo.PakCheckTask.PakResult;
import app.registration.DriverReferral;
import app.sync.BroadcastCommandTask;
import app.sync.ListUploadTask;
import app.taskitem.BaseTask;
import app.trip.RoutePoints;
import app.trip2.RouteLogUploadTask;
import app.ui.styles.ForegroundChecker;

import com.energyworldlimited.onetaxi.R;
import com.google.android.gms.maps.model.LatLng;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.MainApplication;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import config.AppState;
import crashlog.Logger;
import events.BusEvent;
import events.EventMessage;
import message.DebugCommand;
import protocol.CommandFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dispatch manager. Every command the app sends to the dispatch server goes out through it as
 * a packet {"info":{"svcid","path","mid"},"data":{...}} on the SocketService's connection, and
 * every packet the server sends (or that the app posts on the event bus as an EventMessage) comes
 * back through handleServerMessage, which hands it by its data.cmd to the task class that handles
 * that command. A job offer is a popup config (a JSON object with "type" and "workid", no "info")
 * that is held in AppState.configJson and shown by MainActivity through DphPopupActivity.
 * It wraps the application, so the tasks use it as their Context.
 */
public class LorriLinManager extends ContextWrapper {
    private static final String TAG = "LorriLinManager";
    // Notification ids: the job-offer notification (cancelled by DphPopupActivity on resume) and
    // the customer-cancel notification (cancelled by the cancel notices after 15 seconds).
    public static final int notificationId = 1;
    public static final int CODE_C = 6;
    private static final String CHANNEL_ID = "getWork";
    // How long a packet sent with the keep flag waits for the connection before it is dropped.
    private static final long KEEP_MILLIS = 60000L;

    public static boolean active = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HashMap timers = new HashMap();
    private final HashMap waits = new HashMap();
    private final ArrayList pendingPopups = new ArrayList();
    private final ArrayList keptPackets = new ArrayList();
    private final ArrayList taskListeners = new ArrayList();
    private MediaPlayer mediaPlayer;
    // The trip's recording, between the app's start_record and stop_record.
    private MediaRecorder recorder;
    private Ringtone ringtone;
    private String currentWorkId = "";
    private boolean connected = false;

    private DphUiCallback uiCallback;
    private DphUiCallback viewListener;
    private TaskListener popupListener;
    private TaskListener readyCallback;
    private PlanListener workHandler;
    private CloseListener closeListener;
    private JsonListener jsonListener;
    private ActionListener actionListener;
    private ErrorListener errorListener;
    private ChatListener chatListener;
    private ConfirmListener confirmListener;
    private DataListener dataListener;
    private DispatchListener taskEventListener;
    private MapListener locationListener;
    private FinishListener finishListener;
    private RefreshListener refreshListener;
    private ReadyListener readyListener;

    private final Runnable gpsReport = new Runnable() {
        @Override
        public void run() {
            sendGpsReport();
            mainHandler.postDelayed(this, AppState.getIntervalMillis());
        }
    };

    public LorriLinManager(Context base) {
        super(base);
    }

    // >>>>>>>>>>>>>>> Listener types <<<<<<<<<<<<<<

    /**
     * The zone pages: the banner of a running site action is taken down.
     */
    public interface ActionListener {
        void onAbort();
    }

    /**
     * A payment screen: text and JSON replies of the payment service.
     */
    public interface ChatListener {
        void onMessage(String message);

        void onJson(JSONObject json);

        default void onUpdate() {
        }
    }

    /**
     * A page that closes (goes home) when the driver takes a job.
     */
    public interface CloseListener {
        void onClose();
    }

    /**
     * The result of a payment transaction.
     */
    public interface ConfirmListener {
        void onConfirm(String status, String message, boolean done);
    }

    /**
     * The reply of a service to its "Astatus" request.
     */
    public interface DataListener {
        void onServiceResponse(String svcId, JSONObject data);
    }

    /**
     * The home screen: job events.
     */
    public interface DispatchListener {
        void onMessage(String workId, String info);

        void onClear();

        void onCancel();

        void onArrive();

        void onCommand(JSONObject command);

        void onRateRefresh();

        void onShowTripInfo();
    }

    /**
     * The main activity: the screens the manager opens.
     */
    public interface DphUiCallback {
        void closeDialog();

        void confirmPayment();

        void hideDialog();

        void hideProgress();

        void increaseTabBadge(int tab);

        void onNewTask(BaseTask task);

        void openPage(JSONObject page);

        void openReservationTab(String workId, String info);

        void openSettingsTab(String page);

        void openUrl(String url);

        void removePendingTask(String workId);

        void requestRegOpenApi();

        void setAutoAnswerDialog(boolean show, String message);

        void showAlert(String message);

        void showBadge(int tab);

        void showButtonDialog(String title, String message, String button);

        void showCompletionDialog();

        void showConfigPopup();

        void showCountdownNotice(String title, String message, int seconds);

        void showDialogFragment(DialogFragment fragment);

        void showFragment(Fragment fragment);

        void showInfo(String title, String message);

        void showMessage(String title, String message);

        void showPakResult(PakResult result);

        void showProgress(String message);

        void showRouteChangeDialog();

        void showZoneSuggestions();

        default void showError2(String workId) {
        }

        default void setButtonState(boolean enabled, String text) {
        }
    }

    public interface ErrorListener {
        void onError2(String message);
    }

    /**
     * The fare estimate screen: the trip has ended.
     */
    public interface FinishListener {
        void onFinished();
    }

    /**
     * The zone pages: the marquee text and the site state the services push.
     */
    public interface JsonListener {
        void onRideData(JSONObject response);

        void onPickupData(JSONObject response);
    }

    /**
     * The home map: markers and routes of the current job.
     */
    public interface MapListener {
        void onLocation(LatLng location, double distance, String name);

        void onDrop();

        void onArrived();

        void onDeparted();

        void onEnd();

        void onMissionCleared();

        void onFail2();

        void onAssigned();

        default void clearRoute() {
            onAssigned();
        }
    }

    /**
     * The order screen while it shows an offer.
     */
    public interface PlanListener {
        void enqueue(String workId, String result);

        String getWorkId();

        boolean canHandle(String type);

        boolean isReplaceable();

        void clear();

        void add(String tag, String message, String type);
    }

    /**
     * The site dialog: the car has arrived at the site.
     */
    public interface ReadyListener {
        void onArrive();
    }

    public interface RefreshListener {
        void onScreenUpdate();
    }

    /**
     * The job-offer popup and the service pages. Each implements the calls it cares about.
     */
    public interface TaskListener {
        default void onCommand(String workId, String argStr) {
        }

        default boolean isPending(String type) {
            return false;
        }

        default boolean hasActiveTask() {
            return false;
        }

        default void onCleared() {
        }

        default void onDisconnect() {
        }

        default void onPopupAccept(String requestId, String notifyText, String popupType) {
        }

        default void onActivated() {
        }

        default void onStatusChanged() {
        }
    }

    // >>>>>>>>>>>>>>> Start and stop <<<<<<<<<<<<<<

    public void start() {
        if (active) return;
        active = true;
        // The trip's e-voucher record outlives the process.
        AppState.getTripState().load(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mainHandler.postDelayed(gpsReport, AppState.getIntervalMillis());
    }

    public void stop() {
        active = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mainHandler.removeCallbacks(gpsReport);
        cancelPendingCallbacks();
        Iterator it = new ArrayList(timers.keySet()).iterator();
        while (it.hasNext()) {
            cancelTimer((String) it.next());
        }
        stopRingtone();
        stopRecording();
    }

    /**
     * Told by the SocketService when its connection opens or closes. On connect the packets kept
     * for it go out and the server is asked for the current state.
     */
    public void onConnectionChanged(boolean isConnected) {
        connected = isConnected;
        // The home panels read the connection as tickCount, the service pages as connectionState.
        AppState.connectionState = isConnected ? 1 : 0;
        AppState.tickCount = AppState.connectionState;
        if (isConnected) {
            ArrayList kept;
            synchronized (keptPackets) {
                kept = new ArrayList(keptPackets);
                keptPackets.clear();
            }
            for (int i = 0; i < kept.size(); i++) {
                transmit((JSONObject) kept.get(i));
            }
            sendStatusCommand("STS", "");
        } else if (popupListener != null) {
            popupListener.onDisconnect();
        }
        notifyTaskUpdate();
    }

    // >>>>>>>>>>>>>>> Sending <<<<<<<<<<<<<<

    /**
     * Builds one packet and queues it on the socket. With keep set, a packet sent while the
     * connection is down waits for the next connect instead of being dropped.
     */
    private void send(String svcId, String path, JSONObject data, boolean keep) {
        JSONObject packet = new JSONObject();
        JSONObject info = new JSONObject();
        try {
            info.put("svcid", svcId);
            info.put("path", path);
            info.put("mid", AppState.ipAddress);
            packet.put("info", info);
            packet.put("data", data);
            packet.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (connected && MainApplication.serviceInstance != null) {
            transmit(packet);
        } else if (keep) {
            synchronized (keptPackets) {
                keptPackets.add(packet);
            }
        } else {
            Log.d(TAG, "not connected, dropped: " + packet);
        }
        if ("METER".equals(data.optString("cmd"))) {
            recordMeter(data.optString("argStr"));
        }
    }

    /**
     * The trip's record for its e-voucher (AppState.getTripState()): the boarding (METER 8) and the
     * alighting (METER 9) the app reports, from whichever button or screen, are kept with the
     * car's position and the time.
     */
    private void recordMeter(String mode) {
        TripState trip = AppState.getTripState();
        if ("8".equals(mode)) {
            trip.setHail(this, AppState.getLatitude(), AppState.getLongitude(), System.currentTimeMillis());
        } else if ("9".equals(mode)) {
            trip.setOffCar(this, AppState.getLatitude(), AppState.getLongitude(), System.currentTimeMillis());
        }
    }

    /**
     * An e-voucher's payment (a result that carries its payid) has gone through: the transaction's
     * position and time and the pay id join the trip's record. Where the record lacks the boarding
     * or has it at the transaction's place, the driver is asked to complete it (交易成功); the
     * payment screen's own result, shown after, lies over that question.
     */
    private void recordVoucher(String payId) {
        TripState trip = AppState.getTripState();
        trip.setPayId(this, payId);
        trip.setBh5(this, AppState.getLatitude(), AppState.getLongitude(), System.currentTimeMillis());
        if ((!trip.hasHailTimestamps() || trip.hailNearBh5()) && uiCallback != null) {
            uiCallback.showCompletionDialog();
        }
    }

    private void transmit(JSONObject packet) {
        // A kept packet older than KEEP_MILLIS is stale and not sent.
        if (System.currentTimeMillis() - packet.optLong("time") > KEEP_MILLIS) return;
        packet.remove("time");
        SocketService service = MainApplication.serviceInstance;
        if (service != null) {
            service.send(packet);
        }
    }

    /**
     * A payload that is a JSON object is sent as the data; any other text goes as its cmd.
     */
    private static JSONObject toData(String payload) {
        String text = payload == null ? "" : payload.trim();
        if (text.startsWith("{")) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject data = new JSONObject();
        try {
            data.put("cmd", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    private static JSONObject command(String cmd, String argStr) {
        JSONObject data = new JSONObject();
        try {
            data.put("cmd", cmd);
            data.put("argStr", argStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    private void sendDph(String cmd, String argStr) {
        send("dph", "ggs", command(cmd, argStr), true);
    }

    /**
     * The keep-alive: the position on the "gps" path. SocketClient counts each one and reconnects
     * when two go unanswered.
     */
    private void sendGpsReport() {
        SocketService service = MainApplication.serviceInstance;
        if (!connected || service == null) return;
        JSONObject packet = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            info.put("svcid", "dph");
            info.put("path", "gps");
            info.put("mid", AppState.ipAddress);
            JSONObject data = new JSONObject();
            data.put("cmd", "GPS" + AppState.buildPositionString());
            data.put("sts_dph_state", AppState.workState);
            data.put("sts_meter_state", AppState.loginMode);
            data.put("bid_state", AppState.driveState);
            packet.put("info", info);
            packet.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        service.sendGps(packet);
    }

    public void sendBaseStrCmd(String svcId, String path, boolean keep, String text) {
        send(svcId, path, toData(text), keep);
    }

    public void sendBaseJsonCmd(String svcId, String path, boolean keep, String json) {
        send(svcId, path, toData(json), keep);
    }

    public void sendGgsText(String text) {
        sendBaseStrCmd("dph", "ggs", false, text);
    }

    public void sendGgsBaseCmd(String svcId, String cmd, boolean keep) {
        sendBaseStrCmd(svcId, "ggs", keep, cmd);
    }

    public void sendServiceCommand(String svcId, String cmd, boolean keep) {
        sendGgsBaseCmd(svcId, cmd, keep);
    }

    public void sendGgsCommand(String svcId, String json, boolean keep) {
        sendBaseJsonCmd(svcId, "ggs", keep, json);
    }

    public void sendServiceRequest(String svcId, String json, boolean keep) {
        sendBaseJsonCmd(svcId, "ggs", keep, json);
    }

    /**
     * A reservation reply goes to the service of the popup it answers.
     */
    public void sendBookCommand(String path, boolean keep, String payload) {
        JSONObject popup = AppState.configJson;
        String svcId = popup == null ? "dph" : popup.optString("svcid", "dph");
        sendBaseJsonCmd(svcId, path, keep, payload);
    }

    public void sendDphJsonCommand(String json) {
        sendBaseJsonCmd("dph", "ggs", true, json);
    }

    public void sendAck(String svcId, String text, boolean keep) {
        sendGgsBaseCmd(svcId, text, keep);
    }

    public void sendStatusCommand(String cmd, String argStr) {
        sendDph(cmd, argStr);
    }

    public void sendCommand(String cmd, String argStr) {
        sendStatusCommand(cmd, argStr);
    }

    public void updateState(String cmd, String argStr) {
        sendStatusCommand(cmd, argStr);
    }

    public void sendPayCommand(String amount, String fare, String channel) {
        JSONObject data = command("PAY", amount);
        try {
            data.put("wid", AppState.tripId);
            data.put("fare", fare);
            data.put("pay_channel", channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send("dph", "ggs", data, true);
    }

    public void startDphPayment(String amount, String payMode, int channel) {
        JSONObject data = command("PAY_START", amount);
        try {
            data.put("wid", AppState.tripId);
            data.put("pay_mode", payMode);
            data.put("pay_channel", channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send("dph", "ggs", data, true);
    }

    public void requestCashPayment(String amount, int meterCash, int discount) {
        JSONObject data = command("PAY_CASH", amount);
        try {
            data.put("wid", AppState.tripId);
            data.put("meter", meterCash);
            data.put("discount", discount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send("dph", "ggs", data, true);
    }

    public void sendBidArrival(String code) {
        sendDph("ARRIVE", code);
    }

    public void sendBoardCommand() {
        sendDph("BOARD", AppState.serialNo);
    }

    public void sendGreetCommand() {
        sendDph("URGE", AppState.serialNo);
    }

    public void completeTrip() {
        sendDph("END", AppState.serialNo);
    }

    public void stopTrip() {
        sendDph("END", AppState.tripId);
    }

    public void sendBabySeatRequest() {
        sendDph("BABY", "1");
    }

    public void clearBabySeatRequest() {
        sendDph("BABY", "0");
    }

    public void markCarryingChild() {
        sendBabySeatRequest();
    }

    public void markNotCarryingChild() {
        clearBabySeatRequest();
    }

    public void setCarryingChild(boolean report) {
        AppState.seatCount = 1;
        if (report) sendBabySeatRequest();
    }

    public void setNotCarryingChild(boolean report) {
        AppState.seatCount = 0;
        if (report) clearBabySeatRequest();
    }

    public void requestShiftStart() {
        sendDph("SHIFT", "1");
    }

    public void requestShiftEnd() {
        sendDph("SHIFT", "0");
    }

    public void startWork() {
        sendDph("WORK", "1");
    }

    public void startRest() {
        sendDph("WORK", "0");
    }

    /**
     * Leaves the power-saving mode (上線 or 休息 chosen while it is on): the connection opens again
     * and the server's state follows.
     */
    public void goOffline() {
        SocketService service = MainApplication.serviceInstance;
        if (!AppState.poweredOn && service != null) {
            AppState.poweredOn = true;
            service.reopen();
        }
    }

    /**
     * The power-saving mode (關機, with or without pushes): the server is told whether pushes stay
     * off, then the connection closes and does not reconnect, so the pages read the mode as
     * tickCount 0 and show "off" instead of the connection state. goOffline leaves it.
     */
    public void setOffMode(boolean off) {
        AppState.poweredOn = false;
        sendDph("OFF_MODE", off ? "1" : "0");
        SocketService service = MainApplication.serviceInstance;
        if (service != null) {
            service.close();
        }
        notifyTaskUpdate();
    }

    public void startCollectPayment() {
        sendDph("COLLECT", AppState.tripId);
    }

    public void startCollectPaymentRetry() {
        sendDph("COLLECT", "retry");
    }

    public void requestPaymentYes() {
        sendDph("PAY_YES", AppState.tripId);
    }

    public void completeCashPayment() {
        sendDph("PAY_CASH_DONE", AppState.tripId);
    }

    public void finishPayment() {
        sendDph("PAY_DONE", AppState.tripId);
    }

    public void startReceipt() {
        sendDph("RECEIPT", AppState.tripId);
    }

    public void requestCardQuery() {
        sendDph("CARD", "query");
    }

    public void sendUseCard() {
        sendDph("CARD", "1");
    }

    public void sendNoCardUse() {
        sendDph("CARD", "0");
    }

    public void requestCallService() {
        sendDph("CALL_SVC", AppState.serialNo);
    }

    public void requestBA8Confirm() {
        sendGgsText("BA8/" + AppState.serialNo + "/" + DateFormatter.formatCompactNow());
    }

    public void cancelUnconditionally() {
        sendGgsText("BA9/" + AppState.serialNo + "/" + DateFormatter.formatCompactNow());
    }

    public void V1() {
        sendDph("MEAL", AppState.serialNo);
    }

    // >>>>>>>>>>>>>>> Messages, sounds and speech <<<<<<<<<<<<<<

    /**
     * The shared body of the home message list: one entry of the log that HomeMessageView and the
     * ReportListeners show.
     */
    public void addTaskMessage(String msg, int isMark) {
        showStarAlertWithId(msg, isMark, 0, "");
    }

    public void showStarAlertWithId(String msg, int isMark, int maskMode, String workId) {
        showStarAlertWithId(msg, isMark, maskMode, workId, "", new JSONObject());
    }

    /**
     * An entry with a page: its row offers to open it (LogAdapter posts it as JUMP_TAB). While
     * another tab is shown, the home tab's badge counts the new entries.
     */
    public void showStarAlertWithId(String msg, int isMark, int maskMode, String workId, String page, JSONObject param) {
        JSONObject entry = new JSONObject();
        try {
            entry.put("db", "log");
            entry.put("action", "add");
            entry.put("msg", msg);
            entry.put("isMark", isMark);
            entry.put("timestamp", System.currentTimeMillis());
            entry.put("maskMode", maskMode);
            entry.put("wid", workId);
            entry.put("page", page);
            entry.put("param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogWriter.getInstance(this).enqueue(entry);
        if (uiCallback != null) {
            uiCallback.increaseTabBadge(R.id.bb_tab_dph);
        }
    }

    public void showStarAlert(String msg) {
        addTaskMessage(msg, 1);
    }

    public void showMessage(String msg) {
        addTaskMessage(msg, 0);
    }

    public void showAnswerStatus(String msg) {
        showMessage(msg);
    }

    public void showPelveRioStatus(String msg) {
        showMessage(msg);
    }

    public void reportSpeech(String msg) {
        showMessage(msg);
    }

    public void sendStatusText(String msg) {
        showMessage(msg);
    }

    public void sendStatusNote(String msg) {
        showMessage(msg);
    }

    public void setStatusText(String msg) {
        showMessage(msg);
    }

    public void setLeaveReason(String msg) {
        showMessage(msg);
    }

    public void logStatus(String msg) {
        showMessage(msg);
    }

    public void logAction(String msg) {
        showMessage(msg);
    }

    public void addActionLog(String msg) {
        showMessage(msg);
    }

    public void sendMessage(String msg) {
        showMessage(msg);
    }

    public void sendCommand(String msg) {
        showMessage(msg);
    }

    public void logTiming(String msg) {
        Logger.log(msg);
    }

    public void showNotice(String msg) {
        showMessage(msg);
        showToastMessage(msg);
    }

    public void showNoticeWithSound(String title, String msg, String sound) {
        showMessage(title + msg);
        playSound(sound, 1);
    }

    public void showUrgentMessage() {
        showNotice(AppState.uploadUrl);
        playSound("beep_5_20", 1);
    }

    /**
     * The message list of one service, shown by its page in PostHomeFragment.
     */
    public void sendServiceMessage(String svcId, String msg) {
        JSONObject entry = new JSONObject();
        try {
            entry.put("svcId", svcId);
            entry.put("msg", msg);
            entry.put("isMark", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostLogSqlWriter.getInstance(this).enqueue(entry);
    }

    /**
     * A message the server sent the driver (MSG, NOTIFY, Z): kept in its service's list and in the
     * message tab's log.
     */
    public void showMessage(String svcId, String msg) {
        sendServiceMessage(svcId, msg);
        logMessage(msg);
    }

    /**
     * One entry of the message tab's log (messagelog.db), which MessageListFragment shows.
     */
    public void logMessage(String msg) {
        JSONObject entry = new JSONObject();
        try {
            entry.put("msg", msg);
            entry.put("timestamp", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MessageSqlWriter.getInstance(this).enqueue(entry);
        if (uiCallback != null) {
            uiCallback.increaseTabBadge(R.id.bb_tab_message);
        }
    }

    public void setServicePrompt(String svcId, String msg) {
        sendServiceMessage(svcId, msg);
    }

    public void showToastMessage(String msg) {
        mainHandler.post(() -> Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show());
    }

    public void showHint(String msg) {
        showToastMessage(msg);
    }

    public void setBabyStatus(String msg) {
        showHint(msg);
    }

    public void speakText(String text) {
        TtsHelper.speak(this, text);
    }

    public void speakWarning(String text) {
        speakText(text);
    }

    public void sendOnCarVoice() {
        speakText("載客");
        // The suggested zones of the empty car leave the home map.
        if (locationListener != null) locationListener.onDeparted();
    }

    public void sendOffCarVoice() {
        speakText("空車");
        loadZoneSuggestions();
    }

    /**
     * The big data service: once the car is empty, the zones it suggests are fetched into
     * AppState.pendingTasks and offered to the driver, while the driver's service is paid or not
     * yet expired.
     */
    public void loadZoneSuggestions() {
        if (!AppState.isBigDataInfoEnabled() || !BigDataFragment.isServiceActive(this)) return;
        new PelvoVexTask(new ResultTask.ResultListener() {
            @Override
            public void onResult(Object zones) {
                showZonesOnMap();
                if (uiCallback != null) uiCallback.showZoneSuggestions();
            }

            @Override
            public void onFail(String message) {
            }
        }).execute(new String[0]);
    }

    /**
     * The suggested zones on the home map, each with its name and coloured by its distance.
     */
    private void showZonesOnMap() {
        if (locationListener == null) return;
        for (int i = 0; i < AppState.pendingTasks.size(); i++) {
            ZoneItem zone = (ZoneItem) AppState.pendingTasks.get(i);
            locationListener.onLocation(zone.getLocation(), zone.getDistance(), zone.getZoneName());
        }
    }

    public void handleOnCar() {
        sendOnCarVoice();
    }

    public void handleOffCar() {
        sendOffCarVoice();
    }

    public void playBdVoice() {
        speakText("客戶取消");
    }

    /**
     * Plays the raw sound of that name the given number of times; without such a sound, the
     * default notification sound is played once.
     */
    public void playSound(String name, int times) {
        mainHandler.post(() -> startSound(name, times));
    }

    private void startSound(String name, int times) {
        stopRingtone();
        int resId = getResources().getIdentifier(name, "raw", getPackageName());
        if (resId != 0) {
            final int[] left = {Math.max(times, 1)};
            mediaPlayer = MediaPlayer.create(this, resId);
            if (mediaPlayer != null) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                mediaPlayer.setOnCompletionListener(mp -> {
                    left[0]--;
                    if (left[0] > 0) {
                        mp.seekTo(0);
                        mp.start();
                    }
                });
                mediaPlayer.start();
                return;
            }
        }
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        ringtone = uri == null ? null : RingtoneManager.getRingtone(this, uri);
        if (ringtone != null) {
            ringtone.play();
        }
    }

    public void stopRingtone() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
    }

    /**
     * The passenger has boarded: the trip is recorded into files/audio as <mid>_<start time>.amr,
     * the name AudioUploadTask looks for when the server asks for a work's recordings. Without
     * the microphone permission, or while a recording runs, nothing starts.
     */
    private void startRecording() {
        if (recorder != null || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) return;
        File folder = new File(getFilesDir(), "audio");
        folder.mkdirs();
        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(new File(folder, AppState.ipAddress + "_" + time + ".amr").getPath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Logger.logError(e);
            recorder.release();
            recorder = null;
        }
    }

    /**
     * The trip has ended (or the manager stops): the recording is closed.
     */
    private void stopRecording() {
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
    }

    /**
     * The bid's own buzzer (buz_param digits for buz_time), or the default bid buzzer when either
     * is not set.
     */
    public void playStartBeep(boolean useDefault) {
        if (useDefault) {
            playSound("beep_1234567_1", 1);
        } else {
            playSound("beep_" + AppState.batteryLevel + "_" + AppState.clockOffset, 1);
        }
    }

    // >>>>>>>>>>>>>>> Notifications <<<<<<<<<<<<<<

    private PendingIntent mainIntent() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void showNotification(String title, String text, String channelId, int id, PendingIntent intent) {
        Notification notification = NotificationFactory.buildChannelNotification(this, title, text, channelId,
                intent != null ? intent : mainIntent());
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }

    /**
     * A notification with the raw sound of that name.
     */
    public void showNotification(String title, String text, String sound) {
        int resId = getResources().getIdentifier(sound, "raw", getPackageName());
        Uri uri = resId == 0 ? null : Uri.parse("android.resource://" + getPackageName() + "/" + resId);
        Notification notification = NotificationFactory.buildNotification(this, title, text, mainIntent(), uri);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
    }

    public void cancelNotification(int id) {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    // >>>>>>>>>>>>>>> Trip points <<<<<<<<<<<<<<

    /**
     * Fetches the extra trip points of a job (wid, cmd, seq) into AppState.routePoints; with
     * redraw set the home map redraws its routes.
     */
    public void showPopup(String workId, String cmd, String seq, boolean redraw) {
        showNotification(workId, cmd, seq, redraw, null);
    }

    public void showNotification(String workId, String cmd, String seq, boolean redraw, TripPointTask.TripPointCallback callback) {
        try {
            new TripPointTask(workId, cmd, seq, routePoints -> onTripPoints(routePoints, redraw, callback)).execute();
        } catch (JSONException e) {
            TripPointTask.logBuildError(e, workId, cmd, seq);
        }
    }

    private void onTripPoints(RoutePoints routePoints, boolean redraw, TripPointTask.TripPointCallback callback) {
        if (routePoints != null && routePoints.loaded) {
            AppState.routePoints = routePoints;
            if (redraw && locationListener != null) {
                locationListener.onArrived();
            }
        }
        if (callback != null) {
            callback.onResult(routePoints);
        }
    }

    // >>>>>>>>>>>>>>> Timers <<<<<<<<<<<<<<

    public void setTimer(String workId, CountDownTimer timer) {
        cancelTimer(workId);
        synchronized (timers) {
            timers.put(workId, timer);
        }
    }

    public CountDownTimer getTimer(String workId) {
        synchronized (timers) {
            return (CountDownTimer) timers.get(workId);
        }
    }

    public void cancelTimer(String workId) {
        CountDownTimer timer;
        synchronized (timers) {
            timer = (CountDownTimer) timers.remove(workId);
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * The countdown of a service popup: at its end the popup is answered with key 7 (no answer).
     */
    public void startTimer(String workId, int seconds, String type, String svcId) {
        setTimer(workId, new CountDownTimer(seconds * 1000L, seconds * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.buildServiceRequest("PP", "7", type, svcId)));
            }
        });
        getTimer(workId).start();
    }

    /**
     * After a key press the server's confirmation (the event named after "wait") is awaited; if it
     * does not come in time the job state is released and the state asked for again.
     */
    public void waitForEvent(long seconds, String name) {
        Runnable timeout = () -> {
            synchronized (waits) {
                waits.remove(name);
            }
            if (AppState.driveState == 0) {
                AppState.workState = 0;
            }
            sendStatusCommand("STS", "");
            notifyTaskUpdate();
        };
        synchronized (waits) {
            Runnable old = (Runnable) waits.put(name, timeout);
            if (old != null) mainHandler.removeCallbacks(old);
        }
        mainHandler.postDelayed(timeout, seconds * 1000L);
    }

    private void eventArrived(String cmd) {
        Runnable timeout;
        synchronized (waits) {
            timeout = (Runnable) waits.remove("wait" + cmd);
        }
        if (timeout != null) mainHandler.removeCallbacks(timeout);
    }

    public void cancelPendingCallbacks() {
        synchronized (waits) {
            Iterator it = waits.values().iterator();
            while (it.hasNext()) {
                mainHandler.removeCallbacks((Runnable) it.next());
            }
            waits.clear();
        }
    }

    // >>>>>>>>>>>>>>> Job offers (popup configs) <<<<<<<<<<<<<<

    /**
     * A packet with "info" is a server command and goes to its task. Anything else is a popup
     * config: it is shown at once, or waits while another popup is up.
     */
    public void handleServerMessage(JSONObject json) {
        if (json.has("info")) {
            dispatch(json, true);
            return;
        }
        JSONObject showing = AppState.configJson;
        if (showing != null && popupListener != null && popupListener.hasActiveTask()
                && !json.optString("workid").equals(currentWorkId)) {
            synchronized (pendingPopups) {
                pendingPopups.add(json);
            }
            // Only an offer that may cover the one on screen offers the driver to switch to it.
            if (popupListener.isPending(json.optString("type"))) {
                popupListener.onPopupAccept(json.optString("workid"), json.optString("msg"), json.optString("type"));
            }
            return;
        }
        showConfig(json);
    }

    private void showConfig(JSONObject json) {
        AppState.configJson = json;
        if (workHandler != null && workHandler.canHandle(json.optString("type"))) {
            workHandler.add(json.optString("workid"), json.optString("msg"), json.optString("type"));
        }
        if (uiCallback != null) {
            uiCallback.showConfigPopup();
        }
        if (!ForegroundChecker.isInForeground()) {
            showNotification(json.optString("notifyMsg", "派車"), json.optString("msg"), CHANNEL_ID, notificationId, null);
        }
    }

    private void showNextPopup() {
        JSONObject next = null;
        synchronized (pendingPopups) {
            while (next == null && !pendingPopups.isEmpty()) {
                JSONObject candidate = (JSONObject) pendingPopups.remove(0);
                // A popup whose answer time has passed is dropped.
                if (candidate.optLong("expiration_time", Long.MAX_VALUE) > System.currentTimeMillis() / 1000) {
                    next = candidate;
                }
            }
        }
        if (next != null) {
            final JSONObject popup = next;
            mainHandler.postDelayed(() -> showConfig(popup), 500);
        }
    }

    public boolean removePopByWorkId(String workId) {
        boolean found = false;
        synchronized (pendingPopups) {
            for (int i = pendingPopups.size() - 1; i >= 0; i--) {
                if (workId.equals(((JSONObject) pendingPopups.get(i)).optString("workid"))) {
                    pendingPopups.remove(i);
                    found = true;
                }
            }
        }
        if (uiCallback != null) {
            uiCallback.removePendingTask(workId);
        }
        return found;
    }

    public void removeCurrentPopup() {
        if (popupListener != null) {
            popupListener.onCleared();
        }
        if (workHandler != null) {
            workHandler.clear();
        }
    }

    public void dismissPopup() {
        removeCurrentPopup();
    }

    public void notifyTaskClosed(String workId) {
        cancelTimer(workId);
        cancelNotification(notificationId);
    }

    /**
     * The driver has taken a job: the popup and the pages that close on it are closed.
     */
    public void notifyClose() {
        stopRingtone();
        synchronized (pendingPopups) {
            pendingPopups.clear();
        }
        if (popupListener != null) {
            popupListener.onCleared();
        }
        if (closeListener != null) {
            closeListener.onClose();
        }
        saveState();
    }

    public void setCurrentWorkId(String workId) {
        currentWorkId = workId;
    }

    public void clearPendingObject() {
        AppState.configJson = null;
        synchronized (pendingPopups) {
            pendingPopups.clear();
        }
    }

    // >>>>>>>>>>>>>>> Job state <<<<<<<<<<<<<<

    private void saveState() {
        AppPrefs.saveState(getSharedPreferences(PrefStore.dphPrefs, Context.MODE_PRIVATE));
    }

    public void resetWorkState() {
        AppState.workState = 0;
        AppState.driveState = 0;
        AppState.heartbeatInterval = 0;
        AppState.serialNo = "";
        saveState();
        if (taskEventListener != null) {
            taskEventListener.onCancel();
        }
        if (locationListener != null) {
            locationListener.onMissionCleared();
        }
        notifyTaskUpdate();
    }

    public void resetState() {
        AppState.tripId = "";
        AppState.lockedFlag = 0;
        AppState.meterState = 0;
        saveState();
        notifyTaskUpdate();
    }

    public void clearPayment() {
        resetState();
    }

    public void clearBidPaidState() {
        AppState.meterState = 0;
        saveState();
    }

    public void onDispatchRejected() {
        notifyTaskUpdate();
    }

    /**
     * The task the order screen shows; its shown time is taken now.
     */
    public void setActiveTask(BaseTask task) {
        if (task != null) {
            task.markShown();
        }
    }

    /**
     * A list-dispatch task for the order screen; a route already worked out is attached first.
     */
    public void submitTask(Route route, BaseTask task) {
        if (route != null) {
            task.attachResult(route);
        }
        task.sendOnce(this);
        mainHandler.post(() -> {
            if (uiCallback != null) {
                uiCallback.onNewTask(task);
            } else {
                // Without the main screen the task is answered at once with what it has.
                DphRequests.sendLatIfReady(this, task);
            }
        });
    }

    /**
     * Every page that shows the job state is told to refresh.
     */
    public void notifyTaskUpdate() {
        mainHandler.post(() -> {
            if (taskEventListener != null) taskEventListener.onCancel();
            if (refreshListener != null) refreshListener.onScreenUpdate();
            if (readyCallback != null) readyCallback.onActivated();
            if (chatListener != null) chatListener.onUpdate();
            for (int i = 0; i < taskListeners.size(); i++) {
                ((TaskListener) taskListeners.get(i)).onStatusChanged();
            }
            EventBus.getDefault().post(CommandFactory.newCommandHelper());
        });
    }

    /** The services the driver has switched on (by svcId); the service list itself stays whole. */
    private final ArrayList<String> activeServices = new ArrayList<>();

    public void activateService(String svcId) {
        if (!activeServices.contains(svcId)) {
            activeServices.add(svcId);
        }
        if (readyCallback != null) {
            readyCallback.onActivated();
        }
    }

    public void removeFromList(String svcId) {
        activeServices.remove(svcId);
        if (readyCallback != null) {
            readyCallback.onActivated();
        }
    }

    public void startTasks() {
        start();
    }

    public void stopTasks(boolean keepTimers) {
        if (keepTimers) {
            active = false;
            mainHandler.removeCallbacks(gpsReport);
        } else {
            stop();
        }
    }

    // >>>>>>>>>>>>>>> Incoming commands <<<<<<<<<<<<<<

    /**
     * Commands the app posts on the bus: the server's commands (and the developer tools'
     * copies of them) go to their tasks, the popup replies and local commands are handled here,
     * and the rest are sent to the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        if (message.data != null) {
            dispatch(message.data, false);
        }
    }

    /**
     * Status events of the app: a fake position switched on, off or moved is reported at once
     * and the home map follows it; the test row's ping goes out on the dispatch channel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusEvent(BusEvent event) {
        switch (event.type) {
            case "TOGGLE_FAKE_GPS":
            case "SET_GPS_FAKE_LOCATION":
                sendGpsReport();
                if (locationListener != null) locationListener.onDrop();
                break;
            case "SEND_PING_PONG":
                sendStatusCommand("PING", "");
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDebugCommand(DebugCommand command) {
        if ("sBaseUpCmdJson".equals(command.method)) {
            sendBaseJsonCmd(command.topic, command.via, command.flag, command.payload);
        } else {
            sendBaseStrCmd(command.topic, command.via, command.flag, command.payload);
        }
    }

    private void dispatch(JSONObject root, boolean fromServer) {
        JSONObject info = root.optJSONObject("info");
        JSONObject data = root.optJSONObject("data");
        if (info == null || data == null) return;
        String svcId = info.optString("svcid");
        String cmd = data.optString("cmd");
        eventArrived(cmd);
        try {
            if (!route(root, svcId, cmd, data, fromServer)) {
                if (!fromServer && !svcId.equals("system")) {
                    send(svcId, info.optString("path", "ggs"), data, false);
                } else {
                    Log.d(TAG, "unhandled command " + svcId + "/" + cmd);
                }
            }
        } catch (Exception e) {
            // One bad packet must not stop the channel.
            Logger.logError(e);
        }
    }

    /**
     * The command table. Returns false for a command no task here handles.
     */
    private boolean route(JSONObject root, String svcId, String cmd, JSONObject data, boolean fromServer) throws JSONException {
        switch (cmd) {
            // >>> job offers
            case "BP":
                new DispatchTask(this, root).processRequest();
                return true;
            case "B1":
                new BidTask(this, root).startBidding();
                return true;
            case "Bx":
                new BookingQuoteTask(this, root).processRequest();
                return true;
            case "Bx2":
                new BidQuoteTask(this, root).process();
                return true;
            case "award":
                new SimpleTask(this, root).start();
                return true;
            case "BBid":
                new PollingTask(this, root).startDispatch();
                return true;
            // >>> cancels and job messages
            case "Bd":
                new WorkCancelNotice(this, root).handleWork();
                return true;
            case "Bd2":
                new WorkCancelNoticeV2(this, root).handleWork();
                return true;
            case "Bdy":
                new WorkCancelNoticeSocket(this, root).handleWork();
                return true;
            case "LWID_END":
                new WorkMessageTask(this, root).onDone();
                return true;
            // >>> service channels
            case "Z":
                // A push (FCMService) is a message only: no answer keys and no timeout.
                if (!data.has("timeout")) {
                    new DphMessageTask(this, root);
                    return true;
                }
                new DphTimedPostTask(this, root);
                return true;
            case "MSG":
                new DphMessageTask(this, root);
                return true;
            case "NOTIFY":
                new DphNotifyTask(this, root);
                return true;
            case "REST":
                new RestFlagTask(this, root);
                return true;
            case "Astatus":
                new DphCallbackTask(this, root, dataListener);
                return true;
            case "DONE":
                new DphDoneTask(this, root, jsonListener);
                return true;
            case "COMPLETE":
                new DphCompleteTask(this, root, jsonListener);
                return true;
            case "ERROR":
                new DphErrorTask(this, root, jsonListener);
                return true;
            case "FAIL":
                new DphFailTask(this, root, jsonListener);
                return true;
            case "A1CS":
                new BroadcastCommandTask(this, root);
                return true;
            // >>> recordings
            case "ASK_UPLOAD_RECORD_LIST":
                new ListUploadTask(this, root);
                return true;
            case "upRecAud":
                // The SFTP upload blocks on the network, which the main thread may not.
                new Thread(new AudioUploadTask(this, root)::uploadPendingAudio).start();
                return true;
            case "start_record":
                if (!svcId.equals("system")) return false;
                startRecording();
                return true;
            case "stop_record":
                if (!svcId.equals("system")) return false;
                stopRecording();
                return true;
            // >>> the meter: a new fare read off it is uploaded for the job; on car and off car go
            // on to the server
            case "METER_TRIGGER":
                if (!"GET_FARE".equals(data.optString("argStr"))) return false;
                new MeterAmountUploadTask(this, AppState.zoneInfo.getFare()).execute();
                return true;
            // >>> job and payment events
            case "Bc":
                // A request for the fare, with the way it is worked out ("cal") that the payment
                // screens read, opens them on the trip as it stands; any other Bc awards a job.
                if (data.has("cal")) {
                    if (taskEventListener != null) taskEventListener.onCommand(data);
                    return true;
                }
                applyStatus(data);
                // The trip begins: its route, fixed fare and fare info are kept under its work id.
                AppState.tripSessionState.clear();
                AppState.tripSessionState.setSessionKey(AppState.serialNo);
                if (!data.has("bid_state")) {
                    AppState.driveState = 1;
                    saveState();
                }
                if (locationListener != null) locationListener.onAssigned();
                return true;
            case "ARRIVE":
                if (!svcId.equals("dph")) return false;
                if (readyListener != null) readyListener.onArrive();
                if (taskEventListener != null) taskEventListener.onArrive();
                return true;
            case "END":
                if (!svcId.equals("dph") || !data.has("msg")) return false;
                if (finishListener != null) finishListener.onFinished();
                if (locationListener != null) locationListener.onEnd();
                // The trip's route log goes to the server.
                AppState.navigationState.stopRecording();
                new RouteLogUploadTask(this, AppState.navigationState).execute();
                showMessage(data.optString("msg"));
                askRating(data.optString("msg"));
                return true;
            case "PAY":
                // Without a state the packet is the payment service's notice while the passenger
                // authorises; with one it is the result, which the payment screens read from the packet.
                if (!data.has("state")) {
                    if (!data.has("msg")) return false;
                    if (chatListener != null) chatListener.onMessage(data.optString("msg"));
                    return true;
                }
                if ("1".equals(data.optString("state")) && data.has("payid")) {
                    recordVoucher(data.optString("payid"));
                }
                if (confirmListener != null) {
                    confirmListener.onConfirm(data.optString("state"), data.optString("msg"), data.optBoolean("done"));
                }
                if (chatListener != null) chatListener.onJson(root);
                // A payment made before the passenger has boarded: the driver says whether it is
                // the fare of the current job.
                if ("1".equals(data.optString("state")) && AppState.isActiveInStage1To3() && uiCallback != null) {
                    uiCallback.confirmPayment();
                }
                return true;
            case "ERR":
                if (errorListener != null) errorListener.onError2(data.optString("msg"));
                return true;
            case "ABORT":
                if (actionListener != null) actionListener.onAbort();
                return true;
            // >>> state
            case "STS":
                if (!svcId.equals("dph") || !data.has("sts_dph_state")) return false;
                applyStatus(data);
                return true;
            case "PWRCUT":
                if (!svcId.equals("dph") || data.has("argStr")) return false;
                AppState.paused = true;
                if (uiCallback != null) {
                    uiCallback.showAlert(data.optString("msg", "已由其他裝置登入"));
                }
                return true;
            // >>> popup replies
            case "PP":
                onPopupPress(root, svcId, data);
                return true;
            case "PF":
                // The popup has closed: the next offer that waited for it is shown. The server
                // is told as well.
                if (!fromServer) showNextPopup();
                return false;
            case "PLAY_POPUP_VOICE":
                playSound(data.optString("argStr"), AppState.extraFlags);
                return true;
            case "STOP_POPUP_VOICE":
                stopRingtone();
                return true;
            // >>> app events
            case "JUMP_TAB":
                if ("LWID_ON_RESUME".equals(data.optString("page"))) {
                    if (AppState.configJson != null && uiCallback != null) {
                        uiCallback.showConfigPopup();
                    }
                } else if (uiCallback != null) {
                    jumpTo(data);
                }
                return true;
            case "POP_TO_ROOT":
                if (uiCallback != null) {
                    uiCallback.hideDialog();
                }
                return true;
            case "TBCLR":
                // A tab has been opened (argStr is its id): its badge is cleared.
                if (uiCallback != null) uiCallback.showBadge(Integer.parseInt(data.optString("argStr")));
                return true;
            case "GPS_UPDATE":
                // A new position: the home map follows the car.
                if (locationListener != null) locationListener.onDrop();
                return true;
            case "MORE_TRIP_DATA_UPDATE":
                // The trip's stops, fare or route changed: its pages and routes show them.
                notifyTaskUpdate();
                if (locationListener != null) locationListener.onArrived();
                return true;
            case "ADD_MSG":
                showStarAlertWithId(data.optString("msg"), 0, 0, "", data.optString("page"),
                        data.has("param") ? data.getJSONObject("param") : new JSONObject());
                // CommandFactory.createAddMsg puts the sound under "type".
                if (!data.optString("type").isEmpty()) {
                    playSound(data.optString("type"), 1);
                }
                return true;
            // >>> popups the server sends as they are: the command names the kind
            case "M1":
            case "M2":
            case "Q":
            case "P1":
            case "B2":
            case "BOOK_Z_1":
                handleServerMessage(popupConfig(svcId, cmd, data));
                return true;
            default:
                return false;
        }
    }

    /**
     * A popup of a kind that has no task of its own: its data, with the kind, the service it
     * answers and, from its timeout, the time its answer runs out.
     */
    private static JSONObject popupConfig(String svcId, String type, JSONObject data) throws JSONException {
        JSONObject config = new JSONObject(data.toString());
        config.put("type", type);
        config.put("svcid", svcId);
        if (!config.has("expiration_time")) {
            config.put("expiration_time", System.currentTimeMillis() / 1000 + data.optInt("timeout"));
        }
        return config;
    }

    /**
     * A page the app, a notification or the server names (JUMP_TAB): a tab of the settings, the
     * QR code of a pay item, the driver's own package, a reservation service and its group, or
     * else the page its param.target names.
     */
    private void jumpTo(JSONObject data) {
        JSONObject param = data.optJSONObject("param");
        if (param == null) param = new JSONObject();
        switch (data.optString("page")) {
            case "setting":
                uiCallback.openSettingsTab(param.optString("tab"));
                break;
            case "qr":
                Bundle args = new Bundle();
                args.putString("qrId", param.optString("Id"));
                args.putString("amount", param.optString("cash"));
                Fragment qrPage = new PaymentFragment3();
                qrPage.setArguments(args);
                uiCallback.showFragment(qrPage);
                break;
            case "ref_mypkg":
                new PakCheckTask(this, new DriverReferral(), new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (uiCallback != null) uiCallback.showPakResult((PakResult) result);
                    }

                    @Override
                    public void onFail(String message) {
                        if (!message.isEmpty()) showToastMessage(message);
                    }
                }).execute();
                break;
            default:
                if (param.has("svcId") && param.has("stGroup")) {
                    uiCallback.openReservationTab(param.optString("svcId"), param.optString("stGroup"));
                } else {
                    uiCallback.openPage(data);
                }
                break;
        }
    }

    /**
     * The trip's end: the driver rates the passenger of the job. The request stays in the prefs
     * until it is answered, so MainActivity asks again when it resumes; the home screen asks now.
     */
    private void askRating(String info) {
        String workId = AppState.serialNo;
        if (workId == null || workId.isEmpty()) return;
        PrefStore.putString(this, PrefStore.dphPrefs, "rateWorkid", workId);
        PrefStore.putString(this, PrefStore.dphPrefs, "rateInfo", info);
        PrefStore.removeKey(this, PrefStore.dphPrefs, "rateCorrectAddressSent");
        if (taskEventListener != null) taskEventListener.onMessage(workId, info);
    }

    /**
     * The server's state: the fields it sends are stored under the same preference keys the app
     * keeps them in, then read back into AppState.
     */
    private void applyStatus(JSONObject data) {
        int lastDriveState = AppState.driveState;
        AppState.workState = data.optInt("sts_dph_state", AppState.workState);
        SharedPreferences prefs = getSharedPreferences(PrefStore.dphPrefs, Context.MODE_PRIVATE);
        AppPrefs.saveState(prefs);
        SharedPreferences.Editor editor = prefs.edit();
        Iterator keys = data.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            Object value = data.opt(key);
            Object stored = prefs.getAll().get(key);
            if (key.equals("cmd") || value == null || value == JSONObject.NULL) continue;
            if (stored instanceof Integer) {
                editor.putInt(key, data.optInt(key));
            } else if (stored instanceof Long) {
                editor.putLong(key, data.optLong(key));
            } else if (stored instanceof Float) {
                editor.putFloat(key, (float) data.optDouble(key));
            } else if (stored instanceof Boolean) {
                editor.putBoolean(key, data.optBoolean(key));
            } else if (stored instanceof String || value instanceof String) {
                editor.putString(key, String.valueOf(value));
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            }
        }
        editor.commit();
        try {
            AppPrefs.loadState(prefs);
        } catch (ClassCastException e) {
            Logger.logError(e);
        }
        if (AppState.driveState == 5 && lastDriveState != 5) {
            // The passenger is on board: the trip's route log starts.
            AppState.navigationState.reset();
            AppState.navigationState.startRecording();
        }
        // The passenger has boarded: the home screen asks for what the trip still needs.
        if (AppState.isVehicleActive() && AppState.driveState == 5 && lastDriveState != 5 && taskEventListener != null) {
            taskEventListener.onRateRefresh();
        }
        notifyTaskUpdate();
    }

    /**
     * A popup key: 1 to 4 the answer keys, 5 timeout, 6 give up, 7 no answer (10: shown). It goes
     * to the reply of the popup's type; the offer's countdown stops.
     */
    private void onPopupPress(JSONObject root, String svcId, JSONObject data) throws JSONException {
        String type = data.optString("type");
        int key = data.optInt("argStr", 5);
        // Key 10 only reports that the popup is on screen; the offer is still open.
        if (key == 10) return;
        JSONObject popup = AppState.configJson;
        if (popup != null) {
            cancelTimer(popup.optString("workid"));
        }
        stopRingtone();
        switch (type) {
            case "B1":
                AutoPopupHandler.handleAutoPress(this, data);
                break;
            case "BP":
                BidModeHandler.handleBidModePress(this, key, root);
                break;
            case "Bx":
                CoDriverHandler.handleCoDriverPress(this, key, root);
                break;
            case "Bx2":
                TimeoutHandler.handleTimeoutPress(this, key, root);
                break;
            case "M1":
                ReservationHandler.reportReservation(this, key);
                break;
            case "M2":
                ReservationSpeechHandler.reportReservationSpeech(this, key);
                break;
            case "Q":
                ReportHandler.reportPress(this, key);
                break;
            case "P1":
                TimeoutSpeechHandler.reportTimeoutSpeech(this, key);
                break;
            case "Z":
            case "POST_Z":
            case "BOOK_Z_1":
                PelveRioRouter.sendOnChannel(this, key, svcId);
                break;
            default:
                PressHandler.handlePress(this, key);
                break;
        }
        notifyTaskUpdate();
    }

    // >>>>>>>>>>>>>>> Listeners <<<<<<<<<<<<<<

    public void setUiCallback(DphUiCallback callback) {
        uiCallback = callback;
    }

    public void setViewListener(DphUiCallback listener) {
        viewListener = listener;
    }

    public DphUiCallback getViewListener() {
        return viewListener;
    }

    public void setPopupListener(TaskListener listener) {
        popupListener = listener;
    }

    public TaskListener getNotifyListener() {
        return popupListener;
    }

    public void setReadyCallback(TaskListener listener) {
        readyCallback = listener;
    }

    public void addTaskListener(TaskListener listener) {
        if (!taskListeners.contains(listener)) {
            taskListeners.add(listener);
        }
    }

    public void setWorkHandler(PlanListener handler) {
        workHandler = handler;
    }

    public PlanListener getTaskQueue() {
        return workHandler;
    }

    public void setCloseListener(CloseListener listener) {
        closeListener = listener;
    }

    public void setStatusListener(CloseListener listener) {
        setCloseListener(listener);
    }

    public void setUiListener(CloseListener listener) {
        setCloseListener(listener);
    }

    public void setJsonListener(JsonListener listener) {
        jsonListener = listener;
    }

    public void setServiceListener(JsonListener listener) {
        setJsonListener(listener);
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setNoticeListener(ActionListener listener) {
        setActionListener(listener);
    }

    public void setErrorCallback(ErrorListener listener) {
        errorListener = listener;
    }

    public void setChatListener(ChatListener listener) {
        chatListener = listener;
    }

    public void setJsonCallback(ChatListener listener) {
        setChatListener(listener);
    }

    public void setPaymentListener(ChatListener listener) {
        setChatListener(listener);
    }

    public void setConfirmCallback(ConfirmListener listener) {
        confirmListener = listener;
    }

    public void setConfirmListener(ConfirmListener listener) {
        setConfirmCallback(listener);
    }

    public void setPaymentHandler(ConfirmListener listener) {
        setConfirmCallback(listener);
    }

    public void setDataListener(DataListener listener) {
        dataListener = listener;
    }

    public void setTaskEventListener(DispatchListener listener) {
        taskEventListener = listener;
    }

    public void setLocationListener(MapListener listener) {
        locationListener = listener;
    }

    public MapListener getRouteListener() {
        return locationListener;
    }

    public void setFinishCallback(FinishListener listener) {
        finishListener = listener;
    }

    public void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void setReadyListener(ReadyListener listener) {
        readyListener = listener;
    }
}
