package valnetro;

import android.content.Context;

import app.common.DistanceCalculator;
import app.common.MapPlace;
import app.common.ResourceUtils;
import config.AppState;

import com.google.android.gms.maps.GoogleMap;
import com.energyworldlimited.onetaxi.R;
import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;

/**
 * Static helpers for air-zone map overlays and distance filtering over the cached places in
 * AppState.chatSessions.
 */
public abstract class ValneTroUtils {
    /**
     * Adds a zone overlay for each supplied map place to the map.
     *
     * @param context  context for resolving colors
     * @param map      target map
     * @param regions  list of map places with coordinates
     * @return list of added overlays
     */
    public static ArrayList drawZonePolygons(Context context, GoogleMap map, ArrayList regions) {
        // Result order matches regions order, one overlay per place.
        ArrayList circles = new ArrayList<>();
        for (int i = 0; i < regions.size(); i++) {
            PolygonOptions circleOptions = new PolygonOptions();
            circleOptions.addAll(((MapPlace) regions.get(i)).items);
            circleOptions.strokeWidth(4f);
            circleOptions.fillColor(ResourceUtils.getColor(context, R.color.ValneTroPolygonFillColor));
            circleOptions.strokeColor(ResourceUtils.getColor(context, R.color.ValneTroPolygonStrokeColor));
            circles.add(map.addPolygon(circleOptions));
        }
        return circles;
    }

    /**
     * Filters the cached map places to only those within a threshold distance.
     *
     * @param center the source coordinate
     * @return list of nearby map places
     */
    public static ArrayList filterNearbyZones(LatLng center) {
        ArrayList result = new ArrayList();
        for (int i = 0; i < AppState.chatSessions.size(); i++) {
            MapPlace place = (MapPlace) AppState.chatSessions.get(i);
            LatLng location = place.location;
            // Keeps places closer than 10000 in the units of DistanceCalculator; exactly 10000 or
            // more is excluded.
            if (!(DistanceCalculator.calculate(location.latitude, location.longitude, center.latitude, center.longitude) >= 10000.0d)) {
                result.add(place);
            }
        }
        return result;
    }
}
