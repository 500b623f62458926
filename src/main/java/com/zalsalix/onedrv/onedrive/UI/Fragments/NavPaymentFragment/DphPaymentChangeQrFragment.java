/*
 * Shows the page for switching to passenger QR payment. onAttach caches the host MainActivity, its
 * task manager and the arguments. Tapping the QR image starts the activity's pay redirect and runs
 * a PayRedirectTask, whose QrTaskCallback reaches back to this fragment's taskManager to clear the
 * bid-paid state. Back goes to the auth-timeout page or to the plain previous page, chosen by the
 * arguments.
 */
package com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.binding.PaymentResultQrBinding;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.PayRedirectTask;

import java.util.concurrent.Executors;

public class DphPaymentChangeQrFragment extends PayResultBaseFragment {
  private PaymentResultQrBinding binding;
  private Bundle args;
  private MainActivity activity;
  /**
   * Package-private so QrTaskCallback can use it. It is set in onAttach.
   */
  LorriLinManager taskManager;
  private Context context;

  @Override
  public void onAttach(Context context){
    super.onAttach(context);
    this.context = context;
    // The host must be MainActivity, or this cast throws.
    activity = (MainActivity) context;
    taskManager = activity.getTaskManager();
    args = getArguments();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    binding = PaymentResultQrBinding.inflate(inflater, container, false);
    return binding.getRoot();
  }

  // Goes back to the auth-timeout page when a timeout timestamp was passed in
  private void onBackClick(View v) {
    NavController dphNav = NavHostFragment.findNavController(this);
    // A missing timestamp reads as 0 and leads to press_back, while any non-zero value leads to
    // press_back_auth_timeout.
    var authTimeout = args.getLong("authTimeoutTimestamps", 0L);
    if(authTimeout != 0){
      dphNav.navigate(R.id.press_back_auth_timeout, args);
    }else {
      dphNav.navigate(R.id.press_back, args);
    }
  }

  private void onLogoutClick(View v){
    // The activity's redirect begins before the background task starts.
    activity.beginPayRedirect();

    PayRedirectTask task = new PayRedirectTask(new QrTaskCallback(this));
    task.executeOnExecutor(Executors.newSingleThreadExecutor());
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    binding.llTitle.tvTitle.setText("改用乘客掃碼支付");
    binding.llTitle.tvBack.setOnClickListener(this::onBackClick);

    binding.ivQrcode.setOnClickListener(this::onLogoutClick);

  }
}
