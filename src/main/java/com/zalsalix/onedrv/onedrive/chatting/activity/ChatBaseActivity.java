package com.zalsalix.onedrv.onedrive.chatting.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.content.ContextCompat;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;
import com.zalsalix.onedrv.onedrive.chatting.item.ChatMessage;
import com.zalsalix.onedrv.onedrive.chatting.utils.ChatUtils;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;

import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia;
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;
import androidx.activity.result.contract.ActivityResultContracts.TakePicture;

import upload.FileUtils;
import app.tasks.ImageUploadTask;

import com.stfalcon.chatkit.commons.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base activity for chat screens: takes or picks photos and uploads them
 */
public abstract class ChatBaseActivity  extends AppCompatActivity
        implements MessagesListAdapter.SelectionListener, MessagesListAdapter.OnLoadMoreListener {

    //Holds the string tag that identifies ChatBaseActivity
    private final String TAG = ChatBaseActivity.class.getSimpleName();

    /**
     * Constant chat identifier; every subclass sees "0".
     */
    protected final String chatId = "0";
    //Loads images into views
    protected ImageLoader imageLoader;
    //Adapter for the chat messages
    protected MessagesListAdapter messageList;
    //Number of selected messages
    private int selectedIndex;

    private ActivityResultLauncher cameraLauncher;
    private ActivityResultLauncher galleryLauncher;
    private ActivityResultLauncher permissionLauncher;

    //Copies the content of the given Uri into a temporary File
    private static File copyUriToTempFile(Context context, Uri uri) {
        // Always the same "temp.jpg" path, so each pick or photo overwrites the one before.
        File file = new File(context.getFilesDir(), "temp.jpg");
        if (uri != null) {
            try {
                //Temporary file container for loading item
                FileInputStream input = new FileInputStream(context.getContentResolver().openFileDescriptor(uri, "r").getFileDescriptor());
                FileOutputStream output = new FileOutputStream(file);
                // Copies the source in chunks until the end of the stream. On IOException the
                // streams stay open and a file is still returned.
                byte[] buffer = new byte[8192];
                BufferedInputStream bins = new BufferedInputStream(input);
                int len;
                while ((len = bins.read(buffer)) != -1) {
                    //Write buffer to output file
                    output.write(buffer, 0, len);
                }
                //Close the input and output files
                input.close();
                output.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    //Return a Uri from a temporary file
    private Uri createTempImageUri() {
        String path = this.getFilesDir().toString();
        File tempImage = new File(path, "temp.jpg");

        // The authority must match a FileProvider declared as package name + ".provider", or
        // getUriForFile throws.
        return FileProvider.getUriForFile(ChatBaseActivity.this, getPackageName() + ".provider", tempImage);
    }

    //Load a given Image Url into the provided ImageView
    private void loadImageInto(ImageView imageView, String url, Object payload) {
        Picasso.with(this)
                .load(url)
                .into(imageView);
    }

    //Called when the camera app returns
    private void onCameraResult(Boolean success) {
        if (success) {
            // Relies on FileUtils.getTempFile pointing at the same "temp.jpg" the camera wrote to
            // through createTempImageUri.
            File file = FileUtils.getTempFile(this);
            uploadFile(file);
        }
    }

    //Called after User selects an Image from the Gallery
    private void onGalleryResult(Uri uri) {
        if (uri == null)
            return;

        // The copy's return value is ignored; the upload reads the temp file again through
        // FileUtils.
        ChatBaseActivity.copyUriToTempFile(this, uri);
        uploadFile(FileUtils.getTempFile(this));
    }

    //Called with the result of the camera permission request
    private void onCameraPermissionResult(Boolean granted) {
        if (granted) {
            // After the permission is granted, the camera launch is retried with the same URI as
            // takePhoto.
            cameraLauncher.launch(createTempImageUri());
        }
    }

    /**
     * Hide the keyboard if the view is visible
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Upload a given file and add it as a chat item
     * @param file File to be uploaded
     */
    private void uploadFile(File file) {
        Log.d(TAG, "startUploadFile");
        if (file != null) {
            //Prepare and start the upload task
            ImageUploadTask photoUploadTask = new ImageUploadTask(file, new ResultTask.ResultListener() {
                @Override
                public void onResult(Object result) {
                    // Assumes the upload result is the uploaded file's id as a String; any other
                    // type throws ClassCastException.
                    handleUploadResult((String) result);
                }

                @Override
                public void onFail(String message) {
                    // A failure is only logged, and onFileUploaded is never called with false from
                    // here.
                    Log.d(TAG, message);
                }

                public void handleUploadResult(String fileId) {
                    Log.d(TAG, fileId);
                    //Add the uploaded file as a new chat item
                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setFileName(fileId);
                    chatMessage.updateTimeStamp();
                    chatMessage.generateMsgId();
                    chatMessage.setMine(true);
                    // success is always true on this path.
                    onFileUploaded(chatMessage, true);
                }
            });
            photoUploadTask.start();
        }
    }

    /**
     * Create this Activity
     * @param savedInstanceState Bundle containing this Activity state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launchers must be registered here, during creation; registering them after the activity
        // is started throws.
        imageLoader = (loadImageInView, url, payload) -> loadImageInto(loadImageInView, url, payload);

        //Step 1a: retrieve the result of the camera app
        cameraLauncher = registerForActivityResult(new TakePicture(),
                this::onCameraResult
        );

        //Step 1b: retrieve the result of the gallery app
        galleryLauncher = registerForActivityResult(new PickVisualMedia(),
                this::onGalleryResult
        );

        //Step 2: retrieve the result of the permission request, if needed
        permissionLauncher = registerForActivityResult(new RequestPermission(),
                this::onCameraPermissionResult
        );
    }

    /**
     * Open the camera to take a photo
     */
    public void takePhoto() {
        //Hide the keyboard first
        ChatUtils.dismissInput(this);

        // Checks the CAMERA runtime permission first. If it is missing, the request result
        // re-enters through onCameraPermissionResult.
        boolean permissionGranted = (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED);

        if (permissionGranted) {
            cameraLauncher.launch(createTempImageUri());
        } else {
            // Step 2: request permission, and re-launch the camera upon grant
            permissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    /**
     * Open the gallery to pick an image
     */
    public void pickImage() {
        //Hide the keyboard first
        ChatUtils.dismissInput(this);
        galleryLauncher.launch(
                new PickVisualMediaRequest.Builder()
                        .setMediaType(PickVisualMedia.ImageOnly.INSTANCE)
                        .build()
        );
    }

    /**
     * Message selection changed
     * @param count Number of selected messages
     */
    @Override
    public void onSelectionChanged(int count) {
        // Stores the selection count; it is never read in this class.
        selectedIndex = count;
    }

    /** Load more is not implemented */

    @Override
    public void onLoadMore(int page, int totalItemsCount) {

    }


    /**
     * Called when a file has been uploaded
     * @param chatMessage Details of the uploaded chatMessage
     * @param success True, if the file is uploaded successfully
     */
    abstract protected void onFileUploaded(ChatMessage chatMessage, boolean success);

}
