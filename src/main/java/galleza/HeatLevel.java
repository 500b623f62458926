/*
 * Pairs a color string with the heat threshold that findLevelIndex compares scores against.
 */
package galleza;

public class HeatLevel
{
    private String color;
    private double heat;

    public HeatLevel(String color_,double heat_)
    {
        color = color_;
        heat = heat_;
    }

    public String getColor()
    {
        return color;
    }

    public double getHeat()
    {
        return heat;
    }

}
