/*
 * Builds a full-window dialog that pages through a list of ads. It uses a ViewPager2, a dot
 * indicator, a close button and a "current/total" page label. The pager is sized from the host
 * activity's window. Its adapter receives the dialog and a dismiss action so that pages can close
 * the dialog themselves. The indicator and the label follow the pager through an adapter observer
 * and a page-change callback.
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

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Utils.LoginAd.AdPagerAdapter;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator3;

public abstract class LoginAdDialog2
{
    public static Dialog createLoginAdDialog(Context context, ArrayList adList)
    {

        // context must be an Activity or this cast throws. The activity's window is used below to
        // size the pager.
        Activity activity = (Activity) context;

        Dialog adDialog = new Dialog(context, R.style.loginAdStyle);
        adDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Zero decor padding lets the ad content reach the edges of the window.
        adDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);

        View view = LayoutInflater.from(context).inflate(R.layout.activity_login_ad, null);

        ImageView btnClose = view.findViewById(R.id.btn_close);
        ViewPager2 adList2 = view.findViewById(R.id.list_ad);
        // Keeps one page on each side of the current one built.
        adList2.setOffscreenPageLimit(1);
        TextView tvPages = view.findViewById(R.id.tv_pages);

        adList2.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        // In landscape (width greater than height) the pager is 60 pixels narrower than the
        // activity's decor view. In portrait it takes the full width. Both cases use the decor
        // view's height.
        if (dm.widthPixels > dm.heightPixels) {

            ViewGroup.LayoutParams params = adList2.getLayoutParams();
            params.height = activity.getWindow().getDecorView().getHeight();
            params.width = activity.getWindow().getDecorView().getWidth() - 60;
        } else {

            ViewGroup.LayoutParams params = adList2.getLayoutParams();
            params.height = activity.getWindow().getDecorView().getHeight();
            params.width = activity.getWindow().getDecorView().getWidth();
        }

        //設置List Data
        RecyclerView.Adapter adPagerAdapter = new AdPagerAdapter(adDialog, context, adList, adList2, dismissCallback(adDialog));
        // The adapter gets the dialog, the pager and a dismiss action for this dialog, so an ad
        // page can close it.
        adList2.setAdapter(adPagerAdapter);


        //circle indicator
        CircleIndicator3 circleIndicator3 = view.findViewById(R.id.circle_indicator);
        circleIndicator3.setViewPager(adList2);

        // Registering the indicator's observer keeps the dots in step when the adapter's data
        // changes after setup.
        adPagerAdapter.registerAdapterDataObserver(circleIndicator3.getAdapterDataObserver());

        adDialog.setContentView(view);
        // Besides the close button, the back key can also cancel the dialog.
        adDialog.setCancelable(true);

        bindCloseButton(adDialog, btnClose);
        bindPageIndicator(adList2, tvPages);

        return adDialog;
    }

    /**
     * Wraps this dialog's dismiss method as the adapter's DismissAction.
     */
    private static AdPagerAdapter.DismissAction dismissCallback(Dialog adDialog) {
        return (adDialog::dismiss);
    }

    private static void bindCloseButton(Dialog adDialog, ImageView btnClose)
    {
        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                adDialog.dismiss();
            }
        });
    }

    private static void bindPageIndicator(ViewPager2 adList2, TextView tvPages)
    {
        //point method for showing the ad page(1page / 2page / 3page / ...)
        adList2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback()
        {
            @Override
            public void onPageSelected(int position)
            {
                super.onPageSelected(position);
                //set page num. to textview
                String pages = (position + 1) + "/" + adList2.getAdapter().getItemCount();
                tvPages.setText(pages);
            }
        });
    }
}
