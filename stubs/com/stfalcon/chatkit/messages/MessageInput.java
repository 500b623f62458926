// Stand-in for ChatKit (com.stfalcon.chatkit, not served): the chat input bar, an attachment button, a
// text field and a send button, plus the canned-message button of the app's copy of the library. It reports
// to the listeners the app sets: submit, attachments, typing and canned messages.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class MessageInput extends RelativeLayout {

    private static final long TYPING_TIMEOUT_MS = 1500;

    private final EditText messageInput;
    private final Button messageSendButton;
    private final Button attachmentButton;
    private final Button postCanMsgButton;
    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;
    private TypingListener typingListener;
    private PostCanMsgListener postCanMsgListener;
    private boolean typing;
    private final Runnable typingTimeout = this::stopTyping;

    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }

    public interface TypingListener {
        void onStartTyping();

        void onStopTyping();
    }

    public interface PostCanMsgListener {
        void onPostCanClick();
    }

    public MessageInput(Context context) {
        this(context, null);
    }

    public MessageInput(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        attachmentButton = new Button(context);
        attachmentButton.setText("+");
        postCanMsgButton = new Button(context);
        postCanMsgButton.setText("...");
        postCanMsgButton.setVisibility(GONE);
        messageInput = new EditText(context);
        messageSendButton = new Button(context);
        messageSendButton.setText(">");
        messageSendButton.setEnabled(false);
        bar.addView(attachmentButton);
        bar.addView(postCanMsgButton);
        bar.addView(messageInput, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(messageSendButton);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        attachmentButton.setOnClickListener(v -> {
            if (attachmentsListener != null) {
                attachmentsListener.onAddAttachments();
            }
        });
        postCanMsgButton.setOnClickListener(v -> {
            if (postCanMsgListener != null) {
                postCanMsgListener.onPostCanClick();
            }
        });
        messageSendButton.setOnClickListener(v -> submit());
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                messageSendButton.setEnabled(s.length() > 0);
                if (s.length() > 0) {
                    if (!typing) {
                        typing = true;
                        if (typingListener != null) {
                            typingListener.onStartTyping();
                        }
                    }
                    removeCallbacks(typingTimeout);
                    postDelayed(typingTimeout, TYPING_TIMEOUT_MS);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /** Shows the canned-message button of the app's input bar when enabled. */
    public void enablePostCanMsg(Context context, boolean enabled) {
        postCanMsgButton.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setAttachmentsListener(AttachmentsListener attachmentsListener) {
        this.attachmentsListener = attachmentsListener;
    }

    public void setTypingListener(TypingListener typingListener) {
        this.typingListener = typingListener;
    }

    public void setPostCanMsgListener(PostCanMsgListener postCanMsgListener) {
        this.postCanMsgListener = postCanMsgListener;
    }

    public EditText getInputEditText() {
        return messageInput;
    }

    public Button getButton() {
        return messageSendButton;
    }

    private void submit() {
        if (inputListener != null && inputListener.onSubmit(messageInput.getText())) {
            messageInput.setText("");
        }
        removeCallbacks(typingTimeout);
        stopTyping();
    }

    private void stopTyping() {
        if (typing) {
            typing = false;
            if (typingListener != null) {
                typingListener.onStopTyping();
            }
        }
    }
}
