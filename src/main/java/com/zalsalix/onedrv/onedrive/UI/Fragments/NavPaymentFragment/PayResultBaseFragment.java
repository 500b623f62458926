/*
 * Serves as a base for payment screens that react to results published under the keys "BH0", "BH4"
 * and "BH5" on the activity's fragment manager. Each result is unpacked and passed to an
 * overridable hook, except BH5, which goes to postPayResult and moves to the result screen. The
 * class also sends helpInfo to the activity on every resume and asks the activity to pop screens
 * through result keys.
 */
package com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.energyworldlimited.onetaxi.R;

public abstract class PayResultBaseFragment extends Fragment {

    public static String TIMEOUT_EVENT = "timeout";
    public static String BH0_EVENT = "bh0";
    public static String BH5_EVENT = "bh5";

    /**
     * A state of "1" means success; any other value is treated as failure.
     */
    private void onBh0Result(@NonNull String requestKey, @NonNull Bundle bundle) {
        onPayResult(bundle.getString("state").equals("1"),
                bundle.getString("msg"));
    }

    private void onBh4Result(@NonNull String requestKey, @NonNull Bundle bundle) {
        onPayMessage(bundle.getString("msg"));
    }

    /**
     * Unlike BH0, this goes straight to postPayResult, which navigates away unless it is
     * overridden.
     */
    private void onBh5Result(@NonNull String requestKey, @NonNull Bundle bundle) {
        postPayResult(bundle.getString("state").equals("1"),
                bundle.getString("msg"),
                bundle.getBoolean("isOffset"));
    }

    private void navigateToPayResult(Bundle bundle) {
        NavHostFragment.findNavController(PayResultBaseFragment.this).navigate(R.id.dphPaymentResultFragment, bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Publishes an empty helpInfo first, so nothing from an earlier screen stands until
        // onResume sends this fragment's own info.
        getActivity().getSupportFragmentManager().setFragmentResult("helpInfo", null);

        //set the result listener
        getActivity().getSupportFragmentManager().setFragmentResultListener("BH0", this, (requestKey, result) -> onBh0Result(requestKey, result));
        // The listeners are bound to this fragment's lifecycle, so results are delivered only
        // while it is at least started.
        getActivity().getSupportFragmentManager().setFragmentResultListener("BH4", this, (requestKey, result) -> onBh4Result(requestKey, result));
        getActivity().getSupportFragmentManager().setFragmentResultListener("BH5", this, (requestKey, result) -> onBh5Result(requestKey, result));
    }

    @Override
    public void onResume() {
        super.onResume();
        //回到畫面時 將自己的 help info回傳給主活動
        getActivity().getSupportFragmentManager().setFragmentResult("helpInfo", createHelpInfo());
    }

    //基礎 help info
    protected Bundle createHelpInfo() {
        Bundle bundle = new Bundle();

        return bundle;
    }

    /**
     * The pop is requested, not performed here; the activity listening on "popFragment" does it.
     * Without an activity, the call does nothing.
     */
    protected void popFragment() {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().setFragmentResult("popFragment", new Bundle());
        }
    }

    protected void popFragmentToRoot() {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().setFragmentResult("popFragmentToRoot", new Bundle());
        }
    }

    //子類覆寫 以處理 BH0 結果
    protected void onPayResult(boolean result, String msg) {

    }

    protected void onPayMessage(String msg) {

    }

    protected void postPayResult(boolean result, String msg, boolean isOffset) {
        Bundle bundle = getArguments();
        // Writes into this fragment's own arguments, so they must be non-null. The result screen
        // receives that same bundle with the three values added.
        bundle.putBoolean("payResult", result);
        bundle.putString("payResultMsg", msg);
        bundle.putBoolean("isOffset", isOffset);
        //show result page
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Posting to the main looper runs navigation after the current result callback returns and
        // also works if this is called off the main thread.
        mainHandler.post(() -> navigateToPayResult(bundle));
    }
}
