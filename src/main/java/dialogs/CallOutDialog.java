/*
 * Shows a fixed call-out dialog built from the dialog_call_out layout, with chat entries for the
 * passenger and the service staff, two dial options and a cancel entry. Construction inflates the
 * layout, sizes the window, finds each view and sets chat visibility. Then populate assigns the
 * texts and the listener fields declared above. The chat listeners act only when the activity is a
 * MainActivity.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import config.AppState;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;

public class CallOutDialog {

    TextView titleView;
    TextView contentView;
    TextView chatUserButton;
    TextView chatAgentButton;
    TextView dialNormalButton;
    TextView dialMvpnButton;
    TextView cancelButton;
    Activity activity;
    Dialog dialog;

    /**
     * Dismisses, then opens the chat for the current serial as the passenger side (false); the
     * agent listener below passes true.
     */
    View.OnClickListener chatUserListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            String serialNo = AppState.serialNo;
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).openChatActivity(serialNo, false);
            }
        }
    };

    View.OnClickListener chatAgentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            String serialNo = AppState.serialNo;
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).openChatActivity(serialNo, true);
            }
        }
    };

    View.OnClickListener dialNormalListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both dial listeners open the dialer with a fixed number filled in, without calling
            // directly, then dismiss.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + "555010"));
            activity.startActivity(intent);
            dialog.dismiss();
        }
    };

    View.OnClickListener dialMvpnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + "99555010"));
            activity.startActivity(intent);
            dialog.dismiss();
        }
    };

    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    };

    public CallOutDialog(Activity activity) {
        // Passes false, which selects the passenger title in populate.
        init(activity, false);
    }

    private void init(Activity activity, boolean isAdd) {

        this.activity = activity;
        // The transparent style plus configureWindow gives a borderless dialog as wide as the
        // screen and as tall as its content.
        Dialog innerDialog = new Dialog(activity, R.style.dialogTransparent);
        innerDialog.setContentView(R.layout.dialog_call_out);
        configureWindow(innerDialog);

        titleView = innerDialog.findViewById(R.id.tv_title);
        contentView = innerDialog.findViewById(R.id.tv_content);
        chatUserButton = innerDialog.findViewById(R.id.chat_user_btn);
        chatAgentButton = innerDialog.findViewById(R.id.chat_agent_btn);
        dialNormalButton = innerDialog.findViewById(R.id.tv_button1);
        dialMvpnButton = innerDialog.findViewById(R.id.tv_button2);
        cancelButton = innerDialog.findViewById(R.id.tv_button3);

        // Visibility is set only when balanceText equals "1"; otherwise both chat entries keep the
        // visibility the layout declares.
        String balance = "1";
        if (AppState.balanceText.equals(balance)) {
            if (activity instanceof MainActivity) {
                chatUserButton.setVisibility(View.VISIBLE);
                chatAgentButton.setVisibility(View.VISIBLE);
            } else {
                chatUserButton.setVisibility(View.GONE);
                chatAgentButton.setVisibility(View.GONE);
            }
        }

        // The listener fields read this field at click time, so it must point at the inflated
        // dialog before any option is tapped.
        dialog = innerDialog;
        populate(isAdd);
    }

    protected void configureWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Every option gets the same blue text colour that CallOptionDialog uses for its action
     * entries.
     */
    private void setupOption(TextView view, String text, View.OnClickListener listener) {
        view.setText(text);
        view.setOnClickListener(listener);
        view.setTextColor(Color.parseColor("#007AFF"));
    }

    /**
     * An empty string hides the view entirely so no blank space is left; any other text is shown.
     */
    private void setOptionalText(TextView view, String text) {
        String variable = "";
        if (text.equals(variable)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }

    private void setText(TextView view, String text) {
        view.setText(text);
    }

    private void populate(boolean isAdd) {
        if (!isAdd) {
            String title = "撥打555010接通乘客";
            setText(titleView, title);
        } else {
            String title = "撥打555010接通客服";
            setText(titleView, title);
        }

        // Content is always empty here, so the content view is always hidden.
        String content = "";
        setOptionalText(contentView, content);

        String balance = "1";
        // Chat entries get text and listeners only under the same condition that makes them
        // visible.
        if (AppState.balanceText.equals(balance) && activity instanceof MainActivity) {
            setupOption(chatUserButton, "乘客聊天室", chatUserListener);
            setupOption(chatAgentButton, "客服聊天室", chatAgentListener);
        }

        setupOption(dialNormalButton, "一般用戶撥打電話", dialNormalListener);
        setupOption(dialMvpnButton, "遠傳MVPN撥打電話", dialMvpnListener);
        setupOption(cancelButton, "取消撥號", cancelListener);
    }

    public void show() {
        dialog.show();
    }
}
