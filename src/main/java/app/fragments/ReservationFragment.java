/*
 * Loads a checkable list of districts into a RecyclerView and saves the checked ones from the
 * title bar's right-hand text button. onResume triggers DistrictLoadTask when the adapter is
 * empty, and the loading flag stops overlapping loads. Saving runs DistrictUpdateTask through
 * ResultCallback. The fragment pops itself after a load failure, when nothing is checked, and
 * after a successful save; after a failed save, the user chooses to leave or retry.
 */
package app.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import dialogs.MessageDialog;

import app.district.DistrictAdapter;
import app.district.DistrictLoadTask;
import app.district.DistrictUpdateTask;

import java.util.ArrayList;

import app.binding.FragmentRecyclerViewBinding;

import app.loading.DialogFactory;

public class ReservationFragment extends BaseJsonFragment {

    private MainActivity activity;
    private DistrictAdapter adapter;
    private Dialog loadingDialog;
    /**
     * Set while a DistrictLoadTask is running; both load callbacks reset it.
     */
    private boolean loading = false;
    private FragmentRecyclerViewBinding binding;

    private void loadReservations() {
        if (loading) {
            return;
        }
        loadingDialog.show();
        loading = true;
        DistrictLoadTask loadTask = new DistrictLoadTask(activity, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ArrayList list = (ArrayList) result;
                onListLoaded(list);
            }

            @Override
            public void onFail(String message) {
                loadingDialog.dismiss();
                loading = false;
                // The dialog's action leaves navigation alone, since the fragment is already
                // popped just after the dialog is shown.
                Dialog dialog = MessageDialog.showWithAction(activity, "提示", message, "了解", () -> { });

                if (!activity.isFinishing()) {
                    dialog.show();
                    activity.popFragment();
                }
            }

            private void popBack() {
                activity.popFragment();
            }

            // The dialog and the flag are reset before the detach check, so a later resume can
            // still load even when this result is dropped.
            public void onListLoaded(ArrayList list) {
                loadingDialog.dismiss();
                loading = false;
                if (isDetached()) {
                    return;
                }
                adapter.setItems(list);
            }
        });
        loadTask.execute();
    }

    private void onReserveClick(View v) {
        saveReservations();
    }

    /**
     * An empty selection only pops the fragment and sends no request.
     */
    private void saveReservations() {
        ArrayList list = adapter.getCheckedItems();
        if (list.size() == 0) {
            activity.popFragment();
            return;
        }
        loadingDialog.show();
        DistrictUpdateTask updateTask = new DistrictUpdateTask(activity, list, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                Boolean success = (Boolean) result;
                onSaved(success);
            }

            @Override
            public void onFail(String message) {
                loadingDialog.dismiss();

                if (activity != null && !activity.isFinishing()) {
                    MessageDialog.buildDialog(activity, "更新失敗", message, "了解", () -> { popBack(); }, "重試", () -> { reload(); }).show();
                }
            }

            private void popBack() {
                activity.popFragment();
            }

            // A retry reads the adapter's checked items again rather than reusing the earlier
            // list.
            private void reload() {
                saveReservations();
            }

            // Shows the saved message and pops whatever the Boolean holds. The pop still runs when
            // the activity is finishing; only the message is skipped.
            public void onSaved(Boolean success) {
                loadingDialog.dismiss();
                if (activity != null) {
                    if (!activity.isFinishing()) {
                        MessageDialog.showWithButton(activity, "成功", "更改已儲存", "了解").show();
                    }
                    activity.popFragment();
                }
            }

        });
        updateTask.execute();
    }

    /**
     * The cast requires the host to be MainActivity. The loading dialog is created here so that it
     * exists before any load or save.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
        loadingDialog = DialogFactory.createLoadingDialog(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentRecyclerViewBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * onViewCreated runs before this and creates the adapter, so the first resume always loads. An
     * empty result makes every later resume load again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter == null || adapter.getItemCount() == 0) {
            loadReservations();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.titleBar.tvTitle.setText("預約區域");
        binding.titleBar.tvHelp.setText("儲存");
        binding.titleBar.tvHelp.setOnClickListener(v -> { onReserveClick(v); });

        LinearLayoutManager manager = new LinearLayoutManager(activity);
        // A new adapter comes with each new view, so after the view is recreated the next resume
        // reloads the list.
        adapter = new DistrictAdapter(activity);
        binding.recyclerView.setLayoutManager(manager);
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setHasFixedSize(true);
        DividerItemDecoration decor = new DividerItemDecoration(activity, manager.getOrientation());

        binding.recyclerView.addItemDecoration(decor);
    }
}
