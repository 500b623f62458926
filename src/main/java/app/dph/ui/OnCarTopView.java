/*
 * Builds and updates the home screen's top panel while a trip is in progress, driving one inflated
 * layout from the static fields of AppState. refresh() is the entry point: it runs six update
 * steps that read workState, driveState, routePoints and related values and set text, visibility,
 * opacity and click listeners. A main-thread Handler runs a one-second countdown toward
 * AppState.dispatchTime while driveState is 1 or 2. Click listeners open the trip dialog shared
 * through DphHomeFragment.infoDialog, start navigation through NavigationLauncher, or send meter
 * commands through the task manager.
 */
package app.dph.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.JsonMessageBuilder;
import app.common.NavigationLauncher;
import app.common.TripPointTask;
import config.AppState;
import app.fragments.DphHomeFragment;
import app.trip.PlaceAddress;
import app.trip.RoutePoints;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import dialogs.MapDisabledDialog;
import dialogs.MessageDialog;
import dialogs.TripInfoDialog;

import events.EventMessage;

import java.util.Locale;

import crashlog.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * Top view of the DPH home screen for the on-car state.
 * Shows bid state, countdown, navigation button, destination row, notes row and the street-hail button.
 */
public class OnCarTopView extends BaseTopView {

    /**
     * Gates the self-reposting timerTick; clearing it stops the countdown because the next pending
     * tick returns without posting again.
     */
    private boolean timerRunning = false;
    private Activity activity;
    /**
     * Obtained by casting the activity to MainActivity, so the constructor needs an Activity of
     * that type or the cast throws ClassCastException.
     */
    private LorriLinManager taskManager;
    /**
     * Bound to the activity's main looper so timer ticks run on the UI thread and may update
     * views.
     */
    private Handler handler;
    /**
     * Filled from AppState.serialNo when driveState is 1, 2 or 3, and passed to showNotification
     * when the trip has no route points yet; it stays empty until then.
     */
    private String addressText = "";

    private TextView bidStateView;
    private TextView timeOutView;
    private TextView navigateView;
    private TextView destinationView;
    private TextView notesView;
    private TextView noteInfoView;
    private TextView carStatusView;
    private LinearLayout notesLayout;

    /**
     * The layout is inflated with no parent, so width and height are set here as full width and
     * wrap content. The views are looked up once, and nothing shows real state until refresh() is
     * called.
     */
    OnCarTopView(Activity act) {
        activity = act;
        taskManager = ((MainActivity) activity).getTaskManager();
        handler = new Handler(activity.getMainLooper());

        rootView = View.inflate(activity, R.layout.utils_dph_home_top_on_car, null);
        rootView.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
        );

        bidStateView = rootView.findViewById(R.id.tv_bid_state);
        timeOutView = rootView.findViewById(R.id.tv_time_out);
        navigateView = rootView.findViewById(R.id.tv_navigate);
        destinationView = rootView.findViewById(R.id.tv_destination);
        notesView = rootView.findViewById(R.id.tv_notes);
        noteInfoView = rootView.findViewById(R.id.tv_note_info);
        carStatusView = rootView.findViewById(R.id.tv_car_status);
        notesLayout = rootView.findViewById(R.id.ll_notes);
    }

    /**
     * Ignores its route argument and reads AppState.tripSessionState instead, so nothing is shown
     * if that session still has no route points when the result arrives.
     */
    private TripPointTask.TripPointCallback orderCallback = new TripPointTask.TripPointCallback() {
        @Override
        public void onResult(RoutePoints route) {
            if (AppState.tripSessionState.getRoutePoints() != null) {
                if (DphHomeFragment.infoDialog != null && DphHomeFragment.infoDialog.isShowing()) {
                    // Only a dialog owned by this same activity is dismissed; one owned by another
                    // activity is simply replaced in the shared field.
                    if (activity.equals(DphHomeFragment.infoDialog.getOwnerActivity()))
                        DphHomeFragment.infoDialog.dismiss();
                }
                DphHomeFragment.infoDialog = TripInfoDialog.showTripDialog(
                        activity,
                        AppState.tripSessionState.getRoutePoints(),
                        AppState.userName,
                        AppState.queueName
                );
                // While the activity is finishing, the new dialog is still created and stored but
                // not shown.
                if (!activity.isFinishing()) {
                    DphHomeFragment.infoDialog.show();
                }
            }
        }
    };

    /**
     * With no route points yet, showNotification is asked for them and orderCallback shows the
     * dialog later; otherwise any showing dialog is dismissed and a fresh one shown at once.
     */
    private View.OnClickListener navigateListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AppState.tripSessionState.getRoutePoints() == null) {
                taskManager.showNotification(
                        addressText,
                        "",
                        "",
                        false,
                        orderCallback
                );
            } else {
                if (DphHomeFragment.infoDialog != null && DphHomeFragment.infoDialog.isShowing())
                    DphHomeFragment.infoDialog.dismiss();
                DphHomeFragment.infoDialog = TripInfoDialog.showTripDialog(
                        activity,
                        AppState.tripSessionState.getRoutePoints(),
                        AppState.userName,
                        AppState.queueName
                );
                DphHomeFragment.infoDialog.show();
            }
        }
    };

    /**
     * Route status 0 offers the navigation dialog; any other case searches for the destination
     * view's current text. ActivityNotFoundException, thrown when no app handles the navigation
     * request, is answered with the map-disabled dialog.
     */
    private View.OnClickListener routeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (AppState.routePoints != null && AppState.routePoints.status == 0) {
                    NavigationLauncher.createNavigationDialog(activity, 0).show();
                } else {
                    NavigationLauncher.navigateQuery(activity, destinationView.getText().toString());
                }
            } catch (ActivityNotFoundException e) {
                MapDisabledDialog.createMapDisabledDialog(activity).show();
            }
        }
    };

    private View.OnClickListener recordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignored while workState is 1 and driveState is 0, the state updateBidStateText
            // labels as bidding, so the meter cannot be toggled then.
            if (AppState.workState == 1 && AppState.driveState == 0)
                return;

            // Login mode 0 or 8 starts recording: online status is cleared, a start_record request
            // is posted on the EventBus and meter command 8 is sent with a status text and voice
            // prompt. The label and icon set here match the ones updateCarStatus picks for the
            // same mode.
            if (AppState.isLoginMode0Or8()) {
                AppState.onlineStatus = 0;
                EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.buildRequest("system", "start_record", "")));
                taskManager.sendStatusCommand("METER", "8");
                taskManager.sendStatusText("載客除班");
                taskManager.sendOnCarVoice();
                carStatusView.setAlpha(1.0f);
                carStatusView.setOnClickListener(this);
                carStatusView.setText("路招上車");
                carStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 2131230962, 0, 0);
            } else if (AppState.isLoginMode1Or9()) {
                EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.buildRequest("system", "stop_record", "")));
                taskManager.sendStatusCommand("METER", "9");
                taskManager.sendOffCarVoice();
                carStatusView.setAlpha(1.0f);
                carStatusView.setOnClickListener(this);
                carStatusView.setText("路招下車");
                carStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 2131230963, 0, 0);
            }
        }
    };

    /**
     * dispatchTime is in seconds and is scaled to milliseconds before comparing with the clock.
     */
    private Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            if (!timerRunning)
                return;
            if (activity.isFinishing() || activity.isDestroyed()) {
                timerRunning = false;
                return;
            }
            long now = System.currentTimeMillis();
            long dispatchMs = (long) (AppState.dispatchTime * 1000L);
            // The sign of diff picks the prefix and its absolute value gives the minutes and
            // seconds. For example, 125000 ms left shows 2:05 after the time-limit prefix, while
            // 125000 ms past the deadline shows the same digits after the overdue prefix.
            int diff = (int) (dispatchMs - now);
            String text;
            if (diff >= 0) {
                text = "限時 " + String.format(Locale.getDefault(), "%d:%02d",
                        Math.abs(diff) / 1000 / 60,
                        Math.abs(diff) / 1000 % 60);
            } else {
                text = "已逾時 " + String.format(Locale.getDefault(), "%d:%02d",
                        Math.abs(diff) / 1000 / 60,
                        Math.abs(diff) / 1000 % 60);
            }
            timeOutView.setText(text);
            // Reposts itself each second until timerRunning is cleared or the activity is
            // finishing or destroyed.
            handler.postDelayed(timerTick, 1000);
        }
    };

    /**
     * Returns the display name of the point at dropIndex when the route has two or more points,
     * and an empty string for a null route or one with zero or one point. dropIndex must lie
     * inside the point list or get() throws.
     */
    private String currentStopName(RoutePoints route) {
        String result = "";
        if (route != null &&
                route.points.size() != 1 &&
                route.points.size() != 0 &&
                route.points.size() != 0) {
            int idx = route.dropIndex;
            result = ((PlaceAddress) route.points.get(idx)).displayName;
        }
        return result;
    }

    /**
     * Picks the bid-state suffix from seatCount. With 2 seats rentStatus decides between two
     * texts; with 1 seat the same choice applies only when the route has at least two points, so
     * seatCount 1 with null routePoints gives the fixed third text; any other count gives the
     * fourth.
     */
    private String backgroundStatusText() {
        if (AppState.seatCount == 2) {
            return AppState.rentStatus == 1
                    ? "(啟動背娃中)" : "(自動背娃)";
        } else if (AppState.seatCount == 1) {
            if (AppState.routePoints != null && AppState.routePoints.points.size() >= 2) {
                return AppState.rentStatus == 1
                        ? "(啟動背娃中)" : "(自動背娃)";
            }
            return "(背娃中)";
        } else {
            return "(不背娃中)";
        }
    }

    /**
     * Hidden entirely while workState is 1. Otherwise it is fully opaque only at workState 0 and
     * dimmed to 0.35 for other values, yet its click listener is set in both cases.
     */
    private void updateCarStatus() {
        if (AppState.workState == 1) {
            carStatusView.setVisibility(View.GONE);
        } else {
            carStatusView.setVisibility(View.VISIBLE);
            if (AppState.workState == 0) {
                carStatusView.setAlpha(1f);
            } else {
                carStatusView.setAlpha(0.35f);
            }

            if (AppState.isLoginMode1Or9()) {
                carStatusView.setText("路招下車");
                carStatusView.setOnClickListener(recordClickListener);
                carStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 2131230963, 0, 0);
            } else {
                carStatusView.setText("路招上車");
                carStatusView.setOnClickListener(recordClickListener);
                carStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 2131230962, 0, 0);
            }
        }
    }

    /**
     * The first tick runs one second later, so timeOutView keeps its old text until then. The flag
     * stops repeated refresh() calls from starting a second tick chain.
     */
    private void startTimer() {
        if (!timerRunning) {
            handler.postDelayed(timerTick, 1000);
            timerRunning = true;
        }
    }

    /**
     * Under workState 1 the row is hidden first and then shown if either a queue name exists or
     * the route status is 0. Only the route case sets the info text and click listener, and
     * notesView keeps its previous text when queueName is null.
     */
    private void updateNotesRow() {
        if (AppState.workState == 1) {
            notesLayout.setVisibility(View.GONE);

            if (AppState.queueName != null) {
                notesView.setText(AppState.queueName);
                notesLayout.setVisibility(View.VISIBLE);
            }
            if (AppState.routePoints != null && AppState.routePoints.status == 0) {
                noteInfoView.setText("行程 >");
                notesLayout.setOnClickListener(navigateListener);
                notesLayout.setVisibility(View.VISIBLE);
            }
        } else {
            notesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The listener reads AppState.routePoints when clicked, not when bound, and a new listener
     * replaces the old one on each refresh.
     */
    private void bindNavigateClick(TextView view, RoutePoints route) {
        view.setOnClickListener(new View.OnClickListener() {
            private void navigatePreviousRoute() {
                NavigationLauncher.navigatePreviousRoute(activity);
            }

            private void navigateSelected() {
                NavigationLauncher.navigateSelected(activity);
            }

            @Override
            public void onClick(View v) {
                try {
                    // The fixed-route choice is offered only once the message queue holds at least
                    // dropIndex entries and dropIndex is positive; routePoints must not be null
                    // here.
                    if (AppState.messageQueue.size() >= AppState.routePoints.dropIndex &&
                            AppState.routePoints.dropIndex > 0) {
                        // Each button of the two-choice dialog runs one NavigationLauncher call:
                        // the previous fixed route, or the selected destination.
                        MessageDialog.buildDialog(
                                activity,
                                "導航",
                                "定價車不論司機怎麼走，價格是固定的。",
                                "照定價車路線導航", () -> navigatePreviousRoute(),
                                "由Google自動導航", () -> navigateSelected()
                        ).show();
                    } else {
                        NavigationLauncher.navigateSelected(activity);
                    }
                } catch (ActivityNotFoundException e) {
                    MapDisabledDialog.createMapDisabledDialog(activity).show();
                }
            }
        });
    }

    /**
     * The first matching branch wins. Any workState other than 1 shows the carrying text, a
     * non-zero heartbeatInterval outranks every driveState, and driveState 4 or any unlisted value
     * leaves the text as it was.
     */
    private void updateBidStateText() {
        if (AppState.workState != 1) {
            bidStateView.setText("載客中" + backgroundStatusText());
        } else if (AppState.heartbeatInterval != 0) {
            bidStateView.setText("等回應");
        } else if (AppState.driveState == 0) {
            bidStateView.setText("搶答中");
        } else if (AppState.driveState == 1) {
            bidStateView.setText("前往中");
        } else if (AppState.driveState == 2) {
            bidStateView.setText("到起點");
        } else if (AppState.driveState == 3) {
            bidStateView.setText("催客中");
        } else if (AppState.driveState == 5) {
            bidStateView.setText("載客中" + backgroundStatusText());
        }
    }

    /**
     * With workState 1 the text is reset to white; yellow-free cyan is used only for the
     * empty-stop prompt under driveState 5.
     */
    private void updateDestinationText() {
        if (AppState.workState == 1) {
            destinationView.setTextColor(Color.parseColor("#FFFFFF"));
            if (AppState.driveState == 1 ||
                    AppState.driveState == 2 ||
                    AppState.driveState == 3) {

                // Set before the null check, so addressText is refreshed even when userName is
                // null.
                addressText = AppState.serialNo;
                if (AppState.userName == null)
                    return;

                // The destination is the text between braces; fall back to the whole text or the first route point.
                int start = AppState.userName.indexOf("{");
                // For "A{Taipei}B" start is 1 and end is 8, giving "Taipei". Without "{", start is
                // -1 and the text before the first "}" is used; without "}", end is -1 and
                // substring throws, which leads to the fallback below.
                int end = AppState.userName.indexOf("}", start);

                try {
                    destinationView.setText(AppState.userName.substring(start + 1, end));
                    destinationView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    // An empty userName falls back to the first route point when the route status
                    // is 0; non-empty text without a usable brace pair is shown whole.
                    if (AppState.userName == null || AppState.userName.length() == 0) {
                        if (AppState.routePoints != null &&
                                AppState.routePoints.status == 0 &&
                                AppState.routePoints.points.size() >= 1) {
                            destinationView.setText(((PlaceAddress) AppState.routePoints.points.get(0)).displayName);
                            destinationView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        destinationView.setText(AppState.userName);
                        destinationView.setVisibility(View.VISIBLE);
                    }
                    Logger.logException(e);
                }
            } else if (AppState.driveState == 5) {
                // An empty stop name shows a cyan prompt to use the trip voice input; a found stop
                // is shown in white.
                String stopName = currentStopName(AppState.routePoints);
                destinationView.setText(
                        stopName.equals("") ? "按<行程>語音輸入下車地導航" : stopName
                );
                destinationView.setTextColor(Color.parseColor(stopName.equals("") ? "#00FFFF" : "#FFFFFF"));
            } else {
                destinationView.setVisibility(View.GONE);
            }
        } else {
            destinationView.setVisibility(View.GONE);
        }
    }

    /**
     * driveState 1 uses routeListener and driveState 5 with more than one route point uses
     * bindNavigateClick. driveState 5 with fewer points only swaps in navigateListener and leaves
     * text and visibility as they were; other states use INVISIBLE, which keeps the button's space
     * in the layout.
     */
    private void updateNavigateButton() {
        if (AppState.driveState == 1) {
            navigateView.setText("開導航 >");
            navigateView.setVisibility(View.VISIBLE);
            navigateView.setOnClickListener(routeListener);
        } else if (AppState.driveState == 5) {
            if (AppState.routePoints != null && AppState.routePoints.points.size() > 1) {
                navigateView.setVisibility(View.VISIBLE);
                bindNavigateClick(navigateView, AppState.routePoints);
                navigateView.setText("開導航 >");
                navigateView.setVisibility(View.VISIBLE);
            } else {
                navigateView.setOnClickListener(navigateListener);
            }
        } else {
            navigateView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The countdown runs only in driveState 1 and 2; any other state hides the view and stops the
     * timer.
     */
    private void updateTimeOutView() {
        if (AppState.driveState == 1 ||
                AppState.driveState == 2) {
            timeOutView.setVisibility(View.VISIBLE);
            startTimer();
        } else {
            timeOutView.setVisibility(View.GONE);
            stopTimer();
        }
    }

    /**
     * Only clears the flag; a tick already posted still runs once and then returns without
     * reposting.
     */
    private void stopTimer() {
        if (timerRunning) {
            timerRunning = false;
        }
    }

    /**
     * Each step reads AppState on its own and touches views, so this must be called on the main
     * thread; the constructor does not call it.
     */
    @Override
    public void refresh() {
        updateBidStateText();
        updateTimeOutView();
        updateNavigateButton();
        updateDestinationText();
        updateNotesRow();
        updateCarStatus();
    }
}
