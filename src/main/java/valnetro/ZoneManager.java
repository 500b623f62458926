/*
 * Loads predicted zones through ZoneFetchTask and keeps only those whose zoneId equals the title
 * of a MapPlace in AppState.chatSessions. The kept zones are cached and reported to the listener
 * together with a fresh random request id. A later call with a non-empty id, a listener set and
 * AppState.dialogShowing false returns the cache and its current id at once, without fetching. The
 * loading flag stops overlapping fetches and is cleared on both success and failure.
 */
package valnetro;

import android.content.Context;

import app.common.MapPlace;
import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import java.util.ArrayList;
import java.util.UUID;

public class ZoneManager {
    private boolean loading = false;
    private ArrayList zones = new ArrayList();
    /**
     * Empty until the first successful load; after that it holds the UUID issued with the cached
     * list.
     */
    private String requestId = "";

    public interface ZoneListener {
        void onZonesLoaded(ArrayList zones, String requestId);
    }

    private ZoneListener listener;

    public void setListener(ZoneListener listener) {
        this.listener = listener;
    }

    /**
     * Loads zone data if not cached.
     */
    public void loadZones(Context context, String requestId) {
        // A fetch runs when dialogShowing is set, no listener is set or the caller passes an empty
        // id. With no listener the results are still cached, just not reported.
        if (AppState.dialogShowing || listener == null || requestId.equals("")) {
            // A call made while a fetch is running returns with no callback at all.
            if (loading) {
                return;
            }
            loading = true;
            ZoneFetchTask task = new ZoneFetchTask(context, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleZones((ArrayList)result);
                }

                @Override
                public void onFail(String message) {
                    // A failure keeps the previous cache and request id, so the next eligible call
                    // fetches again.
                    loading = false;
                }

                public void handleZones(ArrayList result) {
                    // Clearing this lets later calls that pass a non-empty id and have a listener
                    // set be served from the cache.
                    AppState.dialogShowing = false;
                    loading = false;
                    ArrayList tempList = new ArrayList();
                    for (int i = 0; i < result.size(); i++) {
                        ZoneInfo zoneInfo = (ZoneInfo) result.get(i);
                        for (int j = 0; j < AppState.chatSessions.size(); j++) {
                            MapPlace zone = (MapPlace) AppState.chatSessions.get(j);
                            // Zones with no matching title are dropped, and the break attaches
                            // only the first matching place.
                            if (zoneInfo.zoneId.equals(zone.title)) {
                                zoneInfo.zone = zone;
                                tempList.add(zoneInfo);
                                break;
                            }
                        }
                    }
                    zones.clear();
                    zones.addAll(tempList);
                    // A new id is issued only on a successful load, so a caller can compare ids to
                    // tell whether the zones changed.
                    ZoneManager.this.requestId = UUID.randomUUID().toString();
                    if (listener != null) {
                        // The listener gets tempList itself, while the cache holds a separate copy
                        // of its elements.
                        listener.onZonesLoaded(tempList, ZoneManager.this.requestId);
                    }
                }
            });
            task.execute();
        } else {
            if (listener != null) {
                listener.onZonesLoaded(zones, this.requestId);
                return;
            }
        }


    }
}
