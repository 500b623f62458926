/*
 * Shows a three-column grid of QR payment services taken from AppState.itemStore. It is configured
 * by the arguments "cash", "popToRoot" and "qrList". While started, it is registered as the
 * LorriLinManager confirm listener, so payment outcomes show as dialogs on the UI thread.
 * onActivityResult reports results for request code 100 and for codes 101 to 103. The back and
 * simplify-pay buttons close the dialog or pop this fragment through the host MainActivity.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import app.common.ListViewHelper;
import config.AppState;
import app.loadservice.QrPayAdapter;

import payparse.PayResultParser;

import payresult.PayResult;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import dialogs.MessageDialog;

import java.util.ArrayList;

import model.ServiceItem;

import org.json.JSONArray;
import org.json.JSONException;

import protocol.CommandFactory;

import org.greenrobot.eventbus.EventBus;

public class QrCodeListFragment extends BaseJsonFragment implements LorriLinManager.ConfirmListener {

    private final String TAG = QrCodeListFragment.class.getSimpleName();

    /**
     * Set in onAttach and cleared in onDetach; the button handlers use it, so they must run only
     * while attached.
     */
    private MainActivity activity;
    private QrCodeListFragment fragment;
    /**
     * Taken from the activity in onCreate, which comes after onAttach has set activity, and
     * cleared in onDestroy.
     */
    private LorriLinManager taskManager;

    private View rootView;
    private TextView backButton;
    private TextView titleView;
    private TextView simplifyPayButton;
    private LinearLayout contentLayout;

    private QrPayAdapter adapter;
    private ListViewHelper listHelper;

    /**
     * Read from the "cash" argument and passed to the adapter as the amount. newInstance does not
     * set it, so it stays "" unless the caller adds it.
     */
    private String cash = "";
    private boolean popToRoot = false;
    /**
     * Item codes parsed from the "qrList" argument. When it is empty, all visible items are listed
     * instead.
     */
    private JSONArray qrList = new JSONArray();

    public static QrCodeListFragment newInstance(boolean popToRoot) {
        QrCodeListFragment fragment = new QrCodeListFragment();
        Bundle args = new Bundle();
        args.putBoolean("popToRoot", popToRoot);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity, or this cast throws ClassCastException.
        activity = (MainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskManager = activity.getTaskManager();
        fragment = this;
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.cash = bundle.getString("cash", "");
            this.popToRoot = bundle.getBoolean("popToRoot", false);
            // If the JSON is malformed, the stack trace is printed and qrList stays an empty
            // array, so every visible item is shown.
            try {
                this.qrList = new JSONArray(bundle.getString("qrList", "[]"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and cached. Coming back from the back stack reuses it, with the
        // list and amount it was first built with.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dph_qrcode_list, container, false);
            contentLayout = rootView.findViewById(R.id.ll_content);

            backButton = rootView.findViewById(R.id.tv_back);
            backButton.setOnClickListener(backClickListener);

            titleView = rootView.findViewById(R.id.tv_qrcode_title);

            simplifyPayButton = rootView.findViewById(R.id.tv_simplify_pay);
            simplifyPayButton.setOnClickListener(v -> onSimplifyPayClicked(v));

            String cash = this.cash;
            ArrayList qrPayList = new ArrayList<>();
            if (this.qrList.length() != 0) {
                for (int i = 0; i < this.qrList.length(); i++) {
                    try {
                        String qrCode = this.qrList.getString(i);
                        // Codes not found in the store are skipped. A JSONException while reading
                        // an entry is rethrown unchecked.
                        if (AppState.itemStore.getItem(qrCode) != null) {
                            qrPayList.add(AppState.itemStore.getItem(qrCode));
                        }
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            } else {
                qrPayList.addAll(AppState.itemStore.getVisibleItems());
            }
            // Three columns: a "title" item spans all 3, and any other item spans 1. For example,
            // [title, a, b, c, d] gives the rows "title", "a b c" and "d".
            GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return spanSizeOf(position, qrPayList);
                }
            });
            adapter = new QrPayAdapter(QrCodeListFragment.this, qrPayList) {
            };
            adapter.setAmount(cash);
            listHelper = new ListViewHelper(getActivity(), layoutManager);
            listHelper.setAdapter(adapter);
            contentLayout.addView(listHelper.getView());
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        taskManager = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        titleView.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
        backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_x, 0, 0, 0);
    }

    //---------------
    // Callbacks
    //---------------
    private View.OnClickListener backClickListener = view -> onBackClicked(view);

    /**
     * With the vehicle active and meterState 0, the dialog is hidden whatever popToRoot is.
     * Otherwise popToRoot hides the dialog, and without it this fragment is popped.
     */
    private void onBackClicked(View view) {
        if (AppState.isVehicleActive()) {
            if (AppState.meterState == 0) {
                activity.hideDialog();
            } else if (popToRoot) {
                activity.hideDialog();
            } else {
                activity.popFragment();
            }
        } else if (popToRoot) {
            activity.hideDialog();
        } else {
            activity.popFragment();
        }
    }

    /**
     * The dialog is hidden first. In login mode 0 or 8, a METER "8" status is sent and
     * onlineStatus reset to 0 before payment collection starts.
     */
    private void onSimplifyPayClicked(View view) {
        activity.hideDialog();
        if (AppState.isLoginMode0Or8()) {
            taskManager.sendStatusCommand("METER", "8");
            AppState.onlineStatus = 0;
        }
        taskManager.startCollectPayment();
    }

    /**
     * The confirm callback is set only between onStart and onStop, so onConfirm reaches this
     * fragment only while it is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (taskManager != null) {
            this.taskManager.setConfirmCallback(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (taskManager != null) {
            this.taskManager.setConfirmCallback(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 100 is parsed by PayResultParser. Success shows the message under an empty title,
        // and failure shows it under an error title.
        if (requestCode == 100) {
            PayResult result = PayResultParser.parse(data);
            if (result.isSuccess()) {
                MessageDialog.showDone(requireContext(), "", result.getMessage()).show();
            } else {
                MessageDialog.showDone(requireContext(), "錯誤訊息", result.getMessage()).show();
            }
        } else if (requestCode == 101 || requestCode == 102 || requestCode == 103) {
            String msg = "交易失敗！";

            if (data != null) {
                // A missing state defaults to 1, which counts as failure. State 0 posts a BhState
                // command with the message on the default EventBus instead of showing a dialog.
                int state = data.getIntExtra("state", 1);
                String errorMsg = data.getStringExtra("msg");
                int amount = data.getIntExtra("amount", -1);

                if (state == 0) {
                    EventBus.getDefault().post(CommandFactory.createBhState(true, errorMsg));
                } else {
                    if (errorMsg == null) {
                        errorMsg = msg;
                    }
                    MessageDialog.showDone(requireContext(), "錯誤訊息", errorMsg).show();
                }
            } else {
                MessageDialog.showDone(requireContext(), "錯誤訊息", "交易失敗！").show();
            }
        }
    }

    @Override
    public void onConfirm(String message, String errorMsg, boolean success) {
        // Hops to the UI thread because dialogs must be created there. message is passed as the
        // status and errorMsg as the text, and success is not passed on.
        activity.runOnUiThread(() -> showPayResult(message, errorMsg));
    }

    private void onPaySuccess() {
        activity.hideDialog();
    }

    private void showPayResult(String status, String message) {
        // Status "1" shows the success dialog, whose action hides the host dialog; any other
        // status shows the failure dialog.
        if (status.equals("1")) {
            MessageDialog.showDoneWithAction(activity, "收款成功", message, () -> onPaySuccess()).show();
        } else {
            MessageDialog.showDone(activity, "收款失敗", message).show();
        }
    }

    /**
     * Used by the grid's span lookup; it casts each entry to ServiceItem and compares its type
     * with "title".
     */
    private int spanSizeOf(int pos, ArrayList items) {
        ServiceItem item = (ServiceItem) items.get(pos);
        if (item.type.equals("title")) {
            return 3;
        }
        return 1;
    }
}
