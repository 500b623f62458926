/*
 * Lets ImagePickDialog report upload codes per message field: 1 at the start, then the server's
 * code.
 */
package dialogs;

public interface UploadCallback {

    // ======================================
    // 上傳結果回呼動作
    // ======================================

    /**
     * 檔案上傳結果回呼
     */
    void onUploadResult(String msgId, int resultCode);
}
