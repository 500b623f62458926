package app.common;

import com.google.android.gms.maps.model.LatLng;

/**
 * Great-circle distance in metres between two points given in degrees, by the haversine formula.
 */
public abstract class DistanceCalculator {
    // Mean earth radius in metres.
    private static final double EARTH_RADIUS = 6371000.0d;

    private static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return EARTH_RADIUS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static double distanceBetween(double lat1, double lon1, double lat2, double lon2) {
        return haversine(lat1, lon1, lat2, lon2);
    }

    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        return haversine(lat1, lon1, lat2, lon2);
    }

    public static double calculate(double lat1, double lon1, double lat2, double lon2) {
        return haversine(lat1, lon1, lat2, lon2);
    }

    public static double calcDistance(LatLng from, LatLng to) {
        return haversine(from.latitude, from.longitude, to.latitude, to.longitude);
    }
}
