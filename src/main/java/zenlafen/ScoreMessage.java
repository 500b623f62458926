/*
 * Holds a title and body read from a JSON object; construction throws JSONException when either
 * key is missing.
 */
package zenlafen;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreMessage {
    private String title;
    private String body;

    public ScoreMessage(JSONObject data) throws JSONException {
        title = data.getString("title");
        body = data.getString("body");
    }

    public String getBody() {
        return body;
    }





    public String getTitle() {
        return title;
    }


}
