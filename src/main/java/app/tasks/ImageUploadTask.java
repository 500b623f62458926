/*
 * Uploads one image file as multipart form data and returns a URL for the stored image. run()
 * rejects files over 5 MB before any network call. It then posts the file under the part name
 * file, together with fixed app_series and file_type fields, and parses the JSON reply with Gson.
 * On success, the target and image_key from image_data are appended as query parameters to the
 * returned url. Otherwise a RuntimeException with the server's msg is thrown.
 */
package app.tasks;

import android.net.Uri;

import app.upload.MultipartRequest;
import app.upload.MultipartRequest.FilePart;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 上傳影像
 *
 */
public class ImageUploadTask extends ResultTask<Void, String> {
    private final File file;

    public ImageUploadTask(File file, ResultListener<String> listener) {
        super(listener);
        this.file = file;
    }

    @Override
    public String run() {
        // 5 * 1024 * 1024 = 5,242,880 bytes, so a file of exactly that size passes. File.length()
        // returns 0 for a missing file, so such a file is not stopped here.
        if (file.length() > (5 * 1024 * 1024)) {
            throw new RuntimeException("檔案過大，限制5MB。");
        }

        final String url = "https://appimage.backend.example/uploadFile";

        final Map<String, String> queryParams = new HashMap<>(2);
        final Map<String, FilePart> fileContainor = new HashMap<>(1);

        queryParams.put("app_series", "178");
        queryParams.put("file_type", "image");

        // The part is always named file.jpg with type image/jpg, whatever the local file's name or
        // actual format.
        fileContainor.put("file", new FilePart("file.jpg", file, "image/jpg"));

        final MultipartRequest httpRequest = new MultipartRequest();
        httpRequest.setUrl(url);
        httpRequest.setParts(queryParams, fileContainor);

        final String bodyString = httpRequest.execute();
        final Gson jCodec = new Gson();
        final JsonObject response = jCodec.fromJson(bodyString, JsonObject.class);
        final JsonObject image;
        final JsonObject imageData;
        final Uri.Builder uriBuilder;
        final Uri uri;
        if (response.has("image")) {
            image = response.getAsJsonObject("image");
            imageData = image.getAsJsonObject("image_data");

            uri = Uri.parse(image.get("url").getAsString());
            uriBuilder = uri.buildUpon();
            uriBuilder.appendQueryParameter("target", imageData.get("target").getAsString());
            uriBuilder.appendQueryParameter("image_key", imageData.get("image_key").getAsString());

            // For example, a url ending in /a.jpg with target t and image_key k becomes
            // /a.jpg?target=t&image_key=k, with the values URL-encoded.
            return uriBuilder.toString();
        }
        // Reached when the reply has no image object; if msg is also absent, this line throws
        // NullPointerException instead.
        throw new RuntimeException(response.get("msg").getAsString());
    }
}
