/*
 * Builds a vertical list of Android views describing one reservation order from a JSON object, and
 * wires taps on its rows to dialing, map navigation, chat, payment and photo upload. The
 * constructor reads order-level flags, then buildContent adds a header row and one block per entry
 * of the block array. Each block gets a deleted, pending or progress layout, chosen from its stop
 * value. Every view added to the container is also appended to views, so getAnchorOffset can sum
 * the heights above the title whose state matches topblock. Photo capture and album picks share
 * pendingPhotoKey as a one-at-a-time guard, and flow through permission checks, onActivityResult,
 * a resize to an upload file and an asynchronous upload.
 */
package reserve;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import config.AppState;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.DialNumberTask;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.PhotoUploadTask;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ValueCallback2;
import com.zalsalix.onedrv.onedrive.chatting.activity.ChatActivity;

import dialogs.CallPassengerDialog;
import dialogs.MessageDialog;

import app.payment.PaymentFragment3;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

import app.fragments.PicturePreviewFragment;

import app.common.NavigationLauncher;
import app.common.TextUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReserveDetailView extends DetailBase implements ActivityResultHandler{

    /**
     * Mirrors the container's children in the order they are added; getAnchorOffset indexes into
     * it, so every container.addView here is paired with views.add.
     */
    ArrayList views;
    Activity activity;
    LinearLayout container;
    /**
     * One more than the position in views of the anchored title, since it is set to views.size()
     * right after that title is added; 0 means no anchor was set.
     */
    int anchorIndex;
    /**
     * Status text from the order header, shown beside the title of each pending block; set in
     * buildHeader before any block is built.
     */
    String stName;
    /**
     * Full order id from the header, read later by chat, payment, call options and upload; it
     * stays null when the order object is missing.
     */
    String wid;
    String svcId;
    String stGroup;
    /**
     * Non-empty while a photo pick or capture is in progress, holding the state of the block that
     * started it. Album and camera taps are ignored until it is reset to empty, and its value is
     * sent with the upload.
     */
    String pendingPhotoKey = "";

    /**
     * Block state whose title becomes the scroll anchor. The constructor replaces this default
     * with the topblock value, or with an empty string when topblock is absent. No block state
     * built here is empty, so a missing topblock leaves anchorIndex at 0.
     */
    String topBlock = "1";
    boolean isChatroomCustomer = false;
    /**
     * When true, phone rows show a fixed label instead of the number, and taps fetch call options
     * through DialNumberTask by order id. When false, the number is shown and a tap opens the
     * dialer with it.
     */
    private boolean phoneTextEnabled = true;
    /**
     * Throws JSONException when svcId or stGroup is missing, since getString is used for them
     * while the other values fall back to defaults. These fields must be set before buildContent
     * runs, because the block builders read svcId, stGroup, topBlock and the chat and phone flags.
     */
    public ReserveDetailView(Activity activity, JSONObject order) throws JSONException {

        views = new ArrayList();
        anchorIndex = 0;
        this.activity = activity;
        container = buildContainer(activity);

        svcId = order.getString("svcId");
        stGroup = order.getString("stGroup");
        topBlock = order.optString("topblock", "");
        // phoneText == false -> 可直接呼叫背後電話
        phoneTextEnabled = order.optBoolean("phoneText", true);

        // optInt returns 0 when the key is absent or not numeric, which leaves the chat row off.
        int tmpOpt = order.optInt("chatroom_customer");
        // 下列條件須同時符合
        // 1. stGroup 為 gpCfm
        // 2. chatroom_customer 為 1
        isChatroomCustomer = stGroup.equals("gpCfm") && tmpOpt == 1;

        buildContent(activity, order);
    }

    public View getView() {
        return container;
    }

    public String getKeyword() {
        return "";
    }

    /**
     * Sums the heights of the views at positions 0 to anchorIndex-2, that is, everything above the
     * anchored title. Example: header at 0 and anchored title at 1 give anchorIndex 2, so only the
     * header height is summed. With anchorIndex 0 or 1 the loop does not run and the result is 0.
     * Heights read as 0 until the views have been laid out.
     */
    public int getAnchorOffset() {
        int offset = 0;
        for(int i=0; i<anchorIndex-1; i++) {
            View v = (View) views.get(i);
            offset += v.getHeight();
        }
        return offset;
    }

    private LinearLayout buildContainer(Activity activity) {
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(vp);
        return container;
    }

    /**
     * Adds a row with the creation date on the left and the order id on the right, and stores wid
     * and stName for later blocks. Returns without adding anything, and without setting those
     * fields, when the order object is absent.
     */
    private void buildHeader(Context context, JSONObject order) {
        JSONObject info = order.optJSONObject("order");
        if (info == null) return;

        this.wid = info.optString("wid");
        String tmpWid = this.wid;
        // Only the last 10 characters of a longer id are shown, while wid keeps the full value;
        // for example, the 12-character id ABCDEFGHIJKL is displayed as CDEFGHIJKL.
        if( this.wid.length() > 10 ) {
            tmpWid = this.wid.substring(this.wid.length() - 10);
        }
        String date = info.optString("create_date");

        stName = info.optString("stName");

        LinearLayout ll = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setLayoutParams(lp);
        int p = (int)(AppState.scaleFactor * 10);
        ll.setPadding(p, p, p, p);
        ll.setBackgroundColor(Color.parseColor("#E5E5E5"));

        TextView dateTv = new TextView(context);
        LinearLayout.LayoutParams dateLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dateTv.setLayoutParams(dateLp);
        dateTv.setGravity(Gravity.LEFT);
        dateTv.setText(date);
        dateTv.setTextColor(Color.parseColor("#000000"));
        dateTv.setLines(1);

        TextView numberTv = new TextView(context);
        // Zero width with weight 1 lets the id take the remaining width, so its right gravity
        // pushes it to the far edge.
        LinearLayout.LayoutParams numberLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        numberTv.setLayoutParams(numberLp);
        numberTv.setGravity(Gravity.RIGHT);
        numberTv.setText(tmpWid);
        numberTv.setTextColor(Color.parseColor("#000000"));
        numberTv.setLines(1);

        ll.addView(dateTv);
        ll.addView(numberTv);

        container.addView(ll);
        views.add(ll);
    }

    private LinearLayout buildBlockTitleContainer(Context context, String color) {
        LinearLayout blockTitleContainer = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        blockTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
        blockTitleContainer.setLayoutParams(lp);
        blockTitleContainer.setBackgroundColor(Color.parseColor(color));
        return blockTitleContainer;
    }

    /**
     * Weight 1 makes the title fill the row, so the state text added after it sits at the right
     * end.
     */
    private TextView buildBlockTitle(Context context, String title, String textColor) {
        TextView blockTitle = new TextView(context, null, 0, R.style.ReserveDetailTaxiCourierCustomTitle);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        blockTitle.setLayoutParams(lp);
        blockTitle.setTextColor(Color.parseColor(textColor));
        blockTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        blockTitle.setTypeface(null, Typeface.BOLD);
        blockTitle.setText(title);
        return blockTitle;
    }

    /**
     * Prefixes the state with a fixed label; the right margin keeps it off the row edge.
     */
    private TextView buildBlockState(Context context, String state, String textColor) {
        TextView blockState = new TextView(context, null, 0, R.style.ReserveDetailTaxiCourierCustomTitle);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = (int)(AppState.scaleFactor * 10);
        blockState.setLayoutParams(lp);
        blockState.setTextColor(Color.parseColor(textColor));
        blockState.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        blockState.setTypeface(null, Typeface.BOLD);
        blockState.setText("狀態 : "+state);
        return blockState;
    }

    /**
     * 建構地址列
     * @param address 地址
     * @param disablePhone 為 true 時地址經遮蔽且不可點擊導航
     */
    private void addAddressRow(Context context, String address, boolean disablePhone, int iconResId, String textColor) {
        if ( "".equals(address) ) return;

        // When calls are disabled, the displayed text is masked with TextUtil.replaceDigits and no
        // listener is attached. Otherwise the listener passes the unmasked address to navigation.
        TextView blockAddress = createLabel(context, disablePhone ? TextUtil.replaceDigits(address) : address, iconResId, textColor);
        if ( ! disablePhone ) {
            blockAddress.setOnClickListener(v -> onAddressClick(context, address, v));
        }
        container.addView(blockAddress);
        views.add(blockAddress);

    }

    /**
     * Chooses the layout from the block's stop string: -1 gives a deleted block, 0 a pending one
     * and any other integer a progress block. getString throws when stop is missing, which aborts
     * the whole constructor. A non-numeric stop only skips this block after printing the stack
     * trace.
     */
    private void buildBlock(Activity activity, JSONObject block) throws JSONException {
        String stop = block.getString("stop");
        if ("-1".equals(stop)) {
            buildDeletedBlock(activity, block, "-1");
        }
        else if ("0".equals(stop)) {
            // Pending blocks show the header status instead of a per-block state.
            buildPendingBlock(activity, block, stName);
        }
        else {
            try {
                int stopCode = Integer.valueOf(stop);
                buildProgressBlock(activity, block, stopCode);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds, in order, the state title, time, address, phone, optional chat, memo, payment and
     * upload rows; each add method skips itself when its value is empty. The upload row uses state
     * 0, which becomes pendingPhotoKey for an upload started here.
     */
    private void buildPendingBlock(Activity activity, JSONObject detail, String stName) {
        if (detail == null) return;

        boolean disablePhone = false;

        // bookCar 且 gpUncfm 時停用撥打，並遮蔽地址
        if (svcId.equals("bookCar") && stGroup.equals("gpUncfm")) {
            disablePhone = true;
        }

        addStateTitle(activity, detail.optString("title"),
                stName,
                "#F68A29",
                "#FFFFFF");

        addTimeRow(activity, detail.optString("time"), R.drawable.icon_reserve_time_orange, "#F68A29");

        addAddressRow(activity, detail.optString("addr"), disablePhone, R.drawable.icon_reserve_map_pin, "#007AFF");

        addPhoneRow(activity, detail.optString("tel"), detail.optString("cell"), disablePhone, "#007AFF");

        if (isChatroomCustomer) {
            addChatRow(activity);
        }

        addMemo(activity, detail.optString("memo"));

        // The wid passed here was set by buildHeader, which buildContent calls before any block.
        addPaymentRow(activity, detail, wid);

        // 照片上傳列
        addUploadRow(activity, detail.optJSONObject("upload"), "0");
    }

    /**
     * 訂單狀態多會有不一樣的背景及文字顏色
     * @param title 標題
     * @param state 狀態
     * @param bgColor 背景顏色
     * @param textColor 文字顏色
     */
    private LinearLayout addStateTitle(Context context, String title, String state, String bgColor, String textColor) {
        // The anchor is set only when topBlock is 0, matching the stop value of a pending block; a
        // later match replaces an earlier one.
        LinearLayout layout = buildBlockTitleContainer(context, bgColor);
        TextView blockTitle = buildBlockTitle(context, title, textColor);
        TextView blockState = buildBlockState(context, state, textColor);

        layout.addView(blockTitle);
        layout.addView(blockState);
        container.addView(layout);
        views.add(layout);

        if (topBlock.equals("0")) anchorIndex = views.size();

        return layout;
    }

    /**
     * 建構乘客聊天室
     */
    private void addChatRow(Context context) {
        String chatTitle = "乘客聊天室";
        // A tap opens the chat screen for this order's wid.
        TextView ttChat = createLabel(context, chatTitle, R.drawable.icon_reserve_chat, "#007AFF");

        container.addView(ttChat);
        views.add(ttChat);

        ttChat.setOnClickListener(v -> onChatClick(context, v));
    }

    /**
     * 用於建構一般的 TextView
     */
    private TextView createLabel(Context context, String text, int drawableSide, String textColor) {
        // A drawable id of 0 means no icon; otherwise the icon goes on the left with 5 pixels
        // between it and the text.
        TextView tt = new TextView(context, null, 0, R.style.ReserveDetailTaxiCourierCustomTitle);
        tt.setText(text);
        tt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        tt.setTypeface(null, Typeface.BOLD);

        if (drawableSide != 0) {
            tt.setCompoundDrawablesWithIntrinsicBounds(drawableSide, 0, 0, 0);
            tt.setCompoundDrawablePadding(5);
        }
        tt.setTextColor(Color.parseColor(textColor));

        return tt;
    }

    /**
     * Stop codes 1 and 2 get their own title background, and every other code keeps the default;
     * calls and navigation are always enabled here. The stop code, as a string, is both the state
     * compared with topBlock for the anchor and the key for a photo upload started from this
     * block.
     */
    private void buildProgressBlock(Activity activity, JSONObject detail, int stopCode) {
        String bgColor = "#0D7F0C";
        String ttColor = "#FFFFFF";

        switch (stopCode) {
            case 1:
                bgColor = "#86BF85";
                break;
            case 2:
                bgColor = "#498F48";
                break;
        }

        // 標籤
        addBlockTitle(activity, detail.optString("title"), String.valueOf(stopCode), bgColor, ttColor);

        // 時間列
        addTimeRow(activity, detail.optString("time"), R.drawable.icon_reserve_time_white, "#F68A29");

        addAddressRow(activity, detail.optString("addr"), false, R.drawable.icon_reserve_map_pin, "#007AFF");

        addPhoneRow(activity, detail.optString("tel"), detail.optString("cell"), false, "#007AFF");

        // 備註列
        addMemo(activity, detail.optString("memo"));

        addPaymentRow(activity, detail, wid);

        // 照片
        addUploadRow(activity, detail.optJSONObject("upload"), String.valueOf(stopCode));
    }

    /**
     * Empty memos add nothing; the text is made selectable so it can be copied.
     */
    private void addMemo(Context context, String memo) {
        if ( "".equals(memo) ) return;
        TextView remark = new TextView(context, null, 0, R.style.ReserveDetailTaxiCourierCustomTitle);
        remark.setText(memo);
        remark.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

        container.addView(remark);
        views.add(remark);

        remark.setTextIsSelectable(true);
    }

    /**
     * Deleted blocks show only a title and memo, so they offer no calls, payment or upload; the
     * stop string -1 is still compared with topBlock for the anchor.
     */
    private void buildDeletedBlock(Context context, JSONObject block, String stop) {
        addBlockTitle(context, block.optString("title"), stop, "#80FDFF", "#FF0000");
        addMemo(context, block.optString("memo"));
    }

    /**
     * Builds a row with the fee on the left and the QR payment label on the right, and opens the
     * payment screen when any part of the row is tapped. When both fee and QRpay are empty, the
     * row is dropped and nothing is added.
     */
    private void addPaymentRow(Context context, JSONObject block, String wid) {

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(vp);

        String fee = block.optString("fee");
        String amount = block.optString("amount");
        String account = block.optString("account");
        String stop = block.optString("stop");
        String storeid = block.optString("storeid");
        String storewid = block.optString("storewid");
        String QRpay = block.optString("QRpay");
        if("".equals(fee) == false){
            TextView ttFee = new TextView(context, null, 0, R.style.ReserveDetailTaxiCourierCustomTitle);
            LinearLayout.LayoutParams ttFeeLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            ttFee.setLayoutParams(ttFeeLp);
            ttFee.setTextColor(Color.parseColor("#FF0000"));
            ttFee.setText(fee);
            layout.addView(ttFee);
        }
        if("".equals(QRpay) == false){
            TextView ttPay = new TextView(context, null, 0, R.style.ReserveDetailTaxiCourierCustomTitle);
            LinearLayout.LayoutParams ttPayLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ttPayLp.rightMargin = (int)(AppState.scaleFactor * 10);
            // Without a fee the label takes the full width, and its right gravity keeps the text
            // and arrow at the right edge.
            if("".equals(fee) == true){
                ttPayLp.width =  ViewGroup.LayoutParams.MATCH_PARENT;
            }
            ttPay.setGravity(Gravity.RIGHT);
            ttPay.setLayoutParams(ttPayLp);
            ttPay.setTextColor(Color.parseColor("#007AFF"));
            ttPay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            ttPay.setText(QRpay);
            ttPay.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right_blue, 0);
            ttPay.setCompoundDrawablePadding(5);
            layout.addView(ttPay);
        }
        if(("".equals(fee) == true) && ("".equals(QRpay) == true)) {
            return;
        }
        // The whole row is the tap target, not only the QR label.
        layout.setOnClickListener(v -> onPaymentClick(wid, storeid, storewid, account, stop, amount, context,v));

        container.addView(layout);
        views.add(layout);
    }

    /**
     * @param phone 市話
     * @param cell 手機
     * @param disablePhone 是否停用撥打
     * @param color 文字顏色
     */
    private void addPhoneRow(Activity context, String phone, String cell,
                                            boolean disablePhone, String color) {
        // Adds nothing when both numbers are empty. The land line takes the remaining width on the
        // left and the mobile number wraps on the right. Each gets a tap listener only when calls
        // are enabled.
        if ("".equals(cell) && "".equals(phone) ) return;
        LinearLayout blockPhoneLayout = new LinearLayout(context);
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        blockPhoneLayout.setOrientation(LinearLayout.HORIZONTAL);
        blockPhoneLayout.setLayoutParams(vp);

        TextView blockPhoneImage = new TextView(context, null, 0, R.style.ReserveDetailTaxiCourierCustomTitle);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        blockPhoneImage.setLayoutParams(lp);
        blockPhoneImage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_reserve_phone, 0, 0, 0);
        blockPhoneImage.setGravity( Gravity.CENTER  );

        blockPhoneLayout.addView(blockPhoneImage);

        if("".equals(phone) == false) {
            String title1;
            // With phoneTextEnabled the row shows a fixed label rather than the number; see
            // phoneLabel.
            title1 = phoneLabel(phone, phoneTextEnabled, disablePhone);
            TextView blockPhoneL = new TextView(context, null, 0, R.style.ReserveDetailTaxiCourierCustomTitle);
            LinearLayout.LayoutParams vLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            blockPhoneL.setLayoutParams(vLp);
            blockPhoneL.setTextColor(Color.parseColor(color));
            blockPhoneL.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            blockPhoneL.setTypeface(null, Typeface.BOLD);
            blockPhoneL.setText(title1);
            if (!disablePhone) {
                // The tap handlers check phoneTextEnabled again, so while it is set the tapped
                // number itself is not used.
                blockPhoneL.setOnClickListener( v -> { onTelClick(phone, v); } );
            }
            blockPhoneLayout.addView(blockPhoneL);
        }

        if("".equals(cell) == false) {
            String title2;
            title2 = phoneLabel(cell, phoneTextEnabled, disablePhone);
            TextView blockPhoneR = new TextView(context, null, 0, R.style.ReserveDetailTaxiCourierCustomTitle);
            LinearLayout.LayoutParams vLpR = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            vLpR.rightMargin = (int)(AppState.scaleFactor * 10);
            blockPhoneR.setLayoutParams(vLpR);
            blockPhoneR.setTextColor(Color.parseColor(color));
            blockPhoneR.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            blockPhoneR.setTypeface(null, Typeface.BOLD);
            blockPhoneR.setText(title2);
            if (!disablePhone) {
                blockPhoneR.setOnClickListener( v -> { onCellClick(cell, v); } );
            }
            blockPhoneLayout.addView(blockPhoneR);
        }

        container.addView(blockPhoneLayout);
        views.add(blockPhoneLayout);


    }
    private void addTimeRow(Context context, String time, int drawableResId, String color) {

        // Empty times add no row.
        if ("".equals(time)) return;

        TextView blockTime = createLabel(context, time, drawableResId, color);

        container.addView(blockTime);
        views.add(blockTime);


    }

    /**
     * Adds a row only when an upload object with a non-empty title exists. The row holds the
     * title, a view link when a picture array is present, and album and camera icons whose images
     * depend on AppState.debugMode. state is carried into the tap handlers and becomes the upload
     * key.
     */
    private void addUploadRow(Context context, JSONObject upload, String state) {

        if(upload == null) return;

        String title = upload.optString("title");

        if("".equals(title)) return;

        LinearLayout blockUploadLayout = new LinearLayout(context);
        blockUploadLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        blockUploadLayout.setLayoutParams(vp);

        TextView blockUploadTitle = new TextView(context, null, 0, R.style.ReserveDetailTaxiCourierCustomTitle);
        LinearLayout.LayoutParams vLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        blockUploadTitle.setLayoutParams(vLp);
        blockUploadTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

        blockUploadTitle.setText(title);
        blockUploadLayout.addView(blockUploadTitle);

        JSONArray pictures = upload.optJSONArray("picture");
        // An empty picture array still shows the view link; only a missing array hides it.
        if( pictures != null ) {
            TextView blockUploadShow = new TextView(context);
            LinearLayout.LayoutParams oLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            oLp.gravity = Gravity.CENTER;
            blockUploadShow.setLayoutParams(oLp);
            blockUploadShow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            int p = (int)(AppState.scaleFactor * 5);
            int l = (int)(AppState.scaleFactor * 10);
            blockUploadShow.setPadding(p, 0, l, 0);
            blockUploadShow.setGravity(Gravity.CENTER);
            blockUploadShow.setText("查看");
            blockUploadShow.setOnClickListener(v -> onShowPicturesClick(pictures, context, v));
            blockUploadLayout.addView(blockUploadShow);
        }


        ImageView blockUploadAlbum = new ImageView(context);
        LinearLayout.LayoutParams aLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int p = (int)(AppState.scaleFactor * 5);
        int l = (int)(AppState.scaleFactor * 10);
        blockUploadAlbum.setPadding(p , 0, l, 0);
        blockUploadAlbum.setLayoutParams(aLp);
        blockUploadAlbum.setImageResource(AppState.debugMode ? R.drawable.ic_book_photo_white : R.drawable.ic_book_photo_black);
        blockUploadAlbum.setOnClickListener(v -> onAlbumClick(state, context, v));
        blockUploadLayout.addView(blockUploadAlbum);

        ImageView blockUploadPhoto = new ImageView(context);
        LinearLayout.LayoutParams pLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int p2 = (int)(AppState.scaleFactor * 5);
        int l2 = (int)(AppState.scaleFactor * 10);
        blockUploadPhoto.setPadding(p2, 0, l2, 0);
        blockUploadPhoto.setLayoutParams(pLp);
        blockUploadPhoto.setImageResource(AppState.debugMode ? R.drawable.ic_book_camera_white : R.drawable.ic_book_camera_black);
        blockUploadPhoto.setOnClickListener(v -> onCameraClick(state, context, v));
        blockUploadLayout.addView(blockUploadPhoto);



        container.addView(blockUploadLayout);
        views.add(blockUploadLayout);


    }

    /**
     * Both number handlers behave the same: with phoneTextEnabled the call options are fetched by
     * order id, otherwise the dialer opens with this number.
     */
    private void onTelClick(String phones, View v) {
        if( phoneTextEnabled ) {
            showCallOptions(this.wid);
        }
        else {
            dial(phones);
        }
    }

    private void onCellClick(String phone, View v) {
        if( phoneTextEnabled ) {
            showCallOptions(this.wid);
        }
        else {
            dial(phone);
        }
    }

    /**
     * Claims pendingPhotoKey before anything else, so a second tap before the first flow ends is
     * ignored. Without storage permission, the album opens later from onRequestPermissionsResult,
     * which tells requests apart by permission name rather than request code.
     */
    private void onAlbumClick(String state, Context context, View view) {
        if (!pendingPhotoKey.equals("")) return;
        pendingPhotoKey = state;
        if (hasStoragePermission(context)) {
            openAlbum(context);
        }
        else {
            ActivityCompat.requestPermissions((Activity)context, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 3000);
        }
    }

    /**
     * Same flow as onAlbumClick but with camera permission; both ask with request code 3000, so
     * only the permission name separates their results.
     */
    private void onCameraClick(String state, Context context, View view) {
        if (!pendingPhotoKey.equals("")) return;
        pendingPhotoKey = state;
        if (hasCameraPermission(context)) {
            openCamera(context);
        }
        else {
            ActivityCompat.requestPermissions((Activity)context, new String[] {Manifest.permission.CAMERA}, 3000);
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call.
     */
    private void dial(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"+phone));
        activity.startActivity(intent);
    }

    /**
     * Runs DialNumberTask for the order id and shows the returned numbers in CallPassengerDialog;
     * on failure a message dialog asks the user to try again later.
     */
    private void showCallOptions(String wid) {
        new DialNumberTask(activity, wid, DialNumberTask.WidType.WID_TYPE_BOOK, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                DialNumberTask.DialNumberList dialNumberList = (DialNumberTask.DialNumberList)result;
                showDialogList(dialNumberList);
            }

            @Override
            public void onFail(String message) {
                MessageDialog.showWithButton(activity, "錯誤提示", "請稍後再試", "確定").show();
            }

            public void showDialogList(DialNumberTask.DialNumberList dialNumberList) {
                new CallPassengerDialog(activity, dialNumberList).getDialog().show();
            }
        }).execute();
    }

    private boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Passes the address, unmasked, to NavigationLauncher as a search query.
     */
    private static void onAddressClick(Context context, String address, View view) {
        NavigationLauncher.navigateQuery(context, address);
    }

    /**
     * Opens ChatActivity for this order's wid with a fixed Dispatch service type and isAgent
     * false.
     */
    private void onChatClick(Context context, View view) {
        Intent intent = new Intent(context, ChatActivity.class);
        Bundle b = new Bundle();
        b.putString("svcType", "Dispatch");
        b.putBoolean("isAgent", false);
        b.putString("wid", wid);
        intent.putExtras(b);
        context.startActivity(intent);
    }

    /**
     * Packs the service id, order and store fields and the block's raw stop string into a HashMap,
     * which is Serializable, and hands it with the amount to PaymentFragment3. The context must be
     * a MainActivity, since it is cast to call showFragment.
     */
    private void onPaymentClick(String wid,
                                                        String storeid,
                                                        String storewid,
                                                        String account,
                                                        String stop,
                                                        String amount,
                                                        Context context, View view){

        HashMap<String, Object> qrCodeParamMap = new HashMap<>();

        qrCodeParamMap.put("sysid",         svcId);
        qrCodeParamMap.put("syswid",        wid);             // 訂單編號
        qrCodeParamMap.put("storeId",       storeid);
        qrCodeParamMap.put("storeWid",      storewid);
        qrCodeParamMap.put("account",       account);
        qrCodeParamMap.put("stop",          stop);            // 訂單狀態
        qrCodeParamMap.put("notifymid",     AppState.ipAddress);

        Bundle b = new Bundle();
        b.putString("qrId",   "agency_receipt");
        b.putString("amount", amount);
        b.putSerializable("data",   qrCodeParamMap);
        PaymentFragment3 pf = new PaymentFragment3();
        pf.setArguments(b);
        ((MainActivity)context).showFragment(pf);
    }

    /**
     * Sends the picture array to PicturePreviewFragment as its JSON text; the context must be a
     * MainActivity.
     */
    private static void onShowPicturesClick(JSONArray pictures, Context context, View view) {
        PicturePreviewFragment gf = new PicturePreviewFragment();
        Bundle gd = new Bundle();
        gd.putString("array", pictures.toString());
        gf.setArguments(gd);
        ((MainActivity)context).showFragment(gf);
    }

    /**
     * 訂單狀態多會有不一樣的背景及文字顏色
     * @param title 標題
     * @param state 狀態
     * @param bgColor 背景顏色
     * @param textColor 文字顏色
     */
    private TextView addBlockTitle(Context context, String title, String state,
                                                         String bgColor, String textColor) {
        TextView blockTitle = new TextView(context, null, 0, R.style.ReserveDetailTaxiCourierCustomTitle);
        blockTitle.setTextColor(Color.parseColor(textColor));
        blockTitle.setBackgroundColor(Color.parseColor(bgColor));
        blockTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        blockTitle.setTypeface(null, Typeface.BOLD);
        blockTitle.setText(title);

        container.addView(blockTitle);
        views.add(blockTitle);

        // The block becomes the anchor when its state string equals topBlock; the last matching
        // block wins, because each match overwrites anchorIndex.
        if ( state.equals(topBlock) ) {
            anchorIndex = views.size();
        }

        return blockTitle;
    }

    /**
     * The header must be built first, because it sets the wid and stName that the block builders
     * read. A missing block array leaves just the header. A block entry that is not an object
     * makes getJSONObject throw out of the constructor.
     */
    private void buildContent(Activity activity, JSONObject order) throws JSONException {
        buildHeader(activity, order);

        JSONArray blocks = order.optJSONArray("block");
        if (blocks == null) return;

        for (int i=0; i<blocks.length(); i++) {
            buildBlock(activity, blocks.getJSONObject(i));
        }
    }
    /**
     * Returns the number unchanged when trimSubject is false. Otherwise it returns one of two
     * fixed labels: one saying calling is unavailable before the order is accepted when
     * disablePhone is true, and a tap-to-dial label when it is false.
     */
    private String phoneLabel(String phone, boolean trimSubject, boolean disablePhone) {

        String tmp = phone;

        if (!trimSubject) {
            return tmp;
        }
        else {
            if (disablePhone) {
                tmp = "未接單無法撥打";
            }
            else {
                tmp = "點擊撥打";
            }
        }

        return tmp;
    }

    // 將照片長邊縮至 1000 以內（或檔案過大時重新壓縮）後存為上傳檔
    private void resizeVoucherPhoto() throws IOException {
        // Reads book_voucher.jpg, written by the camera or copied from the album, entirely into a
        // buffer sized to the file. The result goes to upload_book_voucher.jpg, the file
        // uploadVoucherPhoto sends.
        File inputFile = new File(activity.getFilesDir() + "/book_voucher.jpg");
        File outputFile = new File(activity.getFilesDir() + "/upload_book_voucher.jpg");
        FileInputStream fos = new FileInputStream(inputFile);
        FileOutputStream baos = new FileOutputStream(outputFile);

        int length = (int)inputFile.length();
        byte[] buffer = new byte[length];

        BufferedInputStream bs = new BufferedInputStream(fos);
        bs.read(buffer, 0, length);

        Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, length);
        float long_length = Math.max(bitmap.getHeight(), bitmap.getWidth());

        // A long side under 1000 with a file under 1 MiB (1048576 bytes) is copied byte for byte;
        // anything else is scaled so the long side becomes exactly 1000. Example: 4000 by 3000
        // gives scale 0.25 and ends at 1000 by 750. An 800-pixel long side in a file over 1 MiB
        // gives scale 1.25.
        if (long_length < 1000 && inputFile.length() < 1024 * 1024) {
            baos.write(buffer);
        }
        else {
            float actual_scale = 1000/long_length;
            Matrix matrix = new Matrix();
            matrix.postScale(actual_scale, actual_scale);
            Bitmap resize = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // Recompresses the scaled bitmap as JPEG at quality 100.
            resize.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        }

        fos.close();
        baos.close();
    }

    /**
     * Starts PhotoUploadTask on a new single-thread executor with the resized file, the order id
     * and the current pendingPhotoKey, then shows an uploading toast. The callback resets
     * pendingPhotoKey, calls delegate only when rt_id is 1, and shows rt_codemsg whatever the
     * outcome. A reply that is not JSON shows a generic failure message.
     */
    private void uploadVoucherPhoto() throws JSONException {
        File inputFile = new File(activity.getFilesDir() + "/upload_book_voucher.jpg");
        PhotoUploadTask photoUploadManager = new PhotoUploadTask(inputFile, new ValueCallback2() {
            @Override
            public void onResult(Object result) {
                ((MainActivity)activity).clearView2();
                pendingPhotoKey = "";
                try {
                    JSONObject json = new JSONObject((String)result);
                    // A missing message falls back to the failure text, and a missing rt_id counts
                    // as failure.
                    String rt_codemsg = json.optString("rt_codemsg", "上傳失敗");
                    String returnResult = json.optString("rt_id", "0"); //1:成功
                    if(returnResult.equals("1")) {
                        if(delegate != null){
                            delegate.onUploadSuccess();
                        }
                    }
                    MessageDialog.showDone(activity, "提示", rt_codemsg).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    MessageDialog.showDone(activity, "提示", "上傳失敗").show();
                }

            }
        }, wid, pendingPhotoKey);
        photoUploadManager.executeOnExecutor(Executors.newSingleThreadExecutor());
        ((MainActivity)activity).showToast("上傳中");
    }

    /**
     * 處理拍照及相簿選取的結果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 3001 is the camera request and 3002 is the album request. A result code of -1 equals
        // Activity.RESULT_OK. On success the key is cleared only by the upload callback. An
        // exception thrown here is logged, clears the key and shows a failure message.
        if (requestCode == 3001) {
            if (resultCode == -1) {
                try {
                    resizeVoucherPhoto();
                    uploadVoucherPhoto();
                }
                catch (IOException | JSONException e) {
                    e.printStackTrace();
                    pendingPhotoKey = "";
                    MessageDialog.showDone(activity, "提示", "上傳失敗").show();
                }
            }
            else {
                pendingPhotoKey = "";
                return;
            }
        }
        else if (requestCode == 3002) {
            if (resultCode == -1 && data != null) {
                try {
                    // Opens the picked Uri through the ContentResolver; a failure to open or read
                    // it lands in the catch below, which resets the key.
                    FileInputStream fos = new FileInputStream(activity.getContentResolver().openFileDescriptor(data.getData(), "r").getFileDescriptor());
                    File inputFile = new File(activity.getFilesDir() + "/book_voucher.jpg");
                    FileOutputStream baos = new FileOutputStream(inputFile);

                    // The picked content is read to its end, and the bytes are copied into
                    // book_voucher.jpg before resizing.
                    byte[] buffer = new byte[8192];
                    int length;

                    BufferedInputStream bs = new BufferedInputStream(fos);
                    while ((length = bs.read(buffer)) != -1) {
                        baos.write(buffer, 0, length);
                    }
                    fos.close();
                    baos.close();
                    resizeVoucherPhoto();
                    uploadVoucherPhoto();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    pendingPhotoKey = "";
                    MessageDialog.showDone(activity, "提示", "上傳失敗").show();
                }
            }
            else {
                pendingPhotoKey = "";
                return;
            }
        }
        else {
            pendingPhotoKey = "";
            return;
        }
    }

    /**
     * Only the first permission and result are checked. A denial resets pendingPhotoKey. A grant
     * opens the camera or album by matching the permission name, resuming the flow whose key is
     * already stored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == 0) {
            return;
        }

        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            pendingPhotoKey = "";
            return;
        }
        else {
            if (permissions[0].equals(Manifest.permission.CAMERA)) {
                openCamera(activity);
            }
            else if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                openAlbum(activity);
            }
        }
    }

    /**
     * Asks the camera app to write straight to book_voucher.jpg in app storage through a
     * FileProvider Uri whose authority is the package name plus .provider. The grant flags let
     * that app write the file, and the result comes back as request 3001.
     */
    private void openCamera(Context context) {
        String tmpPath = context.getFilesDir().toString();
        File path = new File(tmpPath, "book_voucher.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        ((Activity)context).startActivityForResult(intent, 3001);
    }

    /**
     * Lets the user pick an image through a chooser with an empty title; the result comes back as
     * request 3002 with the picked Uri in data.
     */
    private void openAlbum(Context context) {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ((Activity)context).startActivityForResult(Intent.createChooser(intent, ""), 3002);

    }
}
