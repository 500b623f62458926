/*
 * Builds and drives a dialog that asks the user for a reason, submits a request for another car,
 * then polls that request until it ends. The screen moves through four states, CONFIRM, HANDLING,
 * SUCCESS and FAILED, whose texts come from a JSON object in preferences. Each show*State method
 * rewires the same status text, input, spinner and action button. Submitting runs
 * DispatchRedoTask, whose result is a task id; submitListener stores it and starts
 * DispatchStateTask, and pollListener then polls again or ends in SUCCESS or FAILED. currentTask
 * holds the redo or poll task created most recently, so cancel can reach it.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.Cancellable;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;
import com.zalsalix.onedrv.onedrive.Utils.LoadingUtils.AVLoadingIndicatorView;

import java.util.HashMap;
import java.util.concurrent.Executors;

import app.common.BackgroundStyles;
import app.common.PrefStore;

import app.dispatch2.DispatchRedoTask;
import app.dispatch2.DispatchStateTask;
import app.dispatch2.RedoCancelTask;

import app.spinner.DotRingIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarSwitchDialog extends DialogStyles {
    /**
     * The redo or poll task created most recently; onCancelClick cancels whichever one it holds.
     */
    Cancellable currentTask;
    /**
     * Maps the ids SUCCESS, CONFIRM, HANDLING and FAILED to StateInfo. After loadStates every id
     * is present, which the casts in the show*State methods rely on.
     */
    HashMap states = new HashMap();
    Activity activity;
    Dialog dialog;
    EditText reasonInput;
    TextView statusText;
    TextView actionButton;
    AVLoadingIndicatorView loadingIndicator;
    TextView helpButton;
    /**
     * Task id returned by the redo request. The empty string means none has arrived yet, so
     * onCancelClick sends no cancel request.
     */
    String taskId = "";

    /**
     * Receives the outcome of the redo request: a result is the new task id, and a failure
     * switches straight to FAILED.
     */
    ResultTask.ResultListener submitListener = new ResultTask.ResultListener() {
        @Override
        public void onResult(Object result) {
            String taskId = (String) result;
            startPolling(taskId);
        }

        @Override
        public void onFail(String error) {
            showFailedState();
        }

        // Stores the id before polling so onCancelClick can send a cancel for it. The first poll
        // passes an empty last event id, and each task runs on its own new single-thread executor.
        public void startPolling(String taskId) {
            CarSwitchDialog.this.taskId = taskId;
            DispatchStateTask stateTask = new DispatchStateTask(CarSwitchDialog.this.taskId, "", CarSwitchDialog.this.pollListener);
            CarSwitchDialog.this.currentTask = stateTask;
            stateTask.executeOnExecutor(Executors.newSingleThreadExecutor());
        }
    };
    ResultTask.ResultListener pollListener = new ResultTask.ResultListener() {

        @Override
        public void onResult(Object result) {
            DispatchStateTask.DispatchEvent dispatchEvent = (DispatchStateTask.DispatchEvent) result;
            handleEvent(dispatchEvent);
        }

        // Three events count as success: carFound, carArrive and hurryUser. searchCar means the
        // search is still going, so a new poll carrying that event id becomes the current task and
        // starts 3000 ms later. Any other event id ends in FAILED. For example, the sequence
        // searchCar, searchCar, carFound shows HANDLING through two 3-second waits and then
        // SUCCESS.
        public void handleEvent(DispatchStateTask.DispatchEvent ev) {
            if (!ev.getEvtId().equals("carFound") && !ev.getEvtId().equals("carArrive") && !ev.getEvtId().equals("hurryUser")) {
                if (ev.getEvtId().equals("searchCar")) {
                    DispatchStateTask stateTask = new DispatchStateTask(CarSwitchDialog.this.taskId, ev.getEvtId(), CarSwitchDialog.this.pollListener);
                    CarSwitchDialog.this.currentTask = stateTask;
                    // The delay is posted to the activity's main looper, so executePoll runs on
                    // the UI thread and starts the task from there.
                    Handler handler = new Handler(activity.getMainLooper());
                    handler.postDelayed(() -> executePoll(stateTask), 3000);
                } else {
                    showFailedState();
                }
            } else {
                showSuccessState();
            }
        }

        private void executePoll(DispatchStateTask stateTask) {
            stateTask.executeOnExecutor(Executors.newSingleThreadExecutor());
        }

        @Override
        public void onFail(String error) {
        }
    };

    /**
     * Builds the whole view tree at once. A JSONException from parsing the stored states is
     * printed and the constructor returns normally. Callers get the dialog through getDialog.
     */
    public CarSwitchDialog(Activity context) {
        activity = context;
        try {
            createDialog();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard and switches to HANDLING before the request starts, then sends the typed
     * reason. The action button is enabled only when the reason is non-empty, because of the
     * TextWatcher set up in createDialog.
     */
    private void onSubmitClick(View view) {
        String input = reasonInput.getText().toString();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(reasonInput.getWindowToken(), 0);
        showHandlingState();
        DispatchRedoTask redoTask = new DispatchRedoTask(input, submitListener);
        currentTask = redoTask;
        redoTask.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    private void onCloseClick(View view) {
        dialog.dismiss();
    }

    private static boolean isBackKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Consume the back key so the dialog stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return false;
        }
    }

    private void onFailedDismiss(View view) {
        dialog.dismiss();
    }

    /**
     * Shows FAILED at once, then stops the running task. If a task id is known, it also sends
     * RedoCancelTask, passing null as the listener.
     */
    private void onCancelClick(View v) {
        showFailedState();
        if (currentTask != null) {
            currentTask.cancel();
        }
        if (!taskId.equals("")) {
            RedoCancelTask cancelTask = new RedoCancelTask(taskId, null);
            cancelTask.executeOnExecutor(Executors.newSingleThreadExecutor());
        }
    }

    private void onSuccessDismiss(View view) {
        dialog.dismiss();
    }

    /**
     * Each of the four keys is required; the first missing one throws and stops loading, so states
     * not yet loaded are filled with empty entries that show blank texts.
     */
    private void loadStates(JSONObject jsonObject) {
        try {
            // Cleared first so that a reload keeps no old entries and the catch block fills only
            // the ids that this pass did not load.
            states.clear();
            JSONObject jsonObject2 = jsonObject.getJSONObject("gaipaichenggong");
            putState("SUCCESS", jsonObject2);
            jsonObject2 = jsonObject.getJSONObject("gaipaiqueren");
            putState("CONFIRM", jsonObject2);
            jsonObject2 = jsonObject.getJSONObject("gaipaizhong");
            putState("HANDLING", jsonObject2);
            jsonObject2 = jsonObject.getJSONObject("gaipaishibai");
            putState("FAILED", jsonObject2);
        } catch (JSONException e) {
            e.printStackTrace();
            for (String id : new String[]{"SUCCESS", "CONFIRM", "HANDLING", "FAILED"}) {
                if (!states.containsKey(id)) {
                    putState(id, new JSONObject());
                }
            }
        }
    }

    /**
     * Wraps the raw JSON in a StateInfo and stores it under the given id, replacing any earlier
     * entry.
     */
    private void putState(String id, JSONObject jsonObject) {
        StateInfo stateObj = new StateInfo(jsonObject);
        states.put(id, stateObj);
    }

    /**
     * The initial state: the reason input is visible and the spinner is hidden. The action button
     * submits, and the X help button closes the dialog. This is the only state that shows and
     * binds helpButton.
     */
    private void showConfirmState() {
        statusText.setVisibility(View.VISIBLE);
        reasonInput.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
        statusText.setText(((StateInfo) states.get("CONFIRM")).content);
        actionButton.setText(((StateInfo) states.get("CONFIRM")).buttonText);
        actionButton.setOnClickListener((v) -> {
            onSubmitClick(v);
        });
        helpButton.setVisibility(View.VISIBLE);
        helpButton.setOnClickListener((v) -> {
            onCloseClick(v);
        });
    }

    /**
     * End state, reached on a redo failure, on an unknown poll event or on cancel; here the action
     * button only dismisses.
     */
    private void showFailedState() {
        statusText.setVisibility(View.VISIBLE);
        reasonInput.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
        statusText.setText(((StateInfo) states.get("FAILED")).content);
        actionButton.setText(((StateInfo) states.get("FAILED")).buttonText);
        actionButton.setOnClickListener((v) -> {
            onFailedDismiss(v);
        });
        helpButton.setVisibility(View.GONE);
    }

    /**
     * Shown while the request and polling run. The spinner is visible and the action button
     * becomes cancel.
     */
    private void showHandlingState() {
        statusText.setVisibility(View.VISIBLE);
        reasonInput.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        statusText.setText(((StateInfo) states.get("HANDLING")).content);
        actionButton.setText(((StateInfo) states.get("HANDLING")).buttonText);
        actionButton.setOnClickListener((v) -> {
            onCancelClick(v);
        });
        helpButton.setVisibility(View.GONE);
    }

    /**
     * Reached when a poll returns one of the success events; the button only dismisses.
     */
    private void showSuccessState() {
        statusText.setVisibility(View.VISIBLE);
        reasonInput.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
        statusText.setText(((StateInfo) states.get("SUCCESS")).content);
        actionButton.setText(((StateInfo) states.get("SUCCESS")).buttonText);
        actionButton.setOnClickListener((v) -> {
            onSuccessDismiss(v);
        });
        helpButton.setVisibility(View.GONE);
    }

    /**
     * Texts for one state. content is the empty string when its key is missing. buttonText comes
     * from the first element of the button array and stays null when there is no such array.
     */
    class StateInfo {
        String content;
        String buttonText;

        StateInfo(JSONObject jsonObject) {
            content = jsonObject.optString("content");
            JSONArray jsonArray = jsonObject.optJSONArray("button");
            if (jsonArray != null) {
                JSONObject jsonObject2 = jsonArray.optJSONObject(0);
                buttonText = jsonObject2.optString("text");
            }
        }
    }

    /**
     * The listener sees every key event. isBackKey returns false for every key except back, so
     * other keys are handled normally. createDialog also calls setCancelable(false).
     */
    protected static void setBackKeyListener(Dialog dialog) {
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> isBackKey(dialogInterface,keyCode,event));
    }

    /**
     * The order of steps matters: states are loaded before showConfirmState reads them, and the
     * four views are created before any show*State method touches them.
     */
    private Dialog createDialog() throws JSONException {
        dialog = createPlainDialog(activity);
        dialog.setCancelable(false);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
        helpButton = (TextView) dialog.findViewById(R.id.bt_help);
        View divider = (View) dialog.findViewById(R.id.divide_buttons);
        LinearLayout llButton = (LinearLayout) dialog.findViewById(R.id.ll_button);
        LinearLayout llContent = (LinearLayout) dialog.findViewById(R.id.ll_content);
        // Falls back to an empty object, which leaves all states empty because loadStates fails
        // at the first key.
        String statesData = PrefStore.getString2(activity, PrefStore.dphPrefs, "gaiPai", "{}");
        JSONObject jsonObject = new JSONObject(statesData);
        loadStates(jsonObject);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("請求派另一輛車");
        // Unit 2 is COMPLEX_UNIT_SP, so the title is 24sp.
        tvTitle.setTextSize(2, 24);
        // Turns helpButton into a close button that shows only an icon.
        helpButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_x_blue, 0, 0, 0);
        helpButton.setText("");
        tvContent.setVisibility(View.GONE);

        statusText = new TextView(activity);
        statusText.setTextColor(Color.parseColor("#000000"));
        statusText.setGravity(Gravity.CENTER);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        reasonInput = new EditText(activity);
        reasonInput.setHint("請輸入理由");
        reasonInput.setHintTextColor(Color.parseColor("#808080"));
        reasonInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        reasonInput.setGravity(Gravity.CENTER);
        reasonInput.setTextColor(Color.parseColor("#000000"));
        reasonInput.setPadding(20, 20, 20, 20);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. The margin and padding of 20
        // are raw pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        int margin = 20;
        params.setMargins(margin, margin, margin, margin);
        reasonInput.setLayoutParams(params);
        BackgroundStyles.styleTextButtonHex(activity, reasonInput, "#F2F2F2", "#000000", Gravity.CENTER, margin, "");
        actionButton = new TextView(activity);
        actionButton.setTextColor(Color.parseColor("#007AFF"));
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
        actionButton.setPadding(margin, margin, margin, margin);
        loadingIndicator = new AVLoadingIndicatorView(activity);
        loadingIndicator.setIndicator(new DotRingIndicator());
        loadingIndicator.setIndicatorColor(Color.parseColor("#007AFF"));
        // The spinner is a fixed 200x200 pixel box, centred horizontally.
        LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(200, 200);
        loadingParams.gravity = Gravity.CENTER_HORIZONTAL;
        loadingIndicator.setLayoutParams(loadingParams);
        llContent.setVisibility(View.VISIBLE);
        // Added in this order, so the column reads status, reason, spinner, action button. Each
        // state toggles visibility instead of adding or removing views.
        llContent.addView(statusText);
        llContent.addView(reasonInput);
        llContent.addView(loadingIndicator);
        llContent.addView(actionButton);
        // Starts disabled and dimmed to 35% because the reason is empty; the TextWatcher below
        // enables it again.
        actionButton.setEnabled(false);
        actionButton.setAlpha((float) 0.35);
        showConfirmState();
        setLayoutOrientation(llButton, 1);
        // The layout's own button row and divider are hidden, because every action uses
        // actionButton inside llContent.
        llButton.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        dialog.setCancelable(false);
        setBackKeyListener(dialog);
        reasonInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables the button, even a single space. Clearing the text
                // disables and dims it again.
                boolean hasInput = s.length() > 0;
                actionButton.setEnabled(hasInput);
                actionButton.setAlpha(hasInput ? 1.0f : 0.35f);
            }
        });
        return dialog;
    }

    public Dialog getDialog() {
        return dialog;
    }
}
