package com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ActionCallback;

import dialogs.ImageDialog;
import dialogs.MessageDialog;

class QrCodeCallback implements ActionCallback {
    final DphPaymentQrList fragment;

    QrCodeCallback(DphPaymentQrList page) {
        fragment = page;
    }

    @Override
    public void onSuccess(Object result) {
        String qrCodeContent = (String) result;
        showQrBitmap(qrCodeContent);
    }

    public void showQrBitmap(String qrCodeContent) {
        try {
            BarcodeEncoder encoder = new BarcodeEncoder();
            Bitmap bmp = encoder.encodeBitmap(
                    qrCodeContent,
                    BarcodeFormat.QR_CODE, 200, 200);
            ImageDialog dialog = new ImageDialog(fragment.appContext);
            dialog.setImage(bmp);
            dialog.show();

        } catch (WriterException ex) {
            throw new RuntimeException(ex);
        }
    }


    @Override
    public void onError(Object o, String s, String s1, Exception e) {
        onFailure((String) o, s, s1, e);
    }

    public void onFailure(
            String errorValue1,
            String errorValue2,
            String errorValue3,
            Exception detailedException) {
        MessageDialog.showDone(fragment.appContext, "錯誤訊息", errorValue1).show();
    }
}
