package app.payment;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ActionCallback;

import dialogs.MessageDialog;
import dialogs.ImageDialog;

import com.journeyapps.barcodescanner.BarcodeEncoder;

/**
 * Receives the QR URL from QrCodeRequestTask and shows it as a 200x200 image dialog. On failure,
 * the error message is shown instead.
 */
class PaymentQrCallback implements ActionCallback {
    final PaymentFragment fragment;

    PaymentQrCallback(PaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object param) {
        String url = (String) param;
        showQrCode(url);
    }

    @Override
    public void onError(Object param, String requestType, String requestUrl, Exception error) {
        String message = (String) param;
        showError(message, requestType, requestUrl, error);
    }

    public void showError(String message, String requestType, String requestUrl, Exception error) {
        MessageDialog.showDone(fragment.mainActivity, "錯誤訊息", message).show();
    }

    public void showQrCode(String qrUrl) {
        try {
            BarcodeEncoder writer = new BarcodeEncoder();
            Bitmap bitmap = writer.encodeBitmap(qrUrl, BarcodeFormat.QR_CODE, 200, 200);

            ImageDialog imageDialog = new ImageDialog(fragment.mainActivity);
            imageDialog.setImage(bitmap);
            imageDialog.show();

        } catch (WriterException e) {

            // An encoding failure is rethrown unchecked and is not reported in a dialog.
            throw new RuntimeException(e);
        }
    }


}
