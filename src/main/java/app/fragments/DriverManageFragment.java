/*
 * Lists the drivers of one group and lets the user add a driver by entering a numeric ID. The
 * group id and name come from the arguments in onAttach. onViewCreated builds the title bar and a
 * MemberAdapter that calls back into refresh and setLoading. loadDrivers runs MemberListTask and
 * gives the result to the adapter, with isLoading dropping overlapping requests; addDriver runs
 * AddMemberTask and reloads the list on success or offers a retry on failure. One loading dialog,
 * created in onAttach, is shared by every path.
 */
package app.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.common.BackgroundStyles;
import app.common.KeyboardUtils;
import app.binding.FragmentRecyclerViewBinding;
import app.brimelor.AddMemberTask;
import app.brimelor.MemberAdapter;
import app.brimelor.MemberListTask;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import dialogs.CustomDialog;
import dialogs.MessageDialog;

import java.util.ArrayList;

import app.loading.DialogFactory;

public class DriverManageFragment extends BaseJsonFragment implements MemberAdapter.MemberCallback {
    /**
     * With no arguments Bundle both fields stay empty; a Bundle without "groupName" gives
     * "default" instead.
     */
    private String groupId = "";
    private String groupName = "";
    private FragmentRecyclerViewBinding binding;
    private MemberAdapter driverAdapter;
    private MainActivity activity;
    private Dialog loadingDialog;
    /**
     * Set while a list request is running; loadDrivers returns at once while it is true.
     */
    private boolean isLoading = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be MainActivity, since popFragment and the tasks use it; the cast fails
        // otherwise.
        activity = (MainActivity) context;
        // Created at attach so it exists before any view or callback can show it.
        loadingDialog = DialogFactory.createDialog(context);
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("groupId", "");
            groupName = args.getString("groupName", "default");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentRecyclerViewBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.titleBar.tvTitle.setText("司機管理: " + groupName);
        binding.titleBar.tvBack.setOnClickListener(this::onBackClicked);
        binding.titleBar.tvHelp.setVisibility(View.VISIBLE);
        binding.titleBar.tvHelp.setText("新增");
        binding.titleBar.tvHelp.setOnClickListener(this::onAddClicked);
        // Initialize adapter and recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        // The adapter gets the group's id and name and reports back through MemberCallback, which
        // reaches refresh and setLoading.
        driverAdapter = new MemberAdapter(activity, groupId, groupName);
        driverAdapter.setCallback(this);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(driverAdapter);
        binding.recyclerView.setHasFixedSize(true);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(activity, layoutManager.getOrientation());
        binding.recyclerView.addItemDecoration(itemDecoration);
    }

    private void onBackClicked(View view) {
        activity.popFragment();
    }

    private void onAddClicked(View view) {
        showAddDialog();
    }

    /**
     * The field accepts digits only. The keyboard is opened only after the dialog is shown, once
     * the field is on screen.
     */
    private void showAddDialog() {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle("新增司機");
        dialog.setContent("請輸入五碼隊編");
        // EditText for driver ID
        EditText driverEdit = new EditText(activity);
        BackgroundStyles.styleTextButtonHex(activity, driverEdit, "#F2F2F2", "#000000", Gravity.CENTER, 30, "");
        driverEdit.setGravity(Gravity.CENTER);
        driverEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        driverEdit.requestFocus();
        dialog.addContentView(driverEdit);
        // Buttons
        TextView confirmButton = CustomDialog.createColoredTextView(activity, "新增司機", "#007AFF");
        TextView cancelButton = CustomDialog.createColoredTextView(activity, "返回", "#007AFF");
        dialog.addButton(confirmButton, (dlg, which) -> onConfirmAdd(driverEdit, dlg, which));
        dialog.addButton(cancelButton, (dlg, which) -> onCancelAdd(driverEdit, dlg, which));
        // Show dialog
        dialog.getDialog().show();
        KeyboardUtils.showKeyboard(activity, driverEdit);
    }

    private void onConfirmAdd(EditText driverEdit, Dialog dlg, View which) {
        // The keyboard is hidden while the field still has a window token, before dismiss removes
        // the dialog's window.
        KeyboardUtils.hideKeyboard(activity, driverEdit.getWindowToken());
        dlg.dismiss();
        // The text is passed on as typed, so an empty field still reaches addDriver.
        addDriver(driverEdit.getText().toString());
    }

    private void onCancelAdd(EditText driverEdit, Dialog dlg, View which) {
        KeyboardUtils.hideKeyboard(activity, driverEdit.getWindowToken());
        dlg.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only an empty adapter triggers a load, so coming back to this screen keeps the rows
        // already shown; refresh forces a reload.
        if (driverAdapter.getItemCount() == 0) {
            loadDrivers();
        }
    }

    @Override
    public void refresh() {
        loadDrivers();
    }

    /**
     * Called by the adapter through MemberCallback to show or hide the shared loading dialog.
     */
    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            showLoading();
        } else {
            loadingDialog.dismiss();
        }
    }

    private void loadDrivers() {
        // A call made while a request is running is dropped, not queued.
        if (isLoading) return;
        showLoading();
        isLoading = true;
        MemberListTask memberListTask = new MemberListTask(activity, groupId, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ArrayList drivers = (ArrayList) result;
                handleDrivers(drivers);
            }

            public void handleDrivers(ArrayList drivers) {
                isLoading = false;
                loadingDialog.dismiss();
                // The full result goes to the adapter through setMembers.
                driverAdapter.setMembers(drivers);
            }

            @Override
            public void onFail(String error) {
                isLoading = false;
                loadingDialog.dismiss();
                // The error dialog's button pops the fragment.
                Dialog errorDialog = MessageDialog.showWithAction(activity, "提示", error, "了解", () -> closeActivity());
                // Nothing is shown while the activity is finishing.
                if (!activity.isFinishing()) {
                    errorDialog.show();
                }
            }

            private void closeActivity() {
                activity.popFragment();
            }
        });
        memberListTask.execute();
    }


    public void addDriver(String driverID) {
        showLoading();
        // Unlike loadDrivers, this has no in-progress check, so each confirm or retry starts a new
        // task.
        AddMemberTask addDriverTask = new AddMemberTask(activity, groupId, driverID, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                Boolean r = (Boolean) result;
                handleAdded(r);
            }

            // Any success reloads the list, because the Boolean's value is not examined;
            // loadDrivers then shows the loading dialog again after hideLoading closed it.
            public void handleAdded(Boolean result) {
                hideLoading();
                loadDrivers();
            }

            @Override
            public void onFail(String error) {
                hideLoading();
                // Retry sends the same ID through addDriver again; the second button only closes
                // the dialog.
                Dialog dialog = MessageDialog.buildDialog(activity, "提示", error, "重試", () -> retryAdd(driverID), "返回", null);
                dialog.show();
            }

            private void retryAdd(String driverID) {
                addDriver(driverID);
            }
        });
        addDriverTask.execute();
    }

    private void hideLoading() {
        if (!activity.isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    private void showLoading() {
        loadingDialog.show();
    }

}
