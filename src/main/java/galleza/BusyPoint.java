package galleza;

/**
 * One scored cell of the busy map: its centre, the radius it covers and the index of its heat
 * level in the weight config's levels.
 */
public class BusyPoint
{
    private double gpsx;
    private double gpsy;
    private double size;
    private int levelIndex;

    public BusyPoint(double gpsx_,double gpsy_,double size_,int levelIndex_)
    {
        gpsx = gpsx_;
        gpsy = gpsy_;
        size = size_;
        levelIndex = levelIndex_;
    }

    // gpsy is the latitude and gpsx the longitude, as in the request body
    public double getLatitude()
    {
        return gpsy;
    }

    public double getLongitude()
    {
        return gpsx;
    }

    // The circle radius in metres
    public double getWeight()
    {
        return size;
    }

    public int getColorIndex()
    {
        return levelIndex;
    }
}
