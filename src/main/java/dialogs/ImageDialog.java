/*
 * Shows a bitmap in a full-screen dialog with a transparent background, built from a view-binding
 * layout that has a close button. setImage can be called before or after show, since it only
 * updates the bound image view.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.energyworldlimited.onetaxi.R;

import app.binding.ImagePreviewBinding;

public class ImageDialog {

    private Context context;
    private Dialog dialog;
    private ImagePreviewBinding binding;

    public ImageDialog(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent; setupViews then uses the root as the dialog's content.
        binding = ImagePreviewBinding.inflate(inflater, null, false);
        setupViews();
    }

    private void setupViews() {
        dialog = new Dialog(context, R.style.dialogTransparent);
        dialog.setContentView(binding.getRoot());
        configureWindow();

        // Tapping the close icon dismisses the dialog.
        binding.ivClose.setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View view) {
        dialog.dismiss();
    }

    public void setImage(Bitmap bitmap) {
        binding.ivImage.setImageBitmap(bitmap);
    }

    public void show() {
        dialog.show();
    }

    protected void configureWindow() {
        Window window = dialog.getWindow();
        // 设置背景透明
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置全屏
        WindowManager.LayoutParams lp = window.getAttributes();
        // MATCH_PARENT in both dimensions makes the window cover the screen.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }
}
