/*
 * Runs queued downloads one at a time on a dedicated HandlerThread. enqueue appends to a shared
 * list, and the loop started by the constructor takes the head item and hands it to a
 * DownloadTask. When that task reports success or failure, the next processNext is posted back to
 * the worker handler, so only one download is in flight at a time. When the list is empty, the
 * loop polls it again every 5 seconds. Only success notifies the item's listener and posts an
 * AnalyticsEvent.
 */
package app.download;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import app.event.AnalyticsEvent;

public class DownloadManager {
    private static DownloadManager instance;
    private Context context;
    private ArrayList queue = new ArrayList();
    private HandlerThread workerThread;
    private Handler handler;

    private DownloadManager() {
        workerThread = new HandlerThread("Download-Thread");
        workerThread.start();
        handler = new Handler(workerThread.getLooper());
        // The loop starts as soon as the thread exists; the queue is still empty then, so it
        // begins by polling.
        handler.post(() -> startProcessing());
    }

    private void startDownload(DownloadItem item) {
        // The task's callbacks run on the executor thread, so each outcome re-posts processNext to
        // the worker handler instead of calling it directly.
        new DownloadTask(context, item.url, new ResultTask.ResultListener<String>() {
            @Override
            public void onResult(String result) {
                // download successfully
                EventBus.getDefault().post(new AnalyticsEvent(item.url, item.url.substring(item.url.lastIndexOf("/") + 1), true));

                if (item.listener != null) {
                    item.listener.onDownloaded(item.url);
                }
                // SUCCESS
                handler.post(() -> proceedAfterSuccess(DownloadManager.this));
            }

            @Override
            public void onFail(String message) {
                // FAIL
                handler.post(() -> proceedAfterFail(DownloadManager.this));
            }

            private void proceedAfterFail(DownloadManager manager) {
                // proceed next file
                manager.processNext();
            }

            private void proceedAfterSuccess(DownloadManager manager) {
                // proceed next file
                manager.processNext();
            }
        }).executeOnExecutor(Executors.newSingleThreadExecutor(), new String[0]);
    }

    /**
     * Only the first caller's Context is kept; ctx passed on later calls is ignored.
     */
    public static DownloadManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new DownloadManager();
            instance.context = ctx;
        }
        return instance;
    }

    private void startProcessing() {
        // 작업 진행
        processNext();
    }

    private void processNext() {
        // 큐가 비어있다면 5초 후 재실행
        if (queue.size() == 0) {
            // The polling chain never ends, so the worker thread keeps waking every 5000 ms for
            // the life of the process.
            handler.postDelayed(() -> processNext(), 5000);
            return;
        }

        DownloadItem item = (DownloadItem) queue.get(0);
        queue.remove(item);
        // 작업 진행
        startDownload(item);
    }

    /**
     * No duplicate check: enqueueing the same URL twice downloads it twice and calls each listener
     * once.
     */
    public void enqueue(String url, DownloadListener listener) {
        DownloadItem item = new DownloadItem(url, listener);
        queue.add(item);
    }

    class DownloadItem {
        String url;
        DownloadListener listener;

        public DownloadItem(String url, DownloadListener listener) {
            this.url = url;
            this.listener = listener;
        }
    }

    public interface DownloadListener {
        /**
         * 다운로드 성공
         * @param url 원본 URL
         */
        void onDownloaded(String url);
    }
}
