/*
 * Applies a driver lookup started from WalletFragment's title menu to that fragment, then reloads
 * its wallet page for the new driver; a failed lookup shows the message in a dialog instead.
 */
package app.wallet;

import config.AppState;

import dialogs.MessageDialog;

import app.model2.Credentials;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

class DriverInfoCallback implements ResultCallback {

    private final WalletFragment walletFragment;

    DriverInfoCallback(WalletFragment listener) {
        walletFragment = listener;
    }

    public void onDriverInfo(Credentials credentials) {
        walletFragment.driverInfo = credentials;
        walletFragment.binding.llTitle.tvBack.setText(walletFragment.driverInfo.getVpnId());
        walletFragment.checkLevel();
        // teamRole stays AppState.vehicleNo only when the looked-up mid equals AppState.ipAddress;
        // otherwise it becomes empty.
        walletFragment.teamRole
            = AppState.ipAddress.equals(credentials.getMid()) ? AppState.vehicleNo : "";
        // Runs last because loadWebPage fills its placeholders from driverInfo and teamRole, both
        // set above.
        walletFragment.loadWebPage(walletFragment.walletUrl);
    }

    @Override
    public void onSuccess(Object result) {
        onDriverInfo((Credentials) result);
    }

    @Override
    public void onFail(String message) {
        MessageDialog.showDone(walletFragment.activity, "提示", message).show();
    }
}
