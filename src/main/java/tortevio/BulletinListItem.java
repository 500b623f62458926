package tortevio;

/**
 * One row of the bulletin list, read from the local bulletin table and keyed by its sn.
 */
public class BulletinListItem {

    private String sn;
    private String msg;
    private int msgTypeSn;
    private String msgTypeName;
    private String cdt;
    private boolean read;
    private boolean checked = false;

    public BulletinListItem(String sn, String msg, int msgTypeSn, String msgTypeName, String cdt,
                            String sendMsgToDrvSn, String deleteTime, boolean read) {
        this.sn = sn;
        this.msg = msg;
        this.msgTypeSn = msgTypeSn;
        this.msgTypeName = msgTypeName;
        this.cdt = cdt;
        // sendMsgToDrvSn and deleteTime are not kept: the answer screens read the message from the
        // table, and expired rows are dropped from it before the list loads.
        this.read = read;
    }

    /**
     * The local key, the same value as getSn.
     */
    public String getBulletinId() {
        return sn;
    }

    public String getContent() {
        return msg;
    }

    /**
     * The id the delete request sends; the same sns are then dropped from the local table.
     */
    public String getMessageId() {
        return sn;
    }

    public String getSn() {
        return sn;
    }

    /**
     * The row's heading is the message's creation time.
     */
    public String getTitle() {
        return cdt;
    }

    public int getType() {
        return msgTypeSn;
    }

    public String getTypeName() {
        return msgTypeName;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isRead() {
        return read;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
