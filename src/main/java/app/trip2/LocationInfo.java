/*
 * One location fix: a position, a sequence number and a time in epoch milliseconds. Other trip
 * classes in this package read its fields directly.
 */
package app.trip2;

import com.google.android.gms.maps.model.LatLng;

public class LocationInfo
{
    int sequence;
    LatLng position;
    long timeMillis;

    public LocationInfo(LatLng position, int sequence, long timeMillis)
    {
        this.position = position;
        this.sequence = sequence;
        this.timeMillis = timeMillis;
    }

    public double getLatitude()
    {
        return position.latitude;
    }

    public double getLongitude()
    {
        return position.longitude;
    }

    public long getTime()
    {
        return timeMillis;
    }

    @Override
    public boolean equals(Object other)
    {
        // Equality compares latitude, longitude and time exactly; the sequence number is left out.
        if (other == null)
        {
            return false;
        }

        if (!(other instanceof LocationInfo))
        {
            return false;
        }

        LocationInfo obj = (LocationInfo) other;

        LatLng position = obj.position;
        long timeMillis = obj.timeMillis;

        return (position.latitude == this.position.latitude) && position.longitude == this.position.longitude && timeMillis == this.timeMillis;
    }

    /**
     * Takes the current clock time and leaves sequence at its default of 0.
     */
    public LocationInfo(LatLng position)
    {
        this.position = position;
        this.timeMillis = System.currentTimeMillis();
    }
}
