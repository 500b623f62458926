package com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import app.binding.PaymentChangeOldOffsetBinding;
import app.menu.MenuAdapter;
import app.menu.PaymentMethodItem;

import com.energyworldlimited.onetaxi.R;

import dialogs.MessageDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import protocol.CommandFactory;

public class DphPaymentOldOffsetFragment extends PayResultBaseFragment {

    private PaymentChangeOldOffsetBinding binding;
    private Bundle args;

    private int amount = 0;
    private int voucherAmount = 0;
    private ActivityResultLauncher<Intent> ezCardLauncher;

    public enum PaymentMethod {
        USE_EZ_CARD, USE_I_PASS_CARD
    }



    private ArrayList buildPaymentMethods() {
        ArrayList<PaymentMethodItem> items = new ArrayList<>();
        items.add(
                new PaymentMethodItem(
                        PaymentMethod.USE_EZ_CARD,
                        "一般悠遊卡",
                        R.drawable.ic_payment_ez_card));
        items.add(
                new PaymentMethodItem(
                        PaymentMethod.USE_I_PASS_CARD,
                        "一般一卡通",
                        R.drawable.ic_payment_ipass));
        items.add(new PaymentMethodItem(PaymentMethod.USE_EZ_CARD,
                "台北敬老愛心卡",
                R.drawable.ic_payment_old_offset_taipei));
        items.add(new PaymentMethodItem(
                PaymentMethod.USE_EZ_CARD,
                "新北敬老愛心卡",
                R.drawable.ic_payment_old_offset_new_taipei));
        items.add(new PaymentMethodItem(
                PaymentMethod.USE_EZ_CARD,
                "桃園敬老愛心卡",
                R.drawable.ic_payment_old_offset_taoyuan));
        items.add(new PaymentMethodItem(
                PaymentMethod.USE_EZ_CARD,
                "新竹縣敬老愛心卡",
                R.drawable.ic_payment_old_offset_shinchu));
        items.add(new PaymentMethodItem(
                PaymentMethod.USE_EZ_CARD,
                "新竹市敬老愛心卡",
                R.drawable.ic_payment_old_offset_shinchu_city));
        items.add(new PaymentMethodItem(
                PaymentMethod.USE_EZ_CARD,
                "台中敬老愛心卡",
                R.drawable.ic_payment_old_offset_taichung));
        items.add(new PaymentMethodItem(
                PaymentMethod.USE_EZ_CARD,
                "南投敬老愛心卡",
                R.drawable.ic_payment_old_offset_nantou));
        items.add(new PaymentMethodItem(
                PaymentMethod.USE_EZ_CARD,
                "高雄敬老愛心卡",
                R.drawable.ic_payment_old_offset_kaohsiung));
        return items;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.llTitle.tvTitle.setText("乘客改付款方式");
        // setup recycler view
        MenuAdapter menuAdapter = new MenuAdapter(buildPaymentMethods());
        menuAdapter.setOnItemClickListener(this::onMethodSelected);
        binding.recyclerViewOldOffset.setLayoutManager(new GridLayoutManager(getContext(), 3));
        binding.recyclerViewOldOffset.setAdapter(menuAdapter);
        binding.llTitle.tvBack.setVisibility(View.VISIBLE);
        binding.llTitle.tvBack.setOnClickListener(this::onChangeMethodClick);
    }

    private void onChangeMethodClick(View view) {
        NavController navController = NavHostFragment.findNavController(this);
        navController.navigate(R.id.dphPaymentChangeOtherMethodFragment, args);
    }

    private void onMethodSelected(Object tag) {
        if (tag.equals(PaymentMethod.USE_EZ_CARD)) {
            launchEzCard("ezcard");
        } else if (tag.equals(PaymentMethod.USE_I_PASS_CARD)) {
            launchEzCard("ipass");
        }
    }

    private void launchEzCard(String target) {
        try {
            String url = "examplecard://launch/?target=" + target + "&amount=" + amount;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            ezCardLauncher.launch(intent);
        } catch (Exception ex) {
            String url2 = "https://play.google.com/store/apps/details?id=icerapi.testaar";
            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
            startActivity(intent2);
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = PaymentChangeOldOffsetBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = getArguments();
        ezCardLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> handlePaymentResult(result) // result is ActivityResult instance
        );
    }

    private void handlePaymentResult(ActivityResult result) {
        String errorMessage;
        Intent data = result.getData();
        if (data != null) {
            int paymentState = data.getIntExtra("state", 1);
            String message = data.getStringExtra("msg");
            int returnedAmount = data.getIntExtra("amount", -1);

            if (paymentState == 0) {
                // success, post the result event
                EventBus.getDefault().post(CommandFactory.createBhState(true, message));

            } else {
                // something wrong
                errorMessage = (message != null) ? message : "交易失敗！";
                MessageDialog.showDone(requireContext(), "錯誤訊息", errorMessage).show();
            }
        } else {
            errorMessage = "交易失敗！";
            MessageDialog.showDone(requireContext(), "錯誤訊息", errorMessage).show();
        }
    }
}
