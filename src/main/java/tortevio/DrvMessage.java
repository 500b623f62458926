/*
 * Serializable holder for one message's fields, read and written through getters and setters.
 * JsonDrvMessage fills the protected fields directly, and the answer classes read sendMsgToDrvSn
 * directly for their request parameters.
 */
package tortevio;

import android.graphics.Color;

import java.io.Serializable;

public class DrvMessage implements Serializable {

    protected String msg;
    protected String sn;
    protected int msgTypeSn;
    protected String msgTypeName;
    protected String cdt;
    protected String deleteTime;
    /**
     * Sent back as the send_msg_to_drv_sn parameter by every answer type except NoInputAnswer.
     */
    protected String sendMsgToDrvSn;

    public String getCdt() {
        return cdt;
    }

    public String getDeleteTime() {
        return deleteTime;
    }

    public String getMsg() {
        return msg;
    }

    public int getMsgTypeSn() {
        return msgTypeSn;
    }

    /**
     * Returns the accent color when msgTypeSn is 1, and black for any other value, including the
     * default 0.
     */
    public int getColor(){
        return this.msgTypeSn==1 ? Color.parseColor("#007AFF") : Color.parseColor("#000000");
    }

    public String getMsgTypeName() {
        return msgTypeName;
    }

    public String getSendMsgToDrvSn() {
        return sendMsgToDrvSn;
    }

    public String getSn() {
        return sn;
    }

    public void setCdt(String cdt) {
        this.cdt = cdt;
    }

    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsgTypeSn(int msgTypeSn) {
        this.msgTypeSn = msgTypeSn;
    }

    public void setMsgTypeName(String msgTypeName) {
        this.msgTypeName = msgTypeName;
    }

    public void setSendMsgToDrvSn(String sendMsgToDrvSn) {
        this.sendMsgToDrvSn = sendMsgToDrvSn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
