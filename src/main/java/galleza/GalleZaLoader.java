/*
 * Decides whether a map load is needed and does not start a second GalleZaTask while one is
 * running, keeping the last result as a one-minute cache. loadGalleZa checks, in order, the map
 * button state, the cache and the in-flight flag. A fresh cache goes straight to the listener;
 * otherwise a task starts, and its callback stores the result, clears the flag and notifies the
 * listener. The cache fields and the loading flag are shared between loadGalleZa and that
 * callback.
 */
package galleza;

import android.content.Context;

import config.AppState;

import settings2.DispatchCallback;

public class GalleZaLoader
{
    private final String tag = GalleZaLoader.class.getSimpleName();
    private final long cacheTime = 60 * 1000;
    private long lastLoadTime = 0;
    private GalleZaResult cachedMap;
    private GalleZaListener listener;
    private boolean loading = false;

    public void setListener(GalleZaListener listener_)
    {
        listener = listener_;
    }

    public void loadGalleZa(Context context,String id)
    {
        DispatchCallback callback = AppState.getDispatchCallback();
        // In the alert or gone state nothing happens, even if a cached result exists.
        if(callback.getMapBtn().equals(DispatchCallback.FunctionState.FUNCTION_ALERT) ||
                callback.getMapBtn().equals(DispatchCallback.FunctionState.FUNCTION_GONE))
        {
            return;
        }

        // The caller already shows the cached map (same id) and the cache is still fresh: nothing
        // to do.
        if((lastLoadTime + cacheTime) > System.currentTimeMillis() && (cachedMap != null && cachedMap.getId().equals(id)))
        {
            return;
        }


        if(loading)
        {
            return;
        }

        // Reached only when no task is running and the cached id differs from the given one: a
        // result under a minute old is delivered instead of fetching again.
        if((lastLoadTime + cacheTime) > System.currentTimeMillis() && (cachedMap != null))
        {
            if(listener != null)
            {
                listener.onLoaded(cachedMap);
            }
            return;
        }


        loading = true;
        GalleZaTask task = new GalleZaTask(context, new com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback() {
            public void handleResult(GalleZaResult result)
            {

                loading = false;
                cachedMap = result;
                if(listener != null)
                {
                    listener.onLoaded(result);
                }

                // The freshness window starts at the result's own creation time, set when the task
                // built it, not at the call to loadGalleZa.
                lastLoadTime = result.getTimestamp();
            }
            @Override
            public void onSuccess(Object result)
            {
                handleResult((GalleZaResult)result);
            }
            @Override
            public void onFail(String result)
            {
                loading = false;
                // allow a retry 10 seconds from now
                lastLoadTime = System.currentTimeMillis() - (cacheTime - 10 * 1000);
            }
        });

        task.execute();
    }

    public static interface GalleZaListener
    {
        void onLoaded(GalleZaResult result);
    }
}
