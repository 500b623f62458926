/*
 * A map position paired with a flag that marks it as an "in" point.
 */
package app.common;

import com.google.android.gms.maps.model.LatLng;

public class RoutePoint {
    public LatLng position;
    public boolean isIn;

    public RoutePoint(LatLng pos,boolean isIn){
        position = pos;
        this.isIn = isIn;
    }
}
