package com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment;

import crashlog.Logger;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ActionCallback;

// Clears the paid state and closes the page once the redirect task finishes, successfully or not.
class RefreshCallback implements ActionCallback {
    final DphPaymentBalanceResultFragment fragment;

    RefreshCallback(DphPaymentBalanceResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object o) {
        // The paid state is cleared before the page is popped, on both outcomes.
        fragment.taskManager.clearBidPaidState();
        fragment.popFragment();
    }

    /**
     * Errors are logged, then handled exactly like success.
     */
    @Override
    public void onError(Object o, String s, String s1, Exception e) {
        Logger.logMessage(s);
        Logger.logMessage(s1);
        Logger.logError(e);
        fragment.taskManager.clearBidPaidState();
        fragment.popFragment();
    }
}
