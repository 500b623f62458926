/*
 * Dialog that shows the current dispatch location on a Google map until the dispatch's arrival
 * time passes or the task manager reports arrival. onAttach keeps the activity, a main-looper
 * Handler and the application's task manager, and onCreateView inflates and styles the layout
 * once. onStart requests the map and registers this dialog as the manager's ReadyListener until
 * onStop. onResume reads AppState.dispatchModel: when there is none or its arrival time is
 * reached, the dialog is dismissed; otherwise a delayed dismiss is posted for the remaining time
 * and the message and button handlers are set. onMapReady configures gestures, style and zoom
 * limits, then centres on the dispatch point inside a red circle of its radius.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;

import config.AppState;

import com.energyworldlimited.onetaxi.R;
import com.google.android.gms.maps.SupportMapFragment;
import com.zalsalix.onedrv.onedrive.MainApplication;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MapStyleOptions;

import app.binding.ToSiteBinding;

import app.common.BackgroundStyles;
import app.common.NavigationLauncher;
import app.common.ResourceUtils;

/**
 * 到場現場
 */
public class SiteFragment extends DialogFragment implements OnMapReadyCallback, LorriLinManager.ReadyListener {
    Activity activity;
    ToSiteBinding binding;
    SupportMapFragment mapFragment;
    LorriLinManager taskManager;
    GoogleMap googleMap;
    Handler handler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        handler = new Handler(activity.getMainLooper());
        taskManager = ((MainApplication) activity.getApplication()).getTaskManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is inflated and styled only once, and later calls return the same root view;
        // the map fragment is found by the mapView id in the child fragment manager.
        if (binding == null) {
            binding = ToSiteBinding.inflate(inflater, container, false);
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(binding.mapView.getId());
            BackgroundStyles.styleTextButton(activity, binding.tvArrive, 3, 26, 26, "到現場");
            BackgroundStyles.styleTextButton(activity, binding.tvNavigation, 3, 26, 26, "開導航");
            BackgroundStyles.styleTextButtonHex(activity, binding.tvMsg, "#FFFFFF", "#FF0000", 26, 26, "");
        }
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops every pending callback, including the delayed dismiss posted in onResume.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onArrive() {
        // Arrival reports that come before onAttach or while the activity is finishing are
        // ignored.
        if (activity == null) return;
        if (activity.isFinishing()) return;
        dismissDialog();
    }

    /**
     * dismiss() is called when there is no dispatch model or its arrival time has passed, and the
     * expired model is then cleared. Otherwise the dismiss is scheduled for the arrival time.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppState.dispatchModel == null) {
            dismiss();
        } else {
            // Example: now 1,000 and arrival 5,000 leaves the dialog open and posts a dismiss
            // 4,000 ms later; at 5,000 or later the dialog closes at once.
            long dur = System.currentTimeMillis();
            long dur2 = AppState.dispatchModel.getArrivalTimeMillis();
            if (dur >= dur2) {
                dismiss();
                // Clearing the shared model makes onMapReady and later onResume calls see no
                // dispatch.
                AppState.dispatchModel = null;
            } else {
                // Full screen width and 85 percent of the screen height.
                setDialogSize(1d, 0.85d);
                // Not cancellable, so back presses and outside touches do not close it; only the
                // timer, an arrival report or the checks above do.
                setCancelable(false);
                // The delay is recomputed from the current time, so it covers only the time that
                // remains after the check.
                handler.postDelayed(this::dismissDialog, AppState.dispatchModel.getArrivalTimeMillis() - System.currentTimeMillis());
                binding.tvMsg.setText(AppState.dispatchModel.getMessage());
                binding.tvArrive.setVisibility(View.GONE);
                binding.tvNavigation.setOnClickListener(this::navigateToDestination);
                binding.ivLocation.setOnClickListener(this::moveCameraToDestination);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getMapAsync calls onMapReady on this fragment once the map is ready.
        mapFragment.getMapAsync(this);
        mapFragment.onStart();
        // The listener is registered here and removed in onStop, so it is active only between the two.
        if (taskManager != null)
            taskManager.setReadyListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (taskManager != null)
            taskManager.setReadyListener(null);
    }

    private void dismissDialog() {
        if (activity == null) return;
        dismiss();
    }

    private void navigateToDestination(View v) {
        NavigationLauncher.navigate(activity, AppState.dispatchModel.getLatLng());
    }

    private void moveCameraToDestination(View v) {
        // googleMap is set only in onMapReady, so taps before that do nothing.
        if (googleMap == null) return;
        CameraUpdate move = CameraUpdateFactory.newLatLngZoom(AppState.dispatchModel.getLatLng(), 16f);
        googleMap.moveCamera(move);
    }

    /**
     * Fractions above 1 are clamped, and sizes come from the whole screen's metrics: a 1080 by
     * 2340 display with 1 and 0.85 gives 1080 by 1989 pixels. getDialog() must already exist, as
     * it does by onResume.
     */
    private void setDialogSize(double w, double h) {
        if (w > 1) w = 1f;
        if (h > 1) h = 1f;
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int width = (int) (displayMetrics.widthPixels * w);
        int height = (int) (displayMetrics.heightPixels * h);
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // The my-location layer needs location permission to be granted already; the Maps SDK
        // throws otherwise.
        googleMap.setMyLocationEnabled(true);
        UiSettings settings = googleMap.getUiSettings();
        settings.setTiltGesturesEnabled(false);
        settings.setScrollGesturesEnabled(true);
        settings.setCompassEnabled(false);
        settings.setIndoorLevelPickerEnabled(false);
        settings.setMapToolbarEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setZoomGesturesEnabled(true);
        // The built-in location button is hidden; the ivLocation view moves the camera to the
        // dispatch point instead.
        settings.setMyLocationButtonEnabled(false);

        MapStyleOptions styleOptions = new MapStyleOptions(ResourceUtils.getStringById(activity, R.string.google_map_style));
        googleMap.setMapStyle(styleOptions);
        // Zoom is limited to 11 through 19, which includes the 16 used for the dispatch point.
        googleMap.setMinZoomPreference(11f);
        googleMap.setMaxZoomPreference(19f);
        if (AppState.dispatchModel != null) {
            CameraUpdate move = CameraUpdateFactory.newLatLngZoom(AppState.dispatchModel.getLatLng(), 16f);
            googleMap.moveCamera(move);
            // Google Maps takes the circle radius in meters.
            CircleOptions circle = new CircleOptions()
                    .center(AppState.dispatchModel.getLatLng())
                    .radius(AppState.dispatchModel.getRadius())
                    .strokeWidth(3f)
                    .strokeColor(Color.parseColor("#FF0000"));
            googleMap.addCircle(circle);
        }
    }
}
