/*
 * Runs a text search for places in the background and reports a list of suggestions to a callback.
 * The caller executes the task with a SearchQuery. doInBackground copies the untyped arguments
 * into a SearchQuery array for search, which adds the query text as the Text parameter, requests
 * the search URL and parses the Results array. onPostExecute passes the list to the listener.
 */
package placesearch;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import app.request.ResultCallback;

import java.util.ArrayList;

import org.json.JSONObject;

import places.PlaceSuggestion;

import app.http.HttpRequest;

public class PlaceSearchTask extends AsyncTask{
    private String           searchUrl ="https://maps.fleet.example/api/place/v4.0/search";
    private ResultCallback   listener   = null;


    public PlaceSearchTask( ResultCallback l )
    {
        this.listener   =   l;
    }

    protected ArrayList search(SearchQuery... Querys) {
        HttpRequest httpGet   =   null;
        SearchQuery q   =   null;
        try {
            // Only the first query is used; an empty argument array throws here and ends in the
            // empty-list return below.
            q   =   Querys[0];
            String url = null;
            Uri.Builder ubuilder = Uri.parse(searchUrl).buildUpon();
            url = ubuilder.appendQueryParameter("Text", q.queryText)
                    .toString();


            httpGet = new HttpRequest(url);
            httpGet.getWithParams(null);
            Log.i("checkAutoReq", url);

            JSONObject jo = new JSONObject( httpGet.getResponseBody() );

            ArrayList ls = PlaceSuggestion.parseList( jo.getJSONArray("Results") );
            try {
                // When Results is empty, one suggestion built from the query text and the
                // NoResultsNext value is added; if that key is absent the list stays empty.
                if (ls.size() == 0) {
                    String NoResultNext = jo.getString("NoResultsNext");
                    PlaceSuggestion plo = new PlaceSuggestion(q.queryText, NoResultNext);
                    ls.add(plo);
                }
            } catch (Exception ne ){
            }
            return ls;
        }
        catch (Exception ne)
        {
            // Failures in the request or the parsing return an empty list rather than null.
            return  new ArrayList();
        }
    }

    protected void deliverResult( ArrayList r)
    {
        super.onPostExecute(r);

        if( listener !=null )
            listener.onResult(r);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Callers must pass SearchQuery objects; the copy fails for any other argument type.
        return  search( java.util.Arrays.copyOf(params, params.length, SearchQuery[].class) );
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult( (ArrayList) o  );
    }

    /**
     * A non-static inner class, so an instance is made through an enclosing task, as in task.new
     * SearchQuery(text).
     */
    public  class SearchQuery
    {
        private String  queryText;
        public  SearchQuery (  String q)
        {
            queryText   =   q;
        }
    }
}
