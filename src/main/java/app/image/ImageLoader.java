/*
 * Fetches an image by URL into a file through Glide's download-only request and turns it into a
 * Drawable for a callback. load starts the download and a new thread that waits for it in
 * awaitAndDeliver. Once the file arrives, a decoder picked by the URL's ending runs on the main
 * thread through a Handler. A failed download, an interrupt or a wait longer than 5000 ms only
 * prints a stack trace, and the callback is never called.
 */
package app.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.FutureTarget;
import com.energyworldlimited.onetaxi.R;

import com.github.penfeizhou.animation.gif.GifDrawable;
import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.webp.WebPDrawable;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class ImageLoader {

    public interface DrawableCallback {
        void onDrawable(Drawable drawable);
    }

    private static void deliverPng(
            final DrawableCallback callback,
            final File file) {
        // Runs on the main thread, as do the other deliver methods, since each is posted through
        // the Handler.
        callback.onDrawable(APNGDrawable.fromFile(file.getAbsolutePath()));
    }

    private static void deliverJpg(
            final DrawableCallback callback,
            final File file) {
        // Drawable.createFromPath returns null when the file cannot be decoded, so the callback
        // may get null.
        callback.onDrawable(Drawable.createFromPath(file.getAbsolutePath()));
    }

    private static void deliverWebp(
            final DrawableCallback callback,
            final File file) {
        callback.onDrawable(WebPDrawable.fromFile(file.getAbsolutePath()));
    }

    private static void deliverGif(
            final DrawableCallback callback,
            final File file) {
        callback.onDrawable(GifDrawable.fromFile(file.getAbsolutePath()));
    }

    private static void deliverOther(
            final DrawableCallback callback,
            final File file) {
        callback.onDrawable(WebPDrawable.fromFile(file.getAbsolutePath()));
    }

    // 等待下載完成後，依副檔名於主執行緒回傳 Drawable
    private static void awaitAndDeliver(Context context, FutureTarget future, DrawableCallback callback, String url) {
        Handler handler = new Handler(context.getMainLooper());
        context.getResources().getDrawable(R.drawable.icon_x_white);
        try {
            final File file = (File) future.get(5000, TimeUnit.MILLISECONDS);

            if (callback != null) {
                // Suffix checks are exact and case-sensitive on the whole URL. "a.jpg" goes to
                // deliverJpg, while "a.JPG" or "a.png?v=2" falls through to deliverOther.
                if (url.endsWith("png")) {
                    handler.post(() -> deliverPng(callback, file));
                } else if (url.endsWith("jpg")) {
                    handler.post(() -> deliverJpg(callback, file));
                } else if (url.endsWith("webp")) {
                    handler.post(() -> deliverWebp(callback, file));
                } else if (url.endsWith("gif")) {
                    handler.post(() -> deliverGif(callback, file));
                } else {
                    handler.post(() -> deliverOther(callback, file));
                }
            }


        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

    public static void load(Context context, String url, DrawableCallback callback) {
        // A null or empty url returns at once without calling the callback.
        if (url != null && url.length() != 0) {
            // If http.agent is unset, string concatenation yields "null/178".
            String userAgent = System.getProperty("http.agent");
            GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                    .addHeader("User-Agent", userAgent + "/178")
                    .build());
            FutureTarget fc = Glide.with(context.getApplicationContext())
                    .downloadOnly()
                    .load(glideUrl)
                    .submit();
            // future.get blocks, so the wait runs on its own thread rather than on the caller's.
            new Thread(() -> awaitAndDeliver(context, fc, callback, url)).start();
        }
    }
}
