package app.audio;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

import app.http.HttpGetRequest;

import app.common.JsonMessageBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

import events.EventMessage;

/**
 * Lists recorded audio for a mid and uuid, then posts one upload request event per entry on the
 * default event bus.
 */
public class AudioListTask extends AsyncTask {

  private final String apiUrl = "https://api.backend.example/oneWeb/cgi/get.do/midRecAudioListGet";
  
  private HashMap buildParams(String sdt, String edt, String workId) {
    HashMap params = new HashMap();
    params.put("sdt", sdt);
    params.put("edt", edt);
    params.put("work_id", workId);
    return params;
  }
  
  private String mid;
  private String uuid;
  
    
  public AudioListTask(String mid, String uuid) {
    this.mid = mid;
    this.uuid = uuid;
  }


  protected String fetchAudioList(String... params) {
    HttpGetRequest http = new HttpGetRequest(apiUrl);
    http.addParam("mid",mid);
    http.addParam("uuid",uuid);
    
    String result = "";
    
    try {
      // An IOException leaves the result empty, which the JSON parse below rejects.
      result = http.execute();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Runs on the main thread through onPostExecute; a malformed entry stops the loop, and events
   * already posted stay posted.
   */
  protected void parseAudioList(String apiResponse) {
    super.onPostExecute(apiResponse);
    try {
      JSONObject result = new JSONObject(apiResponse);
      EventBus bus = EventBus.getDefault();

      JSONArray data = result.getJSONArray("data");
      for (int i = 0; i < data.length(); i++) {
        JSONObject a = data.getJSONObject(i);
        
        String edt = a.getString("edt");
        String sdt = a.getString("sdt");
        String workId = a.getString("work_id");
        
        // Each event carries a "dph"/"upRecAud" request holding that entry's sdt, edt and work_id.
        JSONObject entry = JsonMessageBuilder.buildRequestWithMap("dph", "upRecAud", buildParams(sdt,edt,workId));

        bus.post(new EventMessage(entry));
      }
      
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }
  
  
  // >>>>>>>>>>>>>>> AsyncTask Method Override <<<<<<<<<<<<<<

  @Override
  protected Object doInBackground(Object[] objs) {
    String[] params = (String[]) objs;
    
    return fetchAudioList(params);
  }

  @Override
  protected void onPostExecute(Object result) {
    parseAudioList((String) result);
  }


}
