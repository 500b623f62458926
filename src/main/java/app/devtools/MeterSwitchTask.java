package app.devtools;

import android.content.Context;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

/**
 * The no-meter switch ("01" sets it, "10" clears it), read back as the login's "noMeter".
 */
class MeterSwitchTask extends FunctionSwitchTask {

    MeterSwitchTask(Context context, String state, ResultCallback<Void> callback) {
        super(context, "noMeter", state, callback);
    }
}
