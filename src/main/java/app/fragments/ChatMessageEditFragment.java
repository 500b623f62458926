package app.fragments;

import app.chat.BaseChatModel;
import app.chat.ChatUser;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.common.BackgroundStyles;
import config.AppState;

import app.tasks.FourFieldTask;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import dialogs.MessageDialog;
import dialogs.DialogStyles;

import app.loading.DialogFactory;

/**
 * This fragment lets user update message in chat room
 */
public class ChatMessageEditFragment extends Fragment {
    private TextView sortLabel;
    private TextView nameLabel;
    private TextView typeLabel;
    private TextView msgLabel;

    // small views
    private TextView titleView;
    private TextView backButton;
    private TextView completeButton;

    // inputs
    private EditText sortInput;
    private EditText nameInput;
    private EditText msgInput;
    private Spinner typeSpinner;
    private ArrayAdapter typeAdapter;
    private Dialog loadingDialog;
    private int selectedType;
    /**
     * The spinner position maps to these labels in order; the request sends position plus one, so
     * the first entry is sent as "1" and the last as "4".
     */
    private static final String[]typeNames={"隊員上傳", "站務訊息", "語音訊息", "校正車數"};


    // Listeners
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) requireActivity()).popFragment();
            }
        });
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedType = i;
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sort = sortInput.getText().toString();
                String name = nameInput.getText().toString();
                // Item positions are zero-based, so one is added: position 2 is sent as type "3".
                String type = String.valueOf(selectedType + 1);
                String msg = msgInput.getText().toString();
                // The loading dialog stays up until either callback dismisses it.
                loadingDialog.show();
                ResultTask.ResultListener taskResultListener = new ResultTask.ResultListener() {
                    @Override
                    public void onResult(Object result) {
                        String message = (String) result;
                        MessageDialog.showDoneWithAction(requireContext(), "提示", message, new DialogStyles.DismissCallback() {
                            @Override
                            public void onAction() {
                                // After the user confirms the result, a click on the back button
                                // pops this fragment as if the user had pressed it.
                                backButton.performClick();
                            }
                        }).show();
                        loadingDialog.dismiss();
                    }
                    @Override
                    public void onFail(String result) {
                        MessageDialog.showDone(requireContext(), "錯誤提示", result).show();
                        loadingDialog.dismiss();
                    }
                };
                // The first argument is passed as null; the four input values follow in the order
                // sort, name, type, message.
                FourFieldTask updateMsg = new FourFieldTask(null,sort, name, type, msg,taskResultListener);
                updateMsg.start();
            }
        });
    }

    // UI setup
    private void setupUi() {
        applyTheme();
        bindListeners();
    }


    private void applyTheme() {
        titleView.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
        backButton.setCompoundDrawablesWithIntrinsicBounds(
                AppState.debugMode ? R.drawable.icon_left_arrow_night : R.drawable.icon_left_arrow, 0, 0, 0);

        sortLabel.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
        nameLabel.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
        typeLabel.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
        msgLabel.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
        int cornerRadius = 3;
        int hintSize = 17;
        int buttonSize = 24;
        BackgroundStyles.styleTextButton(requireContext(), completeButton, cornerRadius, hintSize, buttonSize, "更新");
        BackgroundStyles.setBackgroundHex(requireContext(), sortInput, "#F2F2F2", hintSize);
        BackgroundStyles.setBackgroundHex(requireContext(), nameInput, "#F2F2F2", hintSize);
        BackgroundStyles.setBackgroundHex(requireContext(), msgInput, "#F2F2F2", hintSize);
    }


    public ChatMessageEditFragment() {
        // Required empty public constructor
    }

    /**
     * The room and the user are stored as serializable arguments, so they survive re-creation of
     * the fragment.
     */
    public static ChatMessageEditFragment newInstance(BaseChatModel room, ChatUser can_msg) {
        ChatMessageEditFragment fragment = new ChatMessageEditFragment();
        Bundle args = new Bundle();
        args.putSerializable("room", room);
        args.putSerializable("can_msg", can_msg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_post_chat_can_msg_edit, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // setupUi runs on every resume, so the theme is reapplied and the listeners are replaced
        // each time the fragment comes back to the foreground.
        setupUi();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sortLabel = view.findViewById(R.id.tv_sort);
        nameLabel = view.findViewById(R.id.tv_name);
        typeLabel = view.findViewById(R.id.tv_type);
        msgLabel = view.findViewById(R.id.tv_msg);

        titleView = view.findViewById(R.id.tv_title);
        backButton = view.findViewById(R.id.tv_back);
        completeButton = view.findViewById(R.id.tv_complete);

        sortInput = view.findViewById(R.id.et_sort);
        nameInput = view.findViewById(R.id.et_name);
        typeSpinner = view.findViewById(R.id.et_type);
        msgInput = view.findViewById(R.id.et_msg);
        // The dialog and the spinner adapter are created once per view, before setupUi binds
        // listeners that use them.
        loadingDialog = DialogFactory.createLoadingDialog(requireContext());
        typeAdapter=new ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_dropdown_item,typeNames);
        typeSpinner.setAdapter(typeAdapter);

        // getArguments() returns null when the fragment was built with the constructor instead of
        // newInstance, and then this line throws.
        BaseChatModel temp = (BaseChatModel) getArguments().getSerializable("room");
        ChatUser temp_can_msg = (ChatUser) getArguments().getSerializable("can_msg");
    }
}
