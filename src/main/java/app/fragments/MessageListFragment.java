/*
 * Shows the stored message log in a RecyclerView and appends new entries as the store reports
 * them. onCreateView binds the layout, wires the two dialog buttons and fills the list from
 * MessageSqlWriter. onResume reloads from storage, registers this fragment as the writer's
 * listener and marks the screen as foreground; onPause undoes both. onData, reloadMessages and
 * refreshView share the messages list and the static isForeground flag, and each redraw goes
 * through updateEmptyState on the UI thread.
 */
package app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.binding.FragmentMessage2Binding;
import app.common.JsonMessageBuilder;
import app.common.LogAdapter;
import app.driver.callback.DataListener;
import app.msgstore.LogEntry;
import app.msgstore.MessageSqlWriter;

import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import dialogs.HotlineDialog;
import dialogs.MealOrderDialog;

import events.EventMessage;

import featureflag.Feature;
import featureflag.FeatureConfig;

import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;

public class MessageListFragment extends  BaseJsonFragment
        implements DataListener {
    /**
     * Takes no arguments; the host activity supplies the task manager in onAttach.
     */
    public static MessageListFragment newInstance() {
        MessageListFragment fragment = new MessageListFragment();
        return  fragment;
    }

    /**
     * Static, so every instance of this fragment shares it; refreshView skips redraws unless it is
     * true, and only onResume and onPause change it.
     */
    public static boolean isForeground = false;
    private final String TAG = MessageListFragment.class.getSimpleName();
    private LogAdapter messageAdapter;
    private FragmentMessage2Binding binding;
    private LinearLayoutManager layoutManager;
    private LorriLinManager taskManager;
    /**
     * Raw list of LogEntry objects that is handed to LogAdapter; setupRecyclerView replaces it
     * once, and after that onData and reloadMessages edit it in place.
     */
    private List messages = new ArrayList<>();
    private void onClearClick(View view) {
        Dialog dialog = HotlineDialog.createHotlineDialog(getContext());
        dialog.show();
    }

    private void onTaskClick(View view) {
        MealOrderDialog.createMealOrderDialog(getContext(), taskManager).show();
    }


    private void updateEmptyState() {
        // Reads the count from the adapter rather than the list. An empty adapter shows the
        // no-message text and hides the list, and any other count does the reverse.
        binding.tvNoMessageAlertForGoogle.setVisibility(messageAdapter.getItemCount() == 0 ? View.VISIBLE:View.GONE);
        binding.messageRecycleView.setVisibility(messageAdapter.getItemCount() == 0 ? View.GONE:View.VISIBLE);
        // No caller reports which positions changed, so every row is rebound, and then the view
        // jumps to the newest entry.
        messageAdapter.notifyDataSetChanged();
        scrollToBottom();
    }

    private void setupListeners() {
        binding.tvButton2.setOnClickListener( view -> {
            onClearClick(view);
        });

        binding.tvButton3.setOnClickListener( view -> {
            onTaskClick(view);
        });

        // Only the button row is hidden when the feature is off; the click listeners above are
        // still attached.
        if (!FeatureConfig.isEnabled(Feature.SHOW_MESSAGE_FUNCTION)) {
            binding.buttons.setVisibility(View.GONE);
        }
    }

    private void setupRecyclerView() {
        // Assigns a fresh list from storage; later reloads reuse this object instead of replacing
        // it.
        messages = MessageSqlWriter.getInstance(getContext()).loadMessages();

        binding.messageRecycleView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        binding.messageRecycleView.setLayoutManager(layoutManager);

        messageAdapter = new LogAdapter(messages);
        // Uses the same empty check as updateEmptyState, so the first layout is right before
        // onResume calls refreshView.
        binding.tvNoMessageAlertForGoogle.setVisibility(messages.size() == 0 ? View.VISIBLE:View.GONE);
        binding.messageRecycleView.setVisibility(messages.size() == 0 ? View.GONE:View.VISIBLE);
        binding.messageRecycleView.setAdapter(messageAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Precondition: the hosting activity must be MainActivity, otherwise the cast throws
        // ClassCastException.
        taskManager = ((MainActivity)context).getTaskManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentMessage2Binding.inflate(inflater, container, false);

        setupListeners();
        setupRecyclerView();
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();

        // 發送 TBCLR 事件
        String msg_txt = JsonMessageBuilder.buildDphRequest("TBCLR", "2131296393");
        // Posted on every start, so returning to this screen from the background sends the request
        // again.
        EventBus.getDefault().post(new EventMessage(msg_txt));
    }

    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
        // Detaches from the writer so entries saved while paused do not reach this fragment;
        // onResume reloads them from storage instead.
        MessageSqlWriter.getInstance(getContext()).setListener(null);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload comes first, and the foreground flag is set before refreshView, because
        // refreshView returns early while isForeground is false.
        reloadMessages();
        MessageSqlWriter.getInstance(getContext()).setListener(this);
        isForeground = true;
        refreshView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }







    @Override
    public void onData(LogEntry entry) {
        // May run off the UI thread, so the list change and the redraw are posted to the UI
        // thread; when detached the entry is dropped and onResume reloads from storage.
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        activity.runOnUiThread(() -> {
        messages.add(entry);
        final int maxMessages = 200;
        // Worked count: with 199 entries, adding one makes 200, the check passes and the oldest
        // entry at index 0 is removed, so the list holds at most 199 after each call.
        if (maxMessages <= messages.size()) {
            messages.remove(0);
        }
        refreshView();
        });
    }

    public void reloadMessages() {
        MessageSqlWriter messageSqlWriter = MessageSqlWriter.getInstance(getContext());
        // Clears and refills the same list object, so the object passed to LogAdapter in
        // setupRecyclerView is the one that changes.
        messages.clear();
        messages.addAll(messageSqlWriter.loadMessages());
    }

    public void scrollToBottom() {
        layoutManager.scrollToPosition(messages.size() - 1);
    }

    public void refreshView() {
        Activity activity = getActivity();
        if (!isForeground || null == activity) {
            return;
        }
        activity.runOnUiThread(() -> {
            updateEmptyState();
        });
    }
}
