package app.tasks;

import app.config.AppState;

import app.http.HttpRequest;

import app.util.FormBodyBuilder;

import a8.e_2;
import a8.l_2;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import h8.a_2;

import java.util.ArrayList;
import java.util.Map;

public class RecommendFriendTask extends ResultTask<Void, ArrayList<Map<String, Object>>> {

    public RecommendFriendTask(ResultListener<ArrayList<Map<String, Object>>> listener) {
        super(listener);
    }

    @Override
    public ArrayList<Map<String, Object>> run() {
        String appId = "YOUR_APP_ID";

        l_2 json = new l_2();

        final e_2 jCodec = new e_2();

        // The whole request is serialised into one form field named "json".
        json.u("os_type", "android");
        json.u("appId", appId);
        json.u("mid", AppState.ipAddress);

        final String url = "https://mqtt.backend.example/ccMqtt/cgi.py36/get.do/midGetRecommendFriend";

        final HttpRequest httpRequest = new HttpRequest(url).postForm(
                FormBodyBuilder.create(1).add("json", json.toString()).build());
        final String responseBody = httpRequest.getResponseBody();

        final l_2 response = jCodec.k(responseBody, l_2.class);
        final ArrayList<Map<String, Object>> userList;

        // Only the exact string "OK" is success. Any other status, including different case,
        // throws with the server's "msg".
        switch (response.x("status").g()) {
            case "OK":
                userList = jCodec.h(response.y("userList"), new a_2<ArrayList<Map<String, Object>>>() {}.e());
                break;
            default:
                throw new RuntimeException(response.x("msg").g());
        }

        return userList;
    }
}
