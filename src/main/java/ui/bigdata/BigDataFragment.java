/*
 * Shows the state of the big data service from values stored in PrefStore. isServiceActive decides
 * from the stored expiry time and VIP flag whether the service counts as active. onViewCreated
 * uses that result to show or hide the header's help action. It fills the content with the stored
 * message, or with one built from the expiry date.
 */
package ui.bigdata;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import app.fragments.BaseJsonFragment;

import app.binding.BigDataZoneBinding;

import app.common.BackgroundStyles;
import app.common.PrefStore;

public class BigDataFragment extends BaseJsonFragment {
    MainActivity activity;
    BigDataZoneBinding binding;

    /**
     * The service is active when the VIP flag is exactly "1" or the expiry is later than now. The
     * expiry is parsed as yyyy/MM/dd HH:mm:ss in the device's default time zone. An empty or
     * malformed date throws ParseException and leaves the expiry at 0, so then only the VIP flag
     * can make it active.
     */
    public static boolean isServiceActive(Context activity) {
        // 取得 bigdata 到期日與 vipFlag
        String expireDtStr = PrefStore.getString2(activity, PrefStore.dphPrefs, "bigDataExpireDt", "");
        String vipFlag = PrefStore.getString2(activity, PrefStore.dphPrefs, "bigDataVipFlag", "");

        boolean isActive = false;
        long currentTime = System.currentTimeMillis();

        // 轉換 expireDt 字串為時間戳
        long bigDataExpireDt = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            bigDataExpireDt = sdf.parse(expireDtStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // VIP 或尚未到期即視為有效
        if (vipFlag.equals("1") || bigDataExpireDt > currentTime) {
            isActive = true;
        } else {
            isActive = false;
        }

        return isActive;
    }

    /**
     * Wired to the title bar back control; it pops this fragment off the activity.
     */
    private void onBuyClicked(View v) {
        activity.popFragment();
    }

    private void onAdviceClicked(View v) {
        activity.hideAll();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity, or this cast throws ClassCastException.
        activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = BigDataZoneBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.titleBar.tvTitle.setText("購買大數據");
        binding.titleBar.tvBack.setOnClickListener((View.OnClickListener) this::onBuyClicked);

        // activity is set in onAttach, which runs before this method.
        if (isServiceActive(activity)) {
            binding.titleBar.tvHelp.setText("最近一次建議");
            binding.titleBar.tvHelp.setOnClickListener((View.OnClickListener) this::onAdviceClicked);
            binding.titleBar.tvHelp.setVisibility(View.VISIBLE);
        } else {
            binding.titleBar.tvHelp.setVisibility(View.INVISIBLE);
        }
        binding.titleBar.tvHelp.setTextColor(getResources().getColor(R.color.PrimaryTextColor));
        binding.tvButton1.setText("100元購買7天服務");
        binding.tvButton2.setText("300元購買30天服務");

        binding.tvButton1.setVisibility(View.GONE);
        binding.tvButton2.setVisibility(View.GONE);

        String expireDt = PrefStore.getString2(activity, PrefStore.dphPrefs, "bigDataExpireDt", "");
        String message = PrefStore.getString2(activity, PrefStore.dphPrefs, "bigDataMsg", "");

        // An empty stored bigDataMsg falls back to a text built from the expiry date, which is
        // shown as stored even when it is empty.
        if (message.length() == 0) {
            message = "您大數據服務截止日:" + expireDt + "\n\n";
            message += "有效期間，變空車時，大數據告訴你往哪裡去排班。\n\n";
        }

        binding.tvContent.setText(message);

        BackgroundStyles.setScaledRoundedHexBackground(binding.tvButton1, "#007AFF", 4, "#007AFF", 15);
        BackgroundStyles.setScaledRoundedHexBackground(binding.tvButton2, "#007AFF", 4, "#007AFF", 15);
    }
}
