package app.http;

import java.io.IOException;

import app.common.HttpUtils;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a JSON text and returns the reply text. The call blocks, so it must not run on the main
 * thread; a failed request throws IOException.
 */
public class JsonHttp {

    public static String post(String url, String json) throws IOException {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Response response = HttpUtils.getClient().newCall(request).execute();
        return response.body().string();
    }
}
