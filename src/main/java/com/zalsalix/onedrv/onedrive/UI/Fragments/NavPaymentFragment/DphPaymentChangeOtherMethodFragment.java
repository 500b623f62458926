/*
 * Offers the passenger other ways to pay. It shows two three-column grids, offset vouchers and
 * other pay methods, and both grids send taps to onMethodSelected. onCreate reads the amount and
 * original meter cash from the arguments. It also registers the launcher that starts an external
 * card-payment app, and onPaymentResult reports that app's result. A state of 0 posts a success
 * event on EventBus, and any other result shows an error dialog. Every navigation forwards the
 * same args bundle, and before the QR list the amount is written into it.
 */
package com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;

import app.ads.HelpPicTask;
import app.binding.PaymentChangeOtherPayBinding;
import app.menu.MenuAdapter;
import app.menu.PaymentMethodItem;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ActionCallback;
import app.download.AdItem;

import dialogs.LoginAdDialog2;
import dialogs.MessageDialog;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import protocol.CommandFactory;

import org.greenrobot.eventbus.EventBus;

public class DphPaymentChangeOtherMethodFragment extends PayResultBaseFragment {
  /**
   * Read from "calcAmt" in onCreate, with -1 when absent. It is sent to the card app and put into
   * args for the QR list.
   */
  private int amount = 0;
  /**
   * Read from "originMeterCash" in onCreate, with -1 when absent.
   */
  private int meterCash = 0;
  /**
   * Registered in onCreate, because activity-result launchers must be registered before the
   * fragment is started.
   */
  private ActivityResultLauncher<Intent> paymentLauncher;

  /**
   * Keys of the offset grid's items, compared by onMethodSelected.
   */
  public enum OffsetPayMethod {
    USE_PREGNANT_OFFSET,
    USE_OLD_OFFSET
  }

  /**
   * Keys of the second grid's items, compared by onMethodSelected in the same way.
   */
  public enum OtherPayMethod {
    USE_CHANGE_OTHER_PAY,
    USE_SHOW_QR_PAY,
    USE_POS_CREDIT,
    USE_APP_CREDIT
  }

  private PaymentChangeOtherPayBinding binding;
  private Bundle args;

  /**
   * Item order here is display order in the three-column grid.
   */
  private ArrayList offsetMethods() {
    ArrayList list = new ArrayList();
    list.add(new PaymentMethodItem(OffsetPayMethod.USE_PREGNANT_OFFSET, "好孕折抵券", R.drawable.ic_payment_pregnant_offset));
    list.add(new PaymentMethodItem(OffsetPayMethod.USE_OLD_OFFSET, "敬老愛心 悠遊卡", R.drawable.ic_payment_old_offset));
    return list;
  }

  private ArrayList otherPayMethods() {
    ArrayList list = new ArrayList();
    list.add(new PaymentMethodItem(OtherPayMethod.USE_CHANGE_OTHER_PAY, "客APP叫車要改支付或現金", R.drawable.ic_payment_app_change_pay_method));
    list.add(new PaymentMethodItem(OtherPayMethod.USE_SHOW_QR_PAY, "第三方支付 收款QR給乘客掃", R.drawable.ic_payment_show_qr));
    list.add(new PaymentMethodItem(OtherPayMethod.USE_POS_CREDIT, "實體刷卡機 隊部免費申請", R.drawable.ic_payment_pos_credit));
    list.add(new PaymentMethodItem(OtherPayMethod.USE_APP_CREDIT, "司機APP刷卡機 隊部免費申請", R.drawable.ic_payment_app_credit));
    return list;
  }


  /**
   * The "state" extra defaults to 1, so a missing state counts as failure. For example state 0
   * with msg "OK" posts the event and shows no dialog, while state 2 with no msg shows the default
   * failure text.
   */
  private void onPaymentResult(ActivityResult result) {
    Intent intent = result.getData();

    if (intent != null) {
      int state = intent.getIntExtra("state", 1);
      String msg = intent.getStringExtra("msg");
      int amount = intent.getIntExtra("amount", -1);
      if (state == 0) {
          // Posts a BhState event marked true with the app's message, which may be null.
          EventBus.getDefault().post(CommandFactory.createBhState(true, msg));
      } else {
        if (msg == null) {
          msg = "交易失敗！";
        }
          MessageDialog.showDone(requireContext(),"錯誤訊息",msg).show();
      }

    } else {
      // When the app returns no data intent, a generic failure is shown.
      MessageDialog.showDone(requireContext(),"錯誤訊息","交易失敗！").show();
    }
  }

  /**
   * The title's back button leads to the meter binding input page.
   */
  private void onBindMeterClick(View v) {
    NavController navController = NavHostFragment.findNavController(this);
    navController.navigate(R.id.dphBindPaymentMeterInputFragment, args);
  }

  private void onVoucherClick(View v) {
    NavController navController = NavHostFragment.findNavController(this);
    navController.navigate(R.id.dphPaymentChangeVoucherFragment, args);
  }

  /**
   * Receives the key object of the tapped item, and keys that match none of the branches are
   * ignored.
   */
  private void onMethodSelected(Object item) {
    if (item.equals(OffsetPayMethod.USE_PREGNANT_OFFSET)) {
      navigateToOffsetQr();
    } else if (item.equals(OffsetPayMethod.USE_OLD_OFFSET)) {
      navigateToOldOffset();
    } else if (item.equals(OtherPayMethod.USE_CHANGE_OTHER_PAY)) {
      loadAndShowInfo();
    } else if (item.equals(OtherPayMethod.USE_SHOW_QR_PAY)) {
      navigateToQrList();
    } else if (item.equals(OtherPayMethod.USE_POS_CREDIT)) {
      showPosCreditHint();
    } else if (item.equals(OtherPayMethod.USE_APP_CREDIT)) {
      openCreditPayApp();
    }
  }

  private void openCreditPayApp() {
    try {
      Uri intentUri = Uri.parse("creditpay://launch/?amount=" + this.amount);

      Intent prepareIntent = new Intent("android.intent.action.VIEW", intentUri);
      // When no app handles the scheme, launch throws and the catch opens the app's store listing
      // instead.
      paymentLauncher.launch(prepareIntent);
    } catch (Exception e) {
      Intent downloadAppIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.tmc.creditpay"));
      startActivity(downloadAppIntent);
    }
  }

  private void navigateToOldOffset() {
    NavController navController = NavHostFragment.findNavController(this);
    navController.navigate(R.id.dphPaymentOldOffsetFragment, args);
  }

  private void navigateToQrList() {
    NavController navController = NavHostFragment.findNavController(this);

    // Changes the shared args bundle in place, so it needs arguments to have been supplied. Later
    // navigations from this page then also carry "amount".
    this.args.putInt("amount", this.amount);

    navController.navigate(R.id.dphPaymentOtherPayQrList, args);
  }

  private void navigateToOffsetQr() {
    NavController navController = NavHostFragment.findNavController(this);

    navController.navigate(R.id.dphPaymentOffsetQrList, args);
  }

  // Loads the help entries and shows them as an ad list, or a notice when none are available
  private void loadAndShowInfo() {

    // onSuccess shows the items as an ad list, and onError shows a "no info" dialog. Each path
    // checks that the fragment still has a context.
    HelpPicTask task = new HelpPicTask(new ActionCallback<ArrayList<AdItem>>() {
      public void showNoInfo(ArrayList<AdItem> items, String message, String detail, Exception error) {
        Context context = DphPaymentChangeOtherMethodFragment.this.getContext();
        if (context == null) return;
        MessageDialog.showDone(context, "幫助", "目前暫無資訊").show();
      }

      private void showOtherPayList(ArrayList<AdItem> items) {
        Context context = DphPaymentChangeOtherMethodFragment.this.getContext();
        if (context == null) return;
        LoginAdDialog2.createLoginAdDialog(context, items).show();
      }

      public void showListIfAttached(ArrayList<AdItem> items) {
        // An empty list shows nothing at all, not even the "no info" dialog.
        if (items.size() == 0) return;

        if (!DphPaymentChangeOtherMethodFragment.this.isAdded()) return;

        // The dialog is posted to the main looper so that it is created on the UI thread.
        Handler refl = new Handler(Looper.getMainLooper());

        refl.post(() -> showOtherPayList(items));
      }

      @Override
      public void onSuccess(ArrayList<AdItem> items) {
        showListIfAttached(items);
      }

      @Override
      public void onError(ArrayList<AdItem> items, String message, String detail, Exception error) {
        showNoInfo(items, message, detail, error);
      }
    });
    // The help task runs on its own single-thread executor.
    task.executeOnExecutor(Executors.newSingleThreadExecutor());

  }

  private void showPosCreditHint() {
    // This hint needs no network call and is shown at once.
    MessageDialog.showDone(getActivity(), "實體刷卡機提示", "請打開實體刷卡機，輸入金額，對乘客實體信用卡扣款。\n如果沒有實體刷卡機，請至隊部免費申請。").show();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Args are kept for forwarding to every destination page.
    args = getArguments();
    if (args != null) {
      amount = args.getInt("calcAmt", -1);
      meterCash = args.getInt("originMeterCash", -1);
    }
        // Results from the card app come back through onPaymentResult.
        paymentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPaymentResult);

  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    binding = PaymentChangeOtherPayBinding.inflate(inflater, container, false);
    return binding.getRoot();
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    binding.llTitle.tvTitle.setText("乘客改付款方式");

    // Both adapters share onMethodSelected, because the enum keys tell the two grids apart.
    MenuAdapter adapter = new MenuAdapter(offsetMethods());
    adapter.setOnItemClickListener(this::onMethodSelected);
    binding.recyclerViewOffset.setLayoutManager(new GridLayoutManager(getContext(), 3));
    binding.recyclerViewOffset.setAdapter(adapter);

    MenuAdapter otherPayAdapter = new MenuAdapter(otherPayMethods());
    otherPayAdapter.setOnItemClickListener(this::onMethodSelected);
    binding.recyclerViewOtherPay.setLayoutManager(new GridLayoutManager(getContext(), 3));
    binding.recyclerViewOtherPay.setAdapter(otherPayAdapter);

    binding.llTitle.tvBack.setVisibility(View.VISIBLE);
    // The back arrow is made visible here and goes to the meter binding page, not the previous
    // page.
    binding.llTitle.tvBack.setOnClickListener(this::onBindMeterClick);
    // The voucher link opens the voucher page with the same args.
    binding.tvUseVoucher.setOnClickListener(this::onVoucherClick);

  }
}
