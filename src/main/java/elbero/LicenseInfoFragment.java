/*
 * Shows license details as label and value rows, with an edit button below them. The License from
 * LicenseTask is kept in licenseInfo, so onResume fetches it only the first time and redraws from
 * that cache afterwards. Editing opens RecommendActivity with extras that mark a logged-in license
 * change. This happens after the user confirms a dialog showing the license memo or, when the memo
 * is empty, straight away while the rows are drawn.
 */
package elbero;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.binding.ScrollViewBinding;
import app.common.BackgroundStyles;
import app.common.ConfigLoader;
import app.fragments.BaseJsonFragment;
import app.redir.License;
import app.redir.LicenseDetail;
import app.redir.LicenseTask;

import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.RecommendActivity;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import dialogs.MessageDialog;

import java.util.ArrayList;

public class LicenseInfoFragment extends BaseJsonFragment {

    /**
     * Set in onAttach; the cast means the host must be a MainActivity.
     */
    MainActivity activity;
    ScrollViewBinding binding;

    License licenseInfo;

    private void showLicenseInfo(){
        if (licenseInfo == null) {
            return;
        }

        // Clears earlier rows because every resume after the first redraws the cached data.
        binding.llContent.removeAllViews();

        ArrayList<LicenseDetail> details = licenseInfo.getDetails();
        for (int i = 0; i < details.size(); i++) {
            LicenseDetail detail = details.get(i);

            LinearLayout linearLayout = new LinearLayout(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setOrientation(linearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(params);
            linearLayout.setPadding(20, 20, 0, 20);

            TextView tv1 = new TextView(activity);
            // Each row shows the item description in bold at 22sp with a trailing colon, then the
            // value in bold at 18sp.
            tv1.setText(detail.getItemDesc() + ":  ");
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            tv1.setTypeface(null, Typeface.BOLD);

            TextView tv2 = new TextView(activity);
            tv2.setText(detail.getValDesc());
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv2.setTypeface(null, Typeface.BOLD);

            linearLayout.addView(tv1);
            linearLayout.addView(tv2);

            binding.llContent.addView(linearLayout);

        }

        Button button = new Button(activity);
        LinearLayout.LayoutParams btn_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        btn_params.setMargins(20, 20, 20, 0);

        button.setLayoutParams(btn_params);
        button.setText("修改");

        // getMemo must be non-null. With a non-empty memo the button asks for confirmation first.
        // With an empty memo the button gets no listener, and RecommendActivity is started right
        // away during this draw, before the button is even added.
        if (licenseInfo.getMemo().length() != 0) {
            button.setOnClickListener(v -> onEditClick(v));
        }else {

            Intent intent = new Intent(activity, RecommendActivity.class);
            // The login state is sent as the enum's int ordinal, not the enum itself.
            intent.putExtra("LOGIN_STATE", ConfigLoader.LoginState.LOGIN_OK.ordinal());
            intent.putExtra("UPLOAD_IS_CHANGE_LICENSE", true);
            startActivity(intent);
        }

        BackgroundStyles.styleTextButtonHex(
                activity,
                button,
                "#007AFF",
                "#FFFFFF",
                15,
                30,
                "修改"
        );
        binding.llContent.addView(button);
    }

    private void loadLicenseInfo() {

        (new LicenseTask(activity, new ResultCallback<License>()
        {
            @Override
            public void onSuccess(License result) {
                onLoaded(result);
            }

            // Caches the result so onResume can redraw later without reloading.
            public void onLoaded(License license) {
                licenseInfo = license;
                showLicenseInfo();
            }

            @Override
            public void onFail(String errorText) {
                // The dialog's only action pops this fragment and returns to the previous screen.
                MessageDialog.showWithAction(activity,
                        "提示", errorText,
                        "確定",
                        () -> goBack())
                        .show();
            }

            private void goBack() {
                activity.popFragment();
            }
        })).execute();
    }

    private static void noOp() {
    }

    private void openRecommendEdit() {
        Intent intent = new Intent(activity, RecommendActivity.class);
        intent.putExtra("LOGIN_STATE", ConfigLoader.LoginState.LOGIN_OK.ordinal());
        intent.putExtra("UPLOAD_IS_CHANGE_LICENSE", true);
        startActivity(intent);
    }

    private void onEditClick(View view) {
        // Shows the memo as a warning. Cancel does nothing; confirm opens the same
        // RecommendActivity edit that the empty-memo path starts.
        MessageDialog.buildDialog(activity, "注意", licenseInfo.getMemo(), "取消", () -> noOp(), "確認修改", () -> openRecommendEdit()).show();
    }

    private void onBackClick(View view) {
        activity.popFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ScrollViewBinding.inflate(inflater, container, false);
        binding.titleBar.tvTitle.setText("證照資料");
        binding.titleBar.tvBack.setOnClickListener(v -> onBackClick(v));

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the first resume sends a request; later resumes, such as the return from
        // RecommendActivity, redraw the same cached License.
        if (licenseInfo == null) {
            loadLicenseInfo();
        }else{
            showLicenseInfo();
        }
    }
}
