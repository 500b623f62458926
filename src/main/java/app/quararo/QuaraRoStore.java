/*
 * Keeps chat messages per zone in a local SQLite table and reads them back. The single instance
 * opens a fresh helper and writable database at the start of each public operation and closes it
 * at the end, inside a lock on the instance. saveMsg numbers each message within its zone, then
 * updates a matching row or inserts one. loadMessages rebuilds messages in timestamp order, and
 * clearExpired deletes rows by ExpireTime.
 */
package app.quararo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.msgstore.BulletinDao;

import com.zalsalix.onedrv.onedrive.chatting.item.ChatMessageRequest;

import java.util.ArrayList;

public class QuaraRoStore {

    private DbHelper dbHelper;
    private SQLiteDatabase database;

    private static QuaraRoStore instance;

    Context context;

    private QuaraRoStore(Context context) {
        this.context = context;
    }

    private void closeDb() {
        dbHelper.close();

    }

    // Next sequence number for the zone, wrapping around at 20000
    private int nextSeqNo(String zoneId) {

        // Must run after openDb, since it queries the database field. It reads the zone's newest
        // row by Timestamps and adds one, so SeqNo 19999 wraps to 0, and an empty zone starts at
        // 0.
        int nextSeqNo = 0;

        Cursor cursor = database.query("QuaraRoMsg",
                new String[] {"SeqNo"},
                "ZoneId=?",
                new String[]{ zoneId },
                null, null, "Timestamps DESC", "1");


        int count = cursor.getCount();

        if (count > 0){
            // With a limit of 1 the cursor holds at most one row, so the last row is that newest
            // entry.
            cursor.moveToLast();

            int id = cursor.getInt(0);

            nextSeqNo = (id+1) % 20000;

        }

        return nextSeqNo;

    }

    /**
     * Keeps the first Context passed and ignores later ones; the instance must exist before the
     * other methods run, because they lock on it.
     */
    public static QuaraRoStore getInstance(Context context) {

        if (null == instance) {
            synchronized (BulletinDao.class) {
                instance = new QuaraRoStore(context);
            }
        }

        return instance;
    }

    private synchronized QuaraRoStore openDb(){

        // A new helper is made per call, and closeDb closes it, so every openDb needs a matching
        // closeDb.
        dbHelper = new DbHelper(context);

        try {
            database = dbHelper.getWritableDatabase();
        }catch (Exception e){
            e.printStackTrace();
        }

        return this;
    }


    /**
     * Called from DbHelper.onCreate when the database file is first created; "if not exists" lets
     * it run again harmlessly.
     */
    public void createTable(SQLiteDatabase database){

        String createMsg = "create table if not exists QuaraRoMsg ( " +
                "SeqNo INTEGER," +
                "Topic TEXT," +
                "ZoneId TEXT," +
                "MsgType INTEGER," +
                "Msg TEXT," +
                "Timestamps INTEGER," +
                "ExpireTime INTERGER," +
                "MsgId TEXT," +
                "IsMine INTEGER," +
                "UserName TEXT," +
                "ClientId TEXT" +
                " );";

        database.execSQL(createMsg);

    }

    /**
     * 清除過期的訊息
     */
    public void clearExpired(){

        synchronized (instance){

            openDb();

            // ExpireTime is compared with the current epoch milliseconds, and smaller values are
            // deleted.
            long now = System.currentTimeMillis();

            database.delete("QuaraRoMsg","ExpireTime<?",
                    new String[]{String.valueOf(now)});

            closeDb();

        }
    }

    public void saveMsg(ChatMessageRequest msg){

        synchronized (QuaraRoStore.instance){

            openDb();

            try {

                // The zone comes from getTopic, which is also stored as ZoneId, while getChatId
                // goes into the Topic column.
                int seqNo = nextSeqNo(msg.getTopic());

                ContentValues values = new ContentValues();
                values.put("SeqNo", seqNo);
                values.put("Topic", msg.getChatId());
                values.put("ZoneId", msg.getTopic());
                values.put("MsgType", msg.getKind());
                values.put("Msg", msg.getContent());
                values.put("Timestamps", msg.getTimeStamp());
                values.put("ExpireTime", msg.getSentTime());
                values.put("MsgId", msg.getMsgId());
                values.put("UserName", msg.getUsername());
                values.put("ClientId", msg.getClientId());


                // A resend with the same Topic, ClientId, MsgId and Timestamps replaces that row
                // instead of adding a duplicate.
                int affected =database.update("QuaraRoMsg", values,
                        "Topic=? and ClientId=? and MsgId=? and Timestamps=?",
                        new String[]{
                                msg.getChatId(),
                                msg.getClientId(),
                                msg.getMsgId(),
                                String.valueOf(msg.getTimeStamp())});

                if (affected == 0)
                    database.insert("QuaraRoMsg", null, values);




            }catch (Exception e) {
                e.fillInStackTrace();

            }

            // Closing after the try block releases the helper even when the write fails.
            closeDb();

        }


    }

    public ArrayList loadMessages(String zoneId) {

        ArrayList msgList = new ArrayList();

        synchronized (QuaraRoStore.instance){

            openDb();

            Cursor cursor = database.query("QuaraRoMsg",
                    new String[]{
                            "Topic",
                            "ZoneId",
                            "MsgType",
                            "Msg",
                            "Timestamps",
                            "ExpireTime",
                            "MsgId",
                            "UserName",
                            "ClientId"},
                    "ZoneId=?",
                    new String[]{zoneId},
                    null, null,
                    "Timestamps ASC",
                    null);

            // Rows come back oldest first; SeqNo and IsMine are not read.
            if (cursor.getCount() > 0) {

                while (cursor.moveToNext()) {

                    String topic = cursor.getString(0);

                    String zoneId1 = cursor.getString(1);

                    int kind = cursor.getInt(2);

                    String content  = cursor.getString(3);

                    long timeStamp = cursor.getLong(4);

                    long sentTime = cursor.getLong(5);

                    String msgId = cursor.getString(6);

                    String username = cursor.getString(7);

                    String clientId = cursor.getString(8);


                    // Cursor indices 0 to 8 must follow the projection order above.
                    ChatMessageRequest msg = new ChatMessageRequest(topic, zoneId1, clientId, username, msgId, kind, content, timeStamp, sentTime);

                    msgList.add(msg);
                }
            }

            closeDb();

        }

        return msgList;

    }





    private class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context) {
            // Version 1 with an empty onUpgrade means no schema migration runs.
            super(context, "spot_chat_msg.db", null,1 );
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

}
