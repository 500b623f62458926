/*
 * Builds a notification dialog from a JSON string that carries a message, up to four labelled
 * answer buttons, an optional give-up button and an expiry time. buildDialog counts the non-empty
 * labels to choose the button orientation, creates and binds the button views, then starts a
 * countdown on a main-thread Handler. A button press posts its answer, a POP request and any
 * attached action to the default EventBus, and it cancels the countdown. Expiry instead posts
 * answer "5" and a POP request. Either path dismisses the dialog.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.common.JsonMessageBuilder;
import protocol.CommandFactory;
import org.greenrobot.eventbus.EventBus;
import events.EventMessage;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonDialog extends DialogStyles {
    public JsonDialog() {
    }

    public static Dialog buildDialog(Context context, String message) throws JSONException {
        // Throws JSONException for malformed text and, further on, when msg, type, key1 to key4 or
        // expiration_time is missing. giveUpKey and the keyNAction objects are optional.
        JSONObject data = new JSONObject(message);
        // Tied to the main looper, so the countdown runnable updates views on the UI thread
        // whichever thread calls buildDialog.
        Handler handler = new Handler(context.getMainLooper());
        Dialog dialog = createPlainDialog(context);
        TextView title = (TextView)dialog.findViewById(R.id.tv_title);
        TextView content = (TextView)dialog.findViewById(R.id.tv_content);
        LinearLayout buttonLayout = (LinearLayout)dialog.findViewById(R.id.ll_button);
        int buttonCount = countButtons(data);
        // More than two buttons stack vertically (orientation 1); two or fewer share one row
        // (orientation 0).
        setLayoutOrientation(buttonLayout, buttonCount > 2 ? 1 : 0);
        ArrayList<TextView> buttonViews = new ArrayList();
        createButtonViews(context, buttonViews, buttonCount, buttonLayout.getOrientation());
        addButtonsWithDividers(context, buttonLayout, buttonViews, buttonLayout.getOrientation());
        buttonLayout.setGravity(17);
        bindButtons(dialog, buttonViews, data, handler);
        setupCountdown(dialog, title, data.getString("msg"), content, data, handler);
        dialog.setCancelable(false);
        setBackKeyListener(dialog);
        return dialog;
    }

    /**
     * Maps a button's action object to a follow-up EventMessage. TAB builds a jump-tab request
     * from page, svcId and stGroup, and FRAGMENT builds a system PUSH_FRAGMENT request with an
     * empty map. CLOSE, unknown actions and missing fields return null, so nothing extra is
     * posted.
     */
    static EventMessage parseAction(JSONObject actionData) {
        try {
            String action = actionData.getString("action");
            HashMap dataMap = new HashMap();
            if (action.equals("CLOSE")) {
                return null;
            } else if (action.equals("TAB")) {
                String tab = actionData.getString("page");
                JSONObject body = new JSONObject();
                String svcId = actionData.getString("svcId");
                body.put("svcId", svcId);
                String stGroup = actionData.getString("stGroup");
                body.put("stGroup", stGroup);
                EventMessage tabRequest = CommandFactory.createJumpTab(tab, body);
                return tabRequest;
            } else if (action.equals("FRAGMENT")) {
                EventMessage fragmentRequest = new EventMessage(JsonMessageBuilder.buildRequestWithMap("system", "PUSH_FRAGMENT", dataMap));
                return fragmentRequest;
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    static void bindButton(final Dialog dialog, TextView button, String key, final String id, final String prefix, final JSONObject action, final Handler handler) {
        button.setText(key);
        button.setTextColor(Color.parseColor(blueColor));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonPressed(prefix, id, action, dialog, v, handler);
            }
        });
    }

    /**
     * Labels fill buttonViews from index 0 in order, skipping empty keys, so buttonViews needs at
     * least countButtons entries. Example: key1 "", key2 "A", key3 "B", key4 "" and giveUpKey "C"
     * put A at 0 with answer "2", B at 1 with "3", and C at 2 with "6" in red.
     */
    static void bindButtons(Dialog dialog, ArrayList<TextView> buttonViews, JSONObject data, Handler handler) throws JSONException {
        int index = 0;
        String id = data.getString("type");
        String key1 = data.getString("key1");
        JSONObject action1 = data.optJSONObject("key1Action");
        int index1 = index;
        if (!"".equals(key1)) {
            bindButton(dialog, buttonViews.get(index), key1, id, "1", action1, handler);
            index1 = 1;
        }

        String key2 = data.getString("key2");
        JSONObject action2 = data.optJSONObject("key2Action");
        int index2 = index1;
        if (!"".equals(key2)) {
            bindButton(dialog, buttonViews.get(index1), key2, id, "2", action2, handler);
            index2 = index1 + 1;
        }

        String key3 = data.getString("key3");
        JSONObject action3 = data.optJSONObject("key3Action");
        int index3 = index2;
        if (!"".equals(key3)) {
            bindButton(dialog, buttonViews.get(index2), key3, id, "3", action3, handler);
            index3 = index2 + 1;
        }

        String key4 = data.getString("key4");
        JSONObject action4 = data.optJSONObject("key4Action");
        int index4 = index3;
        if (!"".equals(key4)) {
            bindButton(dialog, buttonViews.get(index3), key4, id, "4", action4, handler);
            index4 = index3 + 1;
        }

        String giveUpKey = data.optString("giveUpKey");
        if (!"".equals(giveUpKey)) {
            // The give-up button gets no action object, so pressing it posts only the answer and
            // the POP request.
            bindButton(dialog, buttonViews.get(index4), giveUpKey, id, "6", null, handler);
            buttonViews.get(index4).setTextColor(Color.parseColor(redColor));
        }

    }

    /**
     * Counts the non-empty labels among key1 to key4 and giveUpKey, alternating between two
     * variables. The example in bindButtons gives 3, so that dialog stacks vertically.
     */
    static int countButtons(JSONObject data) throws JSONException {
        int count = 0;
        int count1 = count;
        if (!"".equals(data.getString("key1"))) {
            count1 = count + 1;
        }

        count = count1;
        if (!"".equals(data.getString("key2"))) {
            count = count1 + 1;
        }

        count1 = count;
        if (!"".equals(data.getString("key3"))) {
            count1 = count + 1;
        }

        count = count1;
        if (!"".equals(data.getString("key4"))) {
            count = count1 + 1;
        }

        count1 = count;
        if (!"".equals(data.optString("giveUpKey", ""))) {
            count1 = count + 1;
        }

        return count1;
    }

    private static void onButtonPressed(String key, String id, JSONObject action, Dialog dialog, View v, Handler handler) {
        // An answered dialog stops its countdown, so no give-up answer follows.
        handler.removeCallbacksAndMessages(null);
        EventBus messageBus = EventBus.getDefault();
        // The answer carries the button's number as key and the JSON type as id. It is posted
        // before POP and before any action request.
        EventMessage userInput = new EventMessage(JsonMessageBuilder.buildTypeRequest("PP", key, id));
        messageBus.post(userInput);
        EventMessage closeRequest = new EventMessage(JsonMessageBuilder.buildDphRequest("POP", ""));
        messageBus.post(closeRequest);
        if (action != null) {
            EventMessage actionRequest = parseAction(action);
            if (actionRequest != null) {
                messageBus.post(actionRequest);
            }
        }

        dialog.dismiss();
    }

    private static void setupCountdown(final Dialog dialog, final TextView tvTitle, String message, TextView tvContent, JSONObject data, Handler handler) throws JSONException {
        tvTitle.setText("通知");
        tvTitle.setTextColor(Color.parseColor(blackColor));
        tvTitle.setTextSize(2, 24.0F);
        tvContent.setText(message);
        tvContent.setTextColor(Color.parseColor(blackColor));
        tvContent.setTextSize(2, 16.0F);
        // expiration_time is compared with the current time in whole seconds, so it is an epoch
        // time in seconds.
        final long expirationTime = data.getLong("expiration_time");
        final String id = data.getString("type");
        handler.post(new Runnable() {
            public void run() {
                // timeLeft holds the current epoch time in seconds, and the remaining time is
                // expirationTime minus it. Example: expiration 1000 at time 990 shows "通知(10)".
                long timeLeft = System.currentTimeMillis() / 1000L;
                if (timeLeft < expirationTime) {
                    tvTitle.setText("通知(" + (expirationTime - timeLeft) + ")");
                    // Re-checks every 200 ms. The runnable keeps re-posting itself until expiry or
                    // until onButtonPressed clears the handler.
                    handler.postDelayed(this, 200L);
                } else {
                    EventBus bus = EventBus.getDefault();
                    // Expiry answers with key "5", which none of the bound buttons use; they send
                    // "1" to "4" and "6".
                    EventMessage giveUpRequest = new EventMessage(JsonMessageBuilder.buildTypeRequest("PP", "5", id));
                    bus.post(giveUpRequest);
                    EventMessage closeRequest = new EventMessage(JsonMessageBuilder.buildDphRequest("POP", ""));
                    bus.post(closeRequest);
                    dialog.dismiss();
                }

            }
        });
    }
}
