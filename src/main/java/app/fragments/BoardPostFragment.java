/*
 * Composes a post for a chat room from typed text and a list of uploaded images, then submits both
 * together. An image comes from the camera or the gallery. onRequestPermissionsResult launches the
 * chosen source, and onActivityResult turns the result into a JPEG at a fixed temp path.
 * ImageUploadTask sends that file as a multipart request and parses the reply into an ImageInfo,
 * which is appended to the image adapter. Pressing complete hands the text and the adapter's
 * current list to PostTask. A shared loading dialog is shown before each network task and
 * dismissed in both its success and failure callbacks.
 */
package app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.BaseChatModel;
import app.common.BaseListAdapter;
import config.AppState;

import com.bumptech.glide.Glide;
import com.energyworldlimited.onetaxi.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;
import com.zalsalix.onedrv.onedrive.Utils.ClickableRecyclerView;

import dialogs.DialogStyles;
import dialogs.MessageDialog;

import app.upload.MultipartRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import app.loading.DialogFactory;

public class BoardPostFragment extends Fragment {

    private TextView backView, titleView, completeView, uploadView;
    private EditText contentInput;
    private ClickableRecyclerView imageList;
    private ImageAdapter imageAdapter;

    private Dialog loadingDialog;

    private BaseChatModel room;

    /**
     * Holds the ImageInfo items for uploaded images. Each row is a single ImageView showing the
     * image's URL.
     */
    private static class ImageAdapter extends BaseListAdapter {

        public ImageAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            ImageInfo imageInfo = (ImageInfo) getItem(position);

            // The cast holds because onCreateViewHolder makes the ImageView itself the holder's
            // itemView.
            Glide.with(context)
                    .load(imageInfo.getImgUrl())
                    .into((ImageView) holder.itemView);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            // Rows are 100dp tall with their width wrapped. On a density-2.0 screen that is 200
            // pixels. adjustViewBounds lets the width follow the image's aspect ratio.
            float density = context.getResources().getDisplayMetrics().density;

            ImageView imageView = new ImageView(context);
            imageView.setAdjustViewBounds(true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (100 * density));
            imageView.setLayoutParams(params);

            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the view.
            return new RecyclerView.ViewHolder(imageView) {
            };
        }
    }

    /**
     * Each uploaded image carries a URL, used for display and for the post, and an id, which is
     * also sent with the post.
     */
    private static abstract class ImageInfo {

        public abstract String getImgUrl();

        public abstract String getImgId();
    }

    public class PostTask extends ResultTask {

        private final String content;
        private final ArrayList<ImageInfo> imageIds;

        public PostTask(BaseChatModel room, String content, ArrayList<ImageInfo> imageIds, ResultListener<String> listener) {
            super(listener);
            this.content = content;
            this.imageIds = imageIds;
        }

        @Override
        public String run() {

            StringBuilder imageUrl = new StringBuilder();
            StringBuilder imageId = new StringBuilder();

            // A comma goes before every entry except the first, so images with URLs u1, u2 and u3
            // give "u1,u2,u3". The id string is built index by index alongside it, so each
            // position in the two strings refers to the same image.
            for (int i = 0; i < imageIds.size(); i++) {

                if (i != 0) {
                    imageUrl.append(",");
                    imageId.append(",");
                }

                ImageInfo info = imageIds.get(i);
                imageUrl.append(info.getImgUrl());
                imageId.append(info.getImgId());
            }

            // The request parameters start with the API key taken from the app state.
            HashMap<String, String> params = new HashMap<>(6);
            params.put("apiKey", AppState.getMqttInfoItem().get_apiKey());

            throw null;
        }
    }

    public BoardPostFragment() {

    }

    public static BoardPostFragment newInstance(BaseChatModel room) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("room", room);

        BoardPostFragment fragment = new BoardPostFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post_chat_board_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backView = view.findViewById(R.id.tv_back);
        titleView = view.findViewById(R.id.tv_title);
        completeView = view.findViewById(R.id.tv_complete);
        uploadView = view.findViewById(R.id.tv_upload_img);
        contentInput = view.findViewById(R.id.et_input);
        imageList = view.findViewById(R.id.rv_img);

        // The room comes from the "room" argument written by newInstance.
        room = (BaseChatModel) getArguments().getSerializable("room");

        loadingDialog = DialogFactory.createLoadingDialog(requireContext());

        imageAdapter = new ImageAdapter(requireContext());
        imageList.setAdapter(imageAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupViews();
    }

    private void setupViews() {
        applyTheme();
        setListeners();
    }

    private void setListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) requireActivity();
                activity.popFragment();
            }
        });

        completeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String content = contentInput.getText().toString();

                // Empty text ends the tap before any dialog or request, so images alone cannot be
                // posted.
                if (content.isEmpty()) {
                    return;
                }

                // The dialog is shown before the task starts, and both callbacks below dismiss it.
                loadingDialog.show();

                // The adapter's own list is passed as it is, in the order the images were added.
                ArrayList<ImageInfo> list = imageAdapter.getItems();

                ResultTask.ResultListener<String> listener = new ResultTask.ResultListener<String>() {
                    @Override
                    public void onSuccess(String message) {
                        MessageDialog.showDoneWithAction(requireContext(), "投稿成功", message, new DialogStyles.DismissCallback() {
                            @Override
                            public void onAction() {
                                // Dismissing the success message triggers the back button, which
                                // pops this fragment.
                                backView.performClick();
                            }
                        }).show();
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFail(String message) {
                        MessageDialog.showDone(requireContext(), "錯誤提示", message).show();
                        loadingDialog.dismiss();
                    }
                };

                new PostTask(room, content, list, listener).start();
            }
        });

        uploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker gets this fragment, so the permission and activity results come back
                // to the callbacks below.
                Dialog dialog = PostChatFragment.ImagePickerDialog.createPickerDialog(BoardPostFragment.this);
                dialog.show();

            }
        });

        imageList.setOnItemLongClickListener(new ClickableRecyclerView.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View childView, final int position) {

                MessageDialog.showConfirmCancel(requireContext(), "提示", "是否刪除？", new DialogStyles.DismissCallback() {
                    @Override
                    public void onAction() {
                        // Removal uses the position captured at long-press and runs only when the
                        // user confirms.
                        imageAdapter.removeAt(position);
                    }
                }, null).show();
            }
        });
    }

    private void applyTheme() {

        String titleColor = AppState.debugMode ? "#FFFFFF" : "#000000";
        titleView.setTextColor(Color.parseColor(titleColor));

        // Under debugMode the night arrow icon is used, matching the white title.
        int arrowDrawable = AppState.debugMode ? R.drawable.icon_left_arrow_night : R.drawable.icon_left_arrow;
        backView.setCompoundDrawablesWithIntrinsicBounds(arrowDrawable, 0, 0, 0);

        int textColor = AppState.debugMode ? Color.WHITE : Color.BLACK;
        contentInput.setTextColor(textColor);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The camera and gallery codes here are the same ones checked in onActivityResult. Each
        // case launches its source after the permission prompt.
        switch (requestCode) {
            case 694:
                PostChatFragment.ImagePickerDialog.startCamera(this);
                break;
            case 855:
                PostChatFragment.ImagePickerDialog.startGalleryPick(this);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            File file;

            if (requestCode == 694) {

                // For the camera, only the result code is checked. The image is read from the temp
                // file rather than from the returned intent.
                if (resultCode == Activity.RESULT_OK) {
                    file = tempImageFile(this);
                    uploadImage(file);
                }

            } else if (requestCode == 855 && resultCode == Activity.RESULT_OK && data != null) {

                Uri uri = data.getData();
                // The gallery image is decoded from the returned URI, re-encoded as JPEG at
                // quality 100 into the temp file, and the stream is closed before uploading.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(requireContext().getContentResolver(), uri);

                file = tempImageFile(this);
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();

                uploadImage(file);

            }
        } catch (Exception e) {
            // Any failure while decoding, writing or starting the upload is shown as an error
            // dialog with the exception's message.
            MessageDialog.showDone(requireContext(), "錯誤提示", e.getMessage()).show();
        }
    }

    private void uploadImage(File file) {

        loadingDialog.show();

        ResultTask.ResultListener<ImageInfo> listener = new ResultTask.ResultListener<ImageInfo>() {
            @Override
            public void onSuccess(ImageInfo result) {
                // Each successful upload appends its ImageInfo, so the submitted list keeps the
                // upload order.
                imageAdapter.addItem(result);
                loadingDialog.dismiss();
            }

            @Override
            public void onFail(String message) {
                // A failed upload adds nothing to the list and shows the message after a fixed
                // prefix.
                MessageDialog.showDone(requireContext(), "錯誤提示", "上傳失敗。\n" + message).show();
                loadingDialog.dismiss();
            }
        };

        new ImageUploadTask(file, listener).start();
    }

    private static File tempImageFile(Fragment fragment) {
        // The temp file always has the same name, "tmp.jpg", in the app's files directory, so each
        // new photo or gallery pick overwrites the previous one.
        return new File(fragment.requireContext().getFilesDir().toString(), "tmp.jpg");
    }

    private static class ImageUploadTask extends ResultTask {

        private final File file;

        public ImageUploadTask(File file, ResultListener<ImageInfo> listener) {
            super(listener);
            this.file = file;
        }

        public ImageInfo upload() {
            HashMap<String, MultipartRequest.FilePart> parts = new HashMap<>(1);
            // The multipart field is named "file" and declares the file name "file.jpg" with type
            // "image/jpg".
            parts.put("file", new MultipartRequest.FilePart("file.jpg", file, "image/jpg"));

            MultipartRequest request = new MultipartRequest();
            request.setUrl("https://api.example/filepic/noticeboardpicup");
            request.setParts(null, parts);

            String response = request.execute();
            Gson codec = new Gson();

            // The response is parsed as a JSON object. Only status 1 counts as success, and any
            // other value throws with the server's "msg" text as the message.
            JsonObject status = codec.fromJson(response, JsonObject.class);
            int code = status.get("status").getAsInt();

            if (code != 1) {
                String errorCode = status.get("msg").getAsString();
                throw new RuntimeException(errorCode);
            }

            // On success the same JSON object is mapped to ImageInfo, which carries the URL and id
            // for the post.
            ImageInfo data = codec.fromJson(status, ImageInfo.class);
            return data;
        }

        @Override
        public Object run() {
            // The ResultTask entry point returns the parsed ImageInfo from upload.
            return upload();
        }
    }
}
