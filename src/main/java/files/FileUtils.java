package files;

import android.content.Context;

import java.io.File;

/**
 * The picture a registration upload sends: the camera and the gallery copy both write the same
 * "temp.jpg" in the app's files folder.
 */
public class FileUtils {

    /**
     * The temp picture, or null when there is none to upload.
     */
    public static File getUploadSource(Context context) {
        File file = new File(context.getFilesDir(), "temp.jpg");
        return file.exists() ? file : null;
    }
}
