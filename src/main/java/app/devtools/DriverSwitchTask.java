package app.devtools;

import android.content.Context;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

/**
 * The driver kind ("01" a normal driver, "10" a U driver), read back as the login's "app_series".
 */
class DriverSwitchTask extends FunctionSwitchTask {

    DriverSwitchTask(Context context, String state, ResultCallback<Void> callback) {
        super(context, "app_series", state, callback);
    }
}
