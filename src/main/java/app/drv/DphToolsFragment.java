package app.drv;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import app.binding.DphAddIncomeBinding;
import app.common.PrefStore;
import config.AppState;
import protocol.CommandFactory;
import zenlafen.ScoreMessage;
import zenlafen.ZenlaFenTask;

import org.greenrobot.eventbus.EventBus;

/**
 * "增收" (more income) from the home screen: whether a priority offer (shift, first-round,
 * reservation) automatically covers the list offer on screen ("auto_overlay"), whether offers are
 * answered with one button ("auto_bid_on"), the no-meter note, and the tips for a better rating.
 * Each switch is stored in the preferences and reported to the server with the state.
 */
public class DphToolsFragment extends Fragment {

    private MainActivity activity;
    private DphAddIncomeBinding binding;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DphAddIncomeBinding.inflate(inflater, container, false);
        binding.titleBar.tvTitle.setText("增收");
        binding.titleBar.tvBack.setOnClickListener(v -> activity.popFragment());
        binding.titleBar.tvHelp.setVisibility(View.INVISIBLE);

        binding.autoOverlaySwitch.setText("優先單自動蓋單");
        binding.autoOverlaySwitch.setChecked(AppState.isDisplayEnabled());
        binding.autoOverlaySwitch.setOnCheckedChangeListener((button, checked) -> onAutoOverlay(checked));

        binding.oneAnswerSwitch.setText("一鍵搶答");
        binding.oneAnswerSwitch.setChecked(AppState.isDispatchEnabled());
        binding.oneAnswerSwitch.setOnCheckedChangeListener((button, checked) -> onOneAnswer(checked));

        // The note about quoting the fare applies only to cars without a meter.
        binding.noMeterInstructionText.setText("無車錶：乘客上車後需先預告車資");
        binding.noMeterInstructionText.setVisibility(AppState.isYesFlagSet() ? View.VISIBLE : View.GONE);

        binding.scoreTitleText.setText(PrefStore.getString2(activity, PrefStore.rateSuggestPrefs, "title", "如何讓乘客給高評分"));
        binding.scoreBodyText.setText(PrefStore.getString2(activity, PrefStore.rateSuggestPrefs, "text", ""));
        binding.scoreLayout.setVisibility(binding.scoreBodyText.length() == 0 ? View.GONE : View.VISIBLE);
        // The driver's own score message takes the place once it arrives.
        new ZenlaFenTask(activity, new ResultCallback<ScoreMessage>() {
            @Override
            public void onSuccess(ScoreMessage message) {
                if (binding == null) return;
                binding.scoreTitleText.setText(message.getTitle());
                binding.scoreBodyText.setText(message.getBody());
                binding.scoreLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFail(String errorMessage) {
            }
        }).execute();
        return binding.getRootView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private void onAutoOverlay(boolean checked) {
        AppState.setDisplayEnabled(checked);
        PrefStore.putBoolean(activity, PrefStore.dphPrefs, "auto_overlay", checked);
        EventBus.getDefault().post(CommandFactory.createSts());
    }

    private void onOneAnswer(boolean checked) {
        AppState.dispatchEnabled = checked;
        PrefStore.putBoolean(activity, PrefStore.dphPrefs, "auto_bid_on", checked);
        EventBus.getDefault().post(CommandFactory.createSts());
    }
}
