package app.loadservice;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.PayRedirectTask;

import dialogs.DialogStyles;

import app.payment.PaymentFragment3;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Builds the single-button payment notice dialog; confirming runs a pay redirect and then leaves
 * the payment screen.
 */
public abstract class PaymentNoticeDialogs extends DialogStyles {

    public static Dialog showDialog(Context context, PaymentFragment3 callback, LorriLinManager manager) {
        Dialog mDialog = createPlainDialog(context);

        TextView tvTitle = mDialog.findViewById(R.id.tv_title);
        TextView tvContent = mDialog.findViewById(R.id.tv_content);
        LinearLayout llButton = mDialog.findViewById(R.id.ll_button);
        LinearLayout llContent = mDialog.findViewById(R.id.ll_content);

        setLayoutOrientation(llButton, LinearLayout.HORIZONTAL);

        ArrayList<TextView> buttonList = new ArrayList<>();
        // One button only, so buttonList.get(0) below is the sole action.
        int count = 1;
        createButtonViews(context, buttonList, count, llButton.getOrientation());
        addButtonsWithDividers(context, llButton, buttonList, llButton.getOrientation());
        llButton.setGravity(Gravity.CENTER);

        setNoticeText(tvTitle, tvContent);
        setupButton(mDialog, callback, buttonList.get(0), manager);

        return mDialog;
    }

    private static void onConfirm(Dialog mDialog, LorriLinManager manager, PaymentFragment3 callback, View view) {
        PayRedirectTask task = new PayRedirectTask(new NoticeCallback(mDialog, manager, callback));
        // A new single-thread executor is made on every confirm, so repeated taps each start their
        // own redirect task.
        task.executeOnExecutor(Executors.newSingleThreadExecutor(), new String[0]);
    }

    private static void setNoticeText(TextView tvTitle, TextView tvContent) {
        tvTitle.setText("注意");
        tvTitle.setTextColor(Color.parseColor(blackColor));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);

        tvContent.setText("如需再使用電子支付，請選QR收款鍵");
        tvContent.setTextColor(Color.parseColor(blackColor));
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP,16f);
    }

    private static void setupButton(Dialog mDialog, PaymentFragment3 callback, TextView btn, LorriLinManager manager) {
        btn.setText("知道了");
        btn.setTextColor(Color.parseColor(blueColor));
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP,20f);
        btn.setOnClickListener(v -> {
            onConfirm(mDialog, manager, callback, v);
        });
    }


}
