/*
 * Shows one reservation's details, rebuilding its content whenever the server answers an action.
 * The JSON passed to newInstance is parsed in onCreate, and its "format" field picks a DetailBase
 * view that supplies the scrollable content, an optional summary and the ids used in later
 * requests. onCreateView places that content, fills up to three action buttons from the
 * BookingCategory group for the current stId, and starts a main-thread loop that shows or hides a
 * bottom sheet. Each button, the back button and an upload callback call requestReserve, whose
 * response either pops back to the list through ReserveListener or is parsed again as a new
 * detail.
 */
package app.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.common.BackgroundStyles;
import config.AppState;

import app.service.ActionInfo;
import app.service.BookingCategory;
import app.service.BookingGroup;

import com.energyworldlimited.onetaxi.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.PostJsonTask;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResponseCallback;

import dialogs.DialogHelper;
import dialogs.MultiChoiceDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.concurrent.Executors;

import crashlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import reserve.ActivityResultHandler;
import reserve.CourierDetailView;
import reserve.DetailBase;
import reserve.NormalDetailView;
import reserve.ReserveDetailView;
import reserve.UploadListener;

/**
 * The lifecycle order matters: onAttach stores the context and activity, onCreate parses the
 * detail with them, and onCreateView then binds views and shows what was parsed.
 */
public class ReserveDetailFragment extends BaseJsonFragment implements UploadListener {
    
    private MainActivity mainActivity;
    private BookingCategory serviceData;
    private TextView sheetView;
    /**
     * There are only three slots, matched to the bt0, bt1 and bt2 views in the layout.
     */
    private Button[] actionButtons = new Button[3];
    private String title;
    /**
     * wid, stId, stGroup and svcId are overwritten on every successful parseDetail and are sent
     * with each later request.
     */
    private String wid;
    private String stId;
    private String stGroup;
    private String svcName;
    private String svcId;
    private String stName;
    private ReserveListener listener;
    private LinearLayout layoutReserve;
    private ScrollView scrollView;
    /**
     * The summary text for the bottom sheet; when it is empty the sheet is hidden in showContent.
     */
    private String summary= "";
    /**
     * The view object for the current format; it is detached before a new one replaces it in
     * parseDetail.
     */
    private DetailBase serviceHandler;
    private Context context;
    private TextView detailBackButton;
    private TextView detailTitleView;
    private TextView screenshotButton;
    /**
     * The root view of the current detail, which is moved into scrollView by showContent and drawn
     * by captureScreenshot.
     */
    private View contentView;
    private LorriLinManager taskManager;
    /**
     * This keeps the handler that runs the sheet loop so onDestroyView can cancel its pending
     * callbacks.
     */
    private Handler sheetHandler;

    /**
     * For a "list" response the fragment calls reloadList, setStGroup and setListData in that
     * order, then pops itself.
     */
    public interface ReserveListener {
        void reloadList(String serviceId);
        void setStGroup(String stGroup);
        void setListData(String resout);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast throws ClassCastException unless the host is a MainActivity; the task manager
        // is read from it here.
        mainActivity = (MainActivity) context;
        taskManager = mainActivity.getTaskManager();
    }
    
    public static ReserveDetailFragment newInstance(JSONObject obj) {
        ReserveDetailFragment fragment = new ReserveDetailFragment();
        Bundle args = new Bundle();
        // The whole object is stored as a string under "param1", which onCreate reads back.
        args.putString("param1", obj.toString());
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // Parsing here, before onCreateView, fills contentView, title and the ids that
         // bindButtons and showContent need.
         parseDetail( getArguments().getString("param1"));

    }

    /**
     * Chooses the view by "format": missing or empty gives NormalDetailView, and "courier" and
     * "taxiCourier" give their own views. Any other format detaches the old handler but leaves
     * every field as it was. A JSONException from a missing required key stops the method, so
     * fields set earlier in the same call keep their new values.
     */
    private void parseDetail(String detailData)
    {
        try {
            JSONObject response = new JSONObject(detailData);

            String format = response.optString("format", "");

            // A "detail" response calls this method again, so the previous handler is detached
            // before it is replaced.
            if(serviceHandler != null)
                serviceHandler.detach();

            if(format.equals("")) {
                serviceHandler = new NormalDetailView(context, response);
                contentView = ((NormalDetailView)serviceHandler).getView();
                summary = "";
                // The title falls back to a fixed default through optString, while the getString
                // calls below throw if their keys are absent.
                title = response.optString("title", "詳細資料");
                wid = response.getString("wid");
                svcId = response.getString("svcId");
                stId = response.getString("stId");
                stGroup = response.getString("stGroup");
                svcName = response.getString("svcName");
                stName = response.getString("stName");
            }
            else if(format.equals("courier")) {
                serviceHandler = new CourierDetailView(context, response);
                contentView = ((CourierDetailView)serviceHandler).getView();
                summary = ((CourierDetailView)serviceHandler).getSummary();
                title = response.optString("title", "詳細資料");
                wid = response.getString("wid");
                svcId = response.getString("svcId");
                stId = response.getString("stId");
                stGroup = response.getString("stGroup");
                svcName = response.getString("svcName");
                stName = response.getString("stName");
            }
            else if(format.equals("taxiCourier")) {                
                // This view is built with the activity, not the stored context.
                final ReserveDetailView detailView = new ReserveDetailView(mainActivity, response);
                serviceHandler = detailView;
                contentView = detailView.getView();
                summary = ((ReserveDetailView)serviceHandler).getKeyword();
                
                // In this format wid, stId and stName come from the nested "order" object, while
                // svcId and stGroup stay at the top level; svcName is not set here and keeps any
                // earlier value.
                JSONObject orderJson = response.getJSONObject("order");
                title = response.optString("title", "詳細資料");
                svcId = response.getString("svcId");
                stGroup = response.getString("stGroup");

                wid = orderJson.getString("wid");
                stId = orderJson.getString("stId");
                stName = orderJson.getString("stName");

                ((ReserveDetailView)serviceHandler).attach(this);

                // The listener fires after the first layout pass, when the anchor offset is known.
                // It scrolls there, then removes itself so it runs only once. It reads scrollView,
                // which onCreateView binds before any layout occurs.
                contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int scrollHeight = detailView.getAnchorOffset();

                        scrollView.smoothScrollTo(0, scrollHeight);

                        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
            
            // serviceData is only replaced when "svcJson" is present; otherwise the previous
            // category stays, and on the first parse it stays null.
            if(response.has("svcJson")) {
                serviceData = new BookingCategory();
                serviceData.parse(response.getJSONObject("svcJson"));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    private void bindViews(View itemView) {
        layoutReserve  = (LinearLayout) itemView.findViewById(R.id.ll_reserve_fragment);
        scrollView  = (ScrollView) itemView.findViewById(R.id.sc_info_view);
        sheetView = (TextView) itemView.findViewById(R.id.sheet);
        actionButtons[0] = itemView.findViewById(R.id.bt0);
        actionButtons[1] = itemView.findViewById(R.id.bt1);
        actionButtons[2] = itemView.findViewById(R.id.bt2);
        detailBackButton = itemView.findViewById(R.id.detail_back_bt);
        detailTitleView = itemView.findViewById(R.id.detail_title_tv);
        screenshotButton = itemView.findViewById(R.id.tv_take_screenshot);
    }
    
    private void bindButtons() {
        // The button group is looked up by the current stId in the category's stIds map.
        BookingGroup group = serviceData.getStIds().get(stId);

        // The back listener is set before the early return, so the back button works even when the
        // group has no actions.
        detailBackButton.setOnClickListener(this::onBackClicked);

        // Without a group or action list the action buttons stay as the layout defines them, and
        // only the ids are logged.
        if (group == null || group.getKeysDetail() == null) {
            Logger.log("Cur Detail Reserve Work ID: " + wid);
            Logger.log("Cur Detail Reserve State Id: " + stId);
            return;
        }

        // set action buttons
        for(int i = 0; i < group.getKeysDetail().size(); i++) {
            // This pass sets each action's name, makes it visible and clears any listener left
            // from an earlier detail.
            actionButtons[i].setText(group.getKeysDetail().get(i).getName());
            actionButtons[i].setVisibility(View.VISIBLE);
            actionButtons[i].setOnClickListener(null);
        }


            // Every button is visited; buttons beyond the action count are hidden.
            for(int i = 0; i < actionButtons.length; i++) {
                if(i >= group.getKeysDetail().size()) {
                    actionButtons[i].setVisibility(View.INVISIBLE);
                    continue;
                }

                // For example, with two actions buttons 0 and 1 are styled and wired, and button 2
                // is made invisible by the check above.
                ActionInfo btn = group.getKeysDetail().get(i);
                String updStyle = btn.getColorId();
                String updName = btn.getName();

                // An action with an empty name stays invisible, and its listener was already
                // cleared in the first pass.
                if(updName.equals("")) {
                    actionButtons[i].setVisibility(View.INVISIBLE);
                }
                else {
                    actionButtons[i].setText(updName);
                    styleButton(actionButtons[i], updStyle);
                    // The listener captures this detail's serviceData, wid and action, so a later
                    // re-parse needs a new bindButtons call.
                    actionButtons[i].setOnClickListener(makeClickListener(serviceData, wid, btn));
                }
            }
    }
    
     /**
      * Codes "1" to "6" each set a fill colour, border colour and text colour. Any other code
      * leaves the background as it was but still sets the text size. Every button ends at 24sp
      * text.
      */
     void styleButton(Button btn, String updStyle) {
        switch (updStyle) {
            case "1":
                BackgroundStyles.setRoundedHexBackground(btn, "#007AFF", 3, "#007AFF", 20);
                btn.setTextColor(Color.parseColor("#FFFFFF"));
                break;
            case "2":
                BackgroundStyles.setRoundedHexBackground(btn, "#999999", 3, "#000000", 20);
                btn.setTextColor(Color.parseColor("#FFFFFF"));
                break;
            case "3":
                BackgroundStyles.setRoundedHexBackground(btn, "#FFFFFF", 3, "#000000", 20);
                btn.setTextColor(Color.parseColor("#000000"));
                break;
            case "4":
                BackgroundStyles.setRoundedHexBackground(btn, "#82D72D", 3, "#82D72D", 20);
                btn.setTextColor(Color.parseColor("#000000"));
                break;
            case "5":
                BackgroundStyles.setRoundedHexBackground(btn, "#D2050B", 3, "#D2050B", 20);
                btn.setTextColor(Color.parseColor("#FFFFFF"));
                break;
            case "6":
                BackgroundStyles.setRoundedHexBackground(btn, "#99D9EA", 3, "#99D9EA", 20);
                btn.setTextColor(Color.parseColor("#FFFFFF"));
                break;
        }

        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
    }
    
    /**
     * This must be set before a "list" response arrives, because handleResponse calls the listener
     * without a null check.
     */
    public void setListener(ReserveListener listener) {
        this.listener = listener;
    }
    
    // request reserve order
    void requestReserve(BookingCategory serviceData, String wid, String view, String stGroup, String updCmd, String sel_str) {
        // The body carries the work id, service id, the device value from AppState.ipAddress, the
        // command, the target group and view, plus fixed paging values: an empty last_wid and a
        // count of "20".
        JSONObject post = new JSONObject();
        
        try {
            post.put("wid", wid);
            post.put("svcId", serviceData.getSvcId());
            post.put("mid", AppState.ipAddress);
            post.put("updCmd", updCmd);
            post.put("stGroup", stGroup);
            post.put("view", view);
            post.put("last_wid", "");
            post.put("list_cnt", "20");
            // Sends the test GPS position when AppState.useAltLocation is set, otherwise the last stored
            // position.
            post.put("lat", AppState.useAltLocation ? AppState.altLatitude : AppState.lastLatitude);
            post.put("lng", AppState.useAltLocation ? AppState.altLongitude : AppState.lastLongitude);
            post.put("chatroom", 1);

            // The "menu" object is added only when a selection string was given, which happens
            // after a multi-choice dialog.
            if(sel_str.length() != 0) {
                JSONObject json_item = new JSONObject();
                json_item.put("Item_selected_str", sel_str);
                post.put("menu", json_item);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // The request goes to the category's key URL, and the callback treats the result as a
        // response string.
        PostJsonTask reserve = new PostJsonTask(serviceData.getKeyUrl(), post, new ResponseCallback() {
            @Override
            public void onResult(Object result) {
                handleResponse((String) result);
            }
            
            // On "FAIL" it reads the message and a new stGroup, shows the message if it is not
            // empty, and still goes on to navigate. On "ERR", or any status other than "OK", it
            // returns quietly. On "OK" it keeps the original stGroup. For example, FAIL with
            // stGroup "B" and view "list" shows the dialog, passes "B" to setStGroup and pops the
            // fragment.
            public void handleResponse(String result) {
                String newStGroup = stGroup;
                try {
                    JSONObject response = new JSONObject(result);
                    
                    if("FAIL".equals(response.getString("status"))) {
                        String status_msg = response.getString("status_msg");
                        newStGroup = response.getString("stGroup");

                        if(!status_msg.equals("")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(status_msg);

                            builder.setPositiveButton("知道了",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });

                            DialogHelper.prepare(builder.create()).show();
                        }
                    }
                    else {
                        if("ERR".equals(response.getString("status"))) {
                            return;
                        }

                        if(!"OK".equals(response.getString("status"))) {
                            return;
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                
                // The view sent in the request decides the follow-up, and any value other than
                // "list" or "detail" does nothing more.
                if(view.equals("list")) {
                    // The list reload uses the svcId field from the parsed detail, and the raw
                    // response string is handed on as list data.
                    listener.reloadList(svcId);
                    listener.setStGroup(newStGroup);
                    listener.setListData(result);
                    backToList();
                }
                else if(view.equals("detail")) {
                    // A "detail" response must have the same shape as the arguments from
                    // newInstance. The content, buttons and title are then rebuilt from it in the
                    // same order onCreateView uses.
                    parseDetail(result);
                    
                    showContent();
                    bindButtons();

                    detailTitleView.setText(title);
                }
            }
        });

        // Each request gets its own new single-thread executor.
        reserve.executeOnExecutor(Executors.newSingleThreadExecutor());
    }
    
    private void backToList() {
        // getActivity is null once the fragment is detached, and then there is nothing to pop.
        if(getActivity() != null) {
            ((MainActivity)getActivity()).popFragment();
        }
    }
    
    /**
     * The dialog lists the action's menu choices, and confirming sends the chosen text with the
     * action's request.
     */
    private Dialog buildConfirmDialog(BookingCategory serviceData, String wid, ActionInfo data) {
        final MultiChoiceDialog dialog = new MultiChoiceDialog(context,
        		data.getMenu());
        
        dialog.setConfirmListener(() -> onDialogDone(dialog, serviceData, wid, data));
        
        return dialog.getDialog();
    }
    
    /**
     * This maps the action's view, stGroup and update fields onto requestReserve's view, stGroup
     * and updCmd.
     */
    void requestWithResult(BookingCategory serviceData, String wid, ActionInfo data, String dialogResult) {
        requestReserve(serviceData, wid, data.getView(), data
        		.getStGroup(), data.getUpdate(), dialogResult);
    }
    
    private void onDialogDone(MultiChoiceDialog dialog, BookingCategory serviceData, String wid, ActionInfo data) {
        requestWithResult(serviceData, wid, data, dialog.getSelectedText());
    }
    
    private View.OnClickListener makeClickListener(final BookingCategory serviceData, final String wid, final ActionInfo data) {
        return view -> onActionClicked(data, serviceData, wid, view);
    }
    
    /**
     * Priority: a menu opens the multi-choice dialog, a non-empty confirm text asks for
     * confirmation, and otherwise the request is sent at once with no selection.
     */
    private void onActionClicked(ActionInfo data, BookingCategory serviceData, String wid, View v) {
        if(data.getMenu() != null) {
            buildConfirmDialog(serviceData, wid, data).show();
        }
        else if(!data.getCfmtext().equals("")) {
            buildAlertDialog(serviceData, wid, data).show();
        }
        else {
            requestWithResult(serviceData, wid, data, "");
        }
    }
    
    /**
     * It returns the builder, and the caller's show() builds and displays the dialog.
     */
    private androidx.appcompat.app.AlertDialog.Builder buildAlertDialog(BookingCategory serviceData, String wid, ActionInfo data) {
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context);
        alertDialog.setTitle("確認訊息");
        alertDialog.setMessage(data.getCfmtext());
        alertDialog.setPositiveButton("確定", (dialog, which) -> onAlertConfirmed(serviceData, wid, data, dialog, which));
        // Cancelling only closes the dialog, and no request is sent.
        alertDialog.setNegativeButton("取消", (dialog, which) -> dismissDialog(dialog, which));
        
        return alertDialog;
    }
    
    private void onAlertConfirmed(BookingCategory serviceData, String wid, ActionInfo data, DialogInterface dialog, int which) {
        requestWithResult(serviceData, wid, data, "");
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The whole content view is drawn, including any part scrolled out of sight, onto its chosen
     * background colour. The result is saved as a JPEG at quality 95 to one fixed cache file,
     * overwritten each time, and shared through a chooser. It expects the view to be laid out,
     * since createBitmap rejects a zero width or height.
     */
    private void captureScreenshot(View v) {

        if(contentView == null)
            return;


            try {
                // Enable the drawing cache of the view
                contentView.setDrawingCacheEnabled(true);

                // Create a bitmap of the view
                Bitmap screenshot = Bitmap.createBitmap(contentView.getWidth(),
                        contentView.getHeight(),
                        Bitmap.Config.RGB_565);

                // Draw the view onto the bitmap
                Canvas canvas = new Canvas(screenshot);
                canvas.drawColor(mainActivity.getResources().getColor(R.color.FragmentBackgroundColor)); // set background color
                contentView.draw(canvas);

                // Save the bitmap to a file
                File screenshotFile = new File(mainActivity.getCacheDir(), "reserveScreenShot.jpg");
                FileOutputStream outputStream = new FileOutputStream(screenshotFile);
                screenshot.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);

                // Get the URI for the screenshot file using FileProvider
                Uri screenshotUri = FileProvider.getUriForFile(mainActivity,
                        mainActivity.getPackageName() + ".provider",
                        screenshotFile);

                // Create a sharing intent
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                shareIntent.setType("image/jpeg");

                // Start the sharing activity
                startActivity(Intent.createChooser(shareIntent, null));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

    }

    private void onBackClicked(View v) {
        // Going back is a server request with view "list" and no command, so the fragment only
        // pops after the response; a response that is not "OK" or "FAIL" leaves it open.
        requestReserve(serviceData, wid, "list", stGroup, "", "");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
    		final ViewGroup container, final Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.fragment_reserver_detail, container, false);
        
        // Views must be bound first, because showContent, bindButtons and the title use them.
        bindViews(itemView);

        showContent();
        bindButtons();

        detailTitleView.setText(title);
        BottomSheetBehavior bh = BottomSheetBehavior.from(sheetView);
        // Because the sheet is hideable and skips the collapsed state, the loop below only
        // switches between expanded and hidden.
        bh.setHideable(true);
        bh.setSkipCollapsed(true);
        bh.setState(BottomSheetBehavior.STATE_EXPANDED);

        // The handler runs on the main looper so the loop can change views, and it is kept in
        // sheetHandler for cancelling.
        final Handler handler = new Handler(getActivity().getMainLooper());
        sheetHandler = handler;

        // Delay of 100ms (you can adjust this value)
        final int delayNum = 100;
        {
        // The runnable re-posts itself every 100 ms until the view is destroyed; it shows the
        // summary sheet only while the scroll position is within 30 scaled pixels of the top and
        // hides it otherwise.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // For example, with a scale factor of 2 the sheet shows while the scroll offset is
                // under 60 pixels.
                if (scrollView.getScrollY() < (30 * AppState.scaleFactor)) {
                   bh.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    bh.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
                // Post the task with a delay after it's executed
                handler.postDelayed(this, delayNum);
                }
            });
        }

        screenshotButton.setOnClickListener(this::captureScreenshot);

        return itemView;
    }
    
    /**
     * A View can have only one parent, so contentView is first removed from any earlier parent and
     * the old content is cleared before it is added. This lets the method run again after a
     * re-parse.
     */
    private void showContent() {
        if(contentView == null)
            return;

            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }

            scrollView.removeAllViews();
            // The content gets 12 pixels of right padding.
            contentView.setPadding(0, 0, 12, 0);
            scrollView.addView(contentView);


            BackgroundStyles.setScaledRoundedHexBackground(sheetView, "#FFFFFF",
                    6, "#007AFF", 15);
            sheetView.setText(summary);
            // The normal format always sets an empty summary, so its sheet is gone.
            sheetView.setVisibility("".equals(summary) ? View.GONE : View.VISIBLE);


    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onDestroyView() {
        // Removing every callback stops the self-posting loop; otherwise it would keep running
        // against the destroyed views.
        if (sheetHandler != null) {
            sheetHandler.removeCallbacksAndMessages(null);
            sheetHandler = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void
    onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded only when the current handler implements ActivityResultHandler,
        // and they are logged either way.
        if(serviceHandler instanceof ActivityResultHandler)
            ((ActivityResultHandler)serviceHandler)
                    .onActivityResult(requestCode, resultCode, data);

        Log.d("RESERVE DETAIL FRAGMENT", "For Result :" + requestCode );
    }

    @Override
    public void
    onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode,
                permissions, grantResults);

        // Permission results are forwarded to the current handler in the same way.
        if(serviceHandler instanceof ActivityResultHandler)
            ((ActivityResultHandler)serviceHandler)
                    .onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.d("RESERVE DETAIL FRAGMENT",
                "Permission Result :" + requestCode);
    }

    @Override
    public void onUploadSuccess() {
        // After an upload the detail is requested again with no command, so the response is
        // re-parsed and redrawn.
        requestReserve(serviceData, wid, "detail", stGroup, "", "");
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
