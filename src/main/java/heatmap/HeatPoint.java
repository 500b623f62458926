/*
 * Holds one map point: its position, its display color, and a weight derived from where its heat
 * ranks among the heat levels.
 */
package heatmap;

import com.google.android.gms.maps.model.LatLng;

public class HeatPoint {
    public LatLng position;
    public String color;
    public double weight;

    HeatPoint(LatLng position, String color, double heatLevel) {
        this.position = position;
        this.color = color;
        this.weight = heatLevel;
    }
}
