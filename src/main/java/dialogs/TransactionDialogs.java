/*
 * Builds the dialog shown after a successful transaction, picking its message and choices from the
 * trip's BH5 state. Every choice marks the trip as a person or goods trip and starts an
 * EbillExecTask for it. It then either opens ReservationFragment2 or calls hideDialog on the main
 * activity, and it dismisses the dialog. The dialog is not cancelable, so one of the choices has
 * to be picked.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.common.ResourceUtils;
import app.common.TripState;
import app.fare2.EbillExecTask;
import app.fragments.ReservationFragment2;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;

import protocol.MeterCommand;
import org.greenrobot.eventbus.EventBus;

public abstract class TransactionDialogs {
    public TransactionDialogs() {
    }

    /**
     * 付款對話框
     */
    public static Dialog createCompletionDialog(final MainActivity mainUI, final TripState trip) {
        final ActionDialog dialog = new ActionDialog(mainUI);
        dialog.setTitle("交易成功");
        dialog.setTitleTextSize(2, 24.0F);
        // Vertical mode is requested whatever the number of choices.
        dialog.setMode(ActionDialog.ButtonLayoutMode.MODE_VERTICAL);
        // The first branch needs both checks, so it has to come before the branch that tests
        // hailNearBh5 alone. A hail near BH5 with timestamps gives two choices, a hail near BH5
        // without timestamps gives three, and all other trips get two choices where the goods
        // option also records a hail point.
        if (trip.hailNearBh5() && trip.hasBh5Timestamps()) {
            dialog.setContent("簽單交易地點與上車點過近。資料異常，會被延款。請補上車點地址。");
            dialog.setContentTextSize(2, 20.0F);
            TextView avWithTab = dialog.createTextView(mainUI, "乘客下車收款我去補上車地", ResourceUtils.getColor(mainUI, R.color.NormalColorBlue));
            TextView avGoodWithTab = dialog.createTextView(mainUI, "這是送貨上車先收單", ResourceUtils.getColor(mainUI, R.color.NormalColorBlue));
            dialog.addButton(avWithTab, (d, v) -> confirmPersonWithTab(trip, mainUI, d, v));
            dialog.addButton(avGoodWithTab, (d, v) -> confirmGoodWithTab(trip, mainUI, d, v));
        } else if (trip.hailNearBh5()) {
            dialog.setContent("請確認乘客上車時就按路招上車鍵，請注意資料不完整或異常，會被延款。");
            TextView avNoTab = dialog.createTextView(mainUI, "我有在乘客上時按上車鍵", ResourceUtils.getColor(mainUI, R.color.NormalColorBlue));
            TextView avNoTabRecord = dialog.createTextView(mainUI, "我忘了在乘客上時按上車鍵", ResourceUtils.getColor(mainUI, R.color.NormalColorBlue));
            TextView avWithoutRecordGood = dialog.createTextView(mainUI, "這是送貨上車先收單", ResourceUtils.getColor(mainUI, R.color.NormalColorBlue));
            dialog.addButton(avNoTab, (d, v) -> confirmPersonNoTab(trip, mainUI, d, v));
            dialog.addButton(avNoTabRecord, (d, v) -> confirmPersonWithFragment(trip, mainUI, d, v));
            dialog.addButton(avWithoutRecordGood, (d, v) -> confirmGoodNoTab(trip, mainUI, d, v));
        } else {
            dialog.setContent("路招沒按上車，缺上車地點，資料不完整或異常，會被延款。請依下列情境補上車點地址，避免被押款。");
            TextView withVoucher = dialog.createTextView(mainUI, "乘客下車收款我去補上車地", ResourceUtils.getColor(mainUI, R.color.NormalColorBlue));
            TextView withoutRecordGood = dialog.createTextView(mainUI, "這是送貨上車先收單", ResourceUtils.getColor(mainUI, R.color.NormalColorBlue));
            dialog.addButton(withVoucher, (d, v) -> confirmPersonWithVoucher(trip, mainUI, d, v));
            dialog.addButton(withoutRecordGood, (d, v) -> confirmGoodWithRecord(trip, mainUI, d, v));
        }
        dialog.setCancelable(false);
        return dialog.getDialog();
    }

    /**
     * Sets the type, starts the task, then opens the reservation screen; it takes the same steps
     * as confirmPersonWithFragment.
     */
    private static void confirmPersonWithTab(TripState trip, MainActivity mainUI, Dialog d, View v) {
        trip.setTripType(mainUI, "person");
        new EbillExecTask(mainUI, trip, null).execute();
        mainUI.showFragment(new ReservationFragment2());
        d.dismiss();
    }

    private static void confirmGoodWithTab(TripState trip, MainActivity mainUI, Dialog d, View view) {
        trip.setTripType(mainUI, "good");
        new EbillExecTask(mainUI, trip, null).execute();
        mainUI.hideDialog();
        d.dismiss();
    }

    private static void confirmPersonNoTab(TripState trip, MainActivity mainUI, Dialog d, View v) {
        trip.setTripType(mainUI, "person");
        new EbillExecTask(mainUI, trip, null).execute();
        mainUI.hideDialog();
        d.dismiss();
    }

    private static void confirmPersonWithFragment(TripState trip, MainActivity mainUI, Dialog d, View view) {
        trip.setTripType(mainUI, "person");
        new EbillExecTask(mainUI, trip, null).execute();
        mainUI.showFragment(new ReservationFragment2());
        d.dismiss();
    }

    /**
     * Same steps as confirmGoodWithTab, except that the dialog is dismissed before hideDialog.
     */
    private static void confirmGoodNoTab(TripState trip, MainActivity mainUI, Dialog d, View view) {
        trip.setTripType(mainUI, "good");
        new EbillExecTask(mainUI, trip, null).execute();
        d.dismiss();
        mainUI.hideDialog();
    }

    private static void confirmPersonWithVoucher(TripState trip, MainActivity mainUI, Dialog d, View v) {
        trip.setTripType(mainUI, "person");
        new EbillExecTask(mainUI, trip, null).execute();
        // needClearVoucher set to true in the fragment arguments is the only difference from
        // confirmPersonWithFragment.
        Bundle args = new Bundle();
        args.putBoolean("needClearVoucher", true);
        Fragment fragment = new ReservationFragment2();
        fragment.setArguments(args);
        mainUI.showFragment(fragment);
        d.dismiss();
    }

    private static void confirmGoodWithRecord(TripState trip, MainActivity mainUI, Dialog d, View v) {
        // Posts meter request 8 first, then sets the hail point to the current location from
        // config.AppState with a timestamp 10000 below the BH5 timestamp. Both happen before the
        // trip type is set and the EbillExecTask is created, so the task is built from a trip that
        // already has a hail point.
        EventBus.getDefault().post(MeterCommand.createMeterRequest(8));
        long bh5Stamps = trip.getBh5Timestamps();
        trip.setHail(mainUI, config.AppState.getLatitude(), config.AppState.getLongitude(), bh5Stamps - 10000L);
        trip.setTripType(mainUI, "good");
        new EbillExecTask(mainUI, trip, null).execute();
        mainUI.hideDialog();
        d.dismiss();
    }
}
