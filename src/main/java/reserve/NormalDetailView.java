/*
 * Builds the detail view for a normal reservation from a JSON object with pick, dest and hist
 * parts. The constructor inflates the layout, parseFields copies the strings into fields, and
 * setupViews then fills two ReserveDetailView panels and the history labels from them, so parsing
 * must come first.
 */
package reserve;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import config.AppState;

import app.ui.reserve.ReserveDetailView;

import com.energyworldlimited.onetaxi.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalDetailView extends DetailBase {
    View view;
    private String pickTel, pickAddr, pickCust, pickTime;
    private String destTel, destAddr, destCust, destTime;
    private String cash, memo;
    private String pickup, arrive, end, accept;
    private ReserveDetailView pickPanel, destPanel;
    private LinearLayout pickContainer, destContainer;
    private View divider1, divider2, divider3;
    private TextView cashView, memoView, pickupView, arriveView, acceptView;

    public NormalDetailView(Context context, JSONObject info) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = inflater.inflate(R.layout.utils_reserve_detail_info_normal, null);
        parseFields(info);
        setupViews(context);
    }

    private void setupViews(Context context) {
        // The panel built with true receives the pick fields and is added to the pick container;
        // the one built with false receives the dest fields and goes into the dest container.
        this.destPanel = new ReserveDetailView(context, true);
        this.pickPanel = new ReserveDetailView(context, false);

        pickContainer = this.view.findViewById(R.id.ll_pick);
        destContainer = this.view.findViewById(R.id.ll_dest);

        divider1 = this.view.findViewById(R.id.view_1);
        divider2 = this.view.findViewById(R.id.view_2);
        divider3 = this.view.findViewById(R.id.view_3);


        cashView = this.view.findViewById(R.id.hist_cash_tv);
        memoView = this.view.findViewById(R.id.hist_memo_tv);
        acceptView = this.view.findViewById(R.id.hist_accept_tv);
        pickupView = this.view.findViewById(R.id.hist_pickup_tv);
        arriveView = this.view.findViewById(R.id.hist_arrive_tv);

        this.destPanel.setDetails(pickAddr, pickTime, pickCust, pickTel);
        this.pickPanel.setDetails(destAddr, destTime, destCust, destTel);


        acceptView.setText(accept);
        pickupView.setText(pickup);
        arriveView.setText(arrive);
        cashView.setText(cash);
        memoView.setText(memo);

        pickContainer.addView(this.destPanel.getView());
        destContainer.addView(this.pickPanel.getView());

        // Divider colour follows AppState.debugMode, read once when the view is built.
        divider1.setBackgroundColor(Color.parseColor(AppState.debugMode ? "#181818" : "#E5E5E5"));
        divider2.setBackgroundColor(Color.parseColor(AppState.debugMode ? "#181818" : "#E5E5E5"));
        divider3.setBackgroundColor(Color.parseColor(AppState.debugMode ? "#181818" : "#E5E5E5"));

    }

    private void parseFields(JSONObject info) {
        // getString throws on any missing key, and the exception is only printed, so fields set
        // before the failing key keep their values, the rest stay null, and setupViews still runs.
        // Example: with no hist object, all pick and dest fields are set but cash, memo and the
        // times stay null.
        try {
            JSONObject pick = info.getJSONObject("pick");
            JSONObject dest = info.getJSONObject("dest");
            JSONObject hist = info.getJSONObject("hist");

            this.pickTel = pick.getString("tel");
            this.pickAddr = pick.getString("addr");
            this.pickCust = pick.getString("cust");
            this.pickTime = pick.getString("time");

            this.destTel = dest.getString("tel");
            this.destAddr = dest.getString("addr");
            this.destCust = dest.getString("cust");
            this.destTime = dest.getString("time");

            this.cash = hist.getString("cash");
            this.memo = hist.getString("memo");
            this.pickup = hist.getString("pickup");
            this.arrive = hist.getString("arrive");
            this.end = hist.getString("end");
            this.accept = hist.getString("accept");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public View getView() {
        // Returns the root inflated without a parent; the caller must add it to a container to
        // display it.
        return this.view;
    }

}
