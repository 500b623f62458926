/*
 * Runs a message banner above a scrollable log of LogEntry items. A packed int, state, holds a
 * display mode (0 icon only, 1 collapsed bar, 2 expanded bar with list) and a banner type (0
 * message, 1 line down, 2 power off). refreshState reads AppState to pick the type, while clicks,
 * setMessage, showAlert and the close action change the mode; each of these is followed by a
 * refreshState that redraws the views. New and updated log entries reach the list through a
 * refresh posted to the UI thread.
 */
package app.dph.ui;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import config.AppState;

import com.energyworldlimited.onetaxi.R;

import java.util.ArrayList;

import featureflag.Feature;
import featureflag.FeatureConfig;

import app.binding.HomeBinding;

import app.msgstore.LogEntry;
import app.msgstore.LogWriter;

import app.common.LogAdapter;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import protocol.CommandHelper;

public class DphMessagePanel {
    private Activity activity;
    private HomeBinding model;
    private ImageView icon;
    private LogEntry currentMessage;
    private LinearLayout container;
    private RecyclerView.Adapter messageAdapter;

    private RecyclerView msgRecycler;
    private LinearLayoutManager layoutManager;
    private LinearLayout msgTextLayout, msgLayout;
    private RelativeLayout.LayoutParams topParams, bottomParams;

    private TextView msgText, iconText;
    /**
     * The log list handed to LogAdapter; addMessage and updateMessage change it in place and then
     * notify the adapter.
     */
    private ArrayList messages;
    private boolean powerOn, lineOn;

    // packed as (display mode << 4) | banner type, see packState
    private int state = 0x00;

    public DphMessagePanel(Activity activity, HomeBinding binding) {
        this.activity = activity;
        this.model = binding;
        this.container = binding.llMessageView;
        this.icon = binding.ivMsgIcon;

        // These values are cached here, but refreshState reads both flags again each time, so the
        // initial values are not what drive the banner.
        this.powerOn = isPowerOn();
        this.lineOn = isLineOn();

        // inflateView must come first, because the later steps use the msgLayout and msgRecycler
        // that it looks up.
        inflateView();
        setupLayoutParams();
        initVisibility();
        loadMessages();
    }


    private void showIcon() {
        icon.setVisibility(View.VISIBLE);
        msgLayout.setVisibility(View.GONE);
    }

    private void showPowerOff(boolean hideRecycler) {
        showBarWithClose(Color.parseColor("#F68A29"), "關機省電中。", 20, hideRecycler);
    }

    private void showPowerOffBar() {
        showBar(Color.parseColor("#F68A29"), "關機省電中。", 20);
    }

    /**
     * Records banner type 2 and keeps the mode. Modes 0 and 1 both show the collapsed warning bar,
     * so the warning appears even when only the icon was showing.
     */
    private void handlePowerOff(boolean hideRecycler) {
        int iconState = (state & 0xf0) >> 4;
        int closeState = 0x02;
        state = packState(iconState, closeState);
        if (iconState == 0) {
            showPowerOffBar();
        } else if (iconState == 1) {
            showPowerOffBar();
        } else if (iconState == 2) {
            showPowerOff(hideRecycler);
        }
    }

    /**
     * Returns to mode 0 but keeps the banner type, so a warning still present in AppState
     * reappears at once as its bar.
     */
    private void clearState() {
        state = packState(0, state & 0xf);
        refreshState(false);
    }

    /**
     * Collapsed bar: it sits below the top view only, shows a down arrow and hides the list, and a
     * tap on its text expands it through msgClick.
     */
    private void showBar(int color, String text, int size) {
        icon.setVisibility(View.INVISIBLE);
        msgLayout.setVisibility(View.VISIBLE);
        msgLayout.setBackgroundColor(color);
        container.setLayoutParams(topParams);
        msgText.setText(text);
        msgText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        iconText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_down_arrow_white, 0);
        msgTextLayout.setOnClickListener(msgClick);
        msgRecycler.setVisibility(View.GONE);
    }

    private void loadMessages() {
        messages = LogWriter.getInstance(activity).getLogs();
        msgRecycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity);
        msgRecycler.setLayoutManager(layoutManager);
        messageAdapter = new LogAdapter(messages);
        msgRecycler.setAdapter(messageAdapter);
    }

    private void inflateView() {
        View view = View.inflate(activity, R.layout.utils_dph_home_msg, null);
        view.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
        container.addView(view);
        //xml object settings
        msgLayout = view.findViewById(R.id.ll_msg);
        msgTextLayout = view.findViewById(R.id.ll_tv_msg);
        msgText = view.findViewById(R.id.tv_qrcode_msg);
        iconText = view.findViewById(R.id.tv_icon);
        msgRecycler = (RecyclerView) view.findViewById(R.id.recycler_msg);

        //event-listener
        icon.setOnClickListener(toggleClick);
        view.setOnClickListener(msgClick);
    }

    private void refreshList() {
        messageAdapter.notifyDataSetChanged();
        scrollToLast();
    }

    private boolean isPowerOn() {
        return AppState.tickCount != 1;
    }

    private boolean isLineOn() {
        return !AppState.soundEnabled;
    }

    private void setupLayoutParams() {
        topParams = new RelativeLayout.LayoutParams(-1, -2);
        bottomParams = new RelativeLayout.LayoutParams(-1, -2);

        // Both params sit below the top view. With SHOW_DPH_BOTTOM_LAYOUT on, the expanded params
        // also stop above the bottom view, which bounds the list between the two.
        topParams.addRule(RelativeLayout.BELOW, model.llTopView.getId());
        bottomParams.addRule(RelativeLayout.BELOW, model.llTopView.getId());
        if (FeatureConfig.isEnabled(Feature.SHOW_DPH_BOTTOM_LAYOUT)) {
            bottomParams.addRule(RelativeLayout.ABOVE, model.llBottomView.getId());
        }
    }

    private void initVisibility() {
        showIcon();
    }

    /**
     * The oldest entry is dropped once the list reaches 200, so it holds at most 199. For example,
     * adding to 199 entries gives 200, and the removal brings it back to 199.
     */
    private void addMessage(LogEntry logEntry) {
        this.messages.add(logEntry);
        if (messages.size() >= 200) messages.remove(0);
    }

    private void onIconClick(View v) {
        showAlert();
    }

    private void onTextClick(View v) {
        showAlert();
    }

    private void refreshRunnable() {
        refreshList();
    }

    /**
     * Both the icon and the bar end in showAlert, so either one opens the expanded view.
     */
    private View.OnClickListener msgClick = v -> onIconClick(v);

    private View.OnClickListener toggleClick = v -> onTextClick(v);

    /**
     * Closing forgets the current message and collapses the panel to the icon.
     */
    private View.OnClickListener closeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            currentMessage = null;
            clearState();
        }
    };

    /**
     * The mode goes in bit 4 and up, and the type goes in the low bits. For example, packState(2,
     * 1) gives 0x21, which reads back as (0x21 & 0xf0) >> 4 = 2 and 0x21 & 0xf = 1. Callers pass a
     * type of 0..2 or state & 0xf, so it stays below bit 4.
     */
    private int packState(int a, int b) {
        return (a & 0xffff) << 4 | (b & 0xffff);
    }


    private Runnable uiRunnable = () -> refreshRunnable();

    /**
     * Lets setMessage and updateMessage queue the list refresh on the UI thread; when there is no
     * activity, nothing happens.
     */
    private void postRefresh() {
        if (activity != null) activity.runOnUiThread(uiRunnable);
    }

    private void scrollToLast() {
        layoutManager.scrollToPosition(messages.size() - 1);
    }

    private void showClose(boolean hideRecycler) {
        showBarWithClose(Color.parseColor("#007AFF"), "關閉訊息", 30, hideRecycler);
    }

    private void showIconOnly() {
        showIcon();
    }

    private void showMessage() {
        showBar(Color.parseColor("#007AFF"), currentMessage.getMsg(), 30);
    }


    private void handleMessageState(boolean hideRecycler) {

        // For the plain message type 0, mode 1 shows currentMessage's text. Mode 1 is only entered
        // through setMessage, which sets currentMessage first.
        int iconState = (state & 0xf0) >> 4;
        int closeState = 0x00;
        state = packState(iconState, closeState);
        if (iconState == 0) {
            showIconOnly();
        } else if (iconState == 1) {
            showMessage();
        } else if (iconState == 2) {
            showClose(hideRecycler);
        }
    }

    private void showLineDown(boolean hideRecycler) {
        showBarWithClose(Color.parseColor("#FF0000"), "目前斷線(請檢查連線能力)。", 20, hideRecycler);
    }

    private void showLineDownBar() {
        showBar(Color.parseColor("#FF0000"), "目前斷線(請檢查連線能力)。", 20);
    }

    private void handleLineDown(boolean hideRecycler) {
        int iconState = (state & 0xf0) >> 4;
        int closeState = 0x01;
        state = packState(iconState, closeState);
        if (iconState == 0) {
            showLineDownBar();
        } else if (iconState == 1) {
            showLineDownBar();
        } else if (iconState == 2) {
            showLineDown(hideRecycler);
        }
    }

    /**
     * Expanded bar: it uses the params that can reach the bottom view, shows the list and an X
     * icon, and a tap on its text runs closeClick. With hideRecycler true it also scrolls to the
     * newest entry.
     */
    private void showBarWithClose(int color, String text, int size, boolean hideRecycler) {
        icon.setVisibility(View.INVISIBLE);
        msgLayout.setVisibility(View.VISIBLE);
        msgLayout.setBackgroundColor(color);
        container.setLayoutParams(bottomParams);
        msgTextLayout.setOnClickListener(closeClick);
        msgText.setText(text);
        msgText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        iconText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_x_white, 0);
        msgRecycler.setVisibility(View.VISIBLE);
        if (hideRecycler) {
            scrollToLast();
        }
    }

    /**
     * Sets mode 2 while keeping the type, then redraws and scrolls to the newest entry.
     */
    public void showAlert() {
        state = packState(2, (state & 0xf));
        refreshState(true);
    }

    /**
     * Every entry whose wid matches gets the new mask mode, duplicates included, before the list
     * is refreshed.
     */
    public void updateMessage(String wid, int type) {

        for (int i = 0; i < messages.size(); i++) {
            if (((LogEntry) messages.get(i)).getWid().equals(wid)) {
                ((LogEntry) messages.get(i)).setMaskMode(type);
            }
        }
        postRefresh();
    }

    /**
     * Stores and logs the message, then moves mode 0 to 1 while leaving modes 1 and 2 as they are.
     * For example, an expanded panel stays expanded and just gains the entry.
     */
    public void setMessage(LogEntry msg) {
        int iconState = (state & 0xf0) >> 4;
        int closeState = state & 0xf;
        this.currentMessage = msg;
        addMessage(currentMessage);
        postRefresh();
        if (iconState == 0) {
            iconState = 1;
        } else if (iconState == 1) {
            iconState = 1;
        } else if (iconState == 2) {
            iconState = 2;
        }
        state = packState(iconState, closeState);
        refreshState(true);
    }

    /**
     * Type precedence: when AppState.soundEnabled is false, the power-off banner wins. Otherwise a
     * tickCount other than 1 gives the line-down banner, and only a tickCount of 1 lets the
     * message state show.
     */
    public void refreshState(boolean hideRecycler) {
        powerOn = isPowerOn();
        lineOn = isLineOn();
        if (lineOn) {
            handlePowerOff(hideRecycler);
        } else {
            if (powerOn) {
                handleLineDown(hideRecycler);
            } else {
                handleMessageState(hideRecycler);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void uiRefresh(CommandHelper cmd) {
        // Event-driven redraws pass false, so they never scroll the list.
        refreshState(false);
    }

}
