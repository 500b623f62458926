/*
 * Receives the DriverInfoTask result for RevenueHostFragment. A Credentials value becomes the new
 * filter for the host and each child it has created, and a failure shows its message in a 提示
 * dialog.
 */
package revenue;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import dialogs.MessageDialog;
import app.model2.Credentials;

class RevenueResultCallback implements ResultCallback {
    RevenueResultCallback(RevenueHostFragment fragment) {
        this.outer = fragment;
    }

    @Override
    public void onSuccess(Object item) {
        onFilterChanged((Credentials) item);
    }

    @Override
    public void onFail(String message) {
        MessageDialog.showDone(outer.activity, "提示", message).show();
    }

    final RevenueHostFragment outer;
    public void onFilterChanged(Credentials filter) {
        outer.filter = filter;
        // Children still null get the filter later, when switchFragment creates them from
        // outer.filter.
        if (outer.detailFragment != null)
            outer.detailFragment.applyFilter(filter);
        if (outer.dayFragment != null)
            outer.dayFragment.applyFilter(filter);
        if (outer.weekFragment != null)
            outer.weekFragment.setCompany(filter);
        outer.binding.mvpnText.setText(filter.getVpnId());
    }
}
