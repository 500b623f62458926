/*
 * Builds the call-options dialog. It is a plain dialog whose content area holds, top to bottom,
 * chat-room buttons, a dial-passenger button, a reassign button and agent dial buttons read from
 * stored JSON. Each section is a label plus a list of clickable TextViews kept in fields, so the
 * public enable and disable methods can dim whole sections after construction. Dialling the
 * passenger runs a DialNumberTask whose result goes to CallOptionCallback, and that callback reads
 * the activity field. The chat handlers cast the activity to MainActivity.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import config.AppState;
import app.common.PrefStore;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.DialNumberTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallOptionDialog extends DialogStyles {

    /**
     * Content area of the plain dialog layout; it is assigned in buildDialog before
     * populateContent adds views to it.
     */
    LinearLayout container;
    Dialog dialog;
    TextView changeDriverButton;
    TextView supportLabel;
    TextView contactChatButton;
    /**
     * Raw lists of TextViews, each filled by one section builder; the enable and disable methods
     * iterate them with casts.
     */
    ArrayList chatRoomButtons;
    ArrayList changeDriverButtons;
    ArrayList agentListButtons;
    /**
     * Package-visible so CallOptionCallback can open follow-up dialogs on it.
     */
    Activity activity;

    public CallOptionDialog(Activity activity) {
        this.activity = activity;
        dialog = buildDialog();
    }

    /**
     * Reuses the shared plain layout from createPlainDialog. The help button is hidden, the back
     * button becomes a close icon, and the built-in button row and divider are hidden because all
     * actions live in the content list.
     */
    private Dialog buildDialog() {
        dialog = createPlainDialog(activity);

        TextView titleView = dialog.findViewById(R.id.tv_title);
        TextView contentView = dialog.findViewById(R.id.tv_content);
        TextView map_button = dialog.findViewById(R.id.bt_help);
        TextView cancelButton = dialog.findViewById(R.id.bt_back);
        View divider = dialog.findViewById(R.id.divide_buttons);
        LinearLayout buttonLayout = dialog.findViewById(R.id.ll_button);
        container = dialog.findViewById(R.id.ll_content);

        // Title and content come from the phone preferences and fall back to built-in text; an
        // empty stored content leaves the content view blank.
        String title = PrefStore.getString2(activity, PrefStore.phonePrefs, "title", "撥打555010接通乘客");
        String content = PrefStore.getString2(activity, PrefStore.phonePrefs, "content", "");
        titleView.setText(title);
        titleView.setTextColor(Color.parseColor(blackColor));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        contentView.setText(content);
        contentView.setTextColor(Color.parseColor(blackColor));
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        map_button.setVisibility(View.INVISIBLE);
        cancelButton.setOnClickListener(this::onDismissClick);
        cancelButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_x_blue, 0, 0, 0);
        cancelButton.setText("");
        cancelButton.setVisibility(View.VISIBLE);

        setLayoutOrientation(buttonLayout, LinearLayout.VERTICAL);

        //this is for the white space
        //top
        ScrollView scroll_content = dialog.findViewById(R.id.sc_content);
        // Height 0 with weight 1 lets the content scroll view take all vertical space left in its
        // LinearLayout parent; the cast throws if the parent uses other layout params.
        ViewGroup.LayoutParams linear_params = scroll_content.getLayoutParams();
        ((LinearLayout.LayoutParams) linear_params).height = 0;
        ((LinearLayout.LayoutParams) linear_params).weight = 1;

        //bottom
        ScrollView scroll_button = dialog.findViewById(R.id.sc_button);
        scroll_button.setVisibility(View.GONE);

        // Must run after container is assigned above, since it adds the views of every section to
        // it.
        populateContent();

        buttonLayout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        List<TextView> buttonViews = new ArrayList<>();

        setBackKeyListener(dialog);
        return dialog;
    }

    private void populateContent() {
        container.setVisibility(View.VISIBLE);

        TextView phoneNumberTitleView = createLabel("撥通乘客電話");
        ArrayList phoneNumberButtons = buildDispatchButtons();
        contactChatButton = createLabel("聊天室聯絡乘客");
        chatRoomButtons = buildChatRoomButtons();

        changeDriverButton = createLabel("改派");
        changeDriverButtons = buildReassignButtons();

        supportLabel = createLabel("客服協助:忙線時請等候");
        agentListButtons = buildAgentButtons("agentList", "[]");


        // Views are added in this order, so the chat options appear above the phone options even
        // though the phone section is built first.
        container.addView(contactChatButton);
        for (int i=0;i<chatRoomButtons.size();++i) {
            container.addView((TextView)chatRoomButtons.get(i));
        }
        container.addView(phoneNumberTitleView);
        for (int i=0;i<phoneNumberButtons.size();++i) {
            container.addView((TextView)phoneNumberButtons.get(i));
        }
        container.addView(changeDriverButton);
        for (int i=0;i<changeDriverButtons.size();++i) {
            container.addView((TextView)changeDriverButtons.get(i));
        }
        container.addView(supportLabel);
        for (int i=0;i<agentListButtons.size();++i) {
            container.addView((TextView)agentListButtons.get(i));
        }
    }

    private void onDismissClick(View view) {
        dialog.dismiss();
    }

    private ArrayList buildDispatchButtons() {
        ArrayList list = new ArrayList();
        TextView dialDispatchButton = createButton("撥給乘客", this::onDispatchClick);
        list.add(dialDispatchButton);
        return list;
    }

    /**
     * Each chat button is added only when its AppState flag equals "1". With both flags off the
     * list is empty and only the chat label shows.
     */
    private ArrayList buildChatRoomButtons() {
        ArrayList list = new ArrayList();
        if (AppState.balanceText.equals("1")) {
            TextView chatWithPassengerButton = createButton("乘客聊天室", this::onPassengerChatClick);
            list.add(chatWithPassengerButton);
        }

        if (AppState.amountText.equals("1")) {
            TextView chatWithServiceStaffButton = createButton("客服聊天室", this::onServiceChatClick);
            list.add(chatWithServiceStaffButton);
        }
        return list;
    }

    private void onPassengerChatClick(View view) {
        // Dismisses first, then opens the chat for the current serial; false selects the passenger
        // chat, and true (below) selects the service chat.
        dialog.dismiss();
        ((MainActivity)activity).openChatActivity(AppState.serialNo, false);
    }

    private void onServiceChatClick(View view) {
        dialog.dismiss();
        ((MainActivity)activity).openChatActivity(AppState.serialNo, true);
    }

    private ArrayList buildReassignButtons() {
        ArrayList list = new ArrayList();
        TextView changeDriverButton = createButton("請求派另一輛車", this::onReassignClick);
        list.add(changeDriverButton);
        return list;
    }

    private void onReassignClick(View view) {
        // The follow-up dialog is shown before this one is dismissed; the local named dialog
        // shadows the field, hence this.dialog.
        CarSwitchDialog dialog = new CarSwitchDialog(activity);
        dialog.getDialog().show();
        this.dialog.dismiss();
    }

    private void onDispatchClick(View view) {
        ResultCallback callback = new CallOptionCallback(this);
        // Every tap starts a new task while the dialog stays open; the callback later shows the
        // number list or an error.
        new DialNumberTask(activity, AppState.serialNo, DialNumberTask.WidType.WID_TYPE_DPH, callback).execute();
    }

    /**
     * Parses a JSON array of objects with btnTitle and phone; for example
     * [{"btnTitle":"A","phone":"123"}] gives one button labelled A that dials 123. The default
     * "[]" yields no buttons. A parse error or a non-object element ends the loop, and the buttons
     * built before it are kept.
     */
    private ArrayList buildAgentButtons(String key, String default_string) {
        ArrayList buttons = new ArrayList();
        String string = PrefStore.getString2(activity, PrefStore.phonePrefs, key, default_string);
        try {
            JSONArray jsonArray = new JSONArray(string);
            for (int i=0;i<jsonArray.length();++i) {
                JSONObject object = jsonArray.getJSONObject(i);
                // Each lambda captures its own element, so every button dials its own phone value.
                TextView btn = createButton(object.optString("btnTitle", ""), view -> onAgentCallClick(object, view));
                buttons.add(btn);
            }
        } catch (JSONException error) {
            error.printStackTrace();
        }

        return buttons;
    }

    private void onAgentCallClick(JSONObject object, View view) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call; a
        // missing phone gives a bare tel: URI.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + object.optString("phone", "")));
        activity.startActivity(intent);
        dialog.dismiss();
    }

    /**
     * Section header: full width, 20px top margin, black left-aligned text, no click handler.
     */
    private TextView createLabel(String str) {
        TextView view = new TextView(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = 20;
        view.setLayoutParams(layoutParams);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        view.setTextColor(Color.parseColor("#000000"));
        view.setGravity(Gravity.LEFT);
        view.setText(str);
        return view;
    }

    /**
     * Action entry: blue centred text with padding, wired to the given listener.
     */
    private TextView createButton(String str, View.OnClickListener listener) {
        TextView view = new TextView(activity);
        view.setText(str);
        view.setPadding(0, 20, 30, 20);
        view.setTextColor(Color.parseColor("#007AFF"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(listener);
        return view;
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Disabling dims the items to 20% opacity; the label is disabled too, though it has no click
     * handler.
     */
    public void setChatEnabled(boolean enabled) {
        contactChatButton.setEnabled(enabled);
        contactChatButton.setAlpha(enabled ? 1 : 0.2f);

        for (int i=0;i<chatRoomButtons.size();++i) {
            ((TextView)chatRoomButtons.get(i)).setEnabled(enabled);
            ((TextView)chatRoomButtons.get(i)).setAlpha(enabled ? 1 : 0.2f);
        }
    }

    /**
     * Unlike setChatEnabled, this changes only the label's opacity; the buttons get back both
     * their enabled state and full opacity.
     */
    public void enableChangeDriver() {
        changeDriverButton.setAlpha(1f);
        for (int i=0;i<changeDriverButtons.size();++i) {
            ((TextView)changeDriverButtons.get(i)).setEnabled(true);
            ((TextView)changeDriverButtons.get(i)).setAlpha(1f);
        }
    }

    public void disableChangeDriver() {
        changeDriverButton.setAlpha(0.2f);
        for (int i=0;i<changeDriverButtons.size();++i) {
            ((TextView)changeDriverButtons.get(i)).setEnabled(false);
            ((TextView)changeDriverButtons.get(i)).setAlpha(0.2f);
        }
    }
}
