/*
 * Holds an optional UploadListener for detail views; attach sets it and detach clears it to null.
 */
package reserve;

abstract public class DetailBase {
    protected UploadListener delegate;

    public void detach() {
        delegate = null;
    }

    public void attach(UploadListener uploadListener) {
        delegate = uploadListener;
    }
}
