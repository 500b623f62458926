package app.devtools;

import android.content.Context;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

/**
 * The calculator switch ("10" on, "01" off), read back as the login's "calculator".
 */
class CalculatorSwitchTask extends FunctionSwitchTask {

    CalculatorSwitchTask(Context context, String state, ResultCallback<Void> callback) {
        super(context, "calculator", state, callback);
    }
}
