/*
 * Keeps message log lines with SeqNo, text and timestamp in a SQLite file. Callers open the DAO,
 * call saveLog, loadAll or getLastSeqNo, then close it; these methods use the db field that open
 * sets. saveLog writes by SeqNo, replacing the text and time of a row that already has that number
 * instead of adding a row.
 */
package app.msgstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class MessageLogDao {
	private MessageLogDbHelper helper;
	private SQLiteDatabase db;
    private Context context;
    
    public MessageLogDao(Context context) {
		this.context =context;
	}
	
	 public void close() {
		  helper.close();
	  }
	
	  public void saveLog(int  seqNo,String msg,long timestamp) { 
			   try {
					   ContentValues values = new ContentValues();					  				   
					   values.put("SeqNo", seqNo);
					   values.put("MSG", msg);	
					   values.put("Timestamp", timestamp);
					   if (db.update("MessageInstanceLog",values,"SeqNo = " +  seqNo,null)==0){
						   db.insert("MessageInstanceLog", null, values); 
					   }	  				   
			   } catch(Exception e) {
				   e.fillInStackTrace(); 
			   }
	}	  
  
  public synchronized MessageLogDao open(){
	  helper= new MessageLogDbHelper(context);
	  try{
	  db = helper.getWritableDatabase();	  
	  }catch(Exception ex)
	  {
		  ex.getMessage();
	  }
	  return this;
  }  

  /**
   * Rows come back oldest first by Timestamp; each becomes a LogEntry with mark 0, and SeqNo and
   * time are not carried over.
   */
  public ArrayList loadAll() { 
	    ArrayList list = new ArrayList(); 
	    Cursor curs;
	    try{
	    	curs = db.query("MessageInstanceLog", new String[] { "SeqNo","MSG","Timestamp"}, 
	    			null, null, null, null, "Timestamp"); 
	    	if (curs.getCount() > 0) {
	    		while (curs.moveToNext()) { 
	    			String msg=curs.getString(1);
	    			LogEntry smsg = new LogEntry(msg,0);
	    			list.add(smsg); 
	    			}	    	
	    		}
	    }catch(Exception ex)
	    {
	    	ex.fillInStackTrace();
	    }
	   
	    return list;
  }
  /**
   * Returns the SeqNo of the row with the greatest Timestamp, not the largest SeqNo, so after
   * numbering wraps to 0 it reports 0; an empty table or a query error gives 0.
   */
  public int getLastSeqNo() { 
	  try{
	    	Cursor curs;
		    curs = db.query("MessageInstanceLog", new String[] { "SeqNo","MSG","Timestamp"}, 
		    		null, null, null, null, "Timestamp"); 
		    if (curs.getCount() > 0) {
		    	curs.moveToLast();
		    	    			
		    				    			
		    	return curs.getInt(0);
		    }	
	    }catch(Exception ex)
	    {
	    	ex.fillInStackTrace();
	    }
	    return 0;
} 
  
  private class MessageLogDbHelper extends SQLiteOpenHelper {
	  public MessageLogDbHelper(Context context) {
	       super(context, "messagelog.db", null, 1);
	     }

	  @Override
	  public void onCreate(SQLiteDatabase db) {
	       // Both tables get the same three columns.
	       db.execSQL("create table if not exists MessageInstanceLog ( SeqNo INTEGER,MSG TEXT,Timestamp INTEGER );"); 
	       db.execSQL("create table if not exists MessagePersonalLog ( SeqNo INTEGER,MSG TEXT,Timestamp INTEGER );");
	    }

	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {    
	    }

	 }

}
