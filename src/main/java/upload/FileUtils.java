package upload;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The picture a chat screen uploads: the camera writes it, and a picked album image is copied, to
 * the same "temp.jpg" in the app's files folder.
 */
public class FileUtils {

    /**
     * The temp picture, or null when there is none.
     */
    public static File getTempFile(Context context) {
        File file = new File(context.getFilesDir(), "temp.jpg");
        return file.exists() ? file : null;
    }

    /**
     * The picture the camera wrote through the FileProvider uri of the temp file.
     */
    public static File getCameraFile(Context context) {
        return getTempFile(context);
    }

    /**
     * Copies the album image the picker returned into the temp file; null when the result has no
     * image or it cannot be read.
     */
    public static File getAlbumFile(Context context, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        File file = new File(context.getFilesDir(), "temp.jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }
}
