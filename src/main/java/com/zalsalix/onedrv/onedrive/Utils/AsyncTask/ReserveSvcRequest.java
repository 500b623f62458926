/*
 * Requests one list page for a booking category and group, and passes the raw response string to
 * the callback. Callers must call setReserveSvc and setGroupBean before send(), and may call
 * setLastWid. send() builds the parameters from these values and AppState, then posts them with
 * PostJsonTask to the category's key URL.
 */
package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import config.AppState;

import app.service.BookingCategory;
import app.service.GroupBean;

import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveSvcRequest {

    BookingCategory reserveSvc;
    GroupBean groupBean;
    /**
     * Sent as last_wid alongside list_cnt. It is empty until setLastWid is called.
     */
    String lastWid = "";
    ValueCallback2 callback;
    public ReserveSvcRequest(ValueCallback2 callback){
        this.callback = callback;
    }

    public void send() {
        JSONObject params = new JSONObject();
        try {

            params.put("view", "list");
            params.put("mid", AppState.ipAddress);
            // A null category or group throws NullPointerException, which the catch below only
            // prints. The parameters after that point are then left unset.
            if (reserveSvc != null) {
                params.put("svcId", reserveSvc.getSvcId());
            } else {
                throw new NullPointerException("reserveSvcBean is null");
            }

            if (groupBean != null) {
                params.put("stGroup", groupBean.getStGroup());
            } else {
                throw new NullPointerException("groupBean is null");
            }


            params.put("last_wid", this.lastWid);
            // Asks for 20 entries per call. The count is sent as a string, not a number.
            params.put("list_cnt", "20");
            params.put("updCmd", "");
            // Uses the test GPS position when useAltLocation is set, otherwise the last stored one.
            params.put("lat", AppState.useAltLocation ? AppState.altLatitude : AppState.lastLatitude);
            params.put("lng", AppState.useAltLocation ? AppState.altLongitude : AppState.lastLongitude);
            params.put("chatroom", 1);

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

                            // Each send creates its own single-thread executor, so one send does
                            // not wait behind another.
                            new PostJsonTask(reserveSvc.getKeyUrl(), params, new ResponseCallback() {
                        @Override
                        public void onResult(Object r) {
                            // PostJsonTask always delivers a String here, and "" when the request
                            // failed.
                            deliver((String) r);
                        }

                        public void deliver(String str) {
                            callback.onResult(str);
                        }
                    }).executeOnExecutor(Executors.newSingleThreadExecutor(), new String[0]);

    }

    public void setGroupBean(GroupBean groupBean) {
        this.groupBean = groupBean;
    }

    public void setLastWid(String lastWid) {
        this.lastWid = lastWid;
    }

    public void setReserveSvc(BookingCategory reserveSvc) {
        this.reserveSvc = reserveSvc;
    }
}
