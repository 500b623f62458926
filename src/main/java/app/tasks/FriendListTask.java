/*
 * Loads the current user's friend list synchronously inside run(). It posts the API key from
 * AppState as a form field, parses the body with Gson, and returns the userList array as a list of
 * generic maps. A status other than 1 raises a RuntimeException carrying the server's msg.
 */
package app.tasks;

import config.AppState;

import app.http.HttpRequest;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import com.google.gson.reflect.TypeToken;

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

        params.put("apiKey", AppState.getMqttInfoItem().get_apiKey());

        HttpRequest httpRequest = new HttpRequest(friendsUrl).postForm(params);

        String rawData;
        Gson jCodec;
        JsonObject response;
        ArrayList<Map<String, Object>> userList = null;

        rawData = httpRequest.getResponseBody();

        jCodec = new Gson();
        response = jCodec.fromJson(rawData, JsonObject.class);
        // A reply without a status field makes get() return null, so this line throws
        // NullPointerException.
        if (response.get("status").getAsInt() == 1) {
            // Gson maps JSON numbers inside untyped Map values to Double, so numeric user fields
            // arrive as Double and not as Integer.
            userList = jCodec.fromJson(response.getAsJsonArray("userList"), new TypeToken<ArrayList<Map<String, Object>>>() {}.getType());
        } else {
            throw new RuntimeException(response.get("msg").getAsString());
        }

        return userList;
    }
}
