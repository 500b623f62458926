/*
 * Callback pair reporting a group sequence number, or a failure for a group number.
 */
package app.callback;

public interface SeqListener {

    void onSeqNo(int groupSeq);
    void onSeqFailed(int groupNo);

}
