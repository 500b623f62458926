/*
 * Shows a list of groups, fetched by GroupListTask, in a RecyclerView under a title bar whose back
 * control pops the fragment off MainActivity. onCreateView inflates the binding and creates a
 * loading dialog, onViewCreated wires the list to a GroupAdapter, and every onResume starts a
 * fetch. The loading flag is shared between loadData and the task callback, so one fetch runs at a
 * time. Either outcome clears the flag and dismisses the dialog. On failure, a message is shown
 * whose action pops the fragment.
 */
package app.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.binding.FragmentRecyclerViewBinding;
import app.brimelor.GroupAdapter;
import app.brimelor.GroupListTask;

import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import dialogs.MessageDialog;

import java.util.ArrayList;

import app.loading.DialogFactory;

public class DispatchGroupFragment extends BaseJsonFragment {
    private MainActivity activity;
    private FragmentRecyclerViewBinding binding;
    private GroupAdapter adapter;
    private Dialog loadingDialog;
    private boolean loading = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be a MainActivity; any other host throws
        // ClassCastException here.
        this.activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentRecyclerViewBinding.inflate(inflater, container, false);
        // Created with the view, so loadData can show it from onResume, which runs after
        // onCreateView.
        loadingDialog = DialogFactory.createLoadingDialog(activity);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    private void loadData() {
        // Stops overlapping fetches, e.g. when the fragment resumes again while the first request
        // is pending; the flag is reset only in onSuccess or onFail.
        if (loading) return;
        loadingDialog.show();
        loading = true;
        new GroupListTask(activity, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // The task must deliver an ArrayList; any other type throws ClassCastException in
                // this cast.
                ArrayList groups = (ArrayList) data;
                showGroups(groups);
            }

            public void showGroups(ArrayList groups) {
                loading = false;
                loadingDialog.dismiss();
                // The adapter exists by now because onViewCreated runs before onResume starts the
                // fetch.
                adapter.setGroups(groups);
            }

            @Override
            public void onFail(String message) {
                loading = false;
                loadingDialog.dismiss();
                // Skips the dialog when the activity is gone or finishing, since a dialog cannot
                // be shown on a finishing window.
                if (activity != null && !activity.isFinishing()) {
                    MessageDialog.showWithAction(activity, "提示", message, "了解", () -> popBack()).show();
                }
            }

            private void popBack() {
                activity.popFragment();
            }
        }).execute();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.titleBar.tvTitle.setText("司機群組");
        binding.titleBar.tvBack.setOnClickListener(v -> onBackClicked(v));
        LinearLayoutManager lm = new LinearLayoutManager(activity);
        adapter = new GroupAdapter(activity);
        binding.recyclerView.setLayoutManager(lm);
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setHasFixedSize(true);
        // The dividers follow the layout manager's orientation, which is vertical for this default
        // LinearLayoutManager.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, lm.getOrientation());
        binding.recyclerView.addItemDecoration(dividerItemDecoration);
    }

    private void onBackClicked(View v) {
        activity.popFragment();
    }


}
