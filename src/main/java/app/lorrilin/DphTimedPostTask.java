/*
 * Builds a timed post from required message fields and dispatches it. Initializers read the fields
 * and compute an absolute expiry. The constructor then wraps them in a request and calls send. A
 * timeout of 0 only acknowledges the work as expired. Any other timeout shows the message, starts
 * a timer under type "Z" and forwards the request to the task manager.
 */
package app.lorrilin;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import org.json.JSONException;
import org.json.JSONObject;

import task.BaseTask;

public class DphTimedPostTask extends BaseTask {

    String mSvcId = info.optString("svcid");

    /**
     * Only "msg" is optional; every other field read below throws JSONException when missing.
     */
    String mMessage = data.optString("msg");

    String mWorkId = data.getString("workid");

    String mKey1 = data.getString("key1");
    String mKey2 = data.getString("key2");
    String mKey3 = data.getString("key3");
    String mKey4 = data.getString("key4");

    String mBaby = data.getString("baby");

    int mTimeout = data.getInt("timeout");

    /**
     * Treats timeout as seconds added to the current epoch second: at 1,000,000 s with timeout 30
     * the expiry is 1,000,030.
     */
    int mExpirationTime = (int) (System.currentTimeMillis() / 1000) + mTimeout;

    JSONObject mRequest;

    public DphTimedPostTask(LorriLinManager manager, JSONObject root)throws JSONException {
        super(manager, root);
        // The whole root message is passed, so the request's "json" entry holds the original
        // envelope.
        mRequest = buildRequest(root);
        send();

    }

    /**
     * Copies the parsed fields into a new object tagged type "POST_Z", so the receiver sees both
     * the flattened fields and the raw message.
     */
    private JSONObject buildRequest(JSONObject data) throws JSONException {

                JSONObject request = new JSONObject();
                request.put("expiration_time", mExpirationTime);
                request.put("msg", mMessage);

                request.put("key1", mKey1);
                request.put("key2", mKey2);
                request.put("key3", mKey3);
                request.put("key4", mKey4);

                request.put("type", "POST_Z");
                request.put("workid", mWorkId);

                request.put("svcid", mSvcId);

                request.put("timeout", mTimeout);
                request.put("baby", mBaby);

                request.put("json", data);

                return request;

    }


    public void send(){

        // Only exactly 0 takes the expired branch; every other value, negatives included, starts
        // the timer.
        if(mTimeout == 0) {
            // no time left: acknowledge as expired
            String url = "Y/1/" + mWorkId + "/-6";
            // With workid "W7" the acknowledgement path is "Y/1/W7/-6".
            taskManager.sendAck(mSvcId, url, false);
        }
        else{
            //1.show message
            taskManager.showMessage(mSvcId, mMessage);
            //2.enable timer
            taskManager.startTimer(mWorkId, mTimeout, "Z", mSvcId);
            //3.send post
            taskManager.handleServerMessage(mRequest);
        }
    }
}
