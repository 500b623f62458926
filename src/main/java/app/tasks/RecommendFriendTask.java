/*
 * Performs the friend-recommendation call synchronously for ResultTask. run() builds JSON with
 * os_type, appId and mid (taken from AppState.ipAddress), sends it by POST as a single form field
 * named json, and parses the reply with Gson. Only a status of "OK" yields the userList array as a
 * list of maps; any other status throws a RuntimeException with the server's msg.
 */
package app.tasks;

import config.AppState;

import app.http.HttpRequest;

import app.util.FormBodyBuilder;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

public class RecommendFriendTask extends ResultTask<Void, ArrayList<Map<String, Object>>> {

    public RecommendFriendTask(ResultListener<? super ArrayList<Map<String, Object>>> listener) {
        super(listener);
    }

    @Override
    public ArrayList<Map<String, Object>> run() {
        String appId = "YOUR_APP_ID";

        JsonObject json = new JsonObject();

        final Gson jCodec = new Gson();

        json.addProperty("os_type", "android");
        json.addProperty("appId", appId);
        json.addProperty("mid", AppState.ipAddress);

        final String url = "https://mqtt.backend.example/ccMqtt/cgi.py36/get.do/midGetRecommendFriend";

        final HttpRequest httpRequest = new HttpRequest(url).postForm(
                FormBodyBuilder.create(1).add("json", json.toString()).build());
        final String responseBody = httpRequest.getResponseBody();

        final JsonObject response = jCodec.fromJson(responseBody, JsonObject.class);
        final ArrayList<Map<String, Object>> userList;

        // The status is compared as a string, so a numeric status such as 1 is read as "1" and
        // falls to the default branch.
        switch (response.get("status").getAsString()) {
            case "OK":
                userList = jCodec.fromJson(response.getAsJsonArray("userList"), new TypeToken<ArrayList<Map<String, Object>>>() {}.getType());
                break;
            default:
                throw new RuntimeException(response.get("msg").getAsString());
        }

        return userList;
    }
}
