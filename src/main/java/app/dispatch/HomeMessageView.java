/*
 * Drives a message strip in a container: a collapsed bar showing one line of text, and an expanded
 * view that also shows the whole log list in a RecyclerView. The text shown depends on app-wide
 * flags re-read on each refresh, with power saving taking priority over being offline and both
 * over the latest log entry. displayState packs the display mode (0 start, 1 collapsed after a
 * close, 2 expanded) above the low four bits and the notice kind (0 message, 1 offline, 2 power
 * off) in them. Clicking the collapsed bar expands it through dismiss and refresh; clicking the
 * expanded bar collapses it.
 */
package app.dispatch;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.LogAdapter;
import config.AppState;
import app.msgstore.LogEntry;
import app.msgstore.LogWriter;

import com.energyworldlimited.onetaxi.R;

import java.util.ArrayList;

public class HomeMessageView {

    private ArrayList messages;
    /**
     * Passed to runOnUiThread by postUiUpdate, so refreshList runs on the UI thread whichever
     * thread asked for it.
     */
    private Runnable uiUpdater = () -> onUiUpdate();

    private static final String POWER_OFF_BACKGROUND = "#F68A29";
    private static final String OFFLINE_BACKGROUND = "#FF0000";
    private static final String DEFAULT_BACKGROUND = "#007AFF";

    /**
     * Packed as (mode << 4) | kind; for example expanded with the offline notice is (2 << 4) | 1 =
     * 33.
     */
    private int displayState = 0;

    private RecyclerView.Adapter adapter;
    private LinearLayoutManager layoutManager;
    private LogEntry currentEntry;

    private Activity activity;

    private RecyclerView messageList;
    private TextView messageText;
    private TextView iconView;
    private LinearLayout messageBox;
    private LinearLayout clickArea;
    private boolean isOffline;
    private boolean isPowerSaving;
    private LinearLayout container;

    private View.OnClickListener rootClickListener = view -> onRootClick(view);

    private View.OnClickListener messageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Collapses the expanded view: mode becomes 1 while the kind is kept, and the compact
            // form of that kind is shown directly, without a refresh, so the flags are not
            // re-read.
            int state = displayState & 0xF;
            displayState = packState(1, state);

            if (state == 0) {
                showMessage(
                        Color.parseColor(DEFAULT_BACKGROUND),
                        currentEntry.getMsg(),
                        30
                );
            } else if (state == 1) {
                showOfflineNotice();
            } else if (state == 2) {
                showPowerOffNotice();
            }

        }
    };

    private boolean checkOffline() {
        // Any tick count other than exactly 1 counts as offline.
        return AppState.tickCount != 1;
    }

    private boolean checkPowerSaving() {
        return !AppState.soundEnabled;
    }

    private void setupList() {
        messages = LogWriter.getInstance(activity).getLogs();
        // The newest entry is the last one in the stored log; with an empty log currentEntry stays
        // null and refresh hides the container.
        if (messages.size() != 0) {
            currentEntry = (LogEntry) messages.get(messages.size() - 1);
        }
        messageList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity);
        messageList.setLayoutManager(layoutManager);
        adapter = new LogAdapter(messages);
        messageList.setAdapter(adapter);
    }

    public HomeMessageView(Activity activity, LinearLayout container) {
        this.activity = activity;
        this.container = container;
        this.isOffline = checkOffline();
        this.isPowerSaving = checkPowerSaving();
        // The view is inflated before setupList, which needs messageList, and the list is set up
        // before showCurrentEntry, which needs currentEntry.
        inflateView();
        setupList();
        showCurrentEntry();
    }

    private void showCurrentEntry() {
        if (currentEntry != null) {
            showMessage(Color.parseColor(DEFAULT_BACKGROUND), currentEntry.getMsg(), 30);
        }
    }

    private void addEntry(LogEntry entry) {
        // Drop the oldest entry once the list reaches 200 entries
        this.messages.add(entry);
        // With 199 stored entries, adding one makes 200 and the oldest is removed, so the list
        // settles at 199; each call removes at most one entry.
        if (200 <= this.messages.size()) {
            this.messages.remove(0);
        }
    }

    private void onRootClick(View view) {
        dismiss();
    }

    private void onUiUpdate() {
        refreshList();
    }

    // Display mode goes in the bits above the low nibble, the notice kind in the low nibble
    private int packState(int upper, int lower) {
        // Example: packState(1, 2) = (1 << 4) | 2 = 18; readers take the mode back with (state &
        // 0xF0) >> 4, so only modes 0 to 15 round-trip.
        return (((upper & 0xFFFF) << 4) | (lower & 0xFFFF));
    }

    private void postUiUpdate() {
        if (activity != null) {
            activity.runOnUiThread(uiUpdater);
        }
    }

    private void scrollToLast() {
        layoutManager.scrollToPosition(messages.size() - 1);
    }

    private void showCloseMessage(boolean scrollToBottom) {
        showBanner(
                Color.parseColor(DEFAULT_BACKGROUND),
                "關閉訊息",
                30,
                scrollToBottom
        );
    }

    private void showCurrentMessage() {
        showMessage(
                Color.parseColor(DEFAULT_BACKGROUND),
                currentEntry.getMsg(),
                30);
    }

    private void refreshMessageState(boolean scroll) {
        // Sets kind 0 while keeping the mode; modes 0 and 1 show the current entry in the compact
        // bar, and mode 2 shows the expanded view with a fixed label in place of the entry text.
        // refresh calls this only when currentEntry is set.
        int prev = (displayState & 0xF0) >> 4;
        int next = 0;
        displayState = packState(prev, next);
        switch (prev) {
            case 0:
            case 1:
                showCurrentMessage();
                break;
            case 2:
                showCloseMessage(scroll);
                break;
        }
    }

    private void showOfflineBanner(boolean scrollToBottom) {
        showBanner(
                Color.parseColor(OFFLINE_BACKGROUND),
                "目前斷線(請檢查連線能力)。",
                20,
                scrollToBottom
        );
    }

    private void showOfflineNotice() {
        showMessage(
                Color.parseColor(OFFLINE_BACKGROUND),
                "目前斷線(請檢查連線能力)。",
                20
        );
    }

    private void refreshOfflineState(boolean scrollToBottom) {
        // Same pattern with kind 1: compact offline notice in modes 0 and 1, offline banner with
        // the list in mode 2.
        int prev = (displayState & 0xF0) >> 4;
        int next = 1;
        displayState = packState(prev, next);
        switch (prev) {
            case 0:
            case 1:
                showOfflineNotice();
                break;
            case 2:
                showOfflineBanner(scrollToBottom);
                break;
        }
    }

    private void showPowerOffNotice() {
        showMessage(
                Color.parseColor(POWER_OFF_BACKGROUND),
                "關機省電中。",
                20
        );
    }

    private void showPowerOffBanner(boolean scrollToBottom) {
        showBanner(
                Color.parseColor(POWER_OFF_BACKGROUND),
                "關機省電中。",
                20,
                scrollToBottom
        );
    }

    private void refreshPowerSavingState(boolean scroll) {
        int prev = (displayState & 0xF0) >> 4;
        int next = 2;
        displayState = packState(prev, next);
        switch (prev) {
            case 0:
            case 1:
                showPowerOffNotice();
                break;
            case 2:
                showPowerOffBanner(scroll);
                break;
        }
    }

    private void inflateView() {
        // Inflated without a parent, so layout params are set by hand before the view is added to
        // the container; the root click listener expands the strip from anywhere on it.
        View rootView = View.inflate(activity, R.layout.utils_dph_home_msg, null);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(rl);
        container.addView(rootView);
        messageBox = (LinearLayout) rootView.findViewById(R.id.ll_msg);
        clickArea = (LinearLayout) rootView.findViewById(R.id.ll_tv_msg);
        messageText = (TextView) rootView.findViewById(R.id.tv_qrcode_msg);
        iconView = (TextView) rootView.findViewById(R.id.tv_icon);
        messageList = (RecyclerView) rootView.findViewById(R.id.recycler_msg);
        rootView.setOnClickListener(rootClickListener);
    }

    /**
     * Switches to the expanded view that shows the whole message list.
     */
    public void dismiss() {
        // Keeps the notice kind and sets the mode to 2, then refresh re-reads the flags and
        // scrolls to the newest entry.
        int kind = displayState & 0xF;
        displayState = packState(2, kind);
        refresh(true);
    }

    private void refreshList() {
        // The adapter was built with messages, so it is told to rebind after entries are added or
        // changed, then the list jumps to the last position.
        adapter.notifyDataSetChanged();
        scrollToLast();
    }

    public void updateEntryCount(String wid, int newCount) {
        // Every entry with a matching wid is updated, not just the first; the list redraw is
        // queued on the UI thread afterwards.
        for (int i = 0; i < messages.size(); i++) {
            boolean isWorkIdEqual = ((LogEntry) messages.get(i)).getWid().equals(wid);
            if (isWorkIdEqual) {
                ((LogEntry) messages.get(i)).setMaskMode(newCount);
            }
        }
        postUiUpdate();
    }

    public void setCurrentEntry(LogEntry entry) {
        // The entry becomes current and is appended to the capped log; the list redraw is queued
        // while refresh below updates the strip at once, keeping both the mode and the kind read
        // before the call.
        int displayState = this.displayState;
        this.currentEntry = entry;
        addEntry(entry);
        postUiUpdate();
        this.displayState = packState((displayState & 0xF0) >> 4, displayState & 0xF);
        refresh(true);
    }

    private void showMessage(int bgColor, String text, int size) {
        messageBox.setVisibility(View.VISIBLE);
        messageBox.setBackgroundColor(bgColor);
        messageText.setText(text);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        iconView.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.icon_down_arrow_white, 0
        );
        // In the compact form the bar's click target expands the view through dismiss.
        clickArea.setOnClickListener(rootClickListener);
        messageList.setVisibility(View.GONE);
    }

    private void showBanner(int bgColor, String text, int size, boolean scroll) {
        messageBox.setVisibility(View.VISIBLE);
        messageBox.setBackgroundColor(bgColor);
        // In the expanded form the bar's click target collapses it via messageClickListener, and
        // the list becomes visible.
        clickArea.setOnClickListener(messageClickListener);
        messageText.setText(text);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        iconView.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.icon_x_white, 0
        );
        messageList.setVisibility(View.VISIBLE);
        if (scroll) {
            scrollToLast();
        }
    }

    public void refresh(boolean scroll) {
        isOffline = checkOffline();
        isPowerSaving = checkPowerSaving();
        container.setVisibility(View.VISIBLE);

        // Power saving is checked first, so it overrides both the offline notice and messages;
        // with neither flag set and no current entry the whole container is hidden.
        if (isPowerSaving) {
            refreshPowerSavingState(scroll);
        } else if (isOffline) {
            refreshOfflineState(scroll);
        } else {
            if (currentEntry == null) {
                container.setVisibility(TextView.GONE);
            } else {
                refreshMessageState(scroll);
            }
        }
    }
}
