/*
 * Lists bulletins from the local BulletinDao and keeps them in step with the server. When the list
 * is empty and the last load is over an hour old, two tasks run in parallel. FirstOpenMsgTask
 * saves new messages and NeedDeleteMsgTask removes the sns the server returns. Each sets its flag
 * and calls refreshIfReady, which does nothing until both flags are set. Then the list is rebuilt
 * and, if an id came in the arguments, that bulletin opens. Opening a bulletin marks it read when
 * unread and, when it isn't read-only, first fetches any saved answer before showing
 * BulletinDetailFragment. Checkbox selection drives the delete and select-all buttons.
 */
package bulletin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import config.AppState;

import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import dialogs.MessageDialog;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import app.fragments.BaseJsonFragment;

import app.binding.DphFunctionBulletinBinding;

import app.common.BackgroundStyles;

import app.loading.DialogFactory;

import app.msgstore.BulletinDao;

import app.selection.CheckableListAdapter;

import app.tortevio.DeleteMsgTask;
import app.tortevio.FirstOpenMsgTask;
import app.tortevio.FirstReadMsgTask;
import app.tortevio.NeedDeleteMsgTask;
import app.tortevio.ReturnMsgAnswerTask;

import tortevio.BulletinListItem;
import tortevio.DrvAnswer;
import tortevio.JsonDrvMessage;

import org.json.JSONObject;

/**
 * 通告訊息列表
 **/
public class BulletinFragment extends BaseJsonFragment {
    MainActivity activity;
    DphFunctionBulletinBinding binding;
    /**
     * Filled from the "id" argument in onAttach; empty means no bulletin is opened on its own
     * after loading.
     */
    String bulletinId = "";
    CheckableListAdapter adapter;
    Dialog progressDialog;

    // 上次從Server更新時間
    long lastLoadTime = 0;
    /**
     * Set by the load task and by the deletion-list task; refreshIfReady acts only once both are
     * true, whichever finishes last.
     */
    boolean messagesLoaded = false;
    boolean remoteLoaded = false;
    // 本地資料庫
    BulletinDao repository;
    // 遠端Task
    FirstOpenMsgTask loadTask;

    /**
     * 載入最新通告，並且顯示
     */
    private void loadMessages(){
        // Runs with the driver's mid, AppState.ipAddress.
        loadTask = new FirstOpenMsgTask(AppState.ipAddress, "", new ResultTask.ResultListener<>() {
                    @Override
                    public void onSuccess(ArrayList<JsonDrvMessage> messages) {
                        // The save and the flag are set under the repository lock.
                        synchronized (repository) {
                            repository.saveAll(messages);
                            messagesLoaded = true;
                            refreshIfReady();
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        MessageDialog.showDone(activity, "錯誤", "訊息更新失敗").show();
                        // A failed load still counts as done, so the list is built from what is
                        // already stored locally.
                        messagesLoaded = true;
                        refreshIfReady();
                    }
                });
        loadTask.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    /**
     * 向Server請求資料同步
     */
    private void fetchRemote(){
        NeedDeleteMsgTask needDeleteMsgTask = new NeedDeleteMsgTask(AppState.ipAddress, new ResultTask.ResultListener<>() {
            @Override
            public void onSuccess(ArrayList<String> result) {
                // Drops locally stored bulletins whose sns the server lists.
                repository.deleteBySns(result);
                remoteLoaded = true;
                refreshIfReady();
            }

            @Override
            public void onFail(String message) {
                // Failure is treated as nothing to delete, so the refresh is not held up.
                remoteLoaded = true;
                refreshIfReady();
            }
        });
        needDeleteMsgTask.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    /**
     * 進行刷新動作
     */
    private void refreshIfReady() {
        if (messagesLoaded && remoteLoaded) {
            hideProgress();
            // Expired rows are purged before loadAll so they never reach the adapter.
            repository.deleteExpired();
            ArrayList<BulletinListItem> list = new ArrayList<>(repository.loadAll());
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
            if (list.isEmpty()) {
                // An empty list shows a notice whose action pops this fragment.
                MessageDialog.showDoneWithAction(activity, "提示", "暫無通告訊息", () -> finishActivity()).show();
            }
            // The new item list has nothing checked, so the buttons reset to zero selected.
            updateButtons(0);
            // Recorded here so onViewCreated skips reloading within the next hour.
            lastLoadTime = System.currentTimeMillis();
            //檢查是否有指定bulletinId，若有則直接開啟該訊息
            if (!bulletinId.isEmpty()) {
                // Both lookups are needed: the repository gives the DrvAnswer and the adapter item
                // gives the read state. If the id is not in the list, nothing opens.
                DrvAnswer bulletin = repository.getBySn(bulletinId);
                BulletinListItem item = adapter.findItemById(bulletinId);
                if (item != null) {
                    // A null DrvAnswer means the stored message could not be turned into one, so
                    // the user is told to update the app.
                    if (bulletin == null) {
                        MessageDialog.showDone(activity, "錯誤提示", "目前APP部支援此訊息，請更新至最新版，來讀取訊息。").show();
                    } else {
                        // Same branching as onItemClick, which explains the cases.
                        if (item.isRead() && bulletin.isReadOnly()) {
                            openDetail(bulletin);
                        } else {
                            if (!item.isRead() ) {
                                markRead(bulletin);
                            }
                            if (!bulletin.isReadOnly()) {
                                ReturnMsgAnswerTask task = new ReturnMsgAnswerTask(
                                        bulletin.getMessage().getSn(),
                                        new ResultTask.ResultListener<>() {
                                            @Override
                                            public void onSuccess(JSONObject result) {
                                                // optString and optBoolean fall back to "" and
                                                // false, so a reply without these keys leaves the
                                                // bulletin as it is.
                                                String answerText = result.optString("ans");
                                                boolean isAnswered = result.optBoolean("is_ans");
                                                if (isAnswered) {
                                                    repository.saveAnswer(item.getSn(), answerText);
                                                    bulletin.restoreState(true, answerText);
                                                }
                                                openDetail(bulletin);
                                            }

                                            @Override
                                            public void onFail(String message) {
                                                openDetail(bulletin);
                                            }
                                        });
                                task.executeOnExecutor(Executors.newSingleThreadExecutor());
                            } else {
                                openDetail(bulletin);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 進入顯示詳細訊息的頁面
     */
    final void openDetail(DrvAnswer bulletin){
        // The key "data" is the one BulletinDetailFragment.onCreate reads, and DrvAnswer must be
        // Serializable to go into the bundle.
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", bulletin);
        Fragment fragment = new BulletinDetailFragment();
        fragment.setArguments(bundle);
        activity.showFragment(fragment);
    }

    /**
     * 關閉當前頁面
     */
    private void closeActivitySafely() {
        // The null check covers a back press before onAttach or after the activity reference is
        // gone.
        if (activity != null) {
            activity.popFragment();
        }
    }

    /**
     * 返回上一頁
     */
    private void finishActivity() {
        activity.popFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
        // Arguments are read here, before onCreate and onViewCreated, so bulletinId is set before
        // any load can finish.
        Bundle bundle = getArguments();
        if (bundle != null) {
            bulletinId = bundle.getString("id", "");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared DAO is fetched once; the task callbacks and the click handlers all use this
        // instance.
        repository = BulletinDao.getInstance(activity);
        progressDialog = DialogFactory.createLoadingDialog(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DphFunctionBulletinBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pending load task's callback is cleared when the view goes, and the loading dialog
        // is hidden.
        if (loadTask != null) {
            loadTask.clearCallback();
        }
        if (progressDialog != null) {
            hideProgress();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.titleBar.tvTitle.setText("通告訊息");
        binding.titleBar.tvBack.setOnClickListener(v -> onBackClick(v));
        BackgroundStyles.setScaledRoundedHexBackground(binding.firstButton, "#007AFF", 4, "#007AFF", 15);
        BackgroundStyles.setScaledRoundedHexBackground(binding.secondButton, "#007AFF", 4, "#007AFF", 15);
        binding.firstButton.setTextColor(Color.parseColor("#FFFFFF"));
        binding.secondButton.setTextColor(Color.parseColor("#FFFFFF"));

        // The adapter field outlives the view, so on re-creation it is reattached with its items,
        // and only the buttons are refreshed from its checked count.
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        binding.recyclerView.setHasFixedSize(true);
        if (adapter == null) {
            adapter = new CheckableListAdapter(activity);
            adapter.setSelectionListener(count-> updateButtons(count));
            adapter.setItemClickListener((view1, checkbox, item) -> onItemClick(view1, checkbox, item));
        } else {
            updateButtons(adapter.getCheckedCount());
        }
        binding.recyclerView.setAdapter(adapter);

        binding.firstButton.setOnClickListener(v -> onDeleteClick(v));
        binding.secondButton.setOnClickListener(v -> onSelectAllClick(v));

        // Reloads only when the list is empty and more than an hour (3,600,000 ms) has passed. For
        // example, with lastLoadTime 0 the check always passes; an empty list loaded 10 minutes
        // ago does not reload; a non-empty list never reloads here.
        if (adapter.getItemCount() == 0 && (lastLoadTime + (1000 * 60 * 60) < System.currentTimeMillis())) {
            showProgress();
            loadMessages();
            fetchRemote();
        }
    }

    private void onBackClick(View view) {
        closeActivitySafely();
    }

    /**
     * 點擊特定訊息
     */
    private void onItemClick(View view, int position, BulletinListItem item) {
        // The DAO is asked by the item's sn; a null result means the message can't be shown.
        DrvAnswer bulletin = repository.getBySn(item.getSn());
        if (bulletin == null) {
            MessageDialog.showDone(activity, "錯誤提示", "目前APP部支援此訊息，請更新至最新版，來讀取訊息。").show();
        } else {
            // Already read and read-only means there is nothing to sync, so the detail opens at
            // once.
            if (item.isRead() && bulletin.isReadOnly()) {
                openDetail(bulletin);
            } else {
                // The read mark runs in the background and is not waited on before opening.
                if (!item.isRead() ) {
                    markRead(bulletin);
                }
                // An answerable bulletin first asks the server for an earlier answer. When is_ans
                // is true, that answer is saved and restored into the bulletin. The detail opens
                // whether or not the request succeeds.
                if (!bulletin.isReadOnly()) {
                    ReturnMsgAnswerTask returnMsgTask = new ReturnMsgAnswerTask(
                            bulletin.getMessage().getSn(),
                            new ResultTask.ResultListener<>() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                    String answerText = result.optString("ans");
                                    boolean isAnswered = result.optBoolean("is_ans");
                                    if (isAnswered) {
                                        repository.saveAnswer(item.getSn(), answerText);
                                        bulletin.restoreState(true, answerText);
                                    }
                                    openDetail(bulletin);
                                }

                                @Override
                                public void onFail(String message) {
                                    openDetail(bulletin);
                                }
                            });
                    returnMsgTask.executeOnExecutor(Executors.newSingleThreadExecutor());
                } else {
                    openDetail(bulletin);
                }
            }
        }
    }

    /**
     * 刪除選中的訊息
     */
    private void onDeleteClick(View v) {
        // The adapter gives the checked sns as one comma-separated string; it is sent as is and
        // split again locally after success.
        String ids = adapter.getSelectedIds();
        Log.d("MESSAGE_BULLETIN", ids);
        DeleteMsgTask deleteMsgTask = new DeleteMsgTask(ids, new ResultTask.ResultListener<>() {
            @Override
            public void onSuccess(String message) {
                // For example, "12,15" becomes ["12","15"], which are removed from both the DAO
                // and the adapter so the two stay in step.
                String[] idArray = ids.split(",");
                ArrayList<String> deletedSns = new ArrayList<>();
                for(int i=0;i<idArray.length;i++){
                    deletedSns.add(idArray[i]);
                }
                repository.deleteBySns(deletedSns);
                adapter.removeItems(deletedSns);
                hideProgress();
            }

            @Override
            public void onFail(String message) {
                // On failure nothing is removed locally and the server's message is shown.
                MessageDialog.showDone(activity, "錯誤提示", message).show();
                hideProgress();
            }
        });
        showProgress();
        deleteMsgTask.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    private void onSelectAllClick(View v){
        // Acts as a toggle: if every item is checked it unchecks all, otherwise it checks all.
        if (adapter.getCheckedCount() == adapter.getItemCount()) {
            adapter.deselectAll();
        } else {
            adapter.selectAll();
        }
    }

    /**
     * 將訊息設為已讀狀態
     */
    private void markRead(DrvAnswer bulletin){
        // The server is told through getSendMsgToDrvSn, but the local state is keyed by getSn.
        // Only on success are the adapter item and the DAO marked read. A failure is ignored, so
        // the item stays unread and the next open tries again.
        FirstReadMsgTask task = new FirstReadMsgTask(bulletin.getMessage().getSendMsgToDrvSn(), new ResultTask.ResultListener<>() {
            @Override
            public void onSuccess(String message) {
                adapter.checkItem(bulletin.getMessage().getSn());
                repository.markRead(bulletin.getMessage().getSn());
            }

            @Override
            public void onFail(String message) {
            }
        });
        task.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    private void updateButtons(int selectedCount) {
        binding.firstButton.setText("刪除");
        // Delete is dimmed to half alpha and disabled while nothing is selected.
        binding.firstButton.setAlpha(selectedCount == 0 ? 0.5f : 1f);
        binding.firstButton.setEnabled(selectedCount == 0 ? false : true);
        // With no items, select-all is disabled. When every item is selected, it offers
        // deselect-all. Otherwise it offers select-all.
        if (adapter.getItemCount() == 0) {
            binding.secondButton.setText("全部選取");
            binding.secondButton.setAlpha(0.5f);
            binding.secondButton.setEnabled(false);
        } else if (adapter.getItemCount() != 0 && selectedCount == adapter.getItemCount()) {
            binding.secondButton.setText("取消全選");
            binding.secondButton.setAlpha(1f);
            binding.secondButton.setEnabled(true);
        } else {
            binding.secondButton.setText("全部選取");
            binding.secondButton.setAlpha(1f);
            binding.secondButton.setEnabled(true);
        }
    }

    private void showProgress() {
        progressDialog.show();
    }

    final void hideProgress(){
        if (!activity.isFinishing()) {
            // hide() rather than dismiss(), so the same dialog can be shown again by showProgress
            // for later loads and deletes.
            progressDialog.hide();
        }
    }
}
