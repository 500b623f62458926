/*
 * Shared base for the route-fetching tasks. A factory picks the provider subclass, callers set
 * origin and destination, and start() runs the task. Subclasses then fill the package-visible
 * route fields and report through the callback. Duration and distance stay -1 until a route is
 * parsed.
 */
package app.directions;

import android.content.Context;
import android.os.AsyncTask;

import config.AppState;

import com.google.android.gms.maps.model.LatLng;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public abstract class DirectionsTask extends AsyncTask {
    Route route = new Route();
    ArrayList points = new ArrayList();
    int duration = -1;
    int distance = -1;
    String originLat;
    String originLng;
    String destLat;
    String destLng;
    boolean hasRoute = false;
    String distanceText;
    Context context;
    ResultCallback callback;
    LatLng northeast;
    LatLng southwest;

    // Picks the routing provider according to the configured mode
    public static DirectionsTask create(Context context, ResultCallback callback) {
        // Mode "0" uses DirectionsRequestTask and "1" uses HereRouteTask. "2" splits between
        // HereRouteTask and OsmRouteTask, while "3" or any other value uses OsmRouteTask.
        if ("0".equals(AppState.xtraInfo)) {
            return new DirectionsRequestTask(context, callback);
        } else if ("1".equals(AppState.xtraInfo)){
            return new HereRouteTask(context, callback);
        } else if ("2".equals(AppState.xtraInfo)) {
            // Mode "2" picks by the low bit of the last character code of ipAddress, which must be
            // non-empty: '7' (55) is odd and gives OsmRouteTask, while '8' (56) is even and gives
            // HereRouteTask.
            int ac = (int) (AppState.ipAddress.charAt(AppState.ipAddress.length() - 1) & 1);
            return ac == 1 ? new OsmRouteTask(context, callback) : new HereRouteTask(context, callback);
        } else if ("3".equals(AppState.xtraInfo)){
            return new OsmRouteTask(context, callback);
        } else {
            return new OsmRouteTask(context, callback);
        }
    }

    public DirectionsTask(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void start() {
        // Each call creates a new single-thread executor, so the task runs on its own thread
        // rather than AsyncTask's shared serial one. An AsyncTask instance can be executed only
        // once.
        super.executeOnExecutor(Executors.newSingleThreadExecutor(), new Void[0]);
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDestination(LatLng latLng) {
        this.destLat = String.valueOf(latLng.latitude);
        this.destLng = String.valueOf(latLng.longitude);
    }

    /**
     * The strings are stored unchanged, skipping the conversion setDestination does.
     */
    public void setDestinationRaw(String lat, String lng) {
        this.destLat = lat;
        this.destLng = lng;
    }

    public void setOrigin(LatLng latLng) {
        this.originLat = String.valueOf(latLng.latitude);
        this.originLng = String.valueOf(latLng.longitude);
    }

    public void setOriginRaw(String lat, String lng) {
        this.originLat = lat;
        this.originLng = lng;
    }

}
