package app.checkcar;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsalix.onedrv.onedrive.MainActivity;

import app.binding.FunctionInspectionBinding;
import app.fragments.BaseJsonFragment;

/**
 * The vehicle-inspection page of the functions grid: binding a driver QR to a team (and checking
 * the car) or unbinding one.
 */
public class CheckCarFragment extends BaseJsonFragment {
    FunctionInspectionBinding binding;
    MainActivity mainActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FunctionInspectionBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.titleBinding.tvTitle.setText("驗車");
        binding.titleBinding.tvBack.setOnClickListener(v -> mainActivity.popFragment());
        binding.titleBinding.tvHelp.setVisibility(View.INVISIBLE);
        binding.tvResult.setVisibility(View.GONE);
        binding.btBind.setOnClickListener(v -> mainActivity.showFragment(new InspectionFragment()));
        binding.btUnbind.setOnClickListener(v -> mainActivity.showFragment(new QrScannerFragment()));
    }
}
