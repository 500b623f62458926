/*
 * Builds a full-screen, cancelable dialog that shows a single advertisement page in a ViewPager2,
 * with a close button and an "n/total" page label. The URL becomes the only AdItem handed to
 * AdPagerAdapter, which also receives the dialog's dismiss as a callback. The circle indicator is
 * hidden because there is just one page. The pager is sized from the host activity's current
 * window, so the context must be an Activity that has already been laid out. The dialog is
 * returned unshown.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.energyworldlimited.onetaxi.R;
import app.download.AdItem;
import com.zalsalix.onedrv.onedrive.Utils.LoginAd.AdPagerAdapter;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator3;

public abstract class LoginAdDialog {

    // =====================================
    // 1. 建立登入廣告對話框
    // =====================================

    /**
     * 建立登入廣告對話框
     */
    public static Dialog createLoginAdDialog(Context context, String url) {
        // The cast throws ClassCastException for a context that is not an Activity; the activity
        // is used to read its window size.
        Activity activity = (Activity) context;
        Dialog dialog = new Dialog(context, R.style.loginAdStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);

        View view = LayoutInflater.from(context).inflate(R.layout.activity_login_ad, null);
        ImageView closeButton = view.findViewById(R.id.btn_close);
        ViewPager2 adPager = view.findViewById(R.id.list_ad);
        adPager.setOffscreenPageLimit(1);
        TextView pageText = view.findViewById(R.id.tv_pages);
        adPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);

        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        ViewGroup.LayoutParams params = adPager.getLayoutParams();
        // In landscape the pager is 60 px narrower than the decor view, so a decor 2000 px wide
        // gives 1940; in portrait it takes the decor width unchanged.
        if (screenWidth > screenHeight) {
            // A decor view reports 0 before its first layout, so calling this too early gives a
            // pager of zero size.
            params.height = activity.getWindow().getDecorView().getHeight();
            params.width = activity.getWindow().getDecorView().getWidth() - 60;
        } else {
            params.height = activity.getWindow().getDecorView().getHeight();
            params.width = activity.getWindow().getDecorView().getWidth();
        }

        ArrayList<AdItem> adItemList = new ArrayList<>();
        AdItem adItem = new AdItem("", url, "");
        adItemList.add(adItem);
        adPager.setAdapter(new AdPagerAdapter(dialog, context, adItemList, adPager, dialog::dismiss));
        CircleIndicator3 circleIndicator = view.findViewById(R.id.circle_indicator);
        circleIndicator.setVisibility(View.GONE);

        dialog.setContentView(view);
        dialog.setCancelable(true);

        bindCloseButton(dialog, closeButton);
        bindPageIndicator(adPager, pageText);

        return dialog;
    }

    // =====================================
    // 2. 底下單一按鈕的處理
    // =====================================

    private static void bindCloseButton(Dialog dialog, ImageView button) {
        button.setOnClickListener(v -> dismissAd(dialog, v));
    }

    // =====================================
    // 3. 其餘 UI 動作
    // =====================================

    private static void bindPageIndicator(ViewPager2 adPager, TextView pageText) {
        adPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Position is zero-based, hence the + 1; with the single item here the label reads
                // 1/1.
                String text = (position + 1) + "/" + adPager.getAdapter().getItemCount();
                pageText.setText(text);
            }
        });
    }

    private static void dismissAd(Dialog dialog, View v) {
        dialog.dismiss();
    }
}
