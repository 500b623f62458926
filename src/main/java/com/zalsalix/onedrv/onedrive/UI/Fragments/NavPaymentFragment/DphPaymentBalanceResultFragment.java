/*
 * Shows the result of a balance payment and offers a QR code for the rest. When attached it reads
 * payResult, amount and an inputJson argument, takes the balance from the "digits" field, and
 * looks up message templates for the pay mode in stored preferences. When the view is built it
 * fills the result text from the "success" or "fail" template and the description from the
 * "commonqr" generator item. It then requests a QR code for the shortage (amount minus balance) on
 * success, or for the full amount on failure. onAttach must run before onViewCreated, because it
 * sets every field the view reads.
 */
package com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.energyworldlimited.onetaxi.R;
import com.google.zxing.BarcodeFormat;

import com.zalsalix.onedrv.onedrive.MainApplication;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ActionCallback;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.PayRedirectTask;

import app.common.PrefStore;
import app.common.ResourceUtils;
import config.AppState;
import app.binding.PaymentBalanceResultBinding;
import app.loadservice.QrCodeRequestTask;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.concurrent.Executors;

import model.GeneratorItem;

import org.json.JSONException;
import org.json.JSONObject;

public class DphPaymentBalanceResultFragment extends PayResultBaseFragment {

    private Context context;
    private PaymentBalanceResultBinding binding;
    private Bundle arguments;
    LorriLinManager taskManager;

    private JSONObject inputJson;
    /**
     * Starts empty, so optString returns its default for every key when no matching stored entry
     * is accepted.
     */
    private JSONObject balanceInfo = new JSONObject();
    private int amount;
    private int balance;
    private boolean payResult;

    // Requests the QR content for the given amount and shows it as a 400x400 image.
    private void showQrCode(GeneratorItem generatorItem, int amount) {
        // The task's result reaches onSuccess and is cast to String before encoding; onError does
        // nothing, so on failure the image view keeps whatever it showed.
        new QrCodeRequestTask(
                context,
                generatorItem.apiQrGen,
                String.valueOf(amount),
                generatorItem.code, new ActionCallback() {
            @Override
            public void onSuccess(Object o) {
                String id = (String) o;

                try{
                    Bitmap bmp = new BarcodeEncoder().encodeBitmap(id, BarcodeFormat.QR_CODE, 400, 400);
                    binding.ivPaymentBalanceQrcode.setImageBitmap(bmp);
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(Object o, String s, String s1, Exception e) {
            }
        }).execute();
    }

    private void loadBalanceInfo(String payMode) throws JSONException {
        String strBalance = PrefStore.getString2(
                context, PrefStore.cashPayPrefs, "balance", "");
        // If the stored value is not valid JSON this throws, and the exception goes up through
        // readArguments to onAttach, so balanceInfo stays empty.
        JSONObject json = new JSONObject(strBalance);
        if (json.has(payMode)) {
            JSONObject object = json.getJSONObject(payMode);
            // An entry is kept only when it has all three keys; otherwise the earlier, empty
            // balanceInfo remains.
            if (object.has("success") && object.has("notification") && object.has("fail")) {
                balanceInfo = object;
            }
        }
    }

    private void readArguments() throws JSONException {
        payResult = arguments.getBoolean("payResult");
        amount = arguments.getInt("amount");
        // A missing "digits" key throws JSONException, and loadBalanceInfo is then skipped. A
        // value that is not an integer throws NumberFormatException instead.
        balance = Integer.parseInt(inputJson.getString("digits"));
        String payMode = inputJson.optString("payMode");
        loadBalanceInfo(payMode);
    }

    private void onCompleteClicked(View view) {
        PayRedirectTask task = new PayRedirectTask(new RefreshCallback(this));
        // Each click creates a new single-thread executor for its task; RefreshCallback clears the
        // paid state and pops this fragment when the task ends.
        task.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    private void onCloseClicked(View view) {
        popFragment();
    }

    private void onRetryClicked(View view) {
        taskManager.startCollectPayment();
    }

    /**
     * replaceAll treats the pattern as a regex, and % is literal there. With amount 100 and
     * balance 30 the three tokens become "100", "30" and "70".
     */
    private String replacePlaceholders(String text) {
        return text.replaceAll("%amount%", String.valueOf(amount))
                .replaceAll("%balance_amount%", String.valueOf(balance))
                .replaceAll("%shortage_amount%", String.valueOf(amount - balance));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        arguments = getArguments();

        // The task manager held by the application is shared with RefreshCallback, which reads it
        // through the package-visible field.
        MainApplication application = (MainApplication) context.getApplicationContext();
        taskManager = application.getTaskManager();

        try {
            // A missing argument falls back to "{}", which parses but then fails at the "digits"
            // lookup in readArguments.
            inputJson = new JSONObject(arguments.getString("inputJson", "{}"));
            readArguments();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PaymentBalanceResultBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.llTitle.tvTitle.setText("通用QR碼");
        binding.llTitle.tvBack.setVisibility(View.GONE);

        // When there is no "commonqr" entry this is null, and both the description and the QR code
        // are skipped.
        GeneratorItem generatorItem = (GeneratorItem) AppState.itemStore.getItemMap().get("commonqr");

        if (payResult) {
            String text = balanceInfo.optString("success");
            binding.tvPaymentBalanceResult.setText(replacePlaceholders(text));
            if (generatorItem != null) {
                // The combined token is replaced first so that the later single-token replacements
                // cannot split it. With amount 100 and balance 30 the combined token becomes "70",
                // %%max%% becomes "30" and %%enter%% becomes "70".
                binding.tvPaymentBalanceDesc.setText(generatorItem.descShow.replaceAll("%%enter%%-%%max%%", String.valueOf(amount - balance))
                 .replaceAll("%%max%%", String.valueOf(balance))
                 .replaceAll("%%enter%%", String.valueOf(amount - balance)));
                // On success the QR code asks only for the shortage, amount minus balance.
                showQrCode(generatorItem, amount - balance);
            }

            binding.btFinish.setText("完成");
            binding.btFinish.setBackgroundColor(ResourceUtils.getColor(context, R.color.FragmentPayBlueButtonBackground));
            binding.btFinish.setTextColor(ResourceUtils.getColor(context, R.color.FragmentPayBlueButtonText));
            binding.btFinish.setOnClickListener(v -> {
                onCompleteClicked(v);
            });
            // Retry is hidden because the payment went through.
            binding.btRetry.setVisibility(View.GONE);
        } else {
            String text = balanceInfo.optString("fail");
            binding.tvPaymentBalanceResult.setText(replacePlaceholders(text));
            if (generatorItem != null) {
                // Here %%enter%% becomes the full amount, while the combined token still shows the
                // shortage. With 100 and 30 that gives "100" and "70".
                binding.tvPaymentBalanceDesc.setText(generatorItem.descShow.replaceAll("%%enter%%-%%max%%", String.valueOf(amount - balance))
                        .replaceAll("%%max%%", String.valueOf(balance))
                        .replaceAll("%%enter%%", String.valueOf(amount)));
                showQrCode(generatorItem, amount);
            }
            binding.btFinish.setText("完成");
            binding.btFinish.setBackgroundColor(ResourceUtils.getColor(context, R.color.FragmentPayGrayButtonBackground));
            binding.btFinish.setTextColor(ResourceUtils.getColor(context, R.color.FragmentPayGrayButtonText));
            // Closing only pops the fragment, without running the redirect task or clearing the
            // paid state.
            binding.btFinish.setOnClickListener(v -> {
                onCloseClicked(v);
            });
            binding.btRetry.setVisibility(View.VISIBLE);
            binding.btRetry.setText("重試一次");
            binding.btRetry.setBackgroundColor(ResourceUtils.getColor(context, R.color.FragmentPayBlueButtonBackground));
            binding.btRetry.setTextColor(ResourceUtils.getColor(context, R.color.FragmentPayBlueButtonText));
            binding.btRetry.setOnClickListener(v -> {
                onRetryClicked(v);
            });
        }
    }
}
