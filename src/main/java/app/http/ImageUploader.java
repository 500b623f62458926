package app.http;

import ah.b0_2;
import ah.c0_2;
import ah.d0_2;
import ah.x_2;
import ah.y_2;
import ah.z_2;

import app.common.HttpUtils;

import java.io.File;

public class ImageUploader {
    public String uploadImage(String url, String id, String ephone, String imagesIndex, String imagesType, File imageFile) {
        // imagesType and imagesIndex are swapped here on purpose to match postImage's parameter
        // order.
        String response = this.postImage(url, id, ephone, imagesType, imagesIndex, imageFile);
        return response;
    }

    public String postImage(String url, String id, String ephone, String imagesType, String imagesIndex, File file) {
        String response = "";
        z_2 client = HttpUtils.defaultClient();
        y_2 body = new y_2.a_2()
                .e(y_2.k)
                .a("ephone", ephone)
                .a("imagesType", imagesType)
                .a("imagesIndex", imagesIndex)
                .a("openTarget", "1")
                .a("id", id)
                .b("", "1.png", c0_2.c(x_2.f("image/*"), file))
                .d();
        b0_2 request = HttpUtils.postRequest(url, body);
        try {
            d0_2 resp = client.D(request).b();
            // Non-200 replies and any exception both return an empty string, so callers cannot
            // tell them apart.
            if (resp.y() == 200)
                response = resp.b().A();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
