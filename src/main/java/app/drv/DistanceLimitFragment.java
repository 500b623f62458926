package app.drv;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import com.zalsalix.onedrv.onedrive.MainActivity;

import app.binding.FragmentAddIncomeDistanceFilterBinding;
import app.common.PrefStore;
import config.AppState;
import net.calsato.RangeSetTask;
import settings2.DispatchCallback;

import java.util.Locale;

/**
 * The farthest a job may be, in the city and in the suburbs, before the dispatch skips the driver.
 * Each choice is kept under "cityMaxDistance" / "suburbMaxDistance" (kilometres, -1 for no limit)
 * and sent to the server by RangeSetTask. The choices run in whole kilometres up to the ranges the
 * login's function settings give.
 */
public class DistanceLimitFragment extends Fragment {

    /**
     * The distances used while the driver has chosen none (the function settings' own defaults),
     * and the auto-answer radius used while none is stored.
     */
    public static final float defaultCityDistance = 4.0f;
    public static final float defaultSuburbDistance = 6.0f;
    public static final float defaultDistanceLimit = 5.0f;

    private MainActivity activity;
    private FragmentAddIncomeDistanceFilterBinding binding;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentAddIncomeDistanceFilterBinding.inflate(inflater, container, false);
        binding.titleBar.tvTitle.setText("派遣距離");
        binding.titleBar.tvBack.setOnClickListener(v -> activity.popFragment());
        binding.titleBar.tvHelp.setVisibility(View.INVISIBLE);
        binding.tvHint.setText("超過距離的派遣單不會派給您");
        binding.tvAlert.setVisibility(View.GONE);
        DispatchCallback callback = AppState.getDispatchCallback();
        float cityRange = callback == null ? defaultCityDistance : callback.getRangeCity();
        float suburbRange = callback == null ? defaultSuburbDistance : callback.getRangeSuburb();
        fillChoices(binding.llCityFilter, "cityMaxDistance", defaultCityDistance, cityRange);
        fillChoices(binding.llSuburbFilter, "suburbMaxDistance", defaultSuburbDistance, suburbRange);
        showDistances();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * One row per whole kilometre up to range (or up to the default when the range is not set),
     * then "no limit".
     */
    private void fillChoices(LinearLayoutCompat layout, String key, float defaultDistance, float range) {
        layout.removeAllViews();
        int max = (int) Math.ceil(Float.isNaN(range) || range <= 0 ? defaultDistance : range);
        for (int km = 1; km <= max; km++) {
            addChoice(layout, key, km);
        }
        addChoice(layout, key, -1);
    }

    private void addChoice(LinearLayoutCompat layout, String key, float distance) {
        TextView choice = new TextView(activity);
        choice.setText(formatDistance(distance));
        choice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        choice.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        choice.setPadding(pad, pad, pad, pad);
        choice.setTag(distance);
        choice.setOnClickListener(v -> onChoice(key, distance));
        layout.addView(choice, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void onChoice(String key, float distance) {
        PrefStore.putFloat(activity, PrefStore.dphPrefs, key, distance);
        new RangeSetTask(activity).execute();
        showDistances();
    }

    private void showDistances() {
        if (binding == null) {
            return;
        }
        float city = PrefStore.getFloat2(activity, PrefStore.dphPrefs, "cityMaxDistance", defaultCityDistance);
        float suburb = PrefStore.getFloat2(activity, PrefStore.dphPrefs, "suburbMaxDistance", defaultSuburbDistance);
        binding.tvCityDistance.setText("市區：" + formatDistance(city));
        binding.tvSuburbDistance.setText("郊區：" + formatDistance(suburb));
        mark(binding.llCityFilter, city);
        mark(binding.llSuburbFilter, suburb);
    }

    private static void mark(LinearLayoutCompat layout, float selected) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            boolean on = child.getTag() instanceof Float && (Float) child.getTag() == selected;
            ((TextView) child).setTextColor(Color.parseColor(on ? "#007AFF" : "#000000"));
        }
    }

    private static String formatDistance(float distance) {
        if (distance == -1) {
            return "不限";
        }
        return String.format(Locale.TRADITIONAL_CHINESE, "%.1f公里", distance);
    }
}
