/*
 * Shows one zone, identified by the "zoneId" argument, in six tabs: a map with the zone polygon, a
 * summary list, an eTag-change page, a wallet web page, a chat room and an FAQ web page. A
 * background thread started in onCreate checks the time once a second and calls fetchZoneInfo once
 * nextFetchTime has passed; each result updates the header, the summary tags, the list and the
 * polygon. Task-manager callbacks such as onPickupData also move nextFetchTime forward, so server
 * pushes and polling share one schedule. Chat messages go out over MQTT and arrive through
 * EventBus. Listeners are attached in onResume and detached in onPause, so callbacks reach the
 * fragment only while it is resumed.
 */
package app.stops;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.ChatBinding;
import app.binding.DphEtagChangeBinding;
import app.binding.SpotQueryZoneBinding;
import app.binding.VhItemStringBinding;
import app.binding.WebViewBinding;
import app.chat2.ChatMessage;
import app.chat2.ChatUser;
import app.common.BackgroundStyles;
import app.common.BaseListAdapter;
import app.common.ListViewHelper;
import app.common.PrefStore;
import app.common.ResourceUtils;
import app.common.WebViewConfig;
import config.AppState;
import app.loading.DialogFactory;
import app.dispatch.HomeMessageView;
import app.driver.callback.ReportListener;
import app.fragments.BaseJsonFragment;
import app.msgstore.LogEntry;
import app.msgstore.LogWriter;
import app.spot.EtagChangeTask;
import app.spot.EtagPressTask;
import app.spot.SiteInfo;
import app.spot.SiteListTask;
import app.spot.SummaryAdapter;
import app.quararo.QuaraRoStore;
import chat.api.CannedMessageTask;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;

import com.energyworldlimited.onetaxi.R;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.MainApplication;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ActionCallback;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;
import com.zalsalix.onedrv.onedrive.chatting.item.ChatMessageRequest;
import com.zalsalix.onedrv.onedrive.chatting.utils.MqttManager;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import dialogs.ConfirmDialog;
import dialogs.MessageDialog;

import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Receives map readiness and task-manager close, JSON, action and report callbacks. Most of these
 * hop to the UI thread through mainActivity before they touch views.
 */
public class ZoneInfoFragment extends BaseJsonFragment implements OnMapReadyCallback, LorriLinManager.CloseListener, LorriLinManager.JsonListener, LorriLinManager.ActionListener, ReportListener {

    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    private LorriLinManager taskManager;
    /**
     * Created only when null, so the same adapter and its summary survive a rebuilt view while the
     * fragment itself lives on.
     */
    private SummaryAdapter zoneInfoAdapter;
    private ListViewHelper zoneListManager;
    private MainActivity mainActivity;
    private Thread refreshThread;

    private TextView zoneNameText;
    private FlexboxLayout zoneInfoFlex;
    private TextView actionText;
    private TextView mapMsgText;
    private LinearLayout messageContainer;
    private TextView marqueeText;
    private HomeMessageView messageBanner;

    private LinearLayout zoneInfoLayout;
    private LinearLayout contentLayout;
    private View mapContainer;
    private View zoneListView;

    private SiteListTask zoneFetchTask;
    /**
     * Starts as true, so the refresh loop does not fetch on its own before the first
     * fetchZoneInfo, which onResume makes. It is reset to false by either fetch callback or by
     * onPause.
     */
    private boolean fetching = true;
    private String spotId = "";
    private String svcId = "";
    /**
     * The polling period in seconds. It comes from the "fetchPeriod" argument and defaults to 10.
     */
    private int fetchPeriod = 10;

    private boolean hasEtag = false;
    /**
     * Holds the version of the last response, which is sent with the next SiteListTask. onResume
     * clears it before it fetches.
     */
    private String etag = "";
    /**
     * The extra_json object that sendCommand sends back with every generic command. It is replaced
     * on each zone response.
     */
    private JSONObject extraJson = new JSONObject();
    /**
     * Epoch milliseconds after which the refresh loop fetches again. Its initial 0 means the first
     * check is already due.
     */
    private long nextFetchTime = 0;
    /**
     * Epoch milliseconds before which opening the zone list tab does not start another fetch. It
     * is always set to half a period after a response.
     */
    private long retryTime = 0;
    private DphEtagChangeBinding etagBinding;
    private QuaraRoStore chatStore;
    private ChatBinding chatBinding;
    private MessagesListAdapter chatAdapter;
    private WebViewBinding walletBinding;
    private WebViewBinding faqBinding;
    private SpotQueryZoneBinding binding;
    /**
     * Index of the current tab, from 0 for the map to 5 for the FAQ. It is saved under "position"
     * and restored in onViewStateRestored.
     */
    private int selectedTab = 0;

    /**
     * Fills the header from a zone result or a server push. The button is fully opaque only when
     * workState and heartbeatInterval are both 0, the same test sendCommand uses. A dimmed button
     * still takes clicks and then explains why nothing happened.
     */
    private void applyZoneInfo(String name, String actionName, String actionCmd, String state) {
        zoneNameText.setText(name);
        zoneNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26f);
        actionText.setText(actionName);
        if (AppState.workState == 0 && AppState.heartbeatInterval == 0) {
            actionText.setAlpha(1f);
        } else {
            actionText.setAlpha(0.2f);
        }
        // An empty command turns the button into plain black text on a transparent oval and
        // removes its click listener. Any other command gets a white oval, blue text and a
        // listener that sends it.
        if (actionCmd.equals("")) {
            BackgroundStyles.setOvalBackground(actionText, "#00FFFFFF", "#00FFFFFF");
            actionText.setTextColor(Color.parseColor("#000000"));
            actionText.setOnClickListener(null);
        } else {
            BackgroundStyles.setOvalBackground(actionText, "#FFFFFF", "#FFFFFF");
            actionText.setTextColor(Color.parseColor("#007AFF"));
            actionText.setOnClickListener(v -> ZoneInfoFragment.this.sendCommand(actionName, actionCmd, state, v));
        }
    }

    /**
     * Stores the version and extra JSON before the views are drawn, so a tap on the action button
     * sends the extra JSON that matches what is on screen.
     */
    private void handleZoneResponse(SiteInfo siteInfo) {
        etag = siteInfo.getVersion();
        extraJson = siteInfo.getExtraJson();
        applyZoneData(siteInfo);
        drawZonePolygon(siteInfo.getSite(), siteInfo.getZoneFleetId());
        // The summary list and its adapter are replaced only when the result is flagged as new. An
        // unchanged result only refreshes the header and the polygon.
        if (siteInfo.isNew()) {
            zoneInfoAdapter.setSummary(siteInfo);
            zoneListManager.refresh();
        }
    }

    /**
     * Called from task-manager callbacks that are not on the UI thread, so the marquee update is
     * posted to the UI thread.
     */
    private void postMessage(final String message) {
        mainActivity.runOnUiThread(() -> showMarquee(message));
    }

    private void loadWebUrl(WebView webView, String url) {
        webView.loadUrl(buildFaqUrl(url));
    }

    /**
     * Turns a stored or sent request into a chatkit message. The user has an empty avatar and the
     * message is added at the start with scrolling enabled.
     */
    private void addChatMessage(ChatMessageRequest message) {
        ChatUser user = new ChatUser(
                message.getClientId(),
                message.getUsername(),
                "",
                true
        );
        ChatMessage chatMessage = new ChatMessage(
                message.getMsgId(),
                0,
                user,
                message.getContent(),
                new Date(message.getTimeStamp()),
                true,
                ""
        );
        chatAdapter.addToStart(chatMessage, true);
    }

    /**
     * The list manager and its view are rebuilt every time the fragment's views are created, while
     * the adapter may be an existing one. Tab 1 shows zoneListView.
     */
    private void initZoneList() {
        if (zoneInfoAdapter == null) {
            zoneInfoAdapter = new SummaryAdapter(mainActivity);
        }
        zoneListManager = new ListViewHelper(mainActivity, new LinearLayoutManager(mainActivity));
        zoneListManager.setMode(1);
        zoneListManager.setAdapter(zoneInfoAdapter);
        zoneListView = zoneListManager.getView();
    }

    /**
     * Builds the eTag-change page held for tab 2. Its button first asks for confirmation in
     * onEtagClick before any request is sent.
     */
    private void initEtagWeb() {
        etagBinding = DphEtagChangeBinding.inflate(mainActivity.getLayoutInflater());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        etagBinding.getRoot().setLayoutParams(params);
        etagBinding.tvChangeEtag.setOnClickListener(this::onEtagClick);
        BackgroundStyles.setScaledRoundedHexBackground(etagBinding.tvChangeEtag, "#00000000", 4, "#007AFF", 15);
    }

    /**
     * Builds the chat tab for this zone. The client id "mid." plus AppState.ipAddress is used both
     * as the sender of outgoing messages and as the adapter's own-sender id, so messages from this
     * device show as outgoing. initChat also needs chatStore, which onCreate sets.
     */
    private void initChat() {
        chatBinding = ChatBinding.inflate(mainActivity.getLayoutInflater());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        chatBinding.getRoot().setLayoutParams(params);
        chatBinding.inputBar.setInputListener(new MessageInput.InputListener() {
            @Override
            public boolean onSubmit(CharSequence message) {
                // Outgoing messages go to the topic "spot/<spotId>/up". The expiry is 19 × 60 × 60
                // × 1000 = 68,400,000 ms after the send time.
                String topic = "spot/" + spotId + "/up";
                String clientId = ("mid.") + AppState.ipAddress;
                String msgId = ChatMessageRequest.generateMsgId();
                ChatMessageRequest msg = new ChatMessageRequest(
                        topic, spotId, clientId,
                        AppState.fleetCode,
                        msgId, 0,
                        message.toString(),
                        System.currentTimeMillis(),
                        System.currentTimeMillis() + (19 * 60 * 60 * 1000)
                );

                // The steps run in order: publish, store, show. If toJson throws, nothing is
                // published, stored or shown. Returning true still tells MessageInput that the
                // input was accepted.
                try {
                    MqttManager.getInstance().publishText(topic, msg.toJson().toString(), 0);
                    chatStore.saveMsg(msg);
                    addChatMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        // The second argument is the image loader chatkit calls for avatars and images.
        // loadChatImage hands it to Picasso.
        chatAdapter = new MessagesListAdapter(
                ("mid.") + AppState.ipAddress,
                this::loadChatImage
        );
        chatBinding.messagesList.setAdapter(chatAdapter);
        loadChatHistory();
        loadCannedMessages();
    }

    /**
     * The chat room's canned messages, listed under the chat; a tap sends one as if it was typed.
     */
    private void loadCannedMessages() {
        BaseListAdapter adapter = new BaseListAdapter(mainActivity) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(VhItemStringBinding.inflate(LayoutInflater.from(context), parent, false).getRoot()) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                String text = (String) getItem(position);
                VhItemStringBinding.bind(holder.itemView).string.setText(text);
                holder.itemView.setOnClickListener(v -> sendCannedMessage(text));
            }
        };
        chatBinding.recyclerCanMsg.setLayoutManager(new LinearLayoutManager(mainActivity));
        chatBinding.recyclerCanMsg.setAdapter(adapter);
        // The fetched list becomes the adapter's items. On failure the message is only logged, and
        // the list stays empty.
        new CannedMessageTask(mainActivity, new ResultTask.ResultListener<ArrayList<String>>() {
            @Override
            public void onResult(ArrayList<String> messages) {
                adapter.setItems(messages);
            }

            @Override
            public void onFail(String message) {
                Log.d("CannedMessage", message);
            }
        }).start();
    }

    /**
     * Puts the text into the input box and presses the send button, so a canned message takes the
     * same onSubmit path as a typed one: publish, store, show.
     */
    private void sendCannedMessage(String text) {
        chatBinding.inputBar.getInputEditText().setText(text);
        chatBinding.inputBar.getButton().performClick();
    }

    /**
     * The page is loaded with an HTTP POST, with param as the form body built from this device's
     * ipAddress and spotId. The home button posts the same URL and body again, and the back button
     * moves back only while the WebView has history.
     */
    private void initWalletWeb() {
        String url = "https://wallet.example/spot/inoutsum?mid=M000000000&spotid=P001";
        String param = "mid=" + AppState.ipAddress + "&spotid=" + spotId;
        walletBinding = WebViewBinding.inflate(mainActivity.getLayoutInflater(), null, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1f
        );
        walletBinding.getRoot().setLayoutParams(params);
        walletBinding.btHome.setImageDrawable(ResourceUtils.getDrawable(mainActivity, R.drawable.ic_web_home));
        walletBinding.btBack.setImageDrawable(ResourceUtils.getDrawable(mainActivity, R.drawable.ic_web_back));
        walletBinding.btHome.setOnClickListener(v -> ZoneInfoFragment.this.onWalletRefresh(url, param, v));
        walletBinding.btBack.setOnClickListener(this::onWalletBack);
        // The web settings are applied inside postWebUrl before the post.
        postWebUrl(walletBinding.webView, url, param);
    }

    /**
     * Appends prefix and value to ssb and styles only the new text, using offsets from ssb's
     * length before the append. For example, with an empty builder, prefix "A " and value "3":
     * start is 0, [0,2) is black, and [2,3) is white at 26 dip.
     */
    private SpannableStringBuilder buildSpan(SpannableStringBuilder ssb,
                                             String prefix,
                                             String value) {
        int start = ssb.length();
        int prefixLength = prefix.length();
        int valueLength = value.length();
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.parseColor("#000000"));
        ForegroundColorSpan whiteSpan = new ForegroundColorSpan(Color.parseColor("#FFFFFF"));
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(26, true);
        ssb.append(prefix);
        ssb.append(value);
        ssb.setSpan(blackSpan, start, start + prefixLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(whiteSpan, start + prefixLength, start + prefixLength + valueLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(sizeSpan, start + prefixLength, start + prefixLength + valueLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return ssb;
    }

    /**
     * Built only when AppState.isSwitchOn(). The home button reloads the filled-in FAQ template
     * and the back button steps back through the history.
     */
    private void initFaqWeb() {
        faqBinding = WebViewBinding.inflate(mainActivity.getLayoutInflater(), null, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1f
        );
        faqBinding.getRoot().setLayoutParams(params);
        faqBinding.btHome.setImageDrawable(ResourceUtils.getDrawable(mainActivity, R.drawable.ic_web_home));
        faqBinding.btBack.setImageDrawable(ResourceUtils.getDrawable(mainActivity, R.drawable.ic_web_back));
        faqBinding.btHome.setOnClickListener(this::onFaqHome);
        faqBinding.btBack.setOnClickListener(this::onFaqBack);
        loadFaqPage(faqBinding.webView);
    }

    /**
     * Must run after onViewCreated has looked up zoneInfoLayout, because inflateZoneInfo adds to
     * it. It must also run before selectTab, which adds these views to contentLayout.
     */
    private void initViews() {
        inflateZoneInfo();
        initZoneList();
        initEtagWeb();
        initWalletWeb();
        initChat();
        // The FAQ view exists only when the switch is on. The station tab is hidden under the same
        // condition in onViewCreated, which is what keeps selectTab(5) away from a null binding.
        if (AppState.isSwitchOn()) {
            initFaqWeb();
        }
    }

    /**
     * Makes one flex-wrapped tag such as "name count". The name is black, the count is white at 26
     * dip, and the whole text is on a single line.
     */
    private TextView createZoneTag(SiteInfo.SumItem item) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb = buildSpan(ssb, item.getName() + " ", String.valueOf(item.getCount()));
        TextView textView = new TextView(mainActivity);
        textView.setText(ssb);
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(10, 5, 10, 0);
        textView.setLayoutParams(params);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f);
        textView.setLines(1);
        return textView;
    }

    /**
     * Inflates the header without a parent and then adds it to zoneInfoLayout. The white oval set
     * here is replaced the first time applyZoneInfo runs.
     */
    private void inflateZoneInfo() {
        LayoutInflater inflater = mainActivity.getLayoutInflater();
        View zoneInfo = inflater.inflate(R.layout.utils_hsr_query_zone_info, null);
        zoneNameText = zoneInfo.findViewById(R.id.tv_zone_name);
        zoneInfoFlex = zoneInfo.findViewById(R.id.ll_zone_info);
        actionText = zoneInfo.findViewById(R.id.tv_action);
        BackgroundStyles.setOvalBackground(actionText, "#FFFFFF", "#FFFFFF");
        zoneInfoLayout.addView(zoneInfo);
    }

    /**
     * Every tab button returns to the normal background. selectTab then highlights only the chosen
     * one.
     */
    private void resetTabColors() {
        binding.btMap.setBackgroundColor(ResourceUtils.getColor(mainActivity, R.color.NormalTextBackground));
        binding.btCarList.setBackgroundColor(ResourceUtils.getColor(mainActivity, R.color.NormalTextBackground));
        binding.btChangeEtag.setBackgroundColor(ResourceUtils.getColor(mainActivity, R.color.NormalTextBackground));
        binding.btCount.setBackgroundColor(ResourceUtils.getColor(mainActivity, R.color.NormalTextBackground));
        binding.btChat.setBackgroundColor(ResourceUtils.getColor(mainActivity, R.color.NormalTextBackground));
        binding.btStation.setBackgroundColor(ResourceUtils.getColor(mainActivity, R.color.NormalTextBackground));
    }

    /**
     * Does nothing until onMapReady has stored the map, so the polygon first appears on the first
     * zone result after the map is ready. The map is cleared first, so at most the latest zone is
     * drawn.
     */
    private void drawZonePolygon(String site, String fleetId) {
        if (googleMap == null) {
            return;
        }
        googleMap.clear();
        // The stored JSON must hold root[fleetId][fleetId + site] with points, colorCode, xCenter
        // and yCenter. Any key that is missing throws JSONException, which is printed, and the map
        // stays cleared.
        String json = PrefStore.getString2(
                mainActivity,
                PrefStore.spotPrefs,
                "spot_zone",
                "{}"
        );
        try {
            JSONObject root = new JSONObject(json);
            JSONObject fleetObj = root.getJSONObject(fleetId);
            JSONObject zone = fleetObj.getJSONObject(fleetId + site);
            JSONArray pointsArray = zone.getJSONArray("points");
            ArrayList<LatLng> points = parsePoints(pointsArray);
            PolygonOptions options = new PolygonOptions();
            options.addAll(points);
            options.strokeWidth(4f);
            int colorCode = zone.getInt("colorCode");
            // Fill is the zone colour at low alpha, the outline is fully opaque
            int fillColor = (zoneColor(colorCode) & 0x00FFFFFF) | 0x30000000;
            options.fillColor(fillColor);
            int strokeColor = (zoneColor(colorCode) & 0x00FFFFFF) | 0xFF000000;
            options.strokeColor(strokeColor);
            double centerX = zone.getDouble("xCenter");
            double centerY = zone.getDouble("yCenter");
            // xCenter is used as the longitude and yCenter as the latitude. The camera moves to
            // zoom 15 on the zone before the polygon is added.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    new LatLng(centerY, centerX),
                    15f
            );
            googleMap.moveCamera(cameraUpdate);
            googleMap.addPolygon(options);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the red header button is tapped. A true result hides that button, while false and
     * errors leave it as it is.
     */
    private void checkEtagStatus() {
        new EtagPressTask(new ActionCallback<Boolean>() {
            @Override
            public void onError(Boolean result, String jsonString, String urlString, Exception exception) {
            }

            @Override
            public void onSuccess(Boolean hasEtag) {
                if (hasEtag) {
                    binding.llTitle.tvHelp.setVisibility(View.INVISIBLE);
                }
            }
        }).execute();
    }

    /**
     * The progress dialog is shown before the task starts, and both callbacks dismiss it before
     * they show their own message dialog. Only the texts differ between the error and success
     * outcomes.
     */
    private void requestEtagUpdate() {
        Dialog progressDialog = DialogFactory.createProgressDialog(mainActivity);
        progressDialog.show();
        new EtagChangeTask(new ActionCallback<Boolean>() {
            @Override
            public void onError(Boolean result, String jsonString, String urlString, Exception exception) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                MessageDialog.createWithButton(
                        mainActivity,
                        "申請失敗",
                        "請稍後再試",
                        "知道了"
                ).show();
            }

            @Override
            public void onSuccess(Boolean success) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                MessageDialog.createWithButton(
                        mainActivity,
                        "申請成功",
                        "已申請更換eTag，下次被通知「進第一車場」，要按右上角「用新eTag」，啟用新eTag。",
                        "知道了"
                ).show();
            }
        }).execute();
    }

    /**
     * Raises fetching first, so the refresh loop does not start a second request while this one is
     * pending. The zone id and the last version are sent along.
     */
    private void fetchZoneInfo() {
        fetching = true;
        zoneFetchTask = new SiteListTask(spotId, etag, new ActionCallback<SiteInfo>() {
            @Override
            public void onError(SiteInfo result, String jsonString, String urlString, Exception exception) {
                // After an error, nextFetchTime is set to now, so the loop tries again within
                // about a second. retryTime is still moved half a period ahead.
                fetching = false;
                nextFetchTime = System.currentTimeMillis();
                retryTime = System.currentTimeMillis() + fetchPeriod * 1000 / 2;
            }

            @Override
            public void onSuccess(SiteInfo result) {
                fetching = false;
                // With the default period of 10, the next poll is 10,000 ms away and the list tab
                // can refetch after 5,000 ms. For a period of 3, integer arithmetic gives 3000 and
                // 1500.
                nextFetchTime = System.currentTimeMillis() + fetchPeriod * 1000;
                retryTime = System.currentTimeMillis() + fetchPeriod * 1000 / 2;
                handleZoneResponse(result);
            }
        });
        zoneFetchTask.execute();
    }

    /**
     * getActivity() is checked because onClose and onResume may call this when the fragment is not
     * attached to an activity.
     */
    private void goHome() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).backToHome();
        }
    }

    /**
     * Passed to the confirm dialog as its confirm action. The "back" choice there gets null.
     */
    private void confirmEtagUpdate() {
        requestEtagUpdate();
    }

    private void onEtagClick(View view) {
        ConfirmDialog.createConfirmDialog(
                mainActivity,
                "確認",
                "按下確認更換後，會進不了車場，影響您進場載客。",
                "確定更換",
                this::confirmEtagUpdate,
                "返回",
                null
        ).show();
    }

    /**
     * Image loader for the chat adapter. The payload argument is not used.
     */
    private void loadChatImage(ImageView imageView, String url, Object payload) {
        Picasso.with(mainActivity).load(url).into(imageView);
    }

    /**
     * Posts the original URL and form body again, which resets the wallet page to its start.
     */
    private void onWalletRefresh(String url, String param, View v) {
        postWebUrl(walletBinding.webView, url, param);
    }

    private void onWalletBack(View view) {
        if (walletBinding.webView.canGoBack()) {
            walletBinding.webView.goBack();
        }
    }

    private void onFaqHome(View view) {
        loadFaqPage(faqBinding.webView);
    }

    private void onFaqBack(View view) {
        if (faqBinding.webView.canGoBack()) {
            faqBinding.webView.goBack();
        }
    }

    /**
     * The banner exists only after onViewCreated, so entries that arrive earlier are skipped.
     */
    private void handleServerMessage(LogEntry entry) {
        if (messageBanner != null) {
            messageBanner.setCurrentEntry(entry);
        }
    }

    // Checks once a second whether the zone info is due for a refresh, until interrupted
    private void runRefreshLoop() {
        try {
            while (true) {
                // A fetch starts only when none is pending and the scheduled time has passed. Both
                // values are written by fetch callbacks and by onPickupData on other threads.
                if (!fetching && System.currentTimeMillis() > nextFetchTime) {
                    fetchZoneInfo();
                }
                // The sleep is where an interrupt from onDestroy lands. InterruptedException ends the
                // loop and the thread.
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onData(final LogEntry entry) {
        // Log entries can arrive before onCreate has set mainActivity, and such entries are dropped.
        // Handling is moved to the UI thread.
        if (mainActivity == null) {
            return;
        }
        mainActivity.runOnUiThread(() -> handleServerMessage(entry));
    }

    /**
     * optString returns "" when "msg" is absent, and showMarquee then hides the marquee. A
     * response without a "data" object is ignored.
     */
    @Override
    public void onRideData(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            return;
        }
        String message = data.optString("msg");
        postMessage(message);
    }

    /**
     * The context is cast to MainActivity, so this fragment must be hosted by that activity. The
     * argument defaults are an empty service and zone id, a 10-second period and no eTag tab.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getContext();
        LogWriter.getInstance(getContext()).addListener(this);
        chatStore = QuaraRoStore.getInstance(getContext());
        Bundle args = getArguments();
        if (args != null) {
            svcId = args.getString("svcId", "");
            fetchPeriod = args.getInt("fetchPeriod", 10);
            spotId = args.getString("zoneId", "");
            hasEtag = args.getBoolean("hasEtag", false);
        }
        // The refresh thread is started in onCreate and interrupted in onDestroy. The only shared state it
        // reads is fetching and nextFetchTime.
        refreshThread = new Thread(this::runRefreshLoop);
        Log.d("HSR_DATA_REFRESH_THREAD", "Thread Start.");
        refreshThread.start();
    }

    /**
     * The chat tab button is hidden here, so tab 4 can only be reached through selectTab, for
     * example when a saved position of 4 is restored.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SpotQueryZoneBinding.inflate(inflater, container, false);
        binding.btChat.setVisibility(View.GONE);
        return binding.getRoot();
    }

    /**
     * Undoes the work of onCreate. The LogWriter listener is removed, and the refresh thread is
     * interrupted so it leaves its sleep and ends.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogWriter.getInstance(getContext()).removeListener(this);
        if (taskManager != null) {
            taskManager.setJsonListener(null);
        }
        if (refreshThread != null) {
            Log.d("HSR_DATA_REFRESH_THREAD", "Thread Interrupt.");
            refreshThread.interrupt();
        }
    }

    @Override
    public void onClose() {
        goHome();
    }

    /**
     * Looks up the fragment with id mapView in getFragmentManager and removes it when the view is
     * torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SupportMapFragment mapFragment = (SupportMapFragment)
                getFragmentManager().findFragmentById(R.id.mapView);
        if (mapFragment != null) {
            getFragmentManager().beginTransaction().remove(mapFragment).commit();
        }
    }

    /**
     * Detaches all three task-manager listeners and the pending fetch's callback, so results that
     * arrive while paused do not touch this fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mapFragment != null) {
            mapFragment.onPause();
        }
        if (taskManager != null) {
            taskManager.setCloseListener(null);
            taskManager.setJsonListener(null);
            taskManager.setActionListener(null);
        }
        if (zoneFetchTask != null) {
            zoneFetchTask.clearCallback();
        }
        // The cleared callback no longer resets the flag, so it is cleared here. Otherwise the
        // refresh loop would never fetch again.
        fetching = false;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // messageBanner is created in onViewCreated, so this call relies on onViewCreated having run before onResume.
        messageBanner.refresh(false);
        // Attaches the listeners that onPause detached. onStart has already set taskManager by
        // this point.
        if (taskManager != null) {
            taskManager.setCloseListener(this);
            taskManager.setJsonListener(this);
            taskManager.setActionListener(this);
        }
        if (mapFragment != null) {
            mapFragment.onResume();
        }
        // A workState of 1 sends the user back to the home screen at once. The fetch and chat
        // steps below still run.
        if (AppState.workState == 1) {
            goHome();
        }
        // Clears the stored version so the first fetch after resuming is made without it. That
        // request also sets fetching, which blocks the loop until it returns.
        etag = "";
        fetchZoneInfo();
        // The chat list is emptied and rebuilt from chatStore for this zone, so each resume shows
        // the stored history once, not appended twice.
        chatAdapter.clear(true);
        loadChatHistory();
        // Registered here and unregistered in onPause, so chat updates arrive only between those two
        // calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the tab index is saved. Everything else is rebuilt from arguments and fresh
        // fetches.
        outState.putInt("position", selectedTab);
    }

    @Override
    public void onAbort() {
        // Called off the UI thread by the task manager, so the banner refresh is posted.
        mainActivity.runOnUiThread(this::hideBanner);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The task manager is fetched in onStart. Its listeners are attached in onResume and detached in onPause.
        taskManager = ((MainApplication) mainActivity.getApplication()).getTaskManager();
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
            mapFragment.onStart();
        }
    }

    @Override
    public void onReport(final String message, int code) {
        final Activity activity = mainActivity;
        // Reports that arrive before onCreate has set mainActivity are dropped.
        if (activity == null) {
            return;
        }
        // The message and code go to the banner's entry count on the UI thread.
        activity.runOnUiThread(() -> showBanner(message, code));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapFragment != null) {
            mapFragment.onStop();
        }
    }

    /**
     * Builds the whole visible screen. The order matters: zoneInfoLayout, contentLayout and
     * messageBanner must be looked up before initViews and selectTab use them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.llTitle.tvTitle.setText("實體班點");
        binding.llTitle.tvHelp.setText("用新Etag");
        binding.llTitle.tvHelp.setTextColor(Color.parseColor("#FF0000"));
        zoneInfoLayout = view.findViewById(R.id.zone_info);
        contentLayout = view.findViewById(R.id.ll_content);
        messageContainer = view.findViewById(R.id.ll_message_view);
        messageBanner = new HomeMessageView(mainActivity, messageContainer);
        marqueeText = view.findViewById(R.id.tv_marquee);
        resetTabColors();
        binding.llTitle.tvBack.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.icon_x,
                0,
                0,
                0
        );
        binding.llTitle.tvBack.setOnClickListener(this::onHomeClick);
        binding.llTitle.tvHelp.setOnClickListener(this::onEtagStatusClick);
        mapMsgText = view.findViewById(R.id.tv_map_msg);
        mapContainer = view.findViewById(R.id.ll_map_view);
        // The map is a child fragment of this one, so it is looked up in the child fragment
        // manager.
        mapFragment = (SupportMapFragment)
                getChildFragmentManager().findFragmentById(R.id.mapView);
        initViews();
        // The eTag tab is shown only when the "hasEtag" argument was true, and the station tab
        // only when the switch is on.
        binding.btChangeEtag.setVisibility(hasEtag ? View.VISIBLE : View.GONE);
        binding.btStation.setVisibility(AppState.isSwitchOn() ? View.VISIBLE : View.GONE);
        mapMsgText.setOnClickListener(this::onNotifyClick);
        mapMsgText.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.icon_dph_function_notify,
                0,
                0,
                0
        );
        binding.btMap.setOnClickListener(this::onTabMapClick);
        binding.btCarList.setOnClickListener(this::onTabZoneListClick);
        binding.btChangeEtag.setOnClickListener(this::onTabEtagClick);
        binding.btCount.setOnClickListener(this::onTabWalletClick);
        binding.btChat.setOnClickListener(this::onTabChatClick);
        binding.btStation.setOnClickListener(this::onTabFaqClick);
        // Shows the tab held in selectedTab, which is 0 on a first start. onViewStateRestored may
        // then switch to the saved tab.
        selectTab(selectedTab);
    }

    private void onHomeClick(View view) {
        mainActivity.backToHome();
    }

    private void onEtagStatusClick(View view) {
        checkEtagStatus();
    }

    /**
     * Shows the text currently in the map message view in a dialog.
     */
    private void onNotifyClick(View view) {
        MessageDialog.create(
                mainActivity,
                "班區通知",
                mapMsgText.getText().toString()
        ).show();
    }

    /**
     * Each tab handler stores the index before it calls selectTab, so onSaveInstanceState saves
     * the tab on screen.
     */
    private void onTabMapClick(View view) {
        selectedTab = 0;
        selectTab(0);
    }

    private void onTabZoneListClick(View view) {
        selectedTab = 1;
        selectTab(1);
        // Refetches only if the last result is at least half a period old. With a period of 10 and
        // a success at time t, a tap at t+6s fetches and a tap at t+3s does not.
        if (System.currentTimeMillis() > retryTime) {
            fetchZoneInfo();
        }
    }

    private void onTabEtagClick(View view) {
        selectedTab = 2;
        selectTab(2);
    }

    private void onTabWalletClick(View view) {
        selectedTab = 3;
        selectTab(3);
    }

    private void onTabChatClick(View view) {
        selectedTab = 4;
        selectTab(4);
    }

    private void onTabFaqClick(View view) {
        selectedTab = 5;
        selectTab(5);
    }

    /**
     * Refreshes the banner with false, the same call onResume makes.
     */
    private void hideBanner() {
        messageBanner.refresh(false);
    }

    /**
     * Called on the UI thread from onPickupData with the fields of a server push.
     */
    private void applyServerState(String zoneName, String actionText, String cmd, String state) {
        applyZoneInfo(zoneName, actionText, cmd, state);
    }

    /**
     * Acts only while workState and heartbeatInterval are both 0; otherwise a dialog tells the
     * user to start the service on the home screen. Each accepted command is logged with its name
     * before it is sent.
     */
    private void sendCommand(String name, String cmd, String state, View view) {
        if (AppState.workState == 0 && AppState.heartbeatInterval == 0) {
            taskManager.logAction("按『" + name + "』");
            // "oncar" and "offcar" send meter status 8 or 9 and play a voice prompt. "oncar" also
            // sets onlineStatus to 0.
            if (cmd.equals("oncar")) {
                taskManager.sendStatusCommand("METER", "8");
                AppState.onlineStatus = 0;
                taskManager.logStatus("載客除班");
                taskManager.sendOnCarVoice();
            } else if (cmd.equals("offcar")) {
                taskManager.sendStatusCommand("METER", "9");
                taskManager.sendOffCarVoice();
            } else {
                // Any other command goes to the service from the "svcId" argument as a JSON
                // payload. The payload holds the state, this zone as site, flags and the position
                // to six decimals, such as 121.5 becoming "121.500000". When useAltLocation is
                // set, the alternative coordinates are used instead of the last fix.
                try {
                    JSONObject payload = new JSONObject();
                    payload.put("mvpn", AppState.queryText);
                    payload.put("state", state);
                    payload.put(
                            "longit",
                            String.format(Locale.getDefault(), "%.6f", AppState.useAltLocation ? AppState.altLongitude : AppState.lastLongitude)
                    );
                    payload.put(
                            "lati",
                            String.format(Locale.getDefault(), "%.6f", AppState.useAltLocation ? AppState.altLatitude : AppState.lastLatitude)
                    );
                    payload.put("cmd", cmd);
                    payload.put("site", spotId);
                    payload.put("meter", AppState.isLoginMode1Or9() ? "1" : "0");
                    payload.put("BAr_flag", AppState.isBarFlagSet() ? "1" : "0");
                    // extraJson may be null if a response carried none, so an empty object is sent
                    // in its place.
                    if (extraJson == null) {
                        payload.put("extra_json", new JSONObject());
                    } else {
                        payload.put("extra_json", extraJson);
                    }
                    taskManager.sendGgsCommand(svcId, payload.toString(), false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            MessageDialog.createWithButton(
                    mainActivity,
                    "進班提示",
                    "請於首頁啟動服務，才可進退班",
                    "了解"
            ).show();
        }
    }

    /**
     * An empty message hides the marquee. Otherwise the text is shown and the view is selected,
     * which a TextView needs before its marquee scrolls.
     */
    private void showMarquee(String message) {
        if (message.equals("")) {
            marqueeText.setVisibility(View.GONE);
        } else {
            marqueeText.setVisibility(View.VISIBLE);
            marqueeText.setText(message);
            marqueeText.setSelected(true);
        }
    }

    private void showBanner(String message, int level) {
        if (messageBanner != null) {
            messageBanner.updateEntryCount(message, level);
        }
    }

    /**
     * Applies the web settings each time, then posts the data as the request body, encoded with
     * the platform default charset.
     */
    private void postWebUrl(WebView webView, String url, String postData) {
        WebViewConfig.applyWebSettings(mainActivity, webView);
        webView.postUrl(url, postData.getBytes());
    }

    /**
     * The template holds %%name%% placeholders, which loadWebUrl fills in through buildFaqUrl
     * before the page is loaded.
     */
    private void loadFaqPage(WebView webView) {
        WebViewConfig.applyWebSettings(mainActivity, webView);
        String url = "https://faq.example/spot/dashboard"
                + "?virtualAppId=%%vAppId%%&mid=%%mid%%&virtualOpenTarget=%%vOpenTarget%%"
                + "&app_id=%%appId%%&Name=%%applicant%%&Version=%%appVer%%&Phone=%%gprsno%%"
                + "&DrvRole=%%drvRole%%&Os=%%os%%&Mvpn=%%mvpn%%&Carno=%%carNo%%"
                + "&open_target=%%openTarget%%&Fleet=%%fleet%%&spot=%%spot%%";
        loadWebUrl(faqBinding.webView, url);
    }

    /**
     * Maps colour codes 1, 2, 4 and 5 to their own resource colours. Every other code, 3 included,
     * gets the default colour.
     */
    private int zoneColor(int colorCode) {
        switch (colorCode) {
            case 1:
                return ResourceUtils.getColor(mainActivity, R.color.PostMapPolygonColor_1);
            case 2:
                return ResourceUtils.getColor(mainActivity, R.color.PostMapPolygonColor_2);
            case 4:
                return ResourceUtils.getColor(mainActivity, R.color.PostMapPolygonColor_4);
            case 5:
                return ResourceUtils.getColor(mainActivity, R.color.PostMapPolygonColor_5);
            default:
                return ResourceUtils.getColor(mainActivity, R.color.PostMapPolygonColor_default);
        }
    }

    /**
     * Each element must have numeric "lat" and "lon". A missing key throws JSONException, which
     * stops drawZonePolygon. An empty array gives an empty list.
     */
    private ArrayList<LatLng> parsePoints(JSONArray array) throws JSONException {
        ArrayList<LatLng> points = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject point = array.getJSONObject(i);
            points.add(new LatLng(point.getDouble("lat"), point.getDouble("lon")));
        }
        return points;
    }

    /**
     * replaceAll treats each %%name%% as a regex, which matches it literally because % has no
     * special meaning. A placeholder that is not in the source leaves the string as it is.
     */
    private String buildFaqUrl(String source) {
        return source
                .replaceAll("%%openTarget%%", "1")
                .replaceAll("%%appId%%", "YOUR_APP_ID")
                .replaceAll("%%vOpenTarget%%", AppState.trackingMode)
                .replaceAll("%%vAppId%%", AppState.uniqueKey)
                .replaceAll("%%drvRole%%", AppState.gatewayAddress)
                .replaceAll("%%mid%%", AppState.ipAddress)
                .replaceAll("%%gprsno%%", AppState.jsonPayload)
                .replaceAll("%%mvpn%%", AppState.queryText)
                .replaceAll("%%carNo%%", AppState.origin)
                .replaceAll("%%fleet%%", AppState.extraInfo)
                .replaceAll("%%os%%", "android")
                .replaceAll("%%applicant%%", AppState.fleetCode)
                .replaceAll("%%appVer%%", "1.10.56")
                .replaceAll("%%appCode%%", String.valueOf(1105606))
                .replaceAll("%%spot%%", spotId);
    }

    /**
     * The header button for the new eTag appears only when the state is "to_wait1" and the
     * eTag-change flag is "1". Any other combination hides it again.
     */
    private void applyZoneData(SiteInfo siteInfo) {
        applyZoneInfo(
                siteInfo.getSiteName(),
                siteInfo.getNextCmdName(),
                siteInfo.getNextCmd(),
                siteInfo.getState()
        );
        if (siteInfo.getState().equals("to_wait1") && siteInfo.getChangeEtag().equals("1")) {
            binding.llTitle.tvHelp.setVisibility(View.VISIBLE);
        } else {
            binding.llTitle.tvHelp.setVisibility(View.INVISIBLE);
        }
        // The tags are rebuilt only for a new result. Otherwise the tags from the previous new
        // result stay.
        if (siteInfo.isNew()) {
            zoneInfoFlex.removeAllViews();
            ArrayList<SiteInfo.SumItem> sums = siteInfo.getSumList();
            for (int i = 0; i < sums.size(); i++) {
                zoneInfoFlex.addView(createZoneTag(sums.get(i)));
            }
        }
    }

    /**
     * Adds every stored message for this zone, in the store's order, through addChatMessage.
     * Nothing is cleared here; onResume clears the adapter first.
     */
    protected void loadChatHistory() {
        ArrayList<ChatMessageRequest> messages =
                chatStore.loadMessages(spotId);
        for (int i = 0; i < messages.size(); i++) {
            addChatMessage(messages.get(i));
        }
    }

    /**
     * EventBus delivers this on the main thread, and only between register in onResume and
     * unregister in onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateChatMsg(ChatMessageRequest message) {
        ChatUser user = new ChatUser(
                message.getClientId(),
                message.getUsername(),
                "",
                true
        );
        ChatMessage chatMessage = new ChatMessage(
                message.getMsgId(),
                0,
                user,
                message.getContent(),
                new Date(message.getTimeStamp()),
                true,
                ""
        );
        // A message whose client id matches this device's is passed to update. Every other message
        // is added with addToStart, the same call addChatMessage uses.
        if (message.getClientId().equals(("mid.") + AppState.ipAddress)) {
            chatAdapter.update(chatMessage);
        } else {
            chatAdapter.addToStart(chatMessage, true);
        }
    }

    /**
     * Runs after onViewCreated, so a saved position replaces the tab chosen there.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The tab is restored from the "position" value saved in onSaveInstanceState. The default is 0, the map
        // tab.
        if (savedInstanceState != null) {
            selectedTab = savedInstanceState.getInt("position", 0);
            selectTab(selectedTab);
        }
    }

    /**
     * setMyLocationEnabled needs location permission to have been granted. Gestures are limited to
     * scroll and zoom, and zoom is held between 11 and 19.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setMyLocationEnabled(true);
        UiSettings settings = googleMap.getUiSettings();
        settings.setTiltGesturesEnabled(false);
        settings.setScrollGesturesEnabled(true);
        settings.setCompassEnabled(false);
        settings.setIndoorLevelPickerEnabled(false);
        settings.setMapToolbarEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setZoomGesturesEnabled(true);
        settings.setMyLocationButtonEnabled(false);
        googleMap.setMapStyle(new MapStyleOptions(
                ResourceUtils.getStringById(mainActivity, R.string.google_map_style)
        ));
        googleMap.setMinZoomPreference(11f);
        googleMap.setMaxZoomPreference(19f);
        // The camera starts at the last known location at zoom 13, until drawZonePolygon moves it
        // to the zone at zoom 15.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(AppState.lastLatitude, AppState.lastLongitude),
                13f
        ));
    }

    /**
     * A server push that both updates the header and delays the next poll without changing
     * fetchPeriod. For example, fetch_seconds 30 sets nextFetchTime to now + 30,000 ms and
     * retryTime to now + 15,000 ms. A missing value counts as 10.
     */
    @Override
    public void onPickupData(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            return;
        }
        int seconds = data.optInt("fetch_seconds", 10);
        final String name = data.optString("site_name", "");
        String cmd = data.optString("next_cmd", "");
        final String actionText = data.optString("next_cmd_name", "");
        final String state = data.optString("state");
        mainActivity.runOnUiThread(() -> applyServerState(name, actionText, cmd, state));
        nextFetchTime = System.currentTimeMillis() + seconds * 1000;
        retryTime = System.currentTimeMillis() + seconds * 1000 / 2;
    }

    /**
     * Clears the content area and adds only the chosen view. Tabs 3 to 5 also hide the zone
     * header. A position outside 0 to 5 leaves the content empty with no tab highlighted.
     */
    public void selectTab(int position) {
        resetTabColors();
        zoneInfoLayout.setVisibility(View.VISIBLE);
        contentLayout.removeAllViews();
        if (position == 0) {
            binding.btMap.setBackgroundColor(ResourceUtils.getColor(mainActivity, R.color.SelectTextBackground));
            contentLayout.addView(mapContainer);
        } else if (position == 1) {
            binding.btCarList.setBackgroundColor(ResourceUtils.getColor(mainActivity, R.color.SelectTextBackground));
            contentLayout.addView(zoneListView);
            // Refreshes the list view each time the list tab is shown.
            zoneListManager.refresh();
        } else if (position == 2) {
            binding.btChangeEtag.setBackgroundColor(ResourceUtils.getColor(mainActivity, R.color.SelectTextBackground));
            contentLayout.addView(etagBinding.getRoot());
        } else if (position == 3) {
            binding.btCount.setBackgroundColor(ResourceUtils.getColor(mainActivity, R.color.SelectTextBackground));
            zoneInfoLayout.setVisibility(View.GONE);
            contentLayout.addView(walletBinding.getRoot());
        } else if (position == 4) {
            binding.btChat.setBackgroundColor(ResourceUtils.getColor(mainActivity, R.color.SelectTextBackground));
            zoneInfoLayout.setVisibility(View.GONE);
            contentLayout.addView(chatBinding.getRoot());
        } else if (position == 5) {
            binding.btStation.setBackgroundColor(ResourceUtils.getColor(mainActivity, R.color.SelectTextBackground));
            zoneInfoLayout.setVisibility(View.GONE);
            contentLayout.addView(faqBinding.getRoot());
        }
    }
}
