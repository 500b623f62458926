package app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import config.AppState;

import dialogs.MapDisabledDialog;

import app.trip.PlaceAddress;

import java.util.ArrayList;

/**
 * Opens the maps app: a search for an address text, turn-by-turn navigation to a point, or
 * directions along a fixed route. Without a maps app that takes the intent, startActivity throws
 * ActivityNotFoundException, which the callers answer with MapDisabledDialog.
 */
public abstract class NavigationLauncher {

    private static void launch(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Started from a non-activity context (an adapter's or a view's), the intent needs a task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static String toText(LatLng latLng) {
        return latLng.latitude + "," + latLng.longitude;
    }

    /**
     * Turn-by-turn navigation to an address text or a "lat,lng" text.
     */
    private static void startNavigation(Context context, String destination) {
        launch(context, Uri.parse("google.navigation:q=" + Uri.encode(destination)));
    }

    /**
     * A point marked for address navigation goes by its address text, any other by its
     * coordinates.
     */
    private static void navigatePlace(Context context, PlaceAddress place) {
        if (place.isNaviAddress() && place.addr != null && place.addr.length() > 0) {
            startNavigation(context, place.addr);
        } else {
            startNavigation(context, toText(place.toLatLng()));
        }
    }

    /**
     * Shows the text as a search in the maps app, where the driver starts navigation.
     */
    public static void navigateQuery(Context context, String query) {
        launch(context, Uri.parse("geo:0,0?q=" + Uri.encode(query)));
    }

    public static void navigateLatLng(Context context, LatLng latLng) {
        startNavigation(context, toText(latLng));
    }

    public static void navigate(Context context, LatLng latLng) {
        startNavigation(context, toText(latLng));
    }

    /**
     * Directions along one fixed-route segment (RoutePoint items, as FareNavTask reads the
     * maneuvers): its last point is the destination and its other "in" points are the
     * waypoints, so the maps app keeps to the priced route.
     */
    public static void navigateRoute(Context context, ArrayList route) {
        RoutePoint destination = (RoutePoint) route.get(route.size() - 1);
        StringBuilder waypoints = new StringBuilder();
        for (int i = 0; i < route.size() - 1; i++) {
            RoutePoint point = (RoutePoint) route.get(i);
            if (point.isIn) {
                if (waypoints.length() > 0) waypoints.append('|');
                waypoints.append(toText(point.position));
            }
        }
        Uri.Builder builder = Uri.parse("https://www.google.com/maps/dir/").buildUpon()
                .appendQueryParameter("api", "1")
                .appendQueryParameter("destination", toText(destination.position))
                .appendQueryParameter("travelmode", "driving")
                .appendQueryParameter("dir_action", "navigate");
        if (waypoints.length() > 0) {
            builder.appendQueryParameter("waypoints", waypoints.toString());
        }
        launch(context, builder.build());
    }

    /**
     * Navigates to the trip's current target point, the order's drop index.
     */
    public static void navigateSelected(Activity activity) {
        navigatePlace(activity, (PlaceAddress) AppState.routePoints.points.get(AppState.routePoints.dropIndex));
    }

    /**
     * Follows the fixed-route segment that leads to the current target point; segment i leads to
     * point i + 1.
     */
    public static void navigatePreviousRoute(Activity activity) {
        navigateRoute(activity, (ArrayList) AppState.messageQueue.get(AppState.routePoints.dropIndex - 1));
    }

    /**
     * Lets the driver pick one of the trip's visible points, with the point at position (an index
     * among the visible points, as the trip list shows them) checked; picking one starts
     * navigation to it.
     */
    public static Dialog createNavigationDialog(Context context, int position) {
        final ArrayList places = new ArrayList();
        if (AppState.routePoints != null) {
            for (int i = 0; i < AppState.routePoints.points.size(); i++) {
                PlaceAddress place = (PlaceAddress) AppState.routePoints.points.get(i);
                if (place.visible) places.add(place);
            }
        }
        String[] labels = new String[places.size()];
        for (int i = 0; i < labels.length; i++) {
            String title = i == 0 ? "起點" : (i == labels.length - 1 ? "終點" : "中途點" + i);
            labels[i] = title + ": " + ((PlaceAddress) places.get(i)).displayName;
        }
        return new AlertDialog.Builder(context)
                .setTitle("導航")
                .setSingleChoiceItems(labels, position < labels.length ? position : -1, (dialog, which) -> {
                    dialog.dismiss();
                    try {
                        navigatePlace(context, (PlaceAddress) places.get(which));
                    } catch (ActivityNotFoundException e) {
                        MapDisabledDialog.createMapDisabledDialog(context).show();
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
