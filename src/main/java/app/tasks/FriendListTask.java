package app.tasks;

import app.config.AppState;

import app.http.HttpRequest;

import a8.e_2;
import a8.l_2;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import h8.a_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FriendListTask extends ResultTask<Void, ArrayList<Map<String, Object>>> {
    public FriendListTask(ResultListener<ArrayList<Map<String, Object>>> listener) {
        super(listener);
    }

    @Override
    public ArrayList<Map<String, Object>> run() {

        final String friendsUrl = "https://carpool.service.example/openfire/querymyfriends";

        Map<String, String> params = new HashMap<>(1);

        params.put("apiKey", AppState.getMqttInfo().get_apiKey());

        HttpRequest httpRequest = new HttpRequest(friendsUrl).postForm(params);

        String rawData;
        e_2 jCodec;
        l_2 response;
        ArrayList<Map<String, Object>> userList = null;

        rawData = httpRequest.getResponseBody();

        jCodec = new e_2();
        response = jCodec.k(rawData, l_2.class);
        // A status of 1 means success. Any other status is thrown with the server's "msg" text,
        // which reaches the caller as a failure.
        if (response.x("status").b() == 1) {
            userList = jCodec.h(response.y("userList"), new a_2<ArrayList<Map<String, Object>>>() {}.e());
        } else {
            throw new RuntimeException(response.x("msg").g());
        }

        // Holds whatever list the codec decoded from "userList".
        return userList;
    }
}
