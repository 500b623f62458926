/*
 * Offers a three-choice picker (camera, album, cancel) for photographing a document, and
 * separately uploads a chosen file and reports codes for it. The picker factory only builds the
 * dialog: the caller supplies three ActivityResultLaunchers, shows the dialog and handles their
 * results. Camera launches write into one fixed file, temp.jpg in the app's files directory,
 * shared through a FileProvider whose authority is built from the package name. Choosing the album
 * deletes that file first. The upload path reports code 1 to the UploadCallback when it starts,
 * then the server-returned code once the task reports an OK state.
 */
package dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.UploadImageTask;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ValueCallback2;

import androidx.activity.result.ActivityResultLauncher;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ImagePickDialog extends BaseDialog {

    // =====================================
    // 1. 建立選擇圖片對話框
    // =====================================

    /**
     * 建立圖片來源選擇對話框
     */
    public static Dialog createPickerDialog(Activity activity,
                                            ActivityResultLauncher permissionLauncher,
                                            ActivityResultLauncher photoLauncher,
                                            ActivityResultLauncher galleryLauncher,
                                            String type) {
        Dialog dialog = BaseDialog.createPlainDialog(activity);

        TextView title = dialog.findViewById(R.id.tv_title);
        TextView content = dialog.findViewById(R.id.tv_content);
        LinearLayout buttonLayout = dialog.findViewById(R.id.ll_button);

        BaseDialog.setLayoutOrientation(buttonLayout, LinearLayout.VERTICAL);
        ArrayList<TextView> buttons = new ArrayList<>();
        // Three vertical buttons are created, and indices 0, 1 and 2 are bound to camera, album
        // and cancel below, so the count and the order must stay in step.
        BaseDialog.createButtonViews(activity, buttons, 3, buttonLayout.getOrientation());
        BaseDialog.addButtonsWithDividers(activity, buttonLayout, buttons, buttonLayout.getOrientation());
        buttonLayout.setGravity(Gravity.CENTER);

        // The body names the document to photograph, chosen by type; an unknown type leaves the
        // body empty.
        styleTitle(title, "請選擇方式", content, titleFor(type));

        bindCameraButton(dialog, activity, buttons.get(0), permissionLauncher, photoLauncher);
        bindAlbumButton(dialog, activity, buttons.get(1), galleryLauncher);
        bindCancelButton(dialog, buttons.get(2));
        BaseDialog.setBackKeyListener(dialog);

        // The dialog is returned unshown, and the caller decides when to display it.
        return dialog;
    }

    // =====================================
    // 2. 底下不同按鈕的處理
    // =====================================

    /**
     * 綁定拍照按鈕
     */
    private static void bindCameraButton(Dialog dialog,
                                         Activity activity,
                                         TextView button,
                                         ActivityResultLauncher permissionLauncher,
                                         ActivityResultLauncher photoLauncher) {
        BaseDialog.setTextWithColor(button, "拍照", BaseDialog.blueColor);
        button.setOnClickListener(v -> takePhoto(activity, photoLauncher, permissionLauncher, dialog, v));
    }

    /**
     * 綁定相簿按鈕
     */
    private static void bindAlbumButton(Dialog dialog,
                                        Activity activity,
                                        TextView button,
                                        ActivityResultLauncher galleryLauncher) {
        BaseDialog.setTextWithColor(button, "相冊", BaseDialog.blueColor);
        button.setOnClickListener(v -> pickImage(activity, galleryLauncher, dialog, v));
    }

    /**
     * 綁定取消按鈕
     */
    private static void bindCancelButton(Dialog dialog, TextView button) {
        BaseDialog.setTextWithColor(button, "取消", BaseDialog.redColor);
        button.setOnClickListener(v -> dismissDialog(dialog, v));
    }

    // =====================================
    // 3. 其餘按鈕相關方法
    // =====================================

    private static void styleTitle(TextView title,
                                   String titleText,
                                   TextView content,
                                   String contentText) {
        title.setText(titleText);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        title.setTextColor(Color.parseColor("#000000"));

        content.setText(contentText);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        content.setTextColor(Color.parseColor("#000000"));
    }

    private static void pickImage(Activity activity,
                                  ActivityResultLauncher galleryLauncher,
                                  Dialog dialog,
                                  View v) {
        // Any earlier camera capture is removed before the album is opened.
        deleteTempPhoto(activity);
        // The launcher is given a String[] of MIME types, so it must be registered with a contract
        // whose input is String[].
        galleryLauncher.launch(new String[]{"image/*"});
        dialog.dismiss();
    }

    private static void takePhoto(Activity activity,
                                  ActivityResultLauncher photoLauncher,
                                  ActivityResultLauncher permissionLauncher,
                                  Dialog dialog,
                                  View v) {
        // Without camera permission only the permission request is launched; the camera itself is
        // not opened on this path.
        if (hasCameraPermission(activity)) {
            Uri tempUri = tempPhotoUri(activity);
            photoLauncher.launch(tempUri);
        } else {
            permissionLauncher.launch(Manifest.permission.CAMERA);
        }
        // The picker closes on both branches, so the camera or the permission prompt never appears
        // over it.
        dialog.dismiss();
    }

    // =====================================
    // 4. Uri 處理
    // =====================================

    private static Uri tempPhotoUri(Activity activity) {
        // Every capture targets the same temp.jpg, so a new photo replaces the previous one.
        String dir = activity.getFilesDir().toString();
        File temp = new File(dir, "temp.jpg");
        // The authority is the package name plus ".provider". The manifest's FileProvider entry
        // must use the same authority, and its path configuration must cover the files directory,
        // or getUriForFile throws.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", temp);
    }

    // =====================================
    // 5. 權限處理
    // =====================================

    private static boolean hasCameraPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    // =====================================
    // 6. 檔案處理
    // =====================================

    private static void deleteTempPhoto(Activity activity) {
        String dir = activity.getFilesDir().toString();
        File temp = new File(dir, "temp.jpg");
        // A missing file is skipped silently; only an actual delete attempt is logged, with its
        // outcome.
        if (temp.exists()) {
            if (temp.delete()) {
                Log.d("REMOVE_TEMP_FILE", "Result: ok");
            } else {
                Log.d("REMOVE_TEMP_FILE", "Result: failed");
            }
        }
    }

    // =====================================
    // 7. 上傳相關
    // =====================================

    public static void uploadIfPresent(Context context,
                                       File file,
                                       String msgField,
                                       String taskId,
                                       UploadCallback callback) {
        // A null file makes this a no-op: the callback receives nothing, not even the start code.
        if (file != null) {
            uploadFile(context, file, msgField, taskId, callback);
        }
    }

    private static void uploadFile(final Context context,
                                   File file,
                                   final String msgField,
                                   String taskId,
                                   final UploadCallback callback) {
        // Code 1 is sent before the task is created, so the caller learns the upload began before
        // any result arrives.
        callback.onUploadResult(msgField, 1);
        // The task receives three parameters in this order: the task id, the fixed string "0" and
        // the message field.
        new UploadImageTask(context, file, new ValueCallback2() {
            @Override
            public void onResult(Object o) {
                String result = (String) o;
                // An empty result returns here without a second callback, so the caller has only
                // seen the start code 1.
                if (result.equals("")) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String state = jsonObject.getString("state");
                    // Only an OK state forwards the server's code; any other state, or JSON that
                    // fails to parse, produces no second callback.
                    if (state.equals("OK")) {
                        callback.onUploadResult(msgField, jsonObject.getInt("code"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute(new String[]{taskId, "0", msgField});
    }

    // =====================================
    // 8. 字串與顯示對應
    // =====================================

    private static String titleFor(String type) {
        // Maps the three known type keys to the document name shown in the body and returns an
        // empty string for any other key; a null type throws here.
        if (type.equals("drvLicense")) {
            return "職業小型車駕照";
        }
        if (type.equals("profLicense")) {
            return "計程車駕駛人職業登記";
        }
        if (type.equals("carLicense")) {
            return "汽車行照";
        }
        return "";
    }

    // =====================================
    // 9. 其餘 UI 動作
    // =====================================

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }
}
