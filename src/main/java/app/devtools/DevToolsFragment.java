/*
 * Builds a developer-tools screen as a scrolling list of tappable rows, each created in code by
 * addMenuItem with a label, an optional current value and an arrow. refreshItems clears and
 * rebuilds every row from AppState and the test preferences, and it runs after each change a row
 * makes. Some rows invert a flag in testPrefs directly. Others start a background task and show
 * the shared loader; the switch tasks report to the callback classes, which either re-fetch login
 * data through apiCallback, post an event, or dismiss the loader. The remaining rows post canned
 * JSON as EventMessage on the default EventBus, either at once or on View.postDelayed timers.
 */
package app.devtools;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.binding.ScrollViewBinding;
import app.common.ConfigLoader;
import app.common.JsonMessageBuilder;
import app.common.PrefStore;
import app.common.ResourceUtils;
import config.AppState;
import app.loadservice.LoadServiceTask;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;

import app.loading.LoadingDialog;

import events.EventMessage;

import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

public class DevToolsFragment extends Fragment {

  /**
   * Host activity captured in onAttach; every view, preference read and task in this class uses it
   * as its Context.
   */
  MainActivity activity;
  /**
   * Inflated only on the first onCreateView and kept afterwards, so the title and back listener
   * are set once while the rows are rebuilt on every call.
   */
  ScrollViewBinding binding;
  /**
   * Progress dialog shown while a task or login fetch runs; the task callbacks reach this
   * package-private field directly to dismiss it.
   */
  LoadingDialog loader;
  int counter = 0;

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // The host must be a MainActivity; any other Context makes this cast throw ClassCastException.
    // The loader is built here because it needs that activity.
    activity = (MainActivity) context;
    loader = new LoadingDialog(activity);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {
    if (binding == null) {
      binding = ScrollViewBinding.inflate(inflater, container, false);
      binding.titleBar.tvTitle.setText("開發者工具");
      binding.titleBar.tvBack.setOnClickListener(this::openDevMenu);
    }

    // Runs on every view creation, so the shown values follow the current AppState and
    // preferences.
    refreshItems();

    return binding.getRoot();
  }

  /**
   * Appends one row to llContent. Label and value both get width 0 with weight 1, so a non-empty
   * value splits the space beside the arrow equally with the label; an empty value omits its
   * TextView and the label takes that space. value must not be null, since length() is called on
   * it.
   */
  private void addMenuItem(String label, String value, View.OnClickListener listener) {
    LinearLayout menuItem = new LinearLayout(activity);
    menuItem.setLayoutParams(
        new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    menuItem.setOrientation(LinearLayout.HORIZONTAL);
    menuItem.setOnClickListener(listener);
    menuItem.setGravity(Gravity.CENTER);
    // setPadding takes raw pixels, so this gap changes with screen density, unlike the sp text
    // sizes below.
    menuItem.setPadding(20, 20, 20, 20);

    TextView labelTv = new TextView(activity);
    labelTv.setLayoutParams(new LinearLayout.LayoutParams(0,
        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    labelTv.setText(label);
    labelTv.setTextColor(ResourceUtils.getColor(activity, R.color.NormalTextColor));
    labelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
    labelTv.setTypeface(null, Typeface.BOLD);
    menuItem.addView(labelTv);

    if (value.length() != 0) {
      TextView valueTv = new TextView(activity);
      valueTv.setLayoutParams(new LinearLayout.LayoutParams(0,
          ViewGroup.LayoutParams.WRAP_CONTENT, 1));
      valueTv.setText(value);
      valueTv.setTextColor(ResourceUtils.getColor(activity, R.color.NormalTextColor));
      valueTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
      menuItem.addView(valueTv);
    }

    ImageView rightIcon = new ImageView(activity);
    rightIcon.setLayoutParams(new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    rightIcon.setImageResource(R.drawable.icon_right_arrow);

    menuItem.addView(rightIcon);

    // Rows appear in the order of the calls, which addAllItems fixes.
    binding.llContent.addView(menuItem);
  }

  private void addCalcSwitchItem() {
    // Y only when queueId is exactly "10"; any other value, including "01", shows N. queueId must
    // be non-null, since equals is called on it.
    boolean isOn = AppState.queueId.equals("10");
    String value = isOn ? "Y" : "N";
    addMenuItem("計算器開關", value, v -> onCalcToggle(v));
  }

  private void addDispatchPosItem() {
    int num = PrefStore.getInt2(
        activity, PrefStore.testPrefs, "GetListDispatchApiOnCarLocation", 0);
    addMenuItem("新派遣位置", String.valueOf(num), v -> onDispatchPosClick(v));
  }

  private void addNoCarItem() {
    // onNoCarToggle reads the same flag to choose which state to send.
    String value = AppState.isYesFlagSet() ? "Y" : "N";
    addMenuItem("無車錶", value, v -> onNoCarToggle(v));
  }

  private void addChatRoomItem() {
    boolean isOn = PrefStore.getBoolean2(
        activity, PrefStore.testPrefs, "MqttCanTest", false);
    String value = isOn ? "Y" : "N";
    addMenuItem("聊天室罐頭", value, v -> onChatRoomToggle(v));
  }

  private void addTiaItem() {
    addMenuItem("TIA_雙向", "", v -> onTiaClick(v));
  }

  private void addQrTestItem() {
    boolean isOn = PrefStore.getBoolean2(
        activity, PrefStore.testPrefs, "QrTest", false);
    String value = isOn ? "Y" : "N";
    addMenuItem("測試QR", value, v -> onQrTestClick(v));
  }

  private void addPressureBBidItem() {
    addMenuItem("壓力測試BBid", "", v -> postBBidEvents(v));
  }

  private void addPressureBxItem() {
    addMenuItem("壓力測試Bx", "", v -> postBxEvents(v));
  }

  private void addShiftTestItem() {
    addMenuItem("班出情境測試", "", v -> runShiftTest(v));
  }

  private void addMachineItem() {
    // The row exists only when popupText equals "178"; otherwise nothing is added. Past the early
    // return isOn is true, so the row reads Y and onMachineToggle receives true, sending "01".
    boolean isOn = AppState.popupText.equals("178");
    if (!isOn) {
      return;
    }
    boolean isNormal = isOn;
    String value = isNormal ? "Y" : "N";
    addMenuItem("U司機", value, v -> onMachineToggle(isNormal, v));
  }

  /**
   * The call order here is the top-to-bottom row order on screen.
   */
  private void addAllItems() {
    addCalcSwitchItem();
    addNoCarItem();
    addMachineItem();
    addQrTestItem();
    addChatRoomItem();
    addClearAdItem();
    addDispatchPosItem();
    addPressureBxItem();
    addPressureBBidItem();
    addDelayTestItem();
    addShiftTestItem();
    addTiaItem();
  }

  private void addClearAdItem() {
    addMenuItem("清除上蓋圖版本", "", v -> onClearAdVersion(v));
  }

  private void refreshItems() {
    // Clearing first keeps rows from piling up, since every add method appends.
    binding.llContent.removeAllViews();
    addAllItems();
  }

  private void onCalcToggle(View v) {
    // Sends the opposite of the current state: queueId "10" sends "01", anything else sends "10".
    // The row changes only after RefreshTaskCallback re-fetches login data and apiCallback
    // rebuilds the list.
    String state = AppState.queueId.equals("10") ? "01" : "10";
    new CalculatorSwitchTask(activity, state, new RefreshTaskCallback(this)).execute();
    loader.show();
  }

  private void onClearAdVersion(View v) {
    // Deletes only the version key in the TOP_AD store and reloads nothing; the toast asks for an
    // app restart.
    PrefStore.removeKey(activity, "TOP_AD", "version");
    Toast.makeText(activity, "已清除Ad Version，請重開APP", Toast.LENGTH_SHORT).show();
  }

  /**
   * The title bar's back control pops this fragment through the activity.
   */
  private void openDevMenu(View v) {
    activity.popFragment();
  }

  /**
   * Package-private so the task callbacks can call it. Reads UUID from dphPrefs, defaulting to an
   * empty string, and passes it with the callback to ConfigLoader.fetchLoginData.
   */
  final void requestApi(ConfigLoader.LoginCallback callback) {
    String uuid = PrefStore.getString2(activity, PrefStore.dphPrefs, "UUID", "");
    ConfigLoader.fetchLoginData(activity, uuid, callback);
  }

  /**
   * Shared result handler for the login fetch. Each path dismisses the loader first; toasts are
   * shown only while the fragment still has a Context, since getContext returns null once it is
   * detached.
   */
  ConfigLoader.LoginCallback apiCallback = new ConfigLoader.LoginCallback() {
    @Override
    public void onState(String state) {
      loader.dismiss();

      Context context = getContext();
      // Any state other than "openOk" is shown as a failure with the state in brackets; the list
      // is rebuilt whether or not a toast appears.
      if (!state.equals("openOk") && context != null) {
        Toast.makeText(context, "取得API失敗: (" + state + ")", Toast.LENGTH_SHORT).show();
      }
      refreshItems();
    }

    @Override
    public void onError() {
      loader.dismiss();

      Context context = getContext();
      // Unlike onState, a detached fragment returns here without rebuilding the list;
      // onUnknownError and onNoLogin do the same.
      if (context == null) return;
      Toast.makeText(context, "取得API逾時", Toast.LENGTH_SHORT).show();
      refreshItems();
    }

    @Override
    public void onUnknownError() {
      loader.dismiss();

      Context context = getContext();
      if (context == null) return;
      Toast.makeText(context, "取得API失敗", Toast.LENGTH_SHORT).show();
      refreshItems();
    }

    @Override
    public void onSuccess() {
      loader.dismiss();

      // Success shows no message; the rebuild alone shows the new values.
      refreshItems();
    }

    @Override
    public void onNoLogin(JSONObject data) {
      loader.dismiss();

      Context context = getContext();
      if (context == null) return;
      Toast.makeText(context, "需跳出 ERR ALERT", Toast.LENGTH_SHORT).show();
      refreshItems();
    }
  };

  private void onNoCarToggle(View v) {
    // Flag set sends "10" and flag clear sends "01". ReloadTaskCallback then re-fetches login data
    // so the row can show the new flag.
    String state = AppState.isYesFlagSet() ? "10" : "01";
    new MeterSwitchTask(activity, state, new ReloadTaskCallback(this)).execute();
    loader.show();
  }

  private void onChatRoomToggle(View v) {
    boolean isOn = PrefStore.getBoolean2(
        activity, PrefStore.testPrefs, "MqttCanTest", false);
    // Purely local: the stored flag is inverted and the list rebuilt at once, with no task or
    // loader.
    PrefStore.putBoolean(activity, PrefStore.testPrefs, "MqttCanTest", !isOn);
    refreshItems();
  }

  private void onQrTestClick(View v) {
    boolean isOn = PrefStore.getBoolean2(
        activity, PrefStore.testPrefs, "QrTest", false);
    PrefStore.putBoolean(activity, PrefStore.testPrefs, "QrTest", !isOn);
    // The version key in qrListPrefs is removed before LoadServiceTask starts; onQrUpdated is its
    // completion callback.
    PrefStore.removeKey(activity, PrefStore.qrListPrefs, "version");

    new LoadServiceTask(activity, this::onQrUpdated).execute();
    loader.show();
  }

  private void onQrUpdated() {
    // Dismiss, rebuild, then toast; the rebuild shows the inverted QrTest value.
    loader.dismiss();
    refreshItems();
    Toast.makeText(activity, "已更新", Toast.LENGTH_SHORT).show();
  }

  /**
   * Static, so it touches no fragment state. The message is parsed once and posted after 5000 ms
   * through the tapped view's postDelayed, which runs on the UI thread; a parse failure schedules
   * nothing.
   */
  private static void onTiaClick(View v) {
    JSONObject tiaMessage;
    try {
      tiaMessage = new JSONObject("{\"info\":{\"svcid\":\"TIA\",\"path\":\"ggs\"," +
          "\"mid\":\"B320Z00FQY\"}," +
          "\"data\":{\"sub_cmd\":\"1\",\"key3\":\"\",\"key2\":\"\",\"key1\":\"知道了\"," +
          "\"cmd\":\"Z\",\"workid\":\"\",\"key4\":\"\",\"msg\":\"00:11:49 專屬您訊息**" +
          "請按索資訊查看車輛停放位置\",\"timeout\":\"1200\",\"baby\":\"1\"," +
          "\"type\":\"\"}}");
      v.postDelayed(() -> postTiaEvent(tiaMessage), 5000);
    } catch (JSONException e) {
      // ignored
    }
  }

  /**
   * Posts the message unchanged, because the JSON already carries its own info and data parts.
   */
  private static void postTiaEvent(JSONObject message) {
    EventBus.getDefault().post(new EventMessage(message));
  }

  /**
   * Wraps the payload with JsonMessageBuilder.buildRequestWithData under "dph" before posting,
   * unlike the TIA and shift messages, which are posted as built. postDphEvent2 through
   * postDphEvent10 do the same; runDelayTestBid uses one for each scheduled step.
   */
  private static void postDphEvent1(JSONObject message) {
    EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.buildRequestWithData("dph", message)));
  }

  private static void postDphEvent2(JSONObject message) {
    EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.buildRequestWithData("dph", message)));
  }

  private static void postDphEvent3(JSONObject message) {
    EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.buildRequestWithData("dph", message)));
  }

  private static void postDphEvent4(JSONObject message) {
    EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.buildRequestWithData("dph", message)));
  }

  private static void postDphEvent5(JSONObject message) {
    EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.buildRequestWithData("dph", message)));
  }

  private static void postDphEvent6(JSONObject message) {
    EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.buildRequestWithData("dph", message)));
  }

  private static void postDphEvent7(JSONObject message) {
    EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.buildRequestWithData("dph", message)));
  }

  private static void postDphEvent8(JSONObject message) {
    EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.buildRequestWithData("dph", message)));
  }

  private static void postDphEvent9(JSONObject message) {
    EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.buildRequestWithData("dph", message)));
  }

  private static void postDphEvent10(JSONObject message) {
    EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.buildRequestWithData("dph", message)));
  }

  /**
   * Both messages are parsed before anything is scheduled, so a JSONException schedules none. The
   * same two objects then alternate every 5 s: bids at 5, 15, 25, 35 and 45 s, cancels at 10, 20,
   * 30, 40 and 50 s. The cancel's workid equals the bid's bid_workid, tying each cancel to the bid
   * before it.
   */
  private static void runDelayTestBid(View v) {
    JSONObject bid, cancel;
    try {
      bid = new JSONObject("{\"cmd\":\"B1\",\"bid_msg_B1\":\"[05-30條件搶3銀牌婦派]新北市中和區景平路251號\",\"msg2\":\"B1\",\"timeout\":\"20\",\"bid_workid\":\"bid_workid_test\",\"key1\":\"3分鐘\",\"key2\":\"6分鐘\",\"key3\":\"9分鐘\",\"key4\":\"15分鐘\",\"bid_gpsx\":\"121455842\",\"bid_gpsy\":\"23317641\",\"buz_param\":\"456\",\"buz_time\":\"200\",\"datetime\":\"\",\"seqno\":\"3\"}");
      cancel = new JSONObject("{\"cmd\":\"Bd\",\"workid\":\"bid_workid_test\",\"msg\":\"客戶取消，不必前往\",\"msg2\":\"(10:00)\",\"CancelReasonId\":\"\"}");

      v.postDelayed(() -> postDphEvent1(bid), 5000);
      v.postDelayed(() -> postDphEvent2(cancel), 10000);
      v.postDelayed(() -> postDphEvent3(bid), 15000);
      v.postDelayed(() -> postDphEvent4(cancel), 20000);
      v.postDelayed(() -> postDphEvent5(bid), 25000);
      v.postDelayed(() -> postDphEvent6(cancel), 30000);
      v.postDelayed(() -> postDphEvent7(bid), 35000);
      v.postDelayed(() -> postDphEvent8(cancel), 40000);
      v.postDelayed(() -> postDphEvent9(bid), 45000);
      v.postDelayed(() -> postDphEvent10(cancel), 50000);

    } catch(JSONException e) {
      // ignored
    }
  }

  /**
   * Static counter shared by postBBidEvents and postBxEvents. It lives as long as the class is
   * loaded, so ids stay distinct across clicks and recreated fragments; each click advances it by
   * 5.
   */
  static int msgSeq = 0;

  /**
   * Posts five messages in one synchronous burst, with no delay. msgSeq is spliced into wid, msg
   * and mdt_msg; e.g. starting at 0, wids run wid_bid0 to wid_bid4 and msgSeq ends at 5, so a
   * following Bx click starts at wid_bx_5.
   */
  private static void postBBidEvents(View v) {
    for (int i = 0; i < 5; i++) {
      try {
        JSONObject message = new JSONObject("{\"info\":{\"svcid\":\"dph\",\"path\":\"ggs\",\"mid\":\"B002002238\"},\"data\":{\"cmd\":\"BBid\",\"mid\":\"B002002238\",\"data\":{\"wid\":\"wid_bid" + msgSeq + "\",\"msg\":\"[搶0-22]{台東縣長濱鄉長濱" + msgSeq + "號} 測試勿接 * \",\"gpsx\":121.45595,\"gpsy\":23.317703,\"to_msg\":\"先生聯華電信 測試勿接\",\"mdt_msg\":\"[搶0-22]台東縣長濱鄉長濱" + msgSeq + "號\",\"fare\":0,\"countdown\":120,\"buz_param\":\"\",\"auto_bid_max\":480,\"zonecase\":\"\",\"tip_str\":\"\",\"short\":\"\",\"need_dt\":\"\",\"jam\":1,\"class_no\":42,\"key1\":\"5\",\"key1_txt\":\"5分鐘\",\"key2\":\"10\",\"key2_txt\":\"10分鐘\",\"key3\":\"15\",\"key3_txt\":\"15分鐘\",\"key4\":\"20\",\"key4_txt\":\"20分鐘\"},\"ext_dat\":{\"stage\":\"award\",\"sn\":null,\"pr\":\"\",\"bx_flag\":true,\"finish\":null,\"key_up\":\"1\",\"need_dt\":\"\"},\"status\":\"OK\",\"more\":\"\",\"exec_sec\":0.012806415557861328}}");
        EventBus.getDefault().post(new EventMessage(message));
      } catch(JSONException e) {
        e.printStackTrace();
      }
      // Incremented outside the try, so a failed parse still uses up a number.
      msgSeq++;
    }
  }

  /**
   * Same burst of five as postBBidEvents, but with cmd Bx and the wid prefix wid_bx_, drawing on
   * the same msgSeq.
   */
  private static void postBxEvents(View v) {
    for (int i = 0; i < 5; i++) {
      try {
        JSONObject message = new JSONObject("{\"info\":{\"svcid\":\"dph\",\"path\":\"ggs\",\"mid\":\"B002002238\"},\"data\":{\"ext_dat\":{\"pr\":\"\",\"key_up\":null,\"need_dt\":\"\",\"stage\":\"post\"},\"cmd\":\"Bx\",\"data\":{\"wid\":\"wid_bx_" + msgSeq + "\",\"key3\":\"7\",\"key2\":\"5\",\"key1\":\"3\",\"to_msg\":\"先生聯華電信 測試勿接\",\"key4\":\"9\",\"class_no\":42,\"auto_bid_max\":480,\"countdown\":120,\"gpsx\":121.455842,\"jam\":1,\"key2_txt\":\"5分鐘\",\"need_dt\":\"\",\"fare\":0,\"tip_str\":\"\",\"zonecase\":\"\",\"buz_param\":\"\",\"gpsy\":23.317641,\"key4_txt\":\"9分鐘\",\"msg\":\"[正車]{台東縣長濱鄉長濱" + msgSeq + "號} 測試勿接 * \",\"key1_txt\":\"3分鐘\",\"key3_txt\":\"7分鐘\",\"short\":\"\",\"mdt_msg\":\"台東縣長濱鄉長濱" + msgSeq + "號\"},\"mid\":\"B002002238\"}}\n");
        EventBus.getDefault().post(new EventMessage(message));
      } catch(JSONException e) {
        e.printStackTrace();
      }
      msgSeq++;
    }
  }

  /**
   * Like postTiaEvent, these five post the message unchanged; runShiftTest uses one for each
   * scheduled step.
   */
  private static void postShiftEvent1(JSONObject message) {
    EventBus.getDefault().post(new EventMessage(message));
  }

  private static void postShiftEvent2(JSONObject message) {
    EventBus.getDefault().post(new EventMessage(message));
  }

  private static void postShiftEvent3(JSONObject message) {
    EventBus.getDefault().post(new EventMessage(message));
  }

  private static void postShiftEvent4(JSONObject message) {
    EventBus.getDefault().post(new EventMessage(message));
  }

  private static void postShiftEvent5(JSONObject message) {
    EventBus.getDefault().post(new EventMessage(message));
  }

  /**
   * All five messages are parsed before scheduling, so a parse failure prints its stack and posts
   * nothing. Timeline after the tap: Bx_021 at 0.9 s, BP_020 at 2.04 s, Bx_022 at 3 s, then
   * LWID_END for Bx_021 at 7.5 s and for Bx_022 at 9.5 s; each end message names the wid of one
   * earlier Bx.
   */
  private static void runShiftTest(View v) {
    JSONObject bx021, bx022, bp, end021, end022;
    try {
      bp = new JSONObject("{\"info\":{\"svcid\":\"dph\",\"path\":\"ggs\",\"mid\":\"B002002238\"},\"data\":{\"ext_dat\":{\"pr\":\"海派\",\"key_up\":null,\"need_dt\":\"\",\"stage\":\"post\"},\"cmd\":\"BP\",\"data\":{\"wid\":\"BP_020\",\"key3\":\"7\",\"key2\":\"5\",\"key1\":\"3\",\"to_msg\":\"[BP]客戶新北市汐止區大同路二段\",\"key4\":\"9\",\"class_no\":20,\"auto_bid_max\":480,\"countdown\":12,\"gpsx\":121.455842,\"jam\":1.3,\"key2_txt\":\"5分鐘\",\"need_dt\":\"\",\"fare\":0,\"tip_str\":\"\",\"zonecase\":\"\",\"buz_param\":\"\",\"gpsy\":23.317641,\"key4_txt\":\"9分鐘\",\"msg\":\"[班BP]{台北市成都路81號} 星聚點ktv \",\"key1_txt\":\"3分鐘\",\"key3_txt\":\"7分鐘\",\"short\":\"\",\"mdt_msg\":\"[班BP]台北市成都路??號\"},\"mid\":\"B002002238\"}}");
      bx021 = new JSONObject("{\"info\":{\"svcid\":\"dph\",\"path\":\"ggs\",\"mid\":\"B002002238\"},\"data\":{\"ext_dat\":{\"pr\":\"超派\",\"key_up\":\"1\",\"need_dt\":\"\",\"sn\":null,\"stage\":\"bid\"},\"cmd\":\"Bx\",\"data\":{\"wid\":\"Bx_021\",\"key3\":\"9\",\"key2\":\"6\",\"key1\":\"3\",\"to_msg\":\"[021]客戶新北市蘆洲區長安街\",\"key4\":\"15\",\"class_no\":20,\"auto_bid_max\":480,\"countdown\":12,\"gpsx\":121.455842,\"jam\":1.3,\"key2_txt\":\"6分鐘\",\"need_dt\":\"\",\"fare\":0,\"tip_str\":\"\",\"zonecase\":\"\",\"buz_param\":\"\",\"gpsy\":23.317641,\"key4_txt\":\"15分鐘\",\"msg\":\"[副車Bx021]{台北市隆昌街76號} \",\"key1_txt\":\"3分鐘\",\"key3_txt\":\"9分鐘\",\"short\":\"\",\"mdt_msg\":\"[副車Bx021]台北市隆昌街??號\"},\"mid\":\"B002002238\"}}");
      bx022 = new JSONObject("{\"info\":{\"svcid\":\"dph\",\"path\":\"ggs\",\"mid\":\"B002002238\"},\"data\":{\"ext_dat\":{\"pr\":\"超派\",\"key_up\":\"1\",\"need_dt\":\"\",\"sn\":null,\"stage\":\"bid\"},\"cmd\":\"Bx\",\"data\":{\"wid\":\"Bx_022\",\"key3\":\"9\",\"key2\":\"6\",\"key1\":\"3\",\"to_msg\":\"[022]客戶新北市蘆洲區長安街\",\"key4\":\"15\",\"class_no\":20,\"auto_bid_max\":480,\"countdown\":12,\"gpsx\":121.455842,\"jam\":1.3,\"key2_txt\":\"6分鐘\",\"need_dt\":\"\",\"fare\":0,\"tip_str\":\"\",\"zonecase\":\"\",\"buz_param\":\"\",\"gpsy\":23.317641,\"key4_txt\":\"15分鐘\",\"msg\":\"[副車Bx022]{台北市隆昌街76號} \",\"key1_txt\":\"3分鐘\",\"key3_txt\":\"9分鐘\",\"short\":\"\",\"mdt_msg\":\"[副車Bx022]台北市隆昌街??號\"},\"mid\":\"B002002238\"}}");
      end021 = new JSONObject("{\"info\":{\"svcid\":\"dph\",\"path\":\"ggs\",\"mid\":\"B002002238\"},\"data\":{\"msg\":\"搶單乘客取消，不要前往\",\"cmd\":\"LWID_END\",\"wid\":\"Bx_021\"}}\n");
      end022 = new JSONObject("{\"info\":{\"svcid\":\"dph\",\"path\":\"ggs\",\"mid\":\"B002002238\"},\"data\":{\"msg\":\"搶單乘客取消，不要前往\",\"cmd\":\"LWID_END\",\"wid\":\"Bx_022\"}}\n");
      v.postDelayed(() -> postShiftEvent1(bx021), 900);
      v.postDelayed(() -> postShiftEvent2(bp), 2040);
      v.postDelayed(() -> postShiftEvent3(bx022), 3000);
      v.postDelayed(() -> postShiftEvent4(end021), 7500);
      v.postDelayed(() -> postShiftEvent5(end022), 9500);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private void onDispatchPosClick(View v) {
    // Adds one to the stored value and wraps to 0 at 7, keeping it in 0..6; e.g. 6 becomes 7 and
    // then 0. A stored value above 6 also resets to 0 on the next tap.
    int num = PrefStore.getInt2(
        activity, PrefStore.testPrefs, "GetListDispatchApiOnCarLocation", 0) + 1;
    if (num >= 7) {
      num = 0;
    }
    PrefStore.putInt(
        activity, PrefStore.testPrefs, "GetListDispatchApiOnCarLocation", num);
    refreshItems();
  }

  private void onMachineToggle(boolean isNormal, View v) {
    // isNormal true sends "01", otherwise "10"; the same string goes to SwitchTaskCallback, which
    // picks its notice from it.
    String state = isNormal ? "01" : "10";
    new DriverSwitchTask(activity, state, new SwitchTaskCallback(this, state)).execute();
    loader.show();
  }

  private void addDelayTestItem() {
    // B1 is the cmd of the bid message that runDelayTestBid sends.
    addMenuItem("延遲測試B1", "", v -> runDelayTestBid(v));
  }
}
