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

import maps.CameraUpdate;
import maps.CameraUpdateFactory;
import maps.GoogleMap;
import maps.OnMapReadyCallback;
import maps.UiSettings;

import config.AppState;

import com.energyworldlimited.onetaxi.R;
import com.google.android.gms.maps.SupportMapFragment;
import com.zalsalix.onedrv.onedrive.MainApplication;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import mapmodel.CircleOptions;
import mapmodel.MapStyleOptions;

import app.binding.ToSiteBinding;

import app.common.BackgroundStyles;
import app.common.NavigationLauncher;
import app.common.ResourceUtils;

/**
 * 到場現場
 */
public class SiteFragment extends DialogFragment implements OnMapReadyCallback, LorriLinManager.ReadyListener {
    /**
     * Arrival dialog: shows the dispatch location on a map and closes itself at the dispatch's
     * arrival time.
     */
    Activity activity;
    ToSiteBinding binding;
    SupportMapFragment mapFragment;
    LorriLinManager taskManager;
    GoogleMap googleMap;
    Handler handler;

    /**
     * Keeps the activity, a handler on its main looper and the application's task manager for
     * later steps.
     */
    @Override
    public void A1(Context context) {
        super.A1(context);
        activity = (Activity) context;
        handler = new Handler(activity.getMainLooper());
        taskManager = ((MainApplication) activity.getApplication()).getTaskManager();
    }

    @Override
    public View H1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is built and styled once, then reused on later calls.
        if (binding == null) {
            binding = ToSiteBinding.inflate(inflater, container, false);
            mapFragment = (SupportMapFragment) z0().i0(binding.mapFragment.getId());
            BackgroundStyles.applyStyle(activity, binding.arriveText, 3, 26, 26, "到現場");
            BackgroundStyles.applyStyle(activity, binding.navigationText, 3, 26, 26, "開導航");
            BackgroundStyles.applyColors(activity, binding.msgText, "#FFFFFF", "#FF0000", 26, 26, "");
        }
        return binding.getRoot();
    }

    @Override
    public void T1() {
        super.T1();
        // Drops every pending callback, including the delayed dismiss posted in Y1.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onArrive() {
        // Arrival notices are ignored for a missing or finishing activity.
        if (activity == null) return;
        if (activity.isFinishing()) return;
        dismissDialog();
    }

    /**
     * a3() is called when there is no dispatch model or its arrival time has passed, and the
     * expired model is then cleared. Otherwise the dismiss is scheduled for the arrival time.
     */
    @Override
    public void Y1() {
        super.Y1();
        if (AppState.dispatchModel == null) {
            a3();
        } else {
            long dur = System.currentTimeMillis();
            long dur2 = AppState.dispatchModel.getArrivalTimeMillis();
            if (dur >= dur2) {
                a3();
                AppState.dispatchModel = null;
            } else {
                setDialogSize(1d, 0.85d);
                j3(false);
                // The delay is the time left until arrival, e.g. an arrival 30000 ms ahead posts
                // with about 30000.
                handler.postDelayed(this::dismissDialog, AppState.dispatchModel.getArrivalTimeMillis() - System.currentTimeMillis());
                binding.msgText.setText(AppState.dispatchModel.getMessage());
                binding.arriveText.setVisibility(View.GONE);
                binding.navigationText.setOnClickListener(this::navigateToDestination);
                binding.locationIcon.setOnClickListener(this::moveCameraToDestination);
            }
        }
    }

    @Override
    public void a2() {
        super.a2();
        mapFragment.X2(this);
        mapFragment.a2();
        // The listener is registered here and removed in b2, so it is active only between the two.
        if (taskManager != null)
            taskManager.setReadyListener(this);
    }

    @Override
    public void b2() {
        super.b2();
        if (taskManager != null)
            taskManager.setReadyListener(null);
    }

    private void dismissDialog() {
        if (activity == null) return;
        a3();
    }

    private void navigateToDestination(View v) {
        NavigationLauncher.navigate(activity, AppState.dispatchModel.getLatLng());
    }

    private void moveCameraToDestination(View v) {
        // googleMap is set only in k0, so taps before that do nothing.
        if (googleMap == null) return;
        CameraUpdate move = CameraUpdateFactory.c(AppState.dispatchModel.getLatLng(), 16f);
        googleMap.i(move);
    }

    /**
     * Sizes are fractions of the screen, capped at 1. For example, 0.85 of a 2000 px tall screen
     * gives 1700 px.
     */
    private void setDialogSize(double w, double h) {
        if (w > 1) w = 1f;
        if (h > 1) h = 1f;
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int width = (int) (displayMetrics.widthPixels * w);
        int height = (int) (displayMetrics.heightPixels * h);
        c3().getWindow().setLayout(width, height);
    }

    @Override
    public void k0(GoogleMap map) {
        googleMap = map;
        googleMap.n(true);
        UiSettings settings = googleMap.h();
        settings.f(false);
        settings.e(true);
        settings.a(false);
        settings.b(false);
        settings.c(false);
        settings.g(false);
        settings.h(true);
        settings.d(false);

        MapStyleOptions styleOptions = new MapStyleOptions(ResourceUtils.getString(activity, R.string.google_map_style));
        googleMap.k(styleOptions);
        googleMap.m(11f);
        googleMap.l(19f);
        // Nothing is placed on the map without a dispatch model.
        if (AppState.dispatchModel != null) {
            CameraUpdate move = CameraUpdateFactory.c(AppState.dispatchModel.getLatLng(), 16f);
            googleMap.i(move);
            CircleOptions circle = new CircleOptions()
                    .b(AppState.dispatchModel.getLatLng())
                    .N(AppState.dispatchModel.getRadius())
                    .P(3f)
                    .O(Color.parseColor("#FF0000"));
            googleMap.a(circle);
        }
    }
}
