/*
 * Shows one bulletin passed in the arguments under "data" as a DrvAnswer and lets the driver send
 * an answer to it. The card shows the message's getCdt() text as its title, the message body and a
 * type-name button. The answer inputs and the submit button come from the DrvAnswer itself. On
 * send, MapPostTask posts bulletin.buildParams() to bulletin.getUrl(). On success, the answer is
 * saved in BulletinDao under the message sn and the screen pops. onAttach must run before
 * onCreate, because onCreate uses the activity for its dialogs.
 */
package bulletin;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import dialogs.MessageDialog;

import java.io.Serializable;
import java.util.concurrent.Executors;

import app.fragments.BaseJsonFragment;

import app.binding.DphFunctionBulletinAnswerBinding;

import app.common.BackgroundStyles;
import app.common.ResourceUtils;

import app.loading.DialogFactory;

import app.tortevio.MapPostTask;

import app.msgstore.BulletinDao;

import tortevio.DrvAnswer;

public class BulletinDetailFragment extends BaseJsonFragment {
    /**
     * Set only in onCreate from the "data" argument; onViewCreated and onSendClick dereference it
     * without checks.
     */
    DrvAnswer bulletin;
    MainActivity activity;
    DphFunctionBulletinAnswerBinding binding;
    Dialog progressDialog;

    /**
     * The dialog is left alone while the activity is finishing, so its window is not touched as it
     * goes away.
     */
    final void dismissProgress() {
        if (!activity.isFinishing()) {
            progressDialog.dismiss();
        }
    }

    private void onCloseClick(View view) {
        activity.popFragment();
    }

    private void onSendClick(View view) {
        // The answer is stored locally only after the server accepts the post, and it is keyed by
        // the message sn, the same key the bulletin list uses.
        MapPostTask task = new MapPostTask(
                bulletin.getUrl(),
                bulletin.buildParams(),
                new ResultTask.ResultListener<>() {
                    @Override
                    public void onSuccess(String message) {
                        BulletinDao.getInstance(activity).saveAnswer(
                                bulletin.getMessage().getSn(),
                                bulletin.getAnswer());
                        // The progress dialog goes first, then the fragment pops, and the done
                        // dialog appears over the screen underneath.
                        dismissProgress();
                        activity.popFragment();
                        MessageDialog.showDone(activity, "成功", "訊息回覆成功").show();
                    }

                    @Override
                    public void onFail(String message) {
                        // On failure the fragment stays open, so send can be pressed again.
                        dismissProgress();
                        MessageDialog.showDone(activity, "失敗", "請稍後再嘗試").show();
                    }
                }
        );
        // Each send gets its own single-thread executor instead of the default serial AsyncTask
        // executor.
        task.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a MainActivity or this cast throws; it is stored here so onCreate can
        // already use it.
        activity = (MainActivity) context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes arguments were set; BulletinFragment.openDetail puts the DrvAnswer under this
        // key.
        Serializable data = getArguments().getSerializable("data");
        if (data != null && data instanceof DrvAnswer) {
            bulletin = (DrvAnswer) data;
        }

        // Popping does not stop this method, so the loading dialog below is still created.
        if (bulletin == null) {
            MessageDialog.showDone(activity, "錯誤", "訊息讀取失敗").show();
            activity.popFragment();
        }

        progressDialog = DialogFactory.createLoadingDialog(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DphFunctionBulletinAnswerBinding.inflate(inflater, container, false);
        return binding.getRootView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.titleBar.tvTitle.setText("通告訊息");
        binding.titleBar.tvBack.setOnClickListener(v -> onCloseClick(v));

        // The shared message layout is reused: the date row is hidden and the title row shows
        // getCdt().
        binding.messageBinding.dateText.setVisibility(View.GONE);
        BackgroundStyles.setSolidBackground(
                binding.messageBinding.choiceLayout,
                ResourceUtils.getColor(activity, com.energyworldlimited.onetaxi.R.color.BulletinMessageBackground),
                25);
        // URLs, e-mail addresses and map addresses in the body become tappable links.
        binding.messageBinding.messageText.setAutoLinkMask(
                Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
        binding.messageBinding.titleText.setText(bulletin.getMessage().getCdt());
        binding.messageBinding.titleText.setTextColor(
                ResourceUtils.getColor(activity, com.energyworldlimited.onetaxi.R.color.NormalTextColor));
        binding.messageBinding.messageText.setText(bulletin.getMessage().getMsg());
        binding.messageBinding.messageText.setTextColor(
                ResourceUtils.getColor(activity, com.energyworldlimited.onetaxi.R.color.NormalTextColor));
        BackgroundStyles.setRoundedHexBackground(
                binding.messageBinding.replyButton,
                "#FFFFFF",
                2,
                "#007AFF",
                25);
        // The button shows the type name in the message's own color; the reply hint is hidden
        // because answering happens in answerLayout below.
        binding.messageBinding.replyButton.setText(bulletin.getMessage().getMsgTypeName());
        binding.messageBinding.replyButton.setTextColor(bulletin.getMessage().getColor());
        binding.messageBinding.choiceLayout.requestLayout();
        binding.messageBinding.replyHint.setVisibility(View.GONE);

        // Cleared first so a re-created view doesn't stack a second input and button.
        binding.answerLayout.removeAllViews();
        // The bulletin builds its own answer widgets; either may be null and is then skipped, and
        // with no submit button the answer cannot be sent.
        View inputView = bulletin.createInputView(activity);
        if (inputView != null) {
            binding.answerLayout.addView(inputView);
        }
        View submitButton = bulletin.createSubmitButton(activity);
        if (submitButton != null) {
            binding.answerLayout.addView(submitButton);
            submitButton.setOnClickListener(v -> onSendClick(v));
        }
    }
}
