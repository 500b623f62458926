package app.audio;

import android.os.AsyncTask;

import java.io.IOException;

import app.http.HttpGetRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports an audio upload's status back to the server, built from a task JSON object.
 */
public class AudioUploadStatusTask extends AsyncTask {

  private final String apiUrl = "https://api.backend.example/oneWeb/cgi/get.do/midRecAudioSetUploadStatus";

  private String mid;
  private String uuid;
  
  private String workId;
  private String status;
  private String host;
  private String pwdPath;
  private String cmd2;
  private String phone;
  private String msg;

  
  private boolean valid = false;
  
  /**
   * Every key must be present; if any one is missing, valid stays false and the task sends
   * nothing.
   */
  public AudioUploadStatusTask(JSONObject task) {
    try {
      mid = task.getString("mid");
      uuid= task.getString("uuid");
      workId = task.getString("workid");
      status = task.getString("status");
      host = task.getString("host");
      pwdPath = task.getString("pwd_path");
      cmd2 = task.getString("cmd2");
      phone = task.getString("phone");
      msg = task.getString("msg");
      valid = true;
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }


  protected String uploadStatus(String... params) {

    if (!valid) return "";
    
    HttpGetRequest http = new HttpGetRequest(apiUrl);
    http.addParam("mid",mid);
    http.addParam("uuid",uuid);
    http.addParam("work_id",workId);
    http.addParam("phone",phone);
    http.addParam("host", host);
    http.addParam("pwd_path", pwdPath);
    // The "cmd2" field of the task is sent under the parameter name "cmd".
    http.addParam("cmd", cmd2);
    http.addParam("status", status);
    http.addParam("msg", msg);
    
    String result = "";
    
    try {
      result = http.execute();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return result;
  }

  
  // >>>>>>>>>>>>>>> AsyncTask Method Override <<<<<<<<<<<<<<

  @Override
  protected Object doInBackground(Object[] objs) {
    String[] params = (String[]) objs;
    
    return uploadStatus(params);
  }


}
