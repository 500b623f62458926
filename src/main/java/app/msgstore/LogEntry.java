/*
 * Plain value holder for one log line: message text, a mark flag, a mask mode, a wid, a page and a
 * JSON parameter object. Fields a constructor leaves out keep their initial values, so the
 * two-argument form gets mask mode 0, empty wid and page, and an empty JSON object.
 */
package app.msgstore;

import org.json.JSONObject;

public class LogEntry {
	
	public LogEntry(String msg,int isMark){
		this.msg=msg;
		this.isMark= isMark;
	}
	
	public LogEntry(String msg,int isMark,int maskMode,String wid,String page,JSONObject param){
		this.msg=msg;
		this.isMark= isMark;	
		this.maskMode=maskMode;
		this.wid=wid;
		this.page= page;
		this.param= param;
	}
	
	public LogEntry() {
		this.msg="";
	}
	public int getIsMark() {
		return isMark;
	}
	public String getMsg() {
		return msg;
	}	
	private int isMark=0;
	
	private String msg="";
	private int maskMode=0;
	private String wid="";
	private String page="";	
	
	private JSONObject param=new JSONObject();
	public int getMaskMode() {
		return maskMode;
	}
	public String getPage() {
		return page;
	}
	public JSONObject getParam() {
		return param;
	}
	public String getWid() {
		return wid;
	}
	public void setIsMark(int isMark) {
		this.isMark = isMark;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setMaskMode(int maskMode) {
		this.maskMode = maskMode;
	}
	public void setPage(String page) {
		this.page = page;
	}
	public void setParam(JSONObject param) {
		this.param = param;
	}
	public void setWid(String wid) {
		this.wid = wid;
	}
}
