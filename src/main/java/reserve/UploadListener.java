/*
 * Declares one callback, onUploadSuccess, for reacting to a successful upload.
 */
package reserve;

public interface UploadListener {
    public void onUploadSuccess();
}
