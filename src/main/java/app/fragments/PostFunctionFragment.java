/*
 * Shows a paged grid of command buttons built from a list of StatusGroup items and a JSON object
 * of current status values. Tapping a cell sends its command through the LorriLinManager taken
 * from MainActivity, posts a service message, plays a sound and pops the fragment. onCreateView
 * builds the view once: five weighted rows, the first four holding twelve cells and the last
 * holding previous and next controls around a page counter. onResume and the page controls call
 * updateCells, which maps each cell to sequence number currentPage * 12 + index across three
 * pages, then updateNavButtons. items, svcId and statusData come from the constructor or, after
 * recreation, from the saved instance state.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.common.BackgroundStyles;
import config.AppState;
import app.config.StatusGroup;
import app.dialog2.CustomCommandDialog;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PostFunctionFragment extends Fragment {
    private final String TAG = PostFunctionFragment.class.getSimpleName();
    /**
     * Raw list whose elements updateCells casts to StatusGroup, so it must hold only StatusGroup
     * objects.
     */
    private ArrayList items = new ArrayList();
    LinearLayout[] buttonRows;
    private View rootView;
    private LinearLayout rootLayout;
    private LinearLayout buttonLayout;
    private TextView titleView;
    private TextView backButton;
    Activity activity;
    private LorriLinManager lorriLinManager;
    private String title;
    private String svcId = "";
    private JSONObject statusData;

    /**
     * One TextView per grid cell, filled by createContent in row-major order, three to a row.
     */
    private TextView[] texts = new TextView[12];

    private TextView prevTV;
    private TextView nextTV;
    private TextView countTV;
    private int currentPage = 0; // base 0
    private SharedPreferences preferences;
    private String cc;


    /**
     * A shared listener, attached to the close button by bindBackButton.
     */
    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            goBack();
        }
    };




    public PostFunctionFragment() {}


    /**
     * The first argument becomes the title text and the second the service id used for every
     * command sent; list elements are appended with addAll, so the list object itself is not kept.
     */
    public PostFunctionFragment(String loggedDriverServiceName, String primaryServiceName, ArrayList list, JSONObject statusData) {
        this.items.addAll(list);
        this.title = loggedDriverServiceName;
        this.svcId = primaryServiceName;
        this.statusData = statusData;
    }


    private TextView getTextView() {
        TextView tv = new TextView(this.activity);
        // Background and text colours switch on AppState.debugMode, giving a darker background
        // when it is set.
        BackgroundStyles.setBackgroundHex(activity, tv, AppState.debugMode ? "#262626" : "#EDEDED", 15);
        tv.setTextColor(Color.parseColor(AppState.debugMode ? "#3A82F6": "#007AFF"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        tv.setTypeface((Typeface)null, Typeface.BOLD);
        // Width 0 with weight 1 makes the cells in a row share its width equally, a third each for
        // three cells; the margins are in pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        lp.setMargins(5, 5, 5, 5);
        tv.setLayoutParams(lp);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private void createContent() {
        // Removes earlier rows and their cells so that rebuilding starts from an empty container.
        buttonLayout.removeAllViews();
        clearButtonRows();
        // Five rows with height 0 and weight 1 split buttonLayout's height equally: four grid rows
        // and one navigation row.
        buttonRows = new LinearLayout[5];
        for (int i = 0; i < buttonRows.length; i ++) {
            buttonRows[i] = new LinearLayout(this.activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            lp.weight = 1;
            buttonRows[i].setLayoutParams(lp);
            buttonLayout.addView(buttonRows[i]);
        }
        for (int i = 0; i < 12; i ++) {
            TextView tv = getTextView();
            texts[i] = tv;
            // i / 3 puts cells 0–2 in row 0, 3–5 in row 1, 6–8 in row 2 and 9–11 in row 3, leaving
            // row 4 for navigation.
            buttonRows[i / 3].addView(tv);
        }

        // row 5
        prevTV = getTextView();
        nextTV = getTextView();
        countTV = new TextView(this.activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        lp.gravity = Gravity.CENTER;
        countTV.setLayoutParams(lp);
        countTV.setGravity(Gravity.CENTER);
        countTV.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
        // The counter assumes three pages; page 0 shows "1 / 3".
        countTV.setText((currentPage+1)+" / 3");

        buttonRows[4].addView(prevTV);
        buttonRows[4].addView(countTV);
        buttonRows[4].addView(nextTV);
    }

    private void clearButtonRows() {
        // On the first build no rows exist yet, so there is nothing to clear.
        if (buttonRows == null) return;
        for (int i = 0; i < buttonRows.length; i++) {
            ViewGroup vg = buttonRows[i];
            if (vg != null) {
                vg.removeAllViews();
            }
        }
    }


    private void findViews() {
        rootLayout = rootView.findViewById(R.id.ll_root);
        buttonLayout = rootView.findViewById(R.id.ll_button);
        titleView = rootView.findViewById(R.id.tv_title);

        backButton = rootView.findViewById(R.id.bt_back);
    }



    private void goBack() {
        // activity is set to null in onDetach, so a click arriving after detach does nothing.
        if (activity != null)
            ((MainActivity)activity).popFragment();
    }



    public static PostFunctionFragment newInstance(String loggedDriverServiceName, String primaryServiceName, ArrayList list, JSONObject statusData) {
        PostFunctionFragment fragment = new PostFunctionFragment(loggedDriverServiceName, primaryServiceName, list, statusData);
        return fragment;
    }

    /**
     * Clamps at the last page, index 2; a call on page 2 stays there and redraws the same cells.
     */
    private void nextPage(View v) {
        currentPage ++;
        if (currentPage > 2) currentPage = 2;
        countTV.setText((currentPage+1)+" / 3");
        updateCells();
        updateNavButtons();
    }

    /**
     * Clamps at page 0; a call on page 0 stays there and redraws the same cells.
     */
    private void previousPage(View v) {
        currentPage --;
        if (currentPage < 0) currentPage = 0;
        countTV.setText((currentPage+1)+" / 3");
        updateCells();
        updateNavButtons();
    }

    /**
     * Both controls are re-enabled first, so a control disabled on an earlier page works again.
     * Then the control at the edge is dimmed and disabled: previous on page 0, next on page 2.
     * Because of the else-if, at most one of them is disabled.
     */
    private void updateNavButtons() {
        prevTV.setText("上一頁");
        prevTV.setAlpha(1);
        prevTV.setEnabled(true);
        nextTV.setText("下一頁");
        nextTV.setAlpha(1);
        nextTV.setEnabled(true);
        if (currentPage == 0) {
            prevTV.setAlpha(0.2f);
            prevTV.setEnabled(false);
        } else if (currentPage + 1 == 3) {
            nextTV.setAlpha(0.2f);
            nextTV.setEnabled(false);
        }

        // The listeners are reassigned on every call; a disabled view does not receive clicks.
        nextTV.setOnClickListener(v -> nextPage(v));
        prevTV.setOnClickListener(v -> previousPage(v));
    }


    private void updateCells() {
        for (int i = 0; i < 12; i ++) {
            /**
             * i: 0-11
             * page: 0-2
             * sequence: 0-11, 12-23, 24-35
             * sq = page * 12 + i
             */
            int sq = currentPage * 12 + i;
            // Linear search for the item whose seq equals sq; the first match wins, so with
            // duplicate seq values the earlier item is shown.
            StatusGroup statusGroup = null;
            for (int j = 0; j < items.size(); j++) {
                if (((StatusGroup) items.get(j)).getSeq() == sq) {
                    statusGroup = (StatusGroup) items.get(j);
                    break;
                }
            }

            // cell 23 holds the user-defined command when enabled
            if (sq == 23 && AppState.isEventActive()) {
                bindCustomCell(texts[i]);
                texts[i].setVisibility(View.VISIBLE);
                continue;
            }

            if (statusGroup == null) {
                // INVISIBLE, not GONE, keeps the empty cell's share of the row, so the other cells
                // stay in their grid positions.
                texts[i].setVisibility(View.INVISIBLE);
                continue;
            }

            String key = statusGroup.getStatusKey();
            // optString with default "" means a status key missing from statusData reads as an
            // empty string.
            String value = statusData.optString(statusGroup.getStatusKey() , "");

            String mCmd = "";
            String mText = "";

            ArrayList<StatusGroup.StatusButton> buttonList = statusGroup.getButtons();
            // With an empty status key, the cell always shows its first button and is hidden only
            // if there are no buttons. Otherwise it shows the button whose key equals the current
            // status value and stays hidden if none matches. When several buttons match, the loop
            // keeps going and the last match wins.
            if ("".equals(key)) {
                if (statusGroup.getButtons().size() > 0) {
                    mCmd = statusGroup.getButtons().get(0).getCmdStr();
                    mText = statusGroup.getButtons().get(0).getName();
                    texts[i].setVisibility(View.VISIBLE);
                } else {
                    texts[i].setVisibility(View.INVISIBLE);
                }
            } else {
                texts[i].setVisibility(View.INVISIBLE);
                for (int j = 0; j < buttonList.size(); j ++) {
                    if (value.equals(statusGroup.getButtons().get(j).getKey())) {
                        mCmd = statusGroup.getButtons().get(j).getCmdStr();
                        mText = statusGroup.getButtons().get(j).getName();
                        texts[i].setVisibility(View.VISIBLE);
                    }
                }
            }


            // Text and listener are set even for hidden cells, which replaces any command the cell
            // held on the previous page.
            texts[i].setText(mText);
            // Copies into effectively final locals so the lambda can capture them.
            String finalCmd = mCmd;
            String finalText = mText;
            texts[i].setOnClickListener(v-> sendCommand(finalCmd, finalText, v));
        }
    }



    private void bindCustomCell(TextView customCell) {
        // Reads the custom command from the "POST" preferences and falls back to the built-in
        // default when none is stored.
        preferences = activity.getSharedPreferences("POST", Context.MODE_PRIVATE);
        cc = preferences.getString("function_custom_cmd", "TIA_CAR/park/mid");
        customCell.setText(cc);

        customCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-read at click time, so a value changed through the long-press dialog is used
                // without rebinding the cell.
                String cc = preferences.getString("function_custom_cmd", "TIA_CAR/park/mid");
                lorriLinManager.sendGgsBaseCmd(svcId, cc, true);
                lorriLinManager.sendServiceMessage(svcId, "按『" + cc + "』");
                lorriLinManager.playSound("beep_5_20", 1);
                goBack();
            }
        });
        customCell.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CustomCommandDialog.createDialog(activity, lorriLinManager, customCell).show();
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
    }

    /**
     * Sends the cell's command for svcId, posts a message quoting the cell's label, plays the
     * sound and closes the fragment.
     */
    private void sendCommand(String cmd, String text, View v) {
        lorriLinManager.sendGgsBaseCmd(svcId, cmd, true);
        lorriLinManager.sendServiceMessage(svcId, "按『" + text + "』");
        lorriLinManager.playSound("beep_5_20", 1);
        goBack();
    }



    private void applyTheme() {
        rootLayout.setBackgroundColor(Color.parseColor(AppState.debugMode ? "#000000" : "#FFFFFF"));

        // title comes from the constructor argument.
        titleView.setText(this.title);

        backButton.setCompoundDrawablesWithIntrinsicBounds(AppState.debugMode ? R.drawable.icon_x : R.drawable.icon_x_black, 0, 0, 0);
    }


    private void bindBackButton() {
        backButton.setOnClickListener(backListener);
    }



    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        Log.d(TAG, "HOME FRAGMENT CREATED");
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "CREATED VIEW");
        // The view is inflated once and reused when the fragment returns from the back stack; the
        // cells and page are rebound in onResume rather than here.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_post_function, container, false);

            // Fetched here as well as in onStart, because onStart runs after onCreateView and
            // findViews and createContent need the manager ready.
            lorriLinManager = ((MainActivity)activity).getTaskManager();
            findViews();

            applyTheme();
            bindBackButton();
            createContent();


        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the manager's task event listener so the manager stops calling into this fragment
        // once it is detached.
        if (lorriLinManager != null) {
            lorriLinManager.setTaskEventListener(null);
        }
        activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinding on every resume reflects the current page and statusData, including when the
        // retained view returns from the back stack.
        updateCells();
        updateNavButtons();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Together with onViewStateRestored, these restore items, svcId and statusData after the fragment is recreated through
        // the no-argument constructor.
        outState.putSerializable("list", items);
        outState.putString("svcId", this.svcId);
        outState.putString("statusData", statusData != null ? statusData.toString() : "{}");
    }

    @Override
    public void onStart() {
        super.onStart();
        this.lorriLinManager = ((MainActivity)activity).getTaskManager();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restores only while svcId is still empty, as it is after recreation through the
        // no-argument constructor. A fragment built with a non-empty service id keeps its own
        // fields, and its items are not appended twice.
        if (savedInstanceState != null)
            if (this.svcId.equals("")) {
                ArrayList list = (ArrayList) savedInstanceState.getSerializable("list");
                String svcId = savedInstanceState.getString("svcId");
                this.items.addAll(list);
                this.svcId = svcId;
                try {
                    // Unparsable saved JSON falls back to an empty object, so every status lookup
                    // then reads as an empty string.
                    this.statusData = new JSONObject(savedInstanceState.getString("statusData", "{}"));
                } catch (JSONException e) {
                    this.statusData = new JSONObject();
                }
            }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
}
