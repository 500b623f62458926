package app.sync;

import config.AppState;
import app.audio.AudioListTask;
import app.common.JsonMessageBuilder;
import app.common.PrefStore;
import events.EventMessage;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

import task.BaseTask;

public class ListUploadTask extends BaseTask {
    String baseUrl;
    Thread waitThread;
    String uuid;

    /**
     * Runs on waitThread; after a 500 ms pause it posts the list request, then interrupts
     * waitThread, the thread running it.
     */
    private Runnable requestRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                Thread.sleep(500);
                // Ask for the upload record list
                String uuidRequest = JsonMessageBuilder.buildRequest("system", "ASK_UPLOAD_RECORD_LIST", "");
                EventBus.getDefault().post(new EventMessage(uuidRequest));
                waitThread.interrupt();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Work starts in the constructor: either the delayed request or an immediate upload. uuid
     * falls back to "" when no UUID is stored.
     */
    public ListUploadTask(LorriLinManager taskManager, JSONObject info) {
        super(taskManager, info);

        baseUrl = AppState.ipAddress;
        uuid = PrefStore.getString2(taskManager, PrefStore.dphPrefs, "UUID", "");

        if (baseUrl == null) {
            startWaiter();
        } else {
            upload();
        }
    }

    private void startWaiter() {
        waitThread = new Thread(requestRunnable);
        waitThread.start();
    }

    public void upload() {
        AudioListTask listTask = new AudioListTask(baseUrl, uuid);
        listTask.execute(new String[0]);
    }
}
