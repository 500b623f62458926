/*
 * Shows a screen that lists driver feature options loaded through SkillOptionsTask. On each resume
 * with no cached data, it shows a loading message and starts the task; onResult stores the result
 * in featureData and renders it, while onFail replaces the content with the failure message. Later
 * resumes re-render from featureData without starting the task again. Each render first clears
 * binding.llContent, then adds a header and one bold-labelled row per option. activity is set in
 * onAttach and binding in onCreateView, and every helper below needs both.
 */
package app.lorrano;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;

import java.util.concurrent.Executors;

import app.binding.DphFunctionDriverAttributeBinding;

import app.skill.SkillOptions;
import app.skill.SkillOptionsTask;

import app.common.ResourceUtils;

public class LorraNoFragment extends Fragment {
    MainActivity activity;
    DphFunctionDriverAttributeBinding binding;
    SkillOptions featureData;

    /**
     * Handler for the title bar's back button, wired in onViewCreated; it asks the host activity
     * to pop this fragment.
     */
    private void onBackClicked(View view) {
        activity.popFragment();
    }

    /**
     * Appends a centred, bold, 26sp title line to the content container; the 30 bottom margin is
     * in raw pixels, not dp.
     */
    private void addHeader(String title) {
        TextView header = new TextView(activity);
        // LinearLayoutCompat.LayoutParams is a subclass of LinearLayout.LayoutParams, so it fits
        // the declared type and carries the gravity field.
        LinearLayout.LayoutParams params = new LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER;
        params.bottomMargin = 30;

        header.setLayoutParams(params);
        header.setGravity(Gravity.CENTER);
        header.setText(title);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        header.setTypeface(null, Typeface.BOLD);
        header.setTextColor(ResourceUtils.getColor(activity, R.color.NormalTextColor));

        binding.llContent.addView(header);
    }

    /**
     * Renders one option pair as a single text line, with option.first as a bold label and
     * option.second as plain text.
     */
    private void addFeatureRow(Pair<String, String> option) {
        TextView optionTextView = new TextView(activity);

        // Bold: "Name：", Normal: "Value"
        String name = option.first;
        String value = option.second;

        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(name + "："); // Fullwidth colon
        // The span runs from 0 to name.length() + 1 so it covers the name plus the one-character
        // colon; for name "Car" it bolds indices 0 to 3. It is set before the value is appended
        // and is exclusive-exclusive, so the appended value does not inherit the bold.
        spannable.setSpan(
                new StyleSpan(android.graphics.Typeface.BOLD),
                0,
                name.length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannable.append(value); // Normal weight

        LinearLayout.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // These values are raw pixels; leftPadding is applied as a left margin, not as padding.
        int topMargin = 30;
        int bottomMargin = 30;
        int leftPadding = 40;

        layoutParams.topMargin = topMargin;
        layoutParams.bottomMargin = bottomMargin;
        layoutParams.leftMargin = leftPadding;
        optionTextView.setLayoutParams(layoutParams);

        optionTextView.setText(spannable);
        optionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24); // Smaller text

        optionTextView.setTextColor(ResourceUtils.getColor(activity, R.color.NormalTextColor));

        binding.llContent.addView(optionTextView);
    }

    /**
     * Needs featureData to be non-null. Clearing first keeps repeated resumes from stacking
     * duplicate rows. Categories get no heading of their own: only their options appear, in
     * category order and then option order.
     */
    private void showFeatures() {
        binding.llContent.removeAllViews();
        addHeader(featureData.getTitleMemo());
        for (int i = 0; i < featureData.getCategories().size(); i++) {
            SkillOptions.SkillCategory category = featureData.getCategories().get(i);
            for (int j = 0; j < category.getOptions().size(); j++) {
                addFeatureRow(category.getOptions().get(j));
            }
        }
    }

    /**
     * Clears the container and shows one centred, bold message that fills it; this serves both the
     * loading text and the failure text from the task.
     */
    private void showMessage(String message) {
        binding.llContent.removeAllViews();

        TextView textView = new TextView(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        layoutParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(layoutParams);
        textView.setText(message);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(null, Typeface.BOLD);

        textView.setTextColor(ResourceUtils.getColor(activity, R.color.NormalTextColor));

        binding.llContent.addView(textView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any host other than
        // MainActivity.
        activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DphFunctionDriverAttributeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null featureData means nothing has loaded yet, so a fetch is started; once onLoaded
        // has run, this branch is skipped.
        if (featureData == null) {
            showMessage("讀取中，請稍後");

            SkillOptionsTask task = new SkillOptionsTask(new com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask.ResultListener<SkillOptions>() {
                @Override
                public void onResult(SkillOptions skillOptions) {
                    onLoaded(skillOptions);
                }

                @Override
                public void onFail(String message) {
                    showMessage(message);
                }
            });
            // Each fetch runs on a newly created single-thread executor.
            task.executeOnExecutor(Executors.newSingleThreadExecutor());
        } else {
            showFeatures();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.llTitle.tvTitle.setText("司機特徵");
        binding.llTitle.tvBack.setOnClickListener((v) -> {
            onBackClicked(v);
        });
    }

    /**
     * Caches the result so later resumes render straight from featureData.
     */
    private void onLoaded(SkillOptions skillOptions) {
        featureData = skillOptions;
        showFeatures();
    }
}
