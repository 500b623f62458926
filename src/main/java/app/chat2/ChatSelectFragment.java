/*
 * Builds a small picker panel with camera, album and cancel buttons and forwards each tap to the
 * host activity. Only ChatActivity and PostChatActivity hosts are served: camera calls takePhoto,
 * album calls pickImage and cancel calls hideSelectFragment, while under any other host a tap only
 * logs. Background and text colors come from app resources and are applied after the buttons are
 * set up.
 */
package app.chat2;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.chatpost.activity.PostChatActivity;
import com.zalsalix.onedrv.onedrive.chatting.activity.ChatActivity;

import app.common.ResourceUtils;

public class ChatSelectFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("[FCS]", "onCreateView");
        View view = inflater.inflate(R.layout.frag_chat_select, container, false);
        initView(view);
        return view;
    }


    /**
     * initStyles looks up the same three buttons again by id, so each id must exist in
     * frag_chat_select; a missing one makes findViewById return null and the setTextColor call
     * throw NullPointerException.
     */
    private void initView(View view) {
    	Log.d("[FCS]", "initView");
        setupCameraButton(view);
        setupAlbumButton(view);
        setupCancelButton(view);
        initStyles(view);
    }
    

    private void setupCameraButton(View view) {
        final Button cameraButton = (Button) view.findViewById(R.id.id_chat_camera_button);
        cameraButton.setVisibility(View.VISIBLE);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("[FCS]", "onClick");
                // The host is read at tap time, so a fragment detached from its activity gets null
                // and neither branch runs.
                Activity activity = getActivity();
                if (activity instanceof ChatActivity) {
                    ((ChatActivity) getActivity()).takePhoto();
                } else if (activity instanceof PostChatActivity) {
                    ((PostChatActivity) getActivity()).takePhoto();
                }
            }
        });
    }
    
    

    
    private void setupAlbumButton(View view) {
        final Button albumButton = (Button) view.findViewById(R.id.id_chat_album_button);
        albumButton.setVisibility(View.VISIBLE);
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("[FCS]", "onClick");
                Activity activity = getActivity();

                if (activity instanceof ChatActivity) {
                    ((ChatActivity) getActivity()).pickImage();
                } else if (activity instanceof PostChatActivity) {
                    ((PostChatActivity) getActivity()).pickImage();
                }
            }
        });
    }
    
    

    private void initStyles(View view) {
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.id_chat_sel_layout);
        layout.setBackgroundColor(ResourceUtils.getColor(getContext(), R.color.ChatPhotoSelectorDialogBg));
        LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.id_chat_sel_layout1);
        layout1.setBackgroundColor(ResourceUtils.getColor(getContext(), R.color.ChatPhotoSelectorButtonBg));
        // The buttons are typed as TextView because only setTextColor is needed, which Button
        // inherits.
        TextView cameraButton = (Button) view.findViewById(R.id.id_chat_camera_button);
        TextView albumButton = (Button) view.findViewById(R.id.id_chat_album_button);
        TextView cancelButton = (Button) view.findViewById(R.id.id_chat_sel_cancel_button);

        cameraButton.setTextColor(ResourceUtils.getColor(getContext(), R.color.PrimaryTextColor));
        albumButton.setTextColor(ResourceUtils.getColor(getContext(), R.color.PrimaryTextColor));
        cancelButton.setTextColor(ResourceUtils.getColor(getContext(), R.color.PrimaryTextColor));

        View layout2 = (LinearLayout) view.findViewById(R.id.id_chat_sel_layout2);
        Activity activity = getActivity();
        // The drawable is loaded only while attached to an activity; without one, layout2 keeps
        // its current background.
        if (activity != null) {
            layout2.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.shape_chat_select));
        }
    }
    
    
    private void setupCancelButton(View view) {
        final Button cancelButton = (Button) view.findViewById(R.id.id_chat_sel_cancel_button);
        // The activity is captured once, when the view is built; handleCancel tests this captured
        // host's type but calls hideSelectFragment on the current getActivity().
        final Activity activity = getActivity();
        if (activity != null) {
            // Uses the same drawable as layout2, giving the cancel button a matching background.
            cancelButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.shape_chat_select));
        }
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(v -> handleCancel(activity, v));
    }

    private void handleCancel(Activity activity, View v) {
        Log.d("[FCS]", "onClick");
        if (activity instanceof ChatActivity) {	        	
        	((ChatActivity)getActivity()).hideSelectFragment();
        } else if (activity instanceof PostChatActivity) {
            ((PostChatActivity) getActivity()).hideSelectFragment();
        }
    }
}
