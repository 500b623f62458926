/*
 * Shows the help HTML returned by the request that MainActivity.onHelpClicked starts. The page
 * fills the activity's help panel, which replaces the floating help button until the title bar's
 * back control hides it again. A failed request changes nothing.
 */
package com.zalsalix.onedrv.onedrive;

import android.util.Log;
import android.view.View;

import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

class HelpWebCallback implements ResultCallback {

    final MainActivity activity;

    HelpWebCallback(MainActivity mainActivity) {
        activity = mainActivity;
    }

    private void hideHelpWeb(View view) {
        activity.binding.llHelp.setVisibility(View.GONE);
        activity.helpButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(Object obj) {
        showHelpWeb((String) obj);
    }

    public void showHelpWeb(String str) {
        Log.d("Help_Web_Api", str);
        if (activity.isFinishing()) {
            return;
        }
        // Records which payload is on screen, so onHelpClicked can reopen the panel without a new
        // request.
        activity.lastHelpData = activity.helpInfo;
        activity.binding.llHelp.setVisibility(View.VISIBLE);
        activity.helpButton.setVisibility(View.GONE);
        activity.binding.webViewHelp.loadDataWithBaseURL(AppState.getCurrentLabel(), str, "text/html", "utf-8", "");
        activity.binding.titleBar.tvBack.setOnClickListener(view -> hideHelpWeb(view));
    }

    @Override
    public void onFail(String str) {
    }

}
