package blacklist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import app.binding.UtilsBlackListBinding;
import app.blacklist.WorkListFetchTask;
import dialogs.MessageDialog;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * The recent trips tab of the blacklist screen (nav destination fragment_recent_trip): the
 * passengers of the driver's recent trips, each of which can be refused. The list is fetched again
 * after every change.
 */
public class RecentTripFragment extends Fragment {

    UtilsBlackListBinding binding;
    BlacklistAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = UtilsBlackListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new BlacklistAdapter(requireContext());
        adapter.setListener(result -> loadList());
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.recyclerView.setAdapter(adapter);
        loadList();
    }

    private void loadList() {
        WorkListFetchTask task = new WorkListFetchTask(new ResultTask.ResultListener<ArrayList>() {
            @Override
            public void onSuccess(ArrayList result) {
                showList(result);
            }

            @Override
            public void onFail(String message) {
                // A reply that comes after the tab has gone is dropped.
                if (isAdded()) {
                    MessageDialog.showDone(requireContext(), "提示", message).show();
                }
            }
        });
        task.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    private void showList(ArrayList list) {
        if (!isAdded()) return;
        adapter.setItems(list);
        binding.tvNoData.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
