/*
 * Uploads one image file together with its identifying fields as a multipart form POST and returns
 * the reply text. uploadImage only forwards to postImage, passing imagesType and imagesIndex in
 * postImage's parameter order.
 */
package app.http;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import app.common.HttpUtils;

import java.io.File;

public class ImageUploader {
    public String uploadImage(String url, String id, String ephone, String imagesIndex, String imagesType, File imageFile) {
        String response = this.postImage(url, id, ephone, imagesType, imagesIndex, imageFile);
        return response;
    }

    public String postImage(String url, String id, String ephone, String imagesType, String imagesIndex, File file) {
        String response = "";
        OkHttpClient client = HttpUtils.defaultClient();
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("ephone", ephone)
                .addFormDataPart("imagesType", imagesType)
                .addFormDataPart("imagesIndex", imagesIndex)
                .addFormDataPart("openTarget", "1")
                .addFormDataPart("id", id)
                .addFormDataPart("", "1.png", RequestBody.create(MediaType.parse("image/*"), file))
                .build();
        Request request = HttpUtils.postRequest(url, body);
        try {
            Response resp = client.newCall(request).execute();
            // Only the body of a 200 reply is returned; any other code or any exception gives an
            // empty string.
            if (resp.code() == 200)
                response = resp.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
