/*
 * Builds a read-only detail view for a courier job, with caller, pickup, destination and notice
 * sections taken from a JSON object. The constructor inflates the layout, fillFields copies the
 * values into string fields, and bindViews writes them into the labels through small helpers that
 * set size, icon, colour and visibility. Tapping an address opens navigation and tapping a number
 * opens the dialer, both through the Context kept at construction. getSummary returns the notice
 * memo and getView the inflated root.
 */
package reserve;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;

import app.common.NavigationLauncher;

import org.json.JSONObject;

public class CourierDetailView extends DetailBase {


    /**
     * Each of these strings is read by fillFields with optString, so it holds an empty string
     * rather than null when its key or its section is missing.
     */
    String deliverCellPhone;
    String deliverPhone;
    String deliverAddress;
    String deliverShortContent;
    String deliverTitle;
    String deliverCustomer;
    String deliverContact;
    String createDate;


    String reservationDate;
    String pickupCustomer;
    String pickupContact;
    String pickupPhone;
    String pickupCellPhone;
    String pickupAddress;
    String pickupShortContent;
    String stationName;
    String casesCategoryName;
    String pickTitle;

    String callPhone;
    String callCellPhone;

    String callAddress;
    String callShortContent;

    String customerCode;
    String callCustomer;
    String callContact;

    String suspenseAccount;
    String wid;

    String callTitle;


    String memo;
    String noticeTitle;
    String summary;
    Context context;
    View view;

    /**
     * fillFields must run before bindViews, because the helpers read these fields and call equals
     * on them.
     */
    public CourierDetailView(Context context, JSONObject info) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = inflater.inflate(R.layout.utils_reserve_detail_info_courier, null);
        fillFields(info);
        bindViews();
    }

    private void bindViews() {
        TextView label;

        // The id and creation time get fixed 14dip black text set inline, and unlike the
        // helper-bound labels they are not hidden when empty.
        label = (TextView) this.view.findViewById(R.id.tv_wid);
        label.setText(wid);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        label.setTextColor(Color.parseColor("#000000"));
        label = (TextView) this.view.findViewById(R.id.tv_create_time);
        label.setText(createDate);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        label.setTextColor(Color.parseColor("#000000"));

        setTitleText(R.id.tv_caller_title, callTitle);
        // setTitleText never hides its label, so the prefix appears even when the customer code is
        // empty.
        setTitleText(R.id.tv_caller_code, "會編：" + customerCode);
        setClickableAddress(R.id.tv_caller_address, callAddress, R.drawable.icon_reserve_map_pin, "#007AFF");
        bindContact(R.id.tv_caller_img, R.id.tv_caller_phone, R.id.tv_caller_cell_phone, callPhone, callCellPhone);
        setSmallText(R.id.tv_caller_short_describe, callShortContent);


        setTitleText(R.id.tv_picker_title, pickTitle);
        setTitleText(R.id.tv_st_name, "貨態 : " + stationName);

        setClickableAddress(R.id.tv_picker_address, pickupAddress, R.drawable.icon_reserve_map_pin, "#007AFF");
        setLargeText(R.id.tv_picker_reserve_time, reservationDate, R.drawable.icon_reserve_book_time, "#F68A29");
        bindContact(R.id.tv_picker_img, R.id.tv_picker_phone, R.id.tv_picker_cell_phone, pickupPhone, pickupCellPhone);
        setSmallText(R.id.tv_picker_short_describe, pickupShortContent);


        setTitleText(R.id.tv_receiver_title, deliverTitle);
        setClickableAddress(R.id.tv_receiver_address, deliverAddress, R.drawable.icon_reserve_map_pin, "#007AFF");
        bindContact(R.id.tv_receiver_img, R.id.tv_receiver_phone, R.id.tv_receiver_cell_phone, deliverPhone, deliverCellPhone);
        setSmallText(R.id.tv_receiver_short_describe, deliverShortContent);
        setTitleText(R.id.tv_notice_title, noticeTitle);
        setMemoText(R.id.tv_notice_memo, memo);

    }

    private void openAddress(String address, View v) {
        // The address is passed as a free-text query to NavigationLauncher.navigateQuery.
        NavigationLauncher.navigateQuery(context, address);
    }

    private void dialPhone(String number, View v) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        context.startActivity(intent);
    }

    private void dialCellPhone(String number, View v) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        context.startActivity(intent);
    }

    private void fillFields(JSONObject info) {

        // optJSONObject returns null for a missing or non-object section; each such section is
        // replaced below by an empty object, so the optString reads still run and yield empty
        // strings.
        JSONObject caller = info.optJSONObject("call");
        JSONObject picker = info.optJSONObject("pick");
        JSONObject deliver = info.optJSONObject("dest");
        JSONObject notice = info.optJSONObject("notice");

        wid = info.optString("wid");
        stationName = info.optString("stName");
        createDate = info.optString("create_date");
        suspenseAccount = info.optString("suspense_account");


        if (caller == null) caller = new JSONObject();
        callTitle = caller.optString("title");

        customerCode = caller.optString("customer_code");
        callCustomer = caller.optString("call_customer");
        callContact = caller.optString("call_contact");

        callPhone = caller.optString("call_phone");
        callCellPhone = caller.optString("call_cellphone");

        callAddress = caller.optString("call_address");
        callShortContent = caller.optString("short_content");


        if (picker == null) picker = new JSONObject();
        pickTitle = picker.optString("title");

        pickupCustomer = picker.optString("pickup_customer");
        pickupContact = picker.optString("pickup_contact");

        pickupPhone = picker.optString("pickup_phone");
        pickupCellPhone = picker.optString("pickup_cellphone");

        pickupAddress = picker.optString("pickup_address");
        pickupShortContent = picker.optString("short_content");
        casesCategoryName = picker.optString("cases_category_name");

        reservationDate = picker.optString("reservation_date");


        if (deliver == null) deliver = new JSONObject();
        deliverTitle = deliver.optString("title");

        deliverCustomer = deliver.optString("deliver_customer");
        deliverContact = deliver.optString("deliver_contact");

        deliverPhone = deliver.optString("deliver_phone");
        deliverCellPhone = deliver.optString("deliver_cellphone");

        deliverAddress = deliver.optString("deliver_address");
        deliverShortContent = deliver.optString("short_content");


        if (notice == null) notice = new JSONObject();
        noticeTitle = notice.optString("title");
        memo = notice.optString("memo");

        // Concatenating with an empty string keeps summary equal to memo, which is never null
        // here.
        summary =  "" + memo;

    }

    /**
     * 大尺寸TextView
     */
    private void setLargeText(int resId, String text, int imgId, String color) {
        // equals is called on text, so it must not be null; callers here pass fields filled by
        // optString.
        TextView label = (TextView) this.view.findViewById(resId);
        label.setText(text);
        // An empty text hides the label; the size, icon and colour below are still applied to it.
        if(  text.equals("")  ) label.setVisibility(View.GONE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);

        // An imgId of 0 means no left icon, and an empty color keeps the layout's own text colour.
        if (imgId != 0) {
            label.setCompoundDrawablesWithIntrinsicBounds(imgId, 0, 0, 0);
            label.setCompoundDrawablePadding(10);
        }
        if (!color.equals("")) {
            label.setTextColor(Color.parseColor(color));
        }
    }

    private void setClickableAddress(int resId, final String address, int imgId, String color) {
        // The click listener is attached even when the address is empty and the label hidden; the
        // address string is captured for the tap.
        setLargeText(resId, address, imgId, color);
        ((TextView) this.view.findViewById(resId)).setOnClickListener((v) -> {
            this.openAddress(address, v);
        });
    }

    private void setMemoText(int resId, String text) {
        TextView label = (TextView) this.view.findViewById(resId);
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
    }


    private void bindContact(
            int imgId,
            int phoneId,
            int cellId,
            final String phone,
            final String cellPhone
    ) {
        // Shows a phone icon and tappable phone and cell numbers. All three labels start hidden,
        // the icon appears if either number is non-empty, and each number appears with its own
        // dial action only when non-empty. Example: phone "" with a cell number set shows the icon
        // and the cell label, while the phone label stays hidden.
        TextView tvImg = (TextView) this.view.findViewById(imgId);
        TextView tvPhone = (TextView) this.view.findViewById(phoneId);
        TextView tvCell = (TextView) this.view.findViewById(cellId);

        tvImg.setVisibility(View.GONE);
        tvPhone.setVisibility(View.GONE);
        tvCell.setVisibility(View.GONE);

        // "".equals does not throw on null; a null number would count as present here.
        if (!"".equals(phone) || !"".equals(cellPhone)) {
            tvImg.setVisibility(View.VISIBLE);
            tvImg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_reserve_phone, 0, 0, 0);
        }

        if (!"".equals(phone)) {
            tvPhone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
            tvPhone.setVisibility(View.VISIBLE);
            tvPhone.setText(phone);
            tvPhone.setTextColor(Color.parseColor("#007AFF"));
            tvPhone.setOnClickListener((v) -> {
                this.dialPhone(phone, v);
            });
        }

        if (!"".equals(cellPhone)) {
            tvCell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
            tvCell.setVisibility(View.VISIBLE);
            tvCell.setText(cellPhone);
            tvCell.setTextColor(Color.parseColor("#007AFF"));
            tvCell.setOnClickListener((v) -> {
                this.dialCellPhone(cellPhone, v);
            });
        }
    }

    /**
     * 小尺寸TextView
     */
    private void setSmallText(int resId, String text) {
        TextView label = (TextView) this.view.findViewById(resId);
        label.setText(text);
        // As in setLargeText, an empty text hides the label.
        if(  text.equals("")  ) label.setVisibility(View.GONE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
    }

    /**
     * 標題
     */
    private void setTitleText(int resId, String text) {
        // Titles are never hidden, so an empty title leaves a blank bold label.
        TextView label = (TextView) this.view.findViewById(resId);
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f);
        label.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public String getSummary() {
        // The notice memo, or an empty string when the notice section or its memo is missing.
        return this.summary;
    }

    public View getView() {
        // The root was inflated without a parent, so layout parameters from its XML root apply
        // only once the caller adds it to a container.
        return this.view;
    }
}
