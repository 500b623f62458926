/*
 * Updates the rating screen's correction dialog once an AddressCorrectionTask finishes, by
 * reaching into RatingFragment's two bindings and its dialog. On success it turns the send button
 * into a close button, shows a thank-you text, disables the correction button on the main screen
 * and stores the "rateCorrectAddressSent" preference. On failure it re-enables editing and
 * relabels the button for resending, keeping the submit listener so a tap sends again. It touches
 * views, so it needs the fragment's views and dialog to exist already.
 */
package feedback;

import android.view.View;

import com.energyworldlimited.onetaxi.R;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import app.common.ResourceUtils;
import app.common.PrefStore;

class CorrectionCallback implements ResultCallback {
    final RatingFragment fragment;

    CorrectionCallback(RatingFragment ratingFragment) {
        this.fragment = ratingFragment;
    }

    @Override
    public void onSuccess(Object data) {
        // The cast succeeds for null, which is what AddressCorrectionTask passes; any non-null
        // data would throw ClassCastException.
        onSent((Void) data);
    }

    public void onSent(Void unused) {
        fragment.sheetBinding.sendButton.setEnabled(true);
        fragment.sheetBinding.sendButton.setAlpha(1f);
        fragment.sheetBinding.sendButton.setBackgroundColor(ResourceUtils.getColor(fragment.mainActivity, R.color.DphRatingDisableButtonColor));

        fragment.sheetBinding.sendButton.setText("關閉");
        // Replaces the submit listener set in RatingFragment.showCorrectionDialog, so after a
        // successful send a tap closes the dialog instead of sending again.
        fragment.sheetBinding.sendButton.setOnClickListener(v -> {
            fragment.dialog.getDialog().dismiss();
        });

        fragment.sheetBinding.stateText.setText("已送出！感謝你");
        fragment.sheetBinding.stateText.setVisibility(View.VISIBLE);

        fragment.sheetBinding.stateText.setTextColor(ResourceUtils.getColor(fragment.mainActivity, R.color.DphRatingBlueText));

        // Gives the main screen's correction button the same disabled look
        // RatingFragment.SetupViews applies when correctSent is true.
        fragment.binding.correctAddressButton.setBackgroundColor(ResourceUtils.getColor(fragment.mainActivity, R.color.DphRatingDisableButtonColor));
        fragment.binding.correctAddressButton.setAlpha(0.2f);
        fragment.binding.correctAddressButton.setEnabled(false);

        // RatingFragment removes this key again when the rating is skipped or submitted
        // successfully.
        PrefStore.putBoolean(fragment.mainActivity, PrefStore.dphPrefs, "rateCorrectAddressSent", true);

    }

    @Override
    public void onFail(String msg) {
        // The input was disabled by submitCorrection; re-enabling it together with the button lets
        // the user edit the text and retry through the unchanged submit listener.
        fragment.sheetBinding.suggestEditText.setEnabled(true);
        fragment.sheetBinding.sendButton.setEnabled(true);
        fragment.sheetBinding.sendButton.setAlpha(1f);
        fragment.sheetBinding.sendButton.setBackgroundColor(ResourceUtils.getColor(fragment.mainActivity, R.color.DphRatingEnableButtonColor));
        fragment.sheetBinding.sendButton.setText("重新發送");
        fragment.sheetBinding.stateText.setText("送出失敗");
        fragment.sheetBinding.stateText.setVisibility(View.VISIBLE);
        fragment.sheetBinding.stateText.setTextColor(ResourceUtils.getColor(fragment.mainActivity, R.color.DphRatingRedText));
    }
}
