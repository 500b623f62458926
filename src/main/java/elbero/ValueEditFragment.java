/*
 * Lets the user pick and save one value for a single contract item. onAttach reads the item's
 * title, id and current value from the arguments. Each onResume loads the options through
 * PageInfoTask, and showOptions turns them into radio buttons with the current value preselected.
 * A click stores the choice in selectedValue. The title-bar save action sends it through
 * UpdateContractTask and pops the fragment after a successful save.
 */
package elbero;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.binding.ScrollViewBinding;
import app.common.ResourceUtils;
import app.fragments.BaseJsonFragment;
import app.redir.PageButton;
import app.redir.PageInfo;
import app.redir.PageInfoTask;
import app.redir.UpdateContractTask;

import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import dialogs.MessageDialog;

public class ValueEditFragment extends BaseJsonFragment {
    private ScrollViewBinding binding;
    private MainActivity activity;

    private String title;               // 介面名稱
    private String itemId;              // 契約項目
    private String initialValue;        // 初始值
    private String selectedValue;       // 選取值

    /**
     * Kept so that onPause or the next loadOptions can cancel a load that is still running.
     */
    private PageInfoTask loadTask;

    private void showOptions(PageInfo pageInfo) {
        // Cleared first because every resume reloads and redraws.
        binding.llContent.removeAllViews();
        binding.llContent.setPadding(30, 0, 30, 0);

        TextView textView = new TextView(activity);
        textView.setText(pageInfo.getPageMemo());
        textView.setTextColor(ResourceUtils.getColor(activity, com.energyworldlimited.onetaxi.R.color.NormalTextColor));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        RadioGroup radioGroup = new RadioGroup(activity);
        radioGroup.setPadding(0, 60, 0, 0);

        for(int i = 0; i < pageInfo.getButtons().size(); i++) {
            PageButton button = pageInfo.getButtons().get(i);
            RadioButton radioButton = new RadioButton(activity);
            radioGroup.addView(radioButton);
            radioButton.setText(pageInfo.getButtons().get(i).getItemDesc());
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            radioButton.setPadding(0, 30, 0, 30);
            radioButton.setGravity(Gravity.CENTER);
            // Each listener captures its own PageButton, so a click records that option's value.
            radioButton.setOnClickListener(v -> selectOption(button, v));
            // getVal must be non-null. The option that equals the passed-in value is checked and
            // becomes selectedValue. If no option matches, selectedValue keeps its earlier
            // content, which is null before any click.
            if (pageInfo.getButtons().get(i).getVal().equals(initialValue)){
                radioButton.setChecked(true);
                selectedValue = initialValue;
            }
        }
        binding.llContent.addView(textView);
        binding.llContent.addView(radioGroup);
        // The help slot in the title bar becomes the save button and appears only after the
        // options are drawn, so nothing can be saved before they load.
        binding.titleBar.tvHelp.setText("儲存");
        binding.titleBar.tvHelp.setVisibility(View.VISIBLE);
        binding.titleBar.tvHelp.setOnClickListener(v -> onSaveClick(v));
        binding.llContent.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
    }

    /**
     * Cancels an earlier load before starting a new one, since onResume calls this each time.
     */
    private void loadOptions() {
        if (loadTask != null) {
            cancelLoad();
        }
        loadTask = new PageInfoTask(activity, itemId, new ResultCallback<PageInfo>()
        {
            @Override
            public void onSuccess(PageInfo result) {
                onPageInfo(result);
            }

            public void onPageInfo(PageInfo pageInfo) {
                showOptions(pageInfo);
            }

            @Override
            public void onFail(String errorText) {
                // The callback can arrive after the fragment has detached. With no activity the
                // error is dropped; otherwise the dialog's only action leaves this screen.
                if (activity != null) {
                    MessageDialog.showWithAction(activity,
                            "錯誤提示",
                            errorText,
                            "確定",
                            () -> goBack())
                            .show();
                }
            }

            private void goBack() {
                activity.popFragment();
            }
        });
        loadTask.execute();
    }

    private void saveSelection() {
        (new UpdateContractTask(activity, itemId, selectedValue, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // The Boolean result is not checked: any success callback shows 更新成功 and leaves
                // the screen once the user confirms.
                onSaved(result);
            }

            public void onSaved(Boolean success) {
                MessageDialog.showWithAction(activity,
                        "提示",
                        "更新成功",
                        "確定",
                        () -> goBack())
                        .show();
            }

            @Override
            public void onFail(String errorText) {
                // On failure the dialog only closes, so the user stays on the page with the
                // selection kept and can save again.
                MessageDialog.showWithAction(activity, "提示", errorText, "了解", () -> noOp()).show();
            }

            private static void noOp() {
            }
            private void goBack() {
                activity.popFragment();
            }
        })).execute();
    }

    private void selectOption(PageButton button, View view) {
        selectedValue = button.getVal();
    }

    private void onSaveClick(View view) {
        saveSelection();
    }

    private void onBackClick(View view) {
        activity.popFragment();
    }

    private void cancelLoad() {
        if (loadTask != null) {
            loadTask.cancel();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        activity = (MainActivity) context;

        // Arguments must be set before attach, as SkillFragment does, or getArguments returns
        // null. Any missing key defaults to an empty string.
        Bundle args = getArguments();
        title = args.getString("title", "");                // 介面標題
        itemId = args.getString("id", "");                  // 契約項目
        initialValue = args.getString("val", "");           // 初始數值
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ScrollViewBinding.inflate(inflater, container, false);
        binding.titleBar.tvTitle.setText(title);
        // Stays hidden until showOptions turns it into the save button.
        binding.titleBar.tvHelp.setVisibility(View.GONE);
        binding.titleBar.tvBack.setOnClickListener(v -> onBackClick(v));
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadOptions();
    }
}
