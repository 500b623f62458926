package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.common.BackgroundStyles;
import config.AppState;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link androidx.fragment.app.Fragment} subclass.
 * Use the {@link GiveUpDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GiveUpDialogFragment extends BaseJsonFragment {

    private final int modeDefault = 0;
    private final int modeAlternate = 1;
    private final String TAG = GiveUpDialogFragment.class.getSimpleName();


    // <editor-fold defaultstate="collapsed" desc="private view">
    private View rootView;
    private TextView titleView, closeView, helpView, giveUpTitleView;
    private TextView contentView;
    private TextView button1View, button2View;

    private String title, content, button1Text, button2Text;
    private LorriLinManager service;
    private Activity activity;


    // </editor-fold>

    public GiveUpDialogFragment() {
    }


    public static GiveUpDialogFragment newInstance() {

        GiveUpDialogFragment fragment = new GiveUpDialogFragment();

        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {

        Log.d(TAG, "ATTACHED");
        super.onAttach(context);

        // Dialog asking the driver to confirm giving up a pickup. It offers an unconditional leave
        // or a claim of no-pickup.
        if (context == null) return;

        activity = (Activity) context;
        MainActivity m = (MainActivity) activity;
        this.service = m.getTaskManager();
        Log.d(TAG, "set service success");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "CREATED");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_giveup, container, false);

        bindViews();

        renderDialog();

        setTitleText();

        setupCloseButton();

        hideHelpButton();

        return rootView;

    }


    @Override
    public void onDestroy() {

        Log.d(TAG, "DESTROYED");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The task manager is fetched again on start so a recreated activity supplies a current
        // instance.
        MainActivity m = (MainActivity) activity;
        this.service = m.getTaskManager();

    }


    /**
     * bind all views
     */
    private void bindViews() {
        titleView = rootView.findViewById(R.id.tv_title);
        giveUpTitleView = rootView.findViewById(R.id.tv_give_up_title);
        contentView = rootView.findViewById(R.id.tv_content);
        button1View = rootView.findViewById(R.id.tv_button1);
        button2View = rootView.findViewById(R.id.tv_button2);
        closeView = rootView.findViewById(R.id.tv_close);
        helpView = rootView.findViewById(R.id.tv_help);


    }


    private void dismissView() {

        if (activity != null)
            ((MainActivity) activity).popFragment();
    }

    private void setupCloseButton() {
        closeView.setOnClickListener(closeListener);
        closeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_x, 0, 0, 0);
    }

    private void setupActionButtons() {


        BackgroundStyles.styleTextButton(activity, button1View, 3, 26, 30, button1Text);

        // Debug mode swaps in a different button colour, and further down, light text colours.
        int colorId = AppState.debugMode ? 4 : 2;

        BackgroundStyles.styleTextButton(activity, button2View, colorId, 26, 30, button2Text);

        button1View.setOnClickListener(button1Listener);
        button2View.setOnClickListener(button2Listener);
    }

    private void renderDialog() {

        // If parseFromJson was not called or failed to parse, title is null and the built-in texts
        // are used.
        if (title == null) {
            setDefaultTexts();
        }


        giveUpTitleView.setText(title);
        giveUpTitleView.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
        contentView.setText(content);
        contentView.setTextColor(Color.parseColor(AppState.debugMode ? "#B0B0B0" : "#4F4F4F"));

        setupActionButtons();
    }

    private void hideHelpButton() {
        helpView.setOnClickListener(null);
        helpView.setVisibility(View.INVISIBLE);
    }

    /**
     * Parse JSONObject to get the description and button text.
     *
     * @param json jData
     */
    public GiveUpDialogFragment parseFromJson(String json) {
        // A missing or malformed "msg" or "buttons" resets title to null, so renderDialog falls
        // back to all defaults. Missing button entries stay null.
        title = "確認放棄此次載客？";
        try {
            final JSONObject jObject = new JSONObject(json);

            content = jObject.getString("msg");

            final JSONArray buttonsJson = jObject.getJSONArray("buttons");

            // A non-string entry in buttons throws ClassCastException, which is not caught here.
            if (!buttonsJson.isNull(0)) button1Text = (String) buttonsJson.get(0);

            if (!buttonsJson.isNull(1)) button2Text = (String) buttonsJson.get(1);


        } catch (JSONException e) {
            e.printStackTrace();
            title = null;
        }

        return this;
    }


    private void setDefaultTexts() {

        title = "確認放棄此次載客？";
        content = "按「無條件離開」，照常收費（吃到飽，可無條件離開，主張派遣）。按「主張沒載到」啟動認證程序。";
        button1Text = "是。我要「無條件離開」";
        button2Text = "是。我「主張沒載到」";
    }

    private void setTitleText() {



        titleView.setTextColor(Color.parseColor(AppState.debugMode?"#FFFFFF":"#000000"));

        titleView.setText("放棄載客");

    }


    private View.OnClickListener button2Listener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences varPrefer = activity.getSharedPreferences("DPH_VARS", Context.MODE_PRIVATE);
            // The sub URL comes from saved preferences and is empty if none was stored.
            String giveUpAlertSubUrl = varPrefer.getString("giveUpAlert2", "");

            ((MainActivity) activity).showFragment(GiveUpFragment.newInstance().parseJson(giveUpAlertSubUrl));
        }
    };


    private View.OnClickListener button1Listener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 無條件離開
            service.cancelUnconditionally();
            ((MainActivity) activity).hideDialog();
        }
    };


    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            dismissView();
        }
    };
}
