package app.upload;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.common.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * One multipart/form-data POST of text fields and files. execute blocks, so it must not run on the
 * main thread; a failed request throws RuntimeException with the reason, which a ResultTask passes
 * on to its listener's onFail.
 */
public class MultipartRequest {
    private String url;
    private Map<String, String> fields;
    private Map<String, FilePart> files;

    public static class FilePart {
        private final String fileName;
        private final File file;
        private final String contentType;

        public FilePart(String fileName, File file, String contentType) {
            this.fileName = fileName;
            this.file = file;
            this.contentType = contentType;
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setParts(Map<String, String> fields, Map<String, FilePart> files) {
        this.fields = fields;
        this.files = files;
    }

    /**
     * Returns the reply text; a reply without a body gives an empty string.
     */
    public String execute() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (fields != null) {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                builder.addFormDataPart(field.getKey(), field.getValue());
            }
        }
        if (files != null) {
            for (Map.Entry<String, FilePart> part : files.entrySet()) {
                FilePart filePart = part.getValue();
                builder.addFormDataPart(part.getKey(), filePart.fileName,
                        RequestBody.create(MediaType.parse(filePart.contentType), filePart.file));
            }
        }
        Request request = HttpUtils.postRequest(url, builder.build());
        try (Response response = HttpUtils.getClient().newCall(request).execute()) {
            return response.body() != null ? response.body().string() : "";
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
