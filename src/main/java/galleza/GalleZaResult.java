/*
 * Bundles the busy points with the WeightConfig used to compute them, stamped at creation with the
 * current time and a random UUID id that GalleZaLoader compares to tell results apart.
 */
package galleza;

import java.util.ArrayList;
import java.util.UUID;

public class GalleZaResult
{
    private ArrayList levels;
    private WeightConfig weight;
    private long timestamp;
    private String id;

    public GalleZaResult(ArrayList levels_,WeightConfig weight_)
    {
        levels = levels_;
        weight = weight_;
        // GalleZaLoader uses this timestamp to time its cache.
        timestamp = System.currentTimeMillis();
        id = UUID.randomUUID().toString();
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public ArrayList getLevels()
    {
        return levels;
    }

    public WeightConfig getWeight()
    {
        return weight;
    }

    public String getId()
    {
        return id;
    }
}
