package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.binding.PaperVoucherHelpBinding;
import config.AppState;

import com.zalsalix.onedrv.onedrive.MainActivity;

import model.PaperItem;
import model.ServiceItem;

/**
 * Screen shown after a voucher payment completes: it shows the voucher title and its description
 * with the amount placeholders filled in.
 */
public class PaymentDoneFragment extends Fragment {

    private MainActivity activity;

    private PaperItem qrInfo;

    private PaperVoucherHelpBinding binding;


    /**
     * The id is stored under "qrId" so onCreateView can look up the voucher in
     * AppState.itemStore.
     */
    public static PaymentDoneFragment newInstance(String paperId) {

        PaymentDoneFragment frag = new PaymentDoneFragment();

        Bundle bundle = new Bundle();
        bundle.putString("qrId", paperId);

        frag.setArguments(bundle);

        return frag;
    }

    @Override
    public void onAttach(@NonNull Context context) {

        super.onAttach(context);

        // The cast requires the host to be MainActivity, since popFragment and hideDialog are
        // called on it.
        this.activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        binding = PaperVoucherHelpBinding.inflate(inflater, container, false);

        var args = getArguments();


        if (args != null) {

            String qrId = args.getString("qrId", "");

            ServiceItem sItem = AppState.itemStore.getItem(qrId);

            // The found item is cast to PaperItem, so a non-paper item under the same id throws
            // ClassCastException. If nothing is found, qrInfo stays null.
            if (sItem != null)
                qrInfo = (PaperItem) sItem;
        }

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);



        // This needs qrInfo to be set by onCreateView. With no arguments or an unknown id it is
        // null and this line throws.
        binding.titleBar.tvTitle.setText(qrInfo.titleShow);


        binding.titleBar.tvBack.setOnClickListener(this::onHomeClick);


        binding.tvOriginalPrice.setText(buildAmountText());

        binding.tvOriginalPrice.setVisibility(View.VISIBLE);

        binding.btOk.setText("已完成收款");

        binding.btOk.setOnClickListener(this::onDoneClick);

        binding.btCancelBindHelp.setVisibility(View.GONE);

    }

    /**
     * Fills the placeholders in descShow with the entered amount 0 and the voucher max. The range
     * "%%enter%%-%%max%%" is replaced as a whole first, so it becomes just "0". For example, with
     * max 500, "%%enter%%-%%max%%" gives "0" and "up to %%max%%" gives "up to 500".
     */
    private String buildAmountText() {
        return qrInfo.descShow.replaceAll("%%enter%%-%%max%%", String.valueOf(0))
                .replaceAll("%%max%%", String.valueOf(qrInfo.max))
                .replaceAll("%%enter%%", String.valueOf(0));
    }

    private void onHomeClick(View v) {
        activity.popFragment();
    }


    private void onDoneClick(View v) {
        activity.hideDialog();
    }


}
