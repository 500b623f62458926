/*
 * Pairs a heat value from the server with the color string used to draw it.
 */
package heatmap;

public class HeatLevel {
    public String color;
    public int heat;

    HeatLevel(String color, int heat) {
        this.color = color;
        this.heat = heat;
    }
}
