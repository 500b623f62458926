package com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment;

import static android.util.TypedValue.COMPLEX_UNIT_DIP;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.PaymentQrCodeBinding;
import app.common.PrefStore;
import app.common.ResourceUtils;
import config.AppState;
import app.loadservice.QrCodeRequestTask;
import app.loadservice.QrPayAdapter;

import com.energyworldlimited.onetaxi.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import featureflag.Feature;
import featureflag.FeatureConfig;

import java.util.ArrayList;

import model.GeneratorItem;
import model.ServiceItem;
import model.TitleItem;

import org.json.JSONArray;
import org.json.JSONException;

public class DphPaymentQrList extends PayResultBaseFragment {
        Context appContext;
        private PaymentQrCodeBinding binding;
        private Bundle args;
        private ArrayList items = new ArrayList<>();
        private QrPayAdapter adapter;

        @Override
        public void onAttach(@NonNull Context context) {
                super.onAttach(context);
                appContext = context;
                this.args = getArguments();
                if (this.args == null) {
                        if (this.getActivity() != null) {
                                Bundle tmpb = new Bundle();
                                this.getActivity().getSupportFragmentManager().setFragmentResult(
                                        "popFragment",
                                        tmpb);
                        }
                }
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
                this.binding = PaymentQrCodeBinding.inflate(inflater, container, false);
                return this.binding.getRoot();
        }

        private void loadQrItems() {
                try {
                        String json = PrefStore.getString2(appContext, PrefStore.cashPayPrefs, "ver2_qrList", "[]");
                        JSONArray jsonArray = new JSONArray(json);
                        this.items.add(new TitleItem("收款QR碼"));
                        for(int i = 0; i < ((JSONArray)jsonArray).length(); ++i) {
                                ServiceItem g = (ServiceItem) AppState.itemStore.getItemMap().get(jsonArray.get(i));
                                if (g != null) {
                                        this.items.add(g);
                                }
                        }

                        if (AppState.itemStore.getItem("sign") != null || AppState.itemStore.getItem("qrSign") != null) {
                                this.items.add(new TitleItem("其他"));
                                if (AppState.itemStore.getItem("sign") != null) {
                                        this.items.add(AppState.itemStore.getItem("sign"));
                                }

                                if (AppState.itemStore.getItem("qrSign") != null) {
                                        this.items.add(AppState.itemStore.getItem("qrSign"));
                                }
                        }
                } catch (JSONException e) {
                        e.printStackTrace();
                }

        }

        private void onBackClick(View view) {
                NavController navController = NavHostFragment.findNavController(DphPaymentQrList.this);
                binding.titleBar.tvBack.setEnabled(false);
                navController.navigate(R.id.press_back, args);
        }

        private void fetchQrCode(GeneratorItem qrItem, String amount) {
                (new QrCodeRequestTask(
                        appContext,
                        qrItem.apiQrGen,
                        amount,
                        qrItem.code,
                        new QrCodeCallback(this))).execute();
        }

        private void showQrCode(String qrCodeContent, int amount2) {
                try {
                        BarcodeEncoder encoder = new BarcodeEncoder();
                        int wid = binding.getRoot().getWidth();
                        Bitmap bmp = encoder.encodeBitmap(
                                buildQrContent(qrCodeContent, amount2),
                                BarcodeFormat.QR_CODE, wid / 2 - 25 , wid/ 2 - 25);
                        binding.ivQrcodeToken.setImageBitmap(bmp);
                } catch (WriterException ex) {
                        ex.printStackTrace();
                }
        }

        private String buildQrContent(String buildString, int amount2) {
                String strNew = buildString.replaceAll("%%mvpn%%", AppState.queryText);
                strNew = strNew.replaceAll("%%mid%%", AppState.ipAddress);
                strNew = strNew.replaceAll("%%enter%%", String.valueOf(amount2));
                strNew = strNew.replaceAll("%%dphwid%%", AppState.serialNo);
                strNew = strNew.replaceAll("%%open_target%%", "1");
                strNew = strNew.replaceAll("%%drv_role%%", AppState.gatewayAddress);
                strNew = strNew.replaceAll("%%pin10%%", AppState.region);
                strNew = strNew.replaceAll("%%pin12%%", AppState.sourceName);
                strNew = strNew.replaceAll("%%app_id%%", "YOUR_APP_ID");
                strNew = strNew.replaceAll("%%os_type%%", "android");
                strNew = strNew.replaceAll("%%virtualOpenTarget%%", "");
                strNew = strNew.replaceAll("%%virtualAppId%%", "");
                return strNew;
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
                super.onViewCreated(view, savedInstanceState);
                binding.titleBar.tvTitle.setText("多種支付選擇");
                binding.titleBar.tvBack.setOnClickListener(this::onBackClick);
                int amount = this.args.getInt("amount");
                binding.llQrcodeToken.setBackgroundColor(
                        ResourceUtils.getColor(
                                appContext,
                                R.color.FragmentPayQrCodeBackground));
                final TextView inputAlertView = binding.tvQrcodeAlert;
                inputAlertView.setText(PrefStore.getString2(appContext, PrefStore.dphPrefs, "cashPayInputAlert", ""));
                binding.tvQrcodeButton.setText("請乘客用叫車APP掃碼，或用手機照相機掃碼。或改用下列方式");
                binding.tvQrcodeButton.setTextSize(COMPLEX_UNIT_DIP, 24.0F);
                binding.tvQrcodeButton.setTextColor(
                        ResourceUtils.getColor(appContext, R.color.black));
                binding.tvQrcodeMsg.setVisibility(View.GONE);
                if (! FeatureConfig.isEnabled(Feature.SHOW_DPH_PAY_QR_LIST)) {
                        binding.tvQrcodeButton.setText("請乘客用叫車APP掃碼，或用手機照相機掃碼。");
                        binding.recyclerViewQrcodeList.setVisibility(View.GONE);
                }
                this.loadQrItems();
                GridLayoutManager mGridLayoutManager = new GridLayoutManager(appContext, 3);
                final RecyclerView recyclerView = binding.recyclerViewQrcodeList;
                recyclerView.setLayoutManager(mGridLayoutManager);
                mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                                return ((ServiceItem) DphPaymentQrList.this.items.get(position)).type.equals("title") ? 3 : 1;
                        }
                });
                recyclerView.setHasFixedSize(true);
                this.adapter = new QrPayAdapter(this, this.items) {
                };
                this.adapter.setAmount(String.valueOf(amount));
                this.adapter.setListener((item, amt) -> {
                        DphPaymentQrList.this.fetchQrCode(item, amt);
                });
                recyclerView.setAdapter(this.adapter);
                final String qrUrl = PrefStore.getString2(appContext, PrefStore.cashPayPrefs, "qrUrl", "");
                String showTitle = PrefStore.getString2(appContext, PrefStore.cashPayPrefs, "showTitle", "");
                String amountText = PrefStore.getString2(appContext, PrefStore.cashPayPrefs, "ver2_amountText", "");
                String qrMessage = PrefStore.getString2(appContext, PrefStore.cashPayPrefs, "ver2_qrMessage", "");
                binding.titleBar.tvTitle.setText(showTitle);
                binding.tvQrcodeAlert.setVisibility(AppState.driverInfo.hideQrAlert ? View.GONE : View.VISIBLE);
                final String amountTxt = amountText.replaceAll("%%amount%%", String.valueOf(amount));
                binding.tvQrcodeAmount.setText(amountTxt);
                binding.tvQrcodeMsg.setText(qrMessage);
                binding.getRoot().post(() -> {
                        showQrCode(qrUrl, amount);
                });
        }
}
