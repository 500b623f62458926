/*
 * Shows a payment link as a QR code together with the payer account and the amount. newInstance
 * stores the link and amount in the arguments, and onAttach reads them back into fields.
 * onCreateView then builds the title bar, the text lines and the QR bitmap. The view is built only
 * once; later calls return the same root, so the bitmap is not redrawn.
 */
package app.wallet;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import config.AppState;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.zalsalix.onedrv.onedrive.MainActivity;

import app.fragments.BaseJsonFragment;

import app.binding.WalletQrBinding;

import com.journeyapps.barcodescanner.BarcodeEncoder;

/**
 * 錢包充值
 * */
public class QrTopUpFragment extends BaseJsonFragment {


    private MainActivity activity;
    private WalletQrBinding binding;
    private String url = "";
    private int amount = 0;

    public QrTopUpFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     */
    public static QrTopUpFragment newInstance(String url, int amount) {
        QrTopUpFragment fragment = new QrTopUpFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putInt("amount", amount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast fails if the host activity is not a MainActivity.
        activity = (MainActivity) context;
        // The bundle is read without a null check, so instances need arguments set the way
        // newInstance sets them.
        BaseBundle baseBundle = getArguments();
        url = baseBundle.getString("url");
        amount = baseBundle.getInt("amount");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call builds the view; when the fragment returns from the back stack, the
        // stored binding is returned with its bitmap and listeners already set.
        if (binding == null) {
            binding = WalletQrBinding.inflate(inflater, container, false );
        } else {
            return binding.getRoot();
        }

        binding.llTitle.tvTitle.setText("親友幫忙充值");
        binding.llTitle.tvBack.setOnClickListener(this::onBackClicked);
        binding.llTitle.tvHelp.setVisibility(View.GONE);

        binding.tvPayer.setText("充值帳號: " + AppState.queryText);
        binding.tvAmount.setText("儲值金額: " + amount);

        try {
            Bitmap bitmap;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;

            // QR 碼邊長取螢幕高或寬的 40%
            int smallerDimension = AppState.retryStep == 0 ? height : width;
            // The side comes from the height when AppState.retryStep is 0 and from the width
            // otherwise; for example, a width of 1080 gives (int)(1080 * 0.4) = 432 pixels per
            // side.
            smallerDimension = (int) (smallerDimension * 0.4);
            BarcodeEncoder qrCodeWriter = new BarcodeEncoder();
            // Encodes url into a square bitmap of that side; a WriterException is rethrown
            // unchecked, so it leaves onCreateView instead of showing an empty image.
            bitmap = qrCodeWriter.encodeBitmap(url, BarcodeFormat.QR_CODE,
                smallerDimension, smallerDimension);

            binding.ivQrcode.setImageBitmap(bitmap);

        } catch (WriterException e) {
            throw new RuntimeException(e);
        }

        return binding.getRoot();
    }

    private void onBackClicked(View view) {
        activity.popFragment();
    }
}
