/*
 * Downloads one URL with OkHttp into a fixed temp file in the app's files directory, then copies
 * it to files/download under the URL's last path segment. The outcome goes only through the
 * ResultListener: onResult("") after the copy, or onFail with the HTTP code or the exception text.
 * The callback is called on the background thread that runs doInBackground. Because the temp path
 * is fixed, DownloadManager's one-at-a-time queue keeps two tasks from writing it at once.
 */
package app.download;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloadTask extends AsyncTask {
    public static final String TAG = "a";

    private Context context;
    private ResultTask.ResultListener callback;
    private String url;

    public DownloadTask(Context context, String url, ResultTask.ResultListener callback) {
        this.context = context;
        this.url = url;
        this.callback = callback;
    }

    /**
     * 將暫存區檔案搬遷到 app/files/download/[fileName]
     */
    private void copyTempFileTo(String fileName) throws IOException {
        // The temp path must match the one downloadFile writes to.
        String downloadDir = context.getFilesDir().toString() + File.separator + "download";
        String tempFileName = context.getFilesDir().toString() + File.separator + "temp_download";

        File targetDirFile = new File(downloadDir);
        File tempFile = new File(tempFileName);
        File targetFile = new File(downloadDir + File.separator + fileName);

        // mkdir creates only the last level; its parent is the app files directory.
        if (!targetDirFile.exists()) {
            targetDirFile.mkdir();
        }

        // An older file with the same name is replaced.
        if (targetFile.exists()) {
            targetFile.delete();
        }

        FileInputStream fis = new FileInputStream(tempFile);
        FileOutputStream fos = new FileOutputStream(targetFile);
        // Copies in 1024-byte chunks; the temp file is left in place and is overwritten by the
        // next download.
        byte[] dataBuffer = new byte[1024];
        int readLength = 0;
        while ((readLength = fis.read(dataBuffer)) != -1) {
            fos.write(dataBuffer, 0, readLength);
        }
        fis.close();
        fos.close();
    }

    protected String downloadFile(final String... strings) {
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        // add user agent
        String userAgent = System.getProperty("http.agent");
        if (userAgent == null) userAgent = "";
        // The platform agent gets "/demodriver" appended; if the property is absent, the header is
        // just "/demodriver".
        userAgent += "/demodriver";

        Request request = new Request.Builder().url(url)
                .addHeader("User-Agent", userAgent)
                .get()
                .build();

        // Everything after the last slash becomes the name: "a/b/clip.mp4" gives "clip.mp4". A
        // query string stays in the name, and a URL without a slash is used whole.
        String fileName = url.substring(url.lastIndexOf("/") + 1);

        try {
            Response response = client.newCall(request).execute();
            // A non-2xx status fails with, for example, "HTTP 404", and nothing is written.
            if (!response.isSuccessful()) {
                response.close();
                callback.onFail("HTTP " + response.code());
                return null;
            }

            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                String downloadDir = context.getFilesDir().toString();
                String fileNameToSave = downloadDir + File.separator + "temp_download";
                File fileToSave = new File(fileNameToSave);

                // Clears the previous download's temp contents before writing.
                if (fileToSave.exists()) {
                    fileToSave.delete();
                }
                // The length is -1 when the server does not send it, so the logged percentage is
                // then not meaningful.
                long fileLength = responseBody.contentLength();

                InputStream input = new BufferedInputStream(responseBody.byteStream());
                FileOutputStream output = new FileOutputStream(fileToSave);
                byte[] data = new byte[8192];
                long total = 0;
                int count = 0;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);

                    total += count;
                    // publishing the progress....
                    Log.d(TAG, String.format("Download: %.1f .", ((double) total * 100) / (double) fileLength));
                }

                output.close();

                // The copy runs only after output is closed, so the temp file holds every byte
                // written.
                copyTempFileTo(fileName);
                // 잘 끝났을 때
                callback.onResult("");
            }
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFail(e.toString());
        }
        // Always returns null; callers learn the result only through the callback.
        return null;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The arguments are passed on but never read; the URL comes from the constructor.
        return downloadFile((String[]) objects);
    }
}
