/*
 * Lists contract items from ContractListTask below two fixed menu rows. The list reloads on every
 * onResume, and any running load is cancelled in onPause. Tapping a menu row opens
 * LicenseInfoFragment or SkillSettingsFragment. Tapping a contract item opens ValueEditFragment
 * with that item's title, id and value as arguments.
 */
package elbero;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.binding.ScrollViewBinding;
import app.binding.UtilsSkillContractBinding;
import app.fragments.BaseJsonFragment;
import app.redir.ContractItem;
import app.redir.ContractListTask;

import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import java.util.ArrayList;

import settings.SkillSettingsFragment;

// 接派專長列表
public class SkillFragment extends BaseJsonFragment {
    private ScrollViewBinding binding;
    private MainActivity activity;

    /**
     * Kept so that onPause can cancel a load that is still running.
     */
    private ContractListTask loadTask;

    /**
     * Clears old rows first, because onResume reloads every time. The two fixed menu rows always come
     * first, so a failed load still shows them.
     */
    private void showItems(ArrayList<ContractItem> items) {
        binding.llContent.removeAllViews();

        addMenuItem("證照資料修改", "", v -> onCertificateEditClick(v));
        addMenuItem("專長設定", "", v -> onSpecialistClick(v));

        for (int i = 0; i < items.size(); i++) {
            ContractItem item = items.get(i);
            addItem(item);
        }
    }

    private void addMenuItem(String title, String value, View.OnClickListener listener) {
        // Rows are skipped while no activity is attached, because they are inflated from its
        // LayoutInflater.
        if (activity == null) {
            return;
        }

        UtilsSkillContractBinding itemBinding = UtilsSkillContractBinding.inflate(activity.getLayoutInflater());
        itemBinding.contractTitleText.setText(title);
        itemBinding.contractValueText.setText(value);
        itemBinding.getRoot().setOnClickListener(listener);

        binding.llContent.addView(itemBinding.getRoot());
    }
    private void addItem(ContractItem item) {
        if (activity == null) {
            return;
        }

        UtilsSkillContractBinding itemBinding = UtilsSkillContractBinding.inflate(activity.getLayoutInflater());
        itemBinding.contractTitleText.setText(item.getItemDesc());
        itemBinding.contractValueText.setText(item.getValDesc());
        // The lambda captures this row's own item, so each row opens its own value.
        itemBinding.getRoot().setOnClickListener(v -> onItemClick(item, v));

        binding.llContent.addView(itemBinding.getRoot());
    }

    private void loadItems() {
        loadTask = new ContractListTask(activity, new ResultCallback<ArrayList<ContractItem>>() {
            @Override
            public void onSuccess(ArrayList<ContractItem> result) {
                showItems(result);
            }

            @Override
            public void onFail(String errorText) {
                // A failed load draws an empty list and shows no error, which leaves only the two
                // menu rows.
                showItems(new ArrayList<ContractItem>());
            }
        });
        loadTask.execute();
    }

    private void onCertificateEditClick(View view) {
        activity.showFragment(new LicenseInfoFragment());
    }

    private void onSpecialistClick(View view) {
        activity.showFragment(new SkillSettingsFragment());
    }

    private void onItemClick(ContractItem item, View view) {
        // The keys title, id and val are the ones ValueEditFragment reads in onAttach, where a
        // missing key becomes an empty string.
        Bundle args = new Bundle();
        args.putString("title", item.getItemDesc());
        args.putString("id", item.getItem());
        args.putString("val", item.getVal());

        Fragment fragment = new ValueEditFragment();
        fragment.setArguments(args);
        activity.showFragment(fragment);
    }

    /**
     * Despite its name this is wired to the title bar's back button, and it pops this fragment.
     */
    private void onAddClick(View view) {
        activity.popFragment();
    }

    private void cancelLoad() {
        if (loadTask != null) {
            loadTask.cancel();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        activity = (MainActivity) context;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ScrollViewBinding.inflate(inflater, container, false);
        binding.titleBar.tvTitle.setText("接派專長");
        binding.titleBar.tvBack.setOnClickListener(v -> onAddClick(v));
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so a value saved in ValueEditFragment shows when the user comes
        // back.
        loadItems();
    }
}
