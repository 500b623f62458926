/*
 * Fetches the full details of one chosen place suggestion off the main thread and hands them to a
 * callback. doInBackground calls fetchDetail, which requests the suggestion's detail URL and
 * builds an Address from the JSON reply. onPostExecute then passes that Address, or null, to
 * deliverResult, which notifies the listener.
 */
package placesearch;

import android.os.AsyncTask;

import app.request.ResultCallback;

import org.json.JSONObject;

import places.Address;
import places.PlaceSuggestion;

import app.http.HttpRequest;

public class PlaceDetailTask extends AsyncTask {

    private ResultCallback listener   = null;
    private PlaceSuggestion place      = null;

    public PlaceDetailTask ( PlaceSuggestion plo, ResultCallback l )
    {
        place = plo;
        this.listener   =   l;
    }

    /**
     * The urls argument is ignored and the request URL comes from place; any failure, such as a
     * null place or an unparsable body, yields null.
     */
    protected Address fetchDetail(String... urls) {
        HttpRequest httpGet   =   null;

        try {

            httpGet = new HttpRequest( place.getDetailNext() );
            httpGet.getWithParams(null);
            JSONObject jo   =   new JSONObject( httpGet.getResponseBody() );
            Address da  =    new Address(jo,place.getPlaceId(), place.getProperty() );
            return da;
        }
        catch (Exception ne)
        {
            return  null;
        }
    }

    protected void deliverResult( Address r)
    {
        super.onPostExecute(r);

        // If the listener throws, it is called a second time with null, so it may see two calls
        // for one task.
        if( listener !=null )
            try{
                listener.onResult(r);
            }
            catch (Exception ne)
            {
                listener.onResult(null);
            }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The arguments are not used.
        return  fetchDetail();
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult( (Address) o  );
    }
}
