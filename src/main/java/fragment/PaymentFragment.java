/*
 * Hosts the payment flow as a nested navigation graph started with the request JSON, and relays
 * events from the activity's LorriLinManager to the screens inside it as fragment results. The
 * JSON comes in through newInstance and is kept only in a field. onSaveInstanceState and
 * onViewStateRestored carry it across recreation, and onStart quits if it is still absent. Each
 * resume starts a fare fetch that writes route, driver and fare into AppState. Results keyed
 * popFragmentToRoot, popFragment and helpInfo on the parent fragment manager become MainActivity
 * calls.
 */
package fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.binding.PaymentContainerBinding;
import config.AppState;
import app.fare3.DriverInfo;
import fragments.FragmentCallback;
import app.fragments.MainActivityFragment;
import app.trip.FareInfo;
import app.trip.RoutePoints;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import app.common.FixFareTask;
import app.ads.PayHelpTask;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.Navigation;

import crashlog.Logger;

public class PaymentFragment extends MainActivityFragment
        implements LorriLinManager.ChatListener,
            LorriLinManager.ConfirmListener,
            FragmentCallback {
    /**
     * Set in onAttach by casting the context, so the fragment must be attached to a MainActivity
     * or onAttach throws ClassCastException.
     */
    private MainActivity activity3;
    /**
     * May be null, and every use below checks for that first.
     */
    private LorriLinManager taskManager;
    private JSONObject requestJson;
    /**
     * Holds the inflated payment graph and doubles as a flag, so onStart sets the graph on this
     * instance once rather than on every start.
     */
    private NavGraph navController;
    private PaymentContainerBinding binding;

    private void fetchInfo() {
        // Reads the order serial number from AppState, and the callback passes its three results
        // straight to storeSession.
        FixFareTask task = new FixFareTask(AppState.serialNo, (order, meter, fare) -> {
            storeSession(order, meter, fare);
        });
        task.start();
        // The voucher help texts the payment screens show are loaded once per process into
        // AppState.chatRoom.
        new PayHelpTask(activity3, null).execute();
    }

    /**
     * Static so the callback needs no fragment reference; it overwrites whatever route, driver and
     * fare AppState held before.
     */
    private static void storeSession(RoutePoints order, DriverInfo meter, FareInfo fare) {
        AppState.routePoints = order;
        AppState.driverInfo = meter;
        AppState.fareInfo = fare;
    }

    private void onPopToRoot(String requestKey, Bundle result) {
        activity3.popToRoot();
    }

    private void onPopFragment(String requestKey, Bundle result) {
        activity3.popFragment();
    }

    /**
     * A missing or malformed "helpInfo" string throws inside the try, and the catch still calls
     * showHelpInfo, with null, after logging the message.
     */
    private void onHelpInfo(String requestKey, Bundle result) {
        try {
            String res = result.getString("helpInfo");
            JSONObject jo = new JSONObject(res);
            activity3.showHelpInfo(jo);
        } catch (Exception e) {
            activity3.showHelpInfo(null);
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
    }

    /**
     * The JSON is held in a field, not in fragment arguments, so after recreation it returns only
     * through the saved-state round trip below.
     */
    public static PaymentFragment newInstance(JSONObject json) {
        PaymentFragment paymentFragment = new PaymentFragment();
        return paymentFragment.setJson(json);
    }

    private PaymentFragment setJson(JSONObject json) {
        this.requestJson = json;
        return this;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity3 = (MainActivity) context;
        taskManager = activity3.getTaskManager();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Passing this as lifecycle owner ties each listener to this fragment's lifecycle, and
        // registering a key again replaces its earlier listener.
        getParentFragmentManager().setFragmentResultListener("popFragmentToRoot", this, (requestKey, result) -> onPopToRoot(requestKey, result));
        getParentFragmentManager().setFragmentResultListener("popFragment", this, (requestKey, result) -> onPopFragment(requestKey, result));
        getParentFragmentManager().setFragmentResultListener("helpInfo", this,  (requestKey, result) -> onHelpInfo(requestKey, result));
        // Listeners are set here and cleared again in onDestroy, so the manager never calls a detached
        // fragment.
        if (taskManager != null) {
            taskManager.setChatListener(this);
            taskManager.setConfirmListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = PaymentContainerBinding.inflate(inflater, container, false);
        return binding.getRootView();
    }

    /**
     * Forwards a chat message as result "BH4" on the activity's support fragment manager. When the
     * fragment has no activity, the message is dropped.
     */
    @Override
    public void onMessage(String s) {
        FragmentActivity fragmentManager = getActivity();
        if (fragmentManager != null) {
            Bundle bundle = new Bundle();
            bundle.putString("msg", s);
            fragmentManager.getSupportFragmentManager().setFragmentResult("BH4", bundle);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (taskManager != null) {
            taskManager.setChatListener(null);
            taskManager.setConfirmListener(null);
        }
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the fare task starts again each time the screen returns to the
        // front.
        fetchInfo();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The JSON is stored as a string because a Bundle cannot hold a JSONObject;
        // onViewStateRestored parses it back.
        outState.putString("inputJson", requestJson.toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reached when newInstance was bypassed and no saved state supplied the JSON.
        if (requestJson == null) {
            // nothing to show, so just quit
            activity3.popFragment();
            return;
        }
        if (navController == null) {
            // The nav host view must already own a NavController here. The start destination
            // receives the request as the "inputJson" string argument.
            NavController nC = Navigation.findNavController(binding.navHostFragment);
            navController = nC.getNavInflater().inflate(R.xml.nav_payment);
            Bundle bundle = new Bundle();
            bundle.putString("inputJson", requestJson.toString());
            nC.setGraph(navController, bundle);
        }
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Fills the field only when it was lost, as in a recreated instance. An instance that kept
        // its JSON ignores the saved copy.
        if (savedInstanceState != null && requestJson == null) {
            // Preset to an empty object so that a parse failure still leaves a non-null value, and
            // onStart then shows the graph instead of popping.
            requestJson = new JSONObject();
            try {
                requestJson = new JSONObject(savedInstanceState.getString("inputJson", "{}"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closing requested through FragmentCallback pops this whole payment screen, not just one
     * inner step.
     */
    @Override
    public void dismiss() {
        activity3.popFragment();
    }

    /**
     * Expects {"data": {"state": ..., "msg": ...}} and posts both strings as result "BH0". If
     * "data", "state" or "msg" is missing, the JSONException is printed and nothing is posted.
     */
    @Override
    public void onJson(JSONObject jsonObject) {
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            String step = data.getString("state");
            String msg = data.getString("msg");
            FragmentActivity fragmentManager = getActivity();
            if (fragmentManager != null) {
                Bundle bundle = new Bundle();
                bundle.putString("state", step);
                bundle.putString("msg", msg);
                fragmentManager.getSupportFragmentManager().setFragmentResult("BH0", bundle);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the same state and msg pair as onJson plus the isOffset flag, under "BH5".
     */
    @Override
    public void onConfirm(String step, String msg, boolean isOffset) {
        FragmentActivity fragmentManager = getActivity();
        if (fragmentManager != null) {
            Bundle bundle = new Bundle();
            bundle.putString("state", step);
            bundle.putString("msg", msg);
            bundle.putBoolean("isOffset", isOffset);
            fragmentManager.getSupportFragmentManager().setFragmentResult("BH5", bundle);
        }
    }
}
