package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.binding.ReserveBookCarSettingBinding;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;

import java.util.ArrayList;

/**
 * Menu of reservation settings, laid out as a grid of icon buttons, three per row.
 */
public class ReservationSettingsFragment extends BaseJsonFragment {

    MainActivity activity;

    ReserveBookCarSettingBinding binding;


    ArrayList items = new ArrayList();

    @Override
    public void onAttach(@NonNull Context context) {

        super.onAttach(context);

        this.activity = (MainActivity) context;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        binding = ReserveBookCarSettingBinding.inflate(inflater, container, false);


        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        binding.titleBar.tvTitle.setText("預約權限設定");


        binding.titleBar.tvBack.setOnClickListener(this::onPermissionClick);


        refreshItems();
    }

    /**
     * The list is cleared before rebuilding so repeated calls do not duplicate buttons.
     */
    private void refreshItems() {
        items.clear();

        addRegionItem();

        addBrimeLorItem();

        layoutItems();
    }


    private void addRegionItem() {

        addItem("預約區域", R.drawable.icon_reserve_book_car_setting_region, this::onRegionClick);

    }

    private void addBrimeLorItem() {

        addItem("司機群組", R.drawable.icon_reserve_book_car_setting_driver_group, this::onBrimeLorClick);
    }

    private void addItem(String textValue, int drawId, View.OnClickListener listener) {

        TextView textView = new TextView(activity);

        textView.setText(textValue);

        textView.setTextSize(16f);

        textView.setCompoundDrawablePadding(10);

        textView.setCompoundDrawablesWithIntrinsicBounds(0, drawId, 0, 0);

        textView.setGravity(Gravity.CENTER);

        textView.setOnClickListener(listener);

        items.add(textView);

    }


    /**
     * Builds rows of three weighted cells. Empty cells are filled with blank Views so the buttons
     * keep equal widths. The loop runs to i <= size, so it builds size+1 rows. With 2 items that
     * is 3 rows: one holding both buttons plus a filler, and two rows of fillers only.
     */
    private void layoutItems() {

        binding.llButton.removeAllViews();

        int total = 3;

        for (int i = 0; i <= items.size(); i++) {

            LinearLayout lineLayout = new LinearLayout(activity);

            lineLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ((LinearLayout.LayoutParams) lineLayout.getLayoutParams()).bottomMargin = 20;


            binding.llButton.addView(lineLayout);

            for (int j = 0; j < total; j++) {

                View item = (i * 3 + j < items.size()) ? (View) items.get(i * 3 + j) : new View(activity);

                // Width 0 with weight 1 splits each row into equal thirds.
                item.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));

                ((LinearLayout.LayoutParams) item.getLayoutParams()).weight = 1;


                ((LinearLayout.LayoutParams) item.getLayoutParams()).gravity = Gravity.CENTER;

                lineLayout.addView(item);
            }


        }

    }



    private void onRegionClick(View view) {

        activity.showFragment(new ReservationFragment());
    }

    private void onBrimeLorClick(View view) {

        activity.showFragment(new DispatchGroupFragment());

    }


    private void onPermissionClick(View view) {

        activity.hideDialog();
    }
}
