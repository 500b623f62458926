/*
 * Binds a list of booking orders into RecyclerView rows showing sequence, type, a short order id,
 * state, address, time and up to three action buttons. Each order's buttons come from the category
 * whose svcId matches it, then from that category's group under the order's group key. Tapping a
 * button may open a multi-choice or confirmation dialog before an update is posted to the
 * category's key URL on a background task. The parsed reply is wrapped and handed to the
 * BookingListener. Context, categories and listener must be set before rows are created or bound,
 * and binding the last row asks the listener for more orders.
 */
package app.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.ReserveBillBinding;
import config.AppState;

import app.service.BookingAction;
import app.service.BookingCategory;
import app.service.BookingGroup;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.PostJsonTask;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResponseCallback;

import dialogs.DialogHelper;
import dialogs.MultiChoiceDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import app.service.BookingOrder;

public class BookingAdapter extends RecyclerView.Adapter {
    /**
     * Used for inflating rows, building dialogs and reading resource colours; onCreateViewHolder
     * inflates with it rather than with the parent's context, so setContext must run first.
     */
    private Context context;

    /**
     * Orders shown in list order; the constructor keeps the caller's list rather than a copy, so
     * getItemCount follows whatever the owner puts in it.
     */
    private ArrayList orders;
    /**
     * Categories matched to orders by svcId; bindView and postBookingUpdate read it without a null
     * check, so setCategories is required before binding.
     */
    private ArrayList categories;
    private BookingListener listener;

    /**
     * Guards the load-more request in bindView: it becomes true when the last row triggers a
     * request and is cleared only through setLoadingMore, so the owner must reset it after the
     * next page arrives.
     */
    private boolean loadingMore = false;
    /**
     * When true, binding the last row no longer asks for more orders.
     */
    private boolean reachedEnd = false;

    /**
     * Together with filterType, selects address masking, time colouring and location click
     * handling in bindView; both default to empty, which matches none of the special cases.
     */
    private String serviceType = "";
    private String filterType = "";

    public BookingAdapter(ArrayList orders) {
        this.orders = orders;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Fills one recycled row for the order at position: it looks up the action group first, then
     * sets buttons, text and colours, and finally checks whether this is the last row and more
     * orders should be requested.
     */
    public void bindView(BookingViewHolder holder, final int position) {
        // Linear search for the category with the order's svcId; its getStIds() is then read by
        // the order's group key, and the first matching category wins.
        BookingGroup bookingGroup = null;
        for (int i = 0; i < categories.size(); i++) {
            if (((BookingOrder) orders.get(position)).getSvcId().equals(((BookingCategory) categories.get(i)).getSvcId())) {
                bookingGroup = (BookingGroup) ((BookingCategory) categories.get(i)).getStIds().get(((BookingOrder) orders.get(position)).getGroupKey());
                break;
            }
        }

        TextView[] arrayOfTextView = new TextView[3];
        ReserveBillBinding binding = holder.binding;
        arrayOfTextView[0] = binding.tvKey1Bt;
        arrayOfTextView[1] = binding.tvKey2Bt;
        arrayOfTextView[2] = binding.tvKey3Bt;

        // With no matching category or group, the row shows only a placeholder state and hides all
        // three buttons; returning here also skips the text, colour and load-more steps below.
        if (bookingGroup == null) {
            binding.tvState.setText("未定義");
            arrayOfTextView[0].setVisibility(View.GONE);
            arrayOfTextView[1].setVisibility(View.GONE);
            arrayOfTextView[2].setVisibility(View.GONE);
            return;
        }

        // There are exactly three slots, so actions past the third are not shown, and empty slots
        // are passed null so they turn invisible while keeping their space. Example: a group with
        // two actions fills slots 0 and 1 and hides slot 2.
        for (int i = 0; i < 3; i++) {
            if (i < bookingGroup.getKeysList().size()) {
                bindActionButton(arrayOfTextView[i], (BookingAction) bookingGroup.getKeysList().get(i), (BookingOrder) orders.get(position));
            } else {
                bindActionButton(arrayOfTextView[i], null, (BookingOrder) orders.get(position));
            }
        }

        String wid = ((BookingOrder) this.orders.get(position)).getWid();
        int length = wid.length();
        // Keeps only the last five characters, e.g. "AB1234567" becomes "34567"; ids of five or
        // fewer characters are shown whole.
        String shortWid = length > 5 ? wid.substring(length - 5, length) : wid;


        // A colour code that is null or not an integer leaves 0, which applyItemColor treats as
        // the default theme colours.
        int statusCode = 0;
        try {
            statusCode = Integer.valueOf(((BookingOrder) this.orders.get(position)).getColorCode());
        } catch (Exception e) {
        }
        applyItemColor(holder, statusCode);

        // The sequence label is 1-based, so position 0 shows "1.".
        binding.tvSeq.setText((position + 1) + ".");
        binding.tvType.setText(((BookingOrder) this.orders.get(position)).getType());
        binding.tvType.setTextColor(Color.parseColor("#FF0000"));
        binding.tvWid.setText("單 : " + shortWid);
        binding.tvState.setText(((BookingOrder) this.orders.get(position)).getState());

        // For bookCar orders under the gpUncfm filter the address goes through
        // TextUtil.replaceDigits before display; this is also the one case where the location gets
        // no click listener below.
        if (serviceType.equals("bookCar") && filterType.equals("gpUncfm")) {
            binding.tvLocation.setText(TextUtil.replaceDigits(((BookingOrder) this.orders.get(position)).getAddress()));
        } else {
            binding.tvLocation.setText(((BookingOrder) this.orders.get(position)).getAddress());
        }

        binding.tvLocation.setCompoundDrawablesWithIntrinsicBounds(2131230895, 0, 0, 0);
        binding.tvTime.setText(((BookingOrder) this.orders.get(position)).getTime());

        String shortDescribe = ((BookingOrder) this.orders.get(position)).getShortDescribe();
        if (!shortDescribe.equals("")) {
            binding.tvShortDescribe.setVisibility(View.VISIBLE);
            binding.tvShortDescribe.setText(shortDescribe);
        } else {
            binding.tvShortDescribe.setVisibility(View.GONE);
        }

        // The time text and its visibility are set here again; an empty time hides the view.
        String dateTime = ((BookingOrder) this.orders.get(position)).getTime();
        if (!dateTime.equals("")) {
            binding.tvTime.setVisibility(View.VISIBLE);
            binding.tvTime.setText(dateTime);
            // Only bookCar under gpUncfm or gpCfm gets the coloured badge; every other case resets
            // the text colour, icon and background to transparent, so a recycled row loses any
            // earlier badge.
            if ((serviceType.equals("bookCar")) && (filterType.equals("gpUncfm") || filterType.equals("gpCfm"))) {
                binding.tvTime.setTextColor(Color.parseColor("#FFFFFF"));
                binding.tvTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_reserve_time_white, 0, 0, 0);

                // Red within 30 minutes, orange later today, green otherwise
                String rgbString = "#7CD253";
                try {
                    SimpleDateFormat localSimpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");

                    SimpleDateFormat localSimpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Parsing expects "yyyy-MM-dd HH:mm:ss" in the default time zone; on a parse
                    // failure the exception is printed and the badge stays green.
                    Date parserDate = localSimpleDateFormat2.parse(dateTime);

                    Calendar dateCalendar = Calendar.getInstance();
                    dateCalendar.setTime(parserDate);

                    Calendar localCalendar2 = Calendar.getInstance();

                    // Milliseconds until the booking; past bookings give a negative value and so
                    // also count as red. Example: a booking at 14:20 with now 14:00 gives
                    // 1,200,000 ms, under the 1,800,000 ms limit, so red; 18:00 the same day is
                    // orange; any time on a later day is green.
                    long l = dateCalendar.getTimeInMillis() - localCalendar2.getTimeInMillis();
                    if (l < 30 * 60 * 1000) {
                        rgbString = "#FF3B30";
                    } else if (localSimpleDateFormat1.format(dateCalendar.getTime()).equals(localSimpleDateFormat1.format(localCalendar2.getTime()))) {
                        rgbString = "#FF8D28";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                binding.tvTime.setBackgroundColor(Color.parseColor(rgbString));
            } else {
                binding.tvTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_reserve_time_orange, 0, 0, 0);
                binding.tvTime.setTextColor(ResourceUtils.getColor(this.context, R.color.NormalTextColor));
                binding.tvTime.setBackgroundColor(Color.parseColor("#00000000"));
            }
        } else {
            binding.tvTime.setVisibility(View.GONE);
        }

        // Tapping the location starts navigation to the order's address through onOrderClick,
        // except for bookCar under gpUncfm.
        if ((!serviceType.equals("bookCar")) || (!filterType.equals("gpUncfm"))) {
            binding.tvLocation.setOnClickListener(v -> onOrderClick(position, v));
        }

        // Binding the last row starts at most one load-more request: loadingMore is set before the
        // listener is called, so rebinding that row does not repeat it. The listener receives the
        // svcId and wid of the last order and is called without a null check, so it must be set.
        if ((position == this.orders.size() - 1) && (!loadingMore) && (!reachedEnd)) {
            loadingMore = true;

            String svcId = ((BookingOrder) this.orders.get(position)).getSvcId();
            String wid2 = ((BookingOrder) this.orders.get(position)).getWid();
            this.listener.onOrderUpdated(svcId, wid2);
        }
    }


    /**
     * Shows one action as a styled button or hides the slot: a null action makes it invisible with
     * its space kept, and an empty name makes it gone. Clearing the click listener in both cases
     * stops a recycled button from firing an earlier row's action.
     */
    private void bindActionButton(TextView button, BookingAction action, BookingOrder order) {
        if ((button == null) || (action == null)) {
            button.setOnClickListener(null);
            button.setVisibility(View.INVISIBLE);
            return;
        }

        String code = action.getColorId();
        String text = action.getName();
        if (text.equals("")) {
            button.setOnClickListener(null);
            button.setVisibility(View.GONE);
            return;
        }

        button.setVisibility(View.VISIBLE);
        button.setGravity(Gravity.CENTER);
        styleTag(button, code, text);
        button.setOnClickListener(createItemClickListener(action, order));

        button.setPadding(0, 5, 0, 5);

        // The button must sit in a LinearLayout, since its layout params are cast to
        // LinearLayout.LayoutParams and their margins are changed in place.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
        layoutParams.setMargins(5, 6, 15, 6);
    }

    /**
     * Captures the action and order bound to this row, so a later click acts on those values.
     */
    private View.OnClickListener createItemClickListener(final BookingAction action, final BookingOrder order) {
        return v -> onActionClick(action, order, v);
    }

    /**
     * Picks the path by priority: a non-null menu opens the multi-choice dialog, otherwise a
     * non-empty confirmation text opens a confirm dialog, and otherwise the update is posted at
     * once.
     */
    private void onActionClick(BookingAction action, BookingOrder order, View v) {
        if (action.getMenu() != null) {
            buildConfirmDialog(action, order).show();
        } else if (!action.getCfmtext().equals("")) {
            buildAlertDialog(action, order).show();
        } else {
            submitOrder(action, order);
        }
    }

    /**
     * When the user confirms, the dialog's selected text is sent as the menu selection.
     */
    private Dialog buildConfirmDialog(BookingAction action, BookingOrder order) {
        MultiChoiceDialog dialog = new MultiChoiceDialog(context, action.getMenu());
        dialog.setConfirmListener(() -> submitFromDialog(dialog, action, order));
        return dialog.getDialog();
    }

    private void submitFromDialog(MultiChoiceDialog dialog, BookingAction action, BookingOrder order) {
        String selection = dialog.getSelectedText();
        postBookingUpdate(action, order, selection);
    }

    /**
     * Returns the builder rather than a dialog, so the caller calls show(); the positive button
     * posts the update with no selection and the negative one only dismisses.
     */
    private androidx.appcompat.app.AlertDialog.Builder buildAlertDialog(BookingAction action, BookingOrder order) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle("確認訊息");
        builder.setMessage(action.getCfmtext());
        builder.setPositiveButton("確定", (dialog, which) -> onAlertConfirmed(action, order, dialog, which));
        builder.setNegativeButton("取消", (dialog, which) -> onAlertCancelled(dialog, which));
        return builder;
    }

    private void onAlertConfirmed(BookingAction action, BookingOrder order, DialogInterface dialog, int which) {
        submitOrder(action, order);
    }

    private static void onAlertCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Reads the order from the list by position at click time, so it uses whatever order sits at
     * that index then.
     */
    private void onOrderClick(int position, View v) {
        BookingOrder order = (BookingOrder) this.orders.get(position);
        NavigationLauncher.navigateQuery(this.context, order.getAddress());
    }

    /**
     * Codes 1 to 5 give fixed row backgrounds with black description and id text; 0 and any other
     * value restore the theme background and normal text colour, which also resets recycled rows.
     */
    private void applyItemColor(BookingViewHolder holder, int status) {

        switch (status) {
            case 1:
                holder.binding.content.setBackgroundColor(Color.parseColor("#73E68C"));
                holder.binding.tvShortDescribe.setTextColor(Color.parseColor("#000000"));
                holder.binding.tvWid.setTextColor(Color.parseColor("#000000"));
                break;
            case 2:
                holder.binding.content.setBackgroundColor(Color.parseColor("#E6E6FA"));
                holder.binding.tvShortDescribe.setTextColor(Color.parseColor("#000000"));
                holder.binding.tvWid.setTextColor(Color.parseColor("#000000"));
                break;
            case 3:
                holder.binding.content.setBackgroundColor(Color.parseColor("#CCFF00"));
                holder.binding.tvShortDescribe.setTextColor(Color.parseColor("#000000"));
                holder.binding.tvWid.setTextColor(Color.parseColor("#000000"));
                break;
            case 4:
                holder.binding.content.setBackgroundColor(Color.parseColor("#F5DEB3"));
                holder.binding.tvShortDescribe.setTextColor(Color.parseColor("#000000"));
                holder.binding.tvWid.setTextColor(Color.parseColor("#000000"));
                break;
            case 5:
                holder.binding.content.setBackgroundColor(Color.parseColor("#EEE8AA"));
                holder.binding.tvShortDescribe.setTextColor(Color.parseColor("#000000"));
                holder.binding.tvWid.setTextColor(Color.parseColor("#000000"));
                break;
            default:
                holder.binding.content.setBackgroundColor(ResourceUtils.getColor(context, R.color.FragmentBackgroundColor));
                holder.binding.tvShortDescribe.setTextColor(ResourceUtils.getColor(context, R.color.NormalTextColor));
                holder.binding.tvWid.setTextColor(ResourceUtils.getColor(context, R.color.NormalTextColor));
        }
    }

    @Override
    public BookingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ReserveBillBinding binding = ReserveBillBinding.inflate(LayoutInflater.from(this.context), parent, false);
        return new BookingViewHolder(binding);
    }

    /**
     * Codes "1" to "6" pick the rounded background and text colour; any other code leaves the
     * background and colour the view already had, while the text and size are always set.
     */
    void styleTag(TextView tv, String key, String text) {
        switch (key) {
            case "1":
                BackgroundStyles.setRoundedHexBackground(tv, "#007AFF", 3, "#007AFF", 20);
                tv.setTextColor(Color.parseColor("#FFFFFF"));
                break;
            case "2":
                BackgroundStyles.setRoundedHexBackground(tv, "#999999", 3, "#000000", 20);
                tv.setTextColor(Color.parseColor("#FFFFFF"));
                break;

            case "3":
                BackgroundStyles.setRoundedHexBackground(tv, "#FFFFFF", 3, "#000000", 20);
                tv.setTextColor(Color.parseColor("#000000"));
                break;
            case "4":
                BackgroundStyles.setRoundedHexBackground(tv, "#82D72D", 3, "#82D72D", 20);
                tv.setTextColor(Color.parseColor("#000000"));
                break;
            case "5":
                BackgroundStyles.setRoundedHexBackground(tv, "#D2050B", 3, "#D2050B", 20);
                tv.setTextColor(Color.parseColor("#FFFFFF"));
                break;
            case "6":
                BackgroundStyles.setRoundedHexBackground(tv, "#99D9EA", 3, "#99D9EA", 20);
                tv.setTextColor(Color.parseColor("#FFFFFF"));
                break;
        }

        tv.setText(text);
        tv.setTextSize(2, 24.0F);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setReachedEnd(boolean reachedEnd) {
        this.reachedEnd = reachedEnd;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public void setListener(BookingListener listener) {
        this.listener = listener;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setCategories(ArrayList categories) {
        this.categories = categories;
    }

    /**
     * Posts the action with an empty selection, which keeps the menu object out of the request.
     */
    void submitOrder(BookingAction action, BookingOrder order) {
        postBookingUpdate(action, order, "");
    }

    /**
     * Builds the update request for one order and action, posts it to the matching category's key
     * URL on a new single-thread executor, and handles the reply in the callback. The order's
     * svcId must match a category, because the index found is used directly to read the URL.
     */
    void postBookingUpdate(final BookingAction action, final BookingOrder order, String selection) {
        // Index of the category serving this order; equals the list size when none matches
        int categoryIndex;
        for (categoryIndex = 0; categoryIndex < this.categories.size(); categoryIndex++) {
            if (((BookingCategory) this.categories.get(categoryIndex)).getSvcId().equals(order.getSvcId())) {
                break;
            }
        }

        // If a put fails, the error is printed and the request is still sent with the fields added
        // before it.
        JSONObject json = new JSONObject();
        try {

            json.put("wid", order.getWid());
            json.put("svcId", order.getSvcId());
            json.put("mid", AppState.ipAddress);
            json.put("updCmd", action.getUpdate());
            json.put("stGroup", action.getStGroup());
            json.put("view", action.getView());
            json.put("list_cnt", "20");
            json.put("last_wid", "");
            // Coordinates come from the alternate location when AppState.useAltLocation is set,
            // otherwise from the last known one.
            json.put("lat", AppState.useAltLocation ? AppState.altLatitude : AppState.lastLatitude);
            json.put("lng", AppState.useAltLocation ? AppState.altLongitude : AppState.lastLongitude);
            json.put("chatroom", Integer.valueOf(1));

            // The menu object is added only for a non-empty selection, so direct submissions carry
            // no menu key.
            if (selection.length() != 0) {
                JSONObject menu = new JSONObject();
                menu.put("Item_selected_str", selection);
                json.put("menu", menu);
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        new PostJsonTask(((BookingCategory) this.categories.get(categoryIndex)).getKeyUrl(), json, new ResponseCallback() {
            private static void dismissDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            @Override
            public void onResult(Object rawResponse) {
                // The raw result is cast to String, so the task must deliver the response body as
                // text.
                handleResponse((String) rawResponse);
            }

            // The reply status decides the outcome. FAIL shows status_msg when it is non-empty,
            // takes stGroup from the reply and still notifies the listener. OK notifies it with
            // the action's stGroup. ERR, any other status or unparsable JSON returns without
            // notifying. A FAIL reply lacking status_msg or stGroup also returns, before any
            // dialog appears.
            public void handleResponse(String response) {
                String stGroup = action.getStGroup();
                Log.d("TAG", "獲取預約工單--執行完成");

                String resultJson = "";
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if ("FAIL".equals(jsonObject.getString("status"))) {
                        String statusMsg = jsonObject.getString("status_msg");
                        stGroup = jsonObject.getString("stGroup");
                        if (!statusMsg.equals("")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(statusMsg);
                            builder.setPositiveButton("知道了", (dialog, which) -> dismissDialog(dialog, which));
                            DialogHelper.prepare(builder.create()).show();
                        }
                    } else if (!"ERR".equals(jsonObject.getString("status"))) {
                        if (!"OK".equals(jsonObject.getString("status"))) {
                            return;
                        }
                    } else {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // The listener gets one JSON object holding view, stGroup, svcId and the whole
                // reply under json; if building it fails, it gets an empty string.
                if (listener != null) {
                    JSONStringer stringer = new JSONStringer();
                    try {
                        stringer.object()
                                .key("view").value(action.getView())
                                .key("stGroup").value(stGroup)
                                .key("svcId").value(order.getSvcId())
                                .key("json").value(new JSONObject(response))
                                .endObject();
                        resultJson = stringer.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listener.onResultJson(resultJson);
                }
            }
        }).executeOnExecutor(Executors.newSingleThreadExecutor(), new String[0]);
    }

    @Override
    public int getItemCount() {
        return this.orders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindView((BookingViewHolder) holder, position);
    }

    /**
     * onResultJson receives the wrapped reply built in postBookingUpdate; onOrderUpdated receives
     * the svcId and wid of the last order when the end of the list is bound.
     */
    public interface BookingListener {
        void onResultJson(String str);

        void onOrderUpdated(String str1, String str2);
    }

    /**
     * Inner class that keeps the generated binding, so bindView reaches the row views without
     * lookups.
     */
    class BookingViewHolder extends RecyclerView.ViewHolder {
        ReserveBillBinding binding;

        BookingViewHolder(ReserveBillBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
