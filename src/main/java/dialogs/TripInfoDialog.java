/*
 * Builds the trip-summary dialog: a title, the given text with a driver suffix, a list of the
 * trip's visible route points, and up to three buttons. createTripDialog fills each part in turn.
 * Each button handler dismisses the dialog before acting, and the edit handler then switches
 * MainActivity to a fare fragment or a drop-off fragment. TripListAdapter makes one row per
 * visible PlaceAddress. Each row's navigate link opens either a plain navigation dialog or a
 * choice between the stored fixed route and Google navigation, decided by AppState.messageQueue.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import config.AppState;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;

import java.util.ArrayList;

import featureflag.Feature;
import featureflag.FeatureConfig;

import app.fragments.EstimateFareFragment;
import app.fragments.MainActivityFragment;
import app.fragments.OffCarAddressFragment;

import app.common.NavigationLauncher;
import app.common.ResourceUtils;

import app.fare3.DriverInfo;

import app.trip.PlaceAddress;
import app.trip.RoutePoints;

public abstract class TripInfoDialog extends DialogStyles {
    /**
     * The click dismisses the dialog first and only then runs action, which may be null.
     */
    private static void styleConfirmButton(final Dialog con, final Button button, final DialogStyles.DismissCallback action){
        button.setVisibility(View.VISIBLE);
        button.setTextColor(Color.parseColor(blueColor));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        button.setOnClickListener(view -> {
            onConfirmClick(con,action,view);
        });
    }
    /**
     * Shows the edit button; its click closes this dialog and opens the fragment chosen in
     * onEditClick.
     */
    private static void styleEditButton(Activity act, Dialog con, TextView button) {
        button.setText("修改");
        button.setTextColor(Color.parseColor(redColor));
        button.setTypeface(null, Typeface.BOLD);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(view -> {
            onEditClick(con, act, view);
        });
    }
    /**
     * Styles the generated button, whose click only closes the dialog.
     */
    private static void styleKnowButton(Dialog con, TextView button) {
        button.setText("我知道了");
        button.setTextColor(Color.parseColor(blueColor));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        button.setOnClickListener(view -> {
            onKnowClick(con, view);
        });
    }
    /**
     * Puts the route list into llContent, then adds an optional tip and an optional edit hint
     * below it.
     */
    private static void fillTripList(Context ctx,LinearLayout llContent,RoutePoints points){
        ListView lvTrip = new ListView(ctx);
        TripListAdapter adapter = new TripListAdapter(ctx,points);
        lvTrip.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        llContent.addView(lvTrip);
        llContent.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)llContent.getLayoutParams();
        // Fixes the container at 300 dp converted to pixels, so a density of 2.0 gives 600 px.
        lp.height = (int) (300*ctx.getResources().getDisplayMetrics().density);
        // With no visible points the container is hidden, so the tip and hint added after this are
        // not shown either.
        if(adapter.getCount()==0){
            llContent.setVisibility(View.GONE);
        }
        // The tip appears only when tipText is non-empty.
        if(AppState.driverInfo.tipText.length()!=0){
            TextView tipTv = new TextView(ctx);
            tipTv.setText(AppState.driverInfo.tipText);
            tipTv.setTextColor(ResourceUtils.getColor(ctx,R.color.black));
            tipTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
            tipTv.setPadding(20,40,20,0);
            llContent.addView(tipTv);
        }
        if(!AppState.driverInfo.hideEditHint&&AppState.driveState>=5){
            TextView hint = new TextView(ctx);
            // Zero height with weight 1 gives the hint the leftover space instead of a fixed
            // height.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,1.0f);
            hint.setLayoutParams(llp);
            hint.setGravity(Gravity.CENTER);
            hint.setText("按修改，設下車地導航、背娃");
            hint.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
            hint.setTextColor(Color.parseColor("#FF0000"));
            llContent.addView(hint);
        }
    }

    /**
     * Line breaks in content are removed, and the suffix goes on its own line. Because
     * getAddressSuffix already starts with a newline, content "abc" with torteVio "X" gives abc, a
     * blank line, then X.
     */
    private static void fillContent(TextView view, String content, String destAdd){
        content=content.replace("\n","");
        String suffix = getAddressSuffix(AppState.driverInfo);
        String finalContent = content;
        if(!suffix.equals("")){
            finalContent+="\n"+suffix;
        }
        view.setText(finalContent);
        view.setVisibility(View.VISIBLE);
        view.setTextColor(Color.parseColor(blackColor));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        view.setGravity(Gravity.LEFT);
    }
    private static void fillTitle(TextView view){
        view.setText("本次行程");
        view.setTextColor(Color.parseColor(blueColor));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
    }

    /**
     * Returns the dialog with no dismiss callback; calling show() is left to the caller.
     */
    public static Dialog showTripDialog(Activity act,
                                        RoutePoints que,
                                        String content,
                                        String destAdd
    ){
        return createTripDialog(act,que,content,destAdd,null);
    }

    /**
     * Order matters here: the content views are filled before the buttons are built, and the
     * generated button must be in tvButtons before styleKnowButton reads index 0. The edit button
     * keeps its layout state unless the AppState check below passes.
     */
    public static Dialog createTripDialog(Activity act,
                                            RoutePoints que,
                                            String content,
                                            String destAdd,
                                            DismissCallback action
    ){
        Dialog con = createPlainDialog(act);
        TextView tvTitle = con.findViewById(R.id.tv_title);
        TextView tvContent = con.findViewById(R.id.tv_content);
        Button btConfirm = con.findViewById(R.id.bt_back);
        TextView btEdit = con.findViewById(R.id.bt_help);
        LinearLayout llContent = con.findViewById(R.id.ll_content);
        LinearLayout llButtonArea = con.findViewById(R.id.ll_button);

        fillTitle(tvTitle);
        fillContent(tvContent,content,destAdd);
        fillTripList(act,llContent,que);
        setLayoutOrientation(llButtonArea, LinearLayout.VERTICAL);
        ArrayList<TextView> tvButtons = new ArrayList<>();

        // Requests one extra button view in the vertical button area; it becomes the acknowledge
        // button.
        createButtonViews(act, tvButtons, 1, llButtonArea.getOrientation());
        addButtonsWithDividers(act, llButtonArea, tvButtons, llButtonArea.getOrientation());
        llButtonArea.setGravity(Gravity.CENTER);
        styleConfirmButton(con,btConfirm,action);
        styleKnowButton(con,tvButtons.get(0));
        // The edit button is offered only when no drive state is active and the trip state has
        // no rent-car option.
        if(!AppState.isActiveInStage1To3()&&AppState.tripSessionState.getRentCarOption()==null){
            if(AppState.yesNoFlag.equals("Y")&&!AppState.driverInfo.hideEditHint&&AppState.driveState >= 5){
                styleEditButton(act,con,btEdit);
            }else if(!AppState.yesNoFlag.equals("Y")&&!AppState.driverInfo.hideEditHint&&AppState.driveState>=5){
                styleEditButton(act,con,btEdit);
            }
            else if(!FeatureConfig.isEnabled(Feature.ENABLE_CHANGE_OFF_CAR_ADDRESS)){
                styleEditButton(act,con,btEdit);
            }else {
                styleEditButton(act,con,btEdit);
            }
        }

        // The back key then closes the dialog without running the confirm callback.
        con.setCancelable(true);

        return con;
    }
    /**
     * Gives an empty string only when info is null; any other result starts with a newline.
     */
    private static String getAddressSuffix(DriverInfo info){
        return info!=null?"\n"+info.torteVio:"";
    }
    //actions
    private static void onConfirmClick(Dialog con,DismissCallback action,View v){
        con.dismiss();
        if(action!=null){
            action.onAction();
        }
    }
    /**
     * act must be a MainActivity, or the cast throws. The estimate-fare fragment opens when
     * yesNoFlag is "Y" or fixed fare is on; otherwise the drop-off address fragment opens.
     */
    private static void onEditClick(Dialog con,Activity act,View v){
        con.dismiss();
        MainActivityFragment newFrag = null;
        if(AppState.yesNoFlag.equals("Y")||AppState.tripSessionState.isFixFareOn()){
            newFrag = EstimateFareFragment.newInstance(false);
        }else{
            newFrag = OffCarAddressFragment.newInstance(false);
        }

        MainActivity mact = (MainActivity) act;
        mact.showFragment(newFrag);
    }
    private static void onKnowClick(Dialog con,View v){
        con.dismiss();
    }

    /**
     * Lists only the visible PlaceAddress points, in their original order; hidden points still
     * count toward totalCount.
     */
    private static class TripListAdapter extends BaseAdapter {
        Context context;
        ArrayList trips = new ArrayList<>();
        // number of all route points, including hidden ones
        int totalCount;
        // number of visible route points shown in the list
        int tripCount;
        TripListAdapter(Context ctx, RoutePoints points){
            context = ctx;
            trips.clear();
            if(points!=null){
                // Each point is cast to PlaceAddress, so any other element type throws here.
                for(int i = 0;i<points.points.size();++i){
                    if(((PlaceAddress) points.points.get(i)).visible){
                        trips.add((PlaceAddress) points.points.get(i));
                    }
                }
            }
            totalCount = points != null ? points.points.size() : 0;
            tripCount = trips.size();
        }
        @Override
        public int getCount() {
            return tripCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        private String getAddressText(ArrayList<PlaceAddress> trips, int position){
            return "地址: "+trips.get(position).displayName;
        }
        private String getTitleText(ArrayList<PlaceAddress> trips, int position){
            // With three visible points, row 0 gets the start label, row 2 the end label, and row
            // 1 the waypoint label numbered 1. A single point is labelled as the start, because
            // that check comes first.
            return (position == 0?"起點": (position == tripCount-1) ?"終點":"中途點"+position)+":";
        }
        private String getStartTimeText(ArrayList<PlaceAddress> trips, int position){
            PlaceAddress pa = trips.get(position);
            // The last visible row gets no start-time text; a missing startDt shows the label with
            // nothing after it.
            return (position == tripCount-1)?"":"開始時間: "+ (pa.startDt != null ?pa.startDt:"");
        }
        private String getArriveTimeText(ArrayList<PlaceAddress> trips, int position){
            PlaceAddress pa = trips.get(position);
            return (position == tripCount-1)?"":"抵達時間: "+ (pa.lockDt != null ?pa.lockDt:"");
        }
        private int getStartVisibility(ArrayList<PlaceAddress> trips, int position) {
            // Hides only the row at totalCount - 1, which counts hidden points too; when no point
            // is hidden, that is the last row.
            return (position == totalCount-1)?View.GONE:View.VISIBLE;
        }
        private int getArriveVisibility(ArrayList<PlaceAddress> trips, int position) {
            // The arrive time is hidden on row 0 as well as on the row at totalCount - 1.
            return (position == 0||position==totalCount-1)?View.GONE:View.VISIBLE;
        }
        /**
         * Uses the plain navigation dialog for row 0, for an empty messageQueue, or for a row past
         * its size. Otherwise it offers a choice: with two queued routes, row 2 gets the choice
         * and its fixed route uses queue entry 1.
         */
        private void onNavClick(int position,View v){
            if(AppState.messageQueue.size()<position||AppState.messageQueue.size()==0||position==0){
                NavigationLauncher.createNavigationDialog(context,position).show();
                return;
            }
            Dialog con = MessageDialog.buildDialog(context,"導航","定價車不論司機怎麼走，價格是固定的。","照定價車路線導航",()->{
                navigateFixedRoute(position);
            },"由Google自動導航",()->{
                navigateGoogle(position);
            });
            con.show();

        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TripItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.utils_dph_home_trip_list, null);
                holder = new TripItemHolder();
                holder.rootLayout = convertView.findViewById(R.id.ll_root);
                holder.titleView = convertView.findViewById(R.id.tv_title);
                holder.navView = convertView.findViewById(R.id.tv_nav);
                holder.addrView = convertView.findViewById(R.id.tv_addr);
                holder.startTimeView = convertView.findViewById(R.id.tv_start_time);
                holder.arriveTimeView = convertView.findViewById(R.id.tv_arrive_time);
                convertView.setTag(holder);
            } else {
                holder = (TripItemHolder) convertView.getTag();
            }
            Object obj = trips.get(position);
            if (obj instanceof PlaceAddress) {
                holder.rootLayout.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                holder.titleView.setText(getTitleText(trips,position));
                holder.titleView.setTextColor(Color.parseColor("#000000"));
                holder.titleView.setVisibility(View.VISIBLE);
                holder.addrView.setText(getAddressText(trips,position));
                holder.addrView.setTextColor(Color.parseColor("#000000"));
                holder.addrView.setVisibility(View.VISIBLE);
                holder.startTimeView.setText(getStartTimeText(trips,position));
                holder.startTimeView.setVisibility(getStartVisibility(trips,position));
                holder.startTimeView.setTextColor(Color.parseColor("#000000"));
                holder.arriveTimeView.setText(getArriveTimeText(trips,position));
                holder.arriveTimeView.setVisibility(getArriveVisibility(trips,position));
                holder.arriveTimeView.setTextColor(Color.parseColor("#000000"));
                holder.navView.setOnClickListener(v-> onNavClick(position,v));
                holder.navView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
        private void navigateFixedRoute(int position){
            // Queue entry position - 1 is passed as the route list, so row 1 uses entry 0.
            NavigationLauncher.navigateRoute(context, (ArrayList) AppState.messageQueue.get(position-1));
        }
        private void navigateGoogle(int position){
            NavigationLauncher.createNavigationDialog(context, position).show();
        }
        static class TripItemHolder {
            LinearLayout rootLayout;
            TextView titleView;
            TextView navView;
            TextView addrView;
            TextView startTimeView;
            TextView arriveTimeView;
        }
    }

}
