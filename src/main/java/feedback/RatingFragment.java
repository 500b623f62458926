/*
 * Shows the after-trip rating screen for one work order: a star rating, an optional comment, a
 * call button, and a dialog for reporting a wrong address or navigation. onCreate reads workid,
 * info and isCorrectSent, onCreateView inflates the layout, and onViewCreated builds the views and
 * the dialog before binding the listeners. A zero rating skips by clearing the stored rate keys;
 * any other rating is posted by SubmitCommentTask, whose callback pops this fragment. The bottom
 * bar is hidden in onCreate and shown again in onDestroy.
 */
package feedback;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ActionCallback;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.SubmitCommentTask;

import dialogs.CustomDialog;
import dialogs.MessageDialog;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.fragments.BaseJsonFragment;

import app.binding.CorrectAddressDialogBinding;
import app.binding.DphRateBinding;

import app.common.BackgroundStyles;
import app.common.ResourceUtils;
import app.common.PrefStore;

public class RatingFragment extends BaseJsonFragment {
    private String workId, info;
    /**
     * Set in onAttach by casting the context, so a host that is not MainActivity throws
     * ClassCastException; onCreate can use it because onAttach runs first.
     */
    MainActivity mainActivity;
    DphRateBinding binding;
    private final int smallTextSize = 17;
    private final int largeTextSize = 24;
    /**
     * sheetBinding and dialog are package-private so CorrectionCallback can reach them; they stay
     * null until SetupViews calls showCorrectionDialog.
     */
    CorrectAddressDialogBinding sheetBinding;
    CustomDialog dialog;
    /**
     * Read in onCreate and written back in onSaveInstanceState under the same "isCorrectSent" key.
     */
    private boolean correctSent = false;

    public RatingFragment() {


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainActivity = (MainActivity) context;


    }

    private void SetupViews() {

        binding.titleBar.tvBack.setVisibility(View.INVISIBLE);
        binding.titleBar.tvHelp.setVisibility(View.INVISIBLE);
        binding.titleBar.tvTitle.setTextColor(ResourceUtils.getColor(mainActivity, R.color.NormalTextColor));
        binding.titleBar.tvTitle.setText("給予評價");


        // Must run before the correction button's listener can fire, because resetAndShowDialog
        // uses dialog and sheetBinding.
        showCorrectionDialog();


        if (correctSent) {
            binding.correctAddressButton.setBackgroundColor(ResourceUtils.getColor(mainActivity, R.color.DphRatingDisableButtonColor));
            binding.correctAddressButton.setAlpha(0.2f);
            binding.correctAddressButton.setEnabled(false);

        }
        binding.correctAddressButton.setOnClickListener(v -> {
            resetAndShowDialog(v);
        });

        // With largeTextSize 24 the title and suggestion labels get 28dp and the info text 22dp.
        binding.rateTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, largeTextSize + 4);
        binding.rateInfoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, largeTextSize - 2);
        binding.rateInfoText.setText(info);


        Drawable drawableRate = ResourceUtils.getDrawable(mainActivity, R.drawable.rating_bar);

        binding.ratingBar.setProgressDrawableTiled(drawableRate);

        binding.suggestText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, largeTextSize + 4);


        binding.rateTitleText.setTextColor(ResourceUtils.getColor(mainActivity, R.color.NormalTextColor));

        binding.suggestText.setTextColor(ResourceUtils.getColor(mainActivity, R.color.NormalTextColor));
        binding.rateInfoText.setTextColor(ResourceUtils.getColor(mainActivity, R.color.SettingTitlePrimaryBackground));
        binding.rateInfoText.setTextColor(ResourceUtils.getColor(mainActivity, R.color.FragmentDphRateInfoColor));


        BackgroundStyles.styleTextButtonHex(mainActivity, binding.suggestEdit, "#F2F2F2", "#000000", smallTextSize, 30, "");

        // sendText starts with the skip label because the rating starts at zero; ratingListener
        // switches the label as the rating changes.
        BackgroundStyles.styleTextButton(mainActivity, binding.sendText, 3, smallTextSize, largeTextSize, "略過評分");


        BackgroundStyles.styleTextButtonHex(mainActivity, binding.callText, "#F68A29", "#FFFFFF", smallTextSize, largeTextSize, "致電客服");

    }

    private void showCorrectionDialog() {


        dialog = new CustomDialog(mainActivity);


        dialog.setTitle("反映地址或導航有誤");
        dialog.setContent(info);
        dialog.setDivideVisible(false);
        dialog.setBackVisible(true);


        sheetBinding = CorrectAddressDialogBinding.inflate(mainActivity.getLayoutInflater());
        dialog.addContentView(sheetBinding.getRootView());
        sheetBinding.sendButton.setText("送出");
        sheetBinding.sendButton.setOnClickListener(v -> submitCorrection(v));

    }

    /**
     * An empty text is still sent. Inputs are disabled right after the task starts and are
     * re-enabled only by CorrectionCallback.onFail, while onSent turns the button into a close
     * button.
     */
    private void submitCorrection(View view) {
        String editText = sheetBinding.suggestEditText.getText().toString();
        AddressCorrectionTask task = new AddressCorrectionTask(mainActivity, workId, editText, new CorrectionCallback(this));
        task.execute();
        sheetBinding.suggestEditText.setEnabled(false);
        sheetBinding.sendButton.setText("發送中");
        sheetBinding.sendButton.setEnabled(false);
        sheetBinding.sendButton.setAlpha(0.2f);


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Arguments take precedence, so saved state is read only when there are no arguments;
            // missing keys give "" and false, and if both bundles are null workId and info stay
            // null.
            workId = bundle.getString("workid", "");
            info = bundle.getString("info", "");
            correctSent = bundle.getBoolean("isCorrectSent", false);
        } else if (savedInstanceState != null) {
            workId = savedInstanceState.getString("workid", "");
            info = savedInstanceState.getString("info", "");
            correctSent = savedInstanceState.getBoolean("isCorrectSent", false);
        }

        // The bottom bar is hidden here and shown again in onDestroy, so the two must stay paired.
        mainActivity.hideBottomBar();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DphRateBinding.inflate(inflater, container, false);

        return binding.getRootView();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        mainActivity.showBottomBar();
    }


    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        // The keys must match those read in onCreate so state survives recreation.
        outstate.putString("workid", workId);
        outstate.putString("info", info);
        outstate.putBoolean("isCorrectSent", correctSent);
    }

    private void resetAndShowDialog(View view) {
        // Clears any earlier text each time the dialog is opened.
        sheetBinding.suggestEditText.setText("");
        dialog.getDialog().show();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SetupViews();
        // Listeners are bound after SetupViews, so the setup code's own view changes fire none of
        // them.
        bindListeners();
    }

    RatingBar.OnRatingBarChangeListener ratingListener = new RatingBar.OnRatingBarChangeListener() {


        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

            // Rating 0 shows the skip label and any other rating the send label, matching the two
            // branches of submitRating.
            binding.sendText.setText(rating == 0 ? "略過評分" : "送出");
        }
    };

    ActionCallback submitCallback = new ActionCallback() {
        @Override
        public void onSuccess(Object result) {
            handleSubmitSuccess((String) result);
        }

        @Override
        public void onError(Object param, String action, String flag, Exception e) {
            handleSubmitError((String) param, action, flag, e);
        }

        // param is cast to String, so a non-String value throws ClassCastException. The fragment
        // is popped and a failure dialog shown, then sendText is restored from the dimmed state
        // submitRating left it in.
        public void handleSubmitError(String serverMessage, String code, String msg, Exception ex) {
            mainActivity.popFragment();
            MessageDialog.showDone(mainActivity, "發送失敗", "新增評分單失敗").show();
            binding.sendText.setAlpha(1f);

            binding.sendText.setEnabled(true);
        }

        // Removes the same three rate keys as the zero-rating branch of submitRating, then leaves
        // the screen.
        public void handleSubmitSuccess(String serverMessage) {
            //region reset
            PrefStore.removeKey(mainActivity, PrefStore.dphPrefs, "rateWorkid");
            PrefStore.removeKey(mainActivity, PrefStore.dphPrefs, "rateInfo");
            PrefStore.removeKey(mainActivity, PrefStore.dphPrefs, "rateCorrectAddressSent");
            //endregion

            mainActivity.popFragment();

        }


    };

    View.OnClickListener sendClickListener = v -> submitRating(v);

    View.OnClickListener callClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // ACTION_DIAL opens the dialer with the number filled in; the user still has to place
            // the call.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + "0200000000"));
            mainActivity.startActivity(callIntent);
        }
    };


    private void submitRating(View view) {


        // A zero rating sends nothing: it hides the activity's dialog and clears the stored rate
        // keys, and does not pop this fragment.
        if (binding.ratingBar.getRating() == 0) {

            mainActivity.hideDialog();
            PrefStore.removeKey(mainActivity, PrefStore.dphPrefs, "rateWorkid");
            PrefStore.removeKey(mainActivity, PrefStore.dphPrefs, "rateInfo");
            PrefStore.removeKey(mainActivity, PrefStore.dphPrefs, "rateCorrectAddressSent");
        } else {

            String comment = binding.suggestEdit.getText().toString();
            // a non-empty comment is sent wrapped in double braces
            if (comment.length() != 0) {

                // For example "ok" becomes "{{ok}}", while an empty comment stays "".
                comment = "{{" + comment + "}}";
            }

            // The float rating is truncated, so 3.5 is sent as 3.
            SubmitCommentTask task = new SubmitCommentTask(workId, (int) binding.ratingBar.getRating(), comment, submitCallback);
            // Each submission creates its own single-thread executor to run the task on.
            Executor ex = Executors.newSingleThreadExecutor();
            task.executeOnExecutor(ex, new String[0]);

            // Dimmed and disabled so further taps do nothing until handleSubmitError re-enables
            // it; on success the fragment is popped instead.
            binding.sendText.setAlpha(0.2f);

            binding.sendText.setEnabled(false);


        }


    }


    private void bindListeners() {
        binding.ratingBar.setOnRatingBarChangeListener(ratingListener);
        binding.sendText.setOnClickListener(sendClickListener);
        binding.callText.setOnClickListener(callClickListener);
    }
}
