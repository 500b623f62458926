/*
 * Shows a confirmation screen for claiming a passenger was not picked up, built from a title, body
 * text and button label. The texts come from parseJson, called before the view exists, or from
 * built-in defaults when no title was set or the JSON failed to parse. onCreateView binds the
 * views, fills texts and colours (light on dark in debug mode) and wires the close and confirm
 * actions. Confirming calls the task manager's requestBA8Confirm and then hides the activity's
 * dialog.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import config.AppState;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import app.common.BackgroundStyles;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiveUpFragment extends BaseJsonFragment {

    private final int TYPE_CANCEL = 0;
    private final int TYPE_CONFIRM = 1;

    private final String TAG = GiveUpFragment.class.getSimpleName();


    private TextView titleView, giveUpTitleView, contentView, button1View, button2View, closeView, helpView;

    private Activity activity;
    private View rootView;
    private LorriLinManager taskManager;
    private String content = "";
    private String button1Text = "";
    private String button2Text = "";
    private String title;



    @Override
    public void onAttach(@NonNull Context context) {
        Log.d(TAG, "ATTACHED");
        super.onAttach(context);
        if(null == context) return;
        activity = (Activity) context;
        // The host must be MainActivity; the task manager fetched here is fetched again in
        // onStart.
        taskManager = (((MainActivity)activity).getTaskManager()) ;
        Log.d(TAG,"set service success");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "CREATED");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_giveup, container, false);
        bindViews();
        setupTexts();
        setupTitle();
        setupCloseButton();
        hideHelp();
        return rootView;
    }

    private void bindViews(){
        titleView = (TextView)rootView.findViewById(R.id.tv_title);
        giveUpTitleView = (TextView)rootView.findViewById(R.id.tv_give_up_title);
        contentView = (TextView)rootView.findViewById(R.id.tv_content);
        button1View = (TextView)rootView.findViewById(R.id.tv_button1);
        button2View = (TextView)rootView.findViewById(R.id.tv_button2);
        closeView = (TextView)rootView.findViewById(R.id.tv_close);
        helpView = (TextView)rootView.findViewById(R.id.tv_help);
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
        // Fetched again on each start, so the confirm listener uses the activity's current task
        // manager.
        taskManager = ((MainActivity)activity).getTaskManager();
    }

    /**
     * Uses the task manager field set in onAttach or onStart, and hides the host's dialog only
     * after the request call returns.
     */
    private View.OnClickListener button1Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            taskManager.requestBA8Confirm();
            ((MainActivity)activity).hideDialog();

        }
    };

    private void setupButtons(){

        // Button 2 is styled (its variant depends on debug mode) and then hidden, so only button 1
        // is visible and clickable.
        BackgroundStyles.styleTextButton(activity, this.button1View, 3, 26, 30, this.button1Text);
        BackgroundStyles.styleTextButton(activity, this.button2View, (AppState.debugMode)?4:2, 26, 30, this.button2Text);
        button1View.setOnClickListener(button1Listener);
        this.button2View.setVisibility(View.GONE);

    }

    /**
     * Runs once, from onCreateView, so parseJson results arriving later are not shown.
     */
    private void setupTexts(){

        if(null == title){ // fall back to the default texts
            setDefaultTexts();
        }
        giveUpTitleView.setText(title);
        giveUpTitleView.setTextColor(Color.parseColor((AppState.debugMode)?"#FFFFFF":"#000000"));
        contentView.setText(content);
        contentView.setTextColor(Color.parseColor((AppState.debugMode)?"#B0B0B0":"#4F4F4F"));
        setupButtons();
    }

    private void hideHelp(){
        this.helpView.setOnClickListener(null);
        this.helpView.setVisibility(View.INVISIBLE);
    }


    /**
     * Overwrites all four texts, including any content or button1Text that a failed parseJson had
     * already set.
     */
    private void setDefaultTexts(){
        title = "確認「主張沒載到」？";
        content = "如您確認「主張沒載到」，會啟動認證程序（如真的沒載到，就不計費）。但發現謊報，每件罰 100 元，並應另需補貼人工費與通訊費。";
        button1Text = "確認「主張沒載到」";
        button2Text = "";
    }



    private void setupTitle(){
        titleView.setText("主張沒載到");
        titleView.setTextColor(Color.parseColor((AppState.debugMode)?"#FFFFFF":"#000000"));
    }

    /**
     * Pops this fragment off the host's stack.
     */
    private void onCloseClick(){
        if(activity != null){
            ((MainActivity)activity).popFragment();
        }
    }

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onCloseClick();
        }
    };

    private void setupCloseButton(){
        closeView.setOnClickListener(closeListener);
        // Shows an X icon on the left side of the close control.
        closeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_x, 0, 0, 0);
    }

    public static GiveUpFragment newInstance(){
        return new GiveUpFragment();
    }

    /**
     * Call before the view is created: setupTexts reads these fields only once, in onCreateView. Expects
     * {"msg": ..., "buttons": [...]}.
     */
    public GiveUpFragment parseJson(String content) {
        // The title is set first so a successful parse keeps this fixed title. On JSONException it
        // is reset to null, which makes setupTexts replace every text with the defaults.
        this.title = "確認「主張沒載到」？";
        try {
            JSONObject obj = new JSONObject(content);
            this.content = obj.getString("msg");
            JSONArray array = obj.getJSONArray("buttons");
            // isNull is also true for an index past the end, so an empty or one-element buttons
            // array leaves the later labels at "". The casts expect string entries.
            if(!array.isNull(0))
                this.button1Text = (String) array.get(0);
            if(!array.isNull(1))
                this.button2Text = (String) array.get(1);
        } catch (JSONException e) {
            e.printStackTrace();
            this.title = null;
        }
        return this;
    }

}
