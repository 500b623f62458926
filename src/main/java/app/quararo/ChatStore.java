/*
 * Persists chat rooms and their messages in a local SQLite database with two tables, ChatRoomInfo
 * and ChatMsg, and converts rows to and from FileTransferInfo and ChatMessage objects. A caller
 * must call open() first, which builds the helper and stores the writable database in the shared
 * db field that every other method reads; close() releases it. Rooms are keyed by WorkId plus
 * IsAgent, and many room lookups and updates also match the alternate WorkId2 column, while
 * saveRoom, markAllRead, updateWorkId2 and deleteExpiredRooms match WorkId only. Finishing a room
 * (status 5) stamps A6Timestamp, and deleteExpiredRooms later removes the room and its messages
 * once that stamp is older than a configured expiry. Messages are upserted by MsgId, given a
 * rolling sequence number and read back in timestamp order.
 */
package app.quararo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import config.AppState;

import com.zalsalix.onedrv.onedrive.chatting.item.ChatMessage;
import com.zalsalix.onedrv.onedrive.chatting.item.FileTransferInfo;

import java.util.ArrayList;

/**
 * Every method except createTables goes through the db field, so none may run before open() has
 * succeeded; apart from open() being synchronized, the class does no locking of its own.
 */
public class ChatStore {

    /**
     * Created anew on every open(); close() closes the database through it.
     */
    private ChatDbHelper dbHelper;
    /**
     * Writable handle shared by all queries; if getWritableDatabase throws, it keeps its previous
     * value, which is null before the first successful open.
     */
    private SQLiteDatabase db;
    /**
     * Passed to each new helper built in open().
     */
    Context context;

    public ChatStore(Context context ) {
        this.context = context;
    }

    /**
     * Opens chat_msg.db at schema version 4; SQLiteOpenHelper calls onCreate for a new file and
     * onUpgrade when the stored version is lower than 4.
     */
    private class ChatDbHelper extends SQLiteOpenHelper {


        public ChatDbHelper(Context context) {
            super(context, "chat_msg.db",  null, 4);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Both tables are created with their newest columns, so a fresh database needs no
            // upgrade step.
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The version numbers are ignored; the live columns are inspected instead, so only
            // missing columns are added and the upgrade can run from any older version without
            // duplicate ALTERs.
            boolean isChinese = false;
            boolean isTranslate = false;
            Cursor c = db.rawQuery("PRAGMA table_info(ChatMsg);",null);
            int c1=c.getCount();
            if(c1>0)
            {
                while (c.moveToNext()) {
                    if (c.getString(1).equals("IsChinese")){
                        isChinese = true;
                    }
                    if (c.getString(1).equals("TranslateText")){
                        isTranslate = true;
                    }
                }
                // Existing message rows take the defaults IsChinese 1 and an empty TranslateText.
                if(isChinese==false) {
                    db.execSQL("ALTER TABLE ChatMsg ADD COLUMN IsChinese INTEGER default 1");
                }
                if(isTranslate==false) {
                    db.execSQL("ALTER TABLE ChatMsg ADD COLUMN TranslateText TEXT default ''");
                }
            }
            c.close();

            boolean isSvcType = false;
            boolean isWorkId2 = false;
            Cursor c2 = db.rawQuery("PRAGMA table_info(ChatRoomInfo);",null);
            int c3 =c2.getCount();
            if(c3>0)
            {
                while (c2.moveToNext()) {
                    if (c2.getString(1).equals("SvcType")){
                        isSvcType = true;
                    }
                    if (c2.getString(1).equals("WorkId2")){
                        isWorkId2 = true;
                    }
                }
                // Existing rooms receive SvcType 'Dispatch' and an empty WorkId2, so they are
                // found only by WorkId until updateWorkId2 sets a second id.
                if(isSvcType==false) {
                    db.execSQL("ALTER TABLE ChatRoomInfo ADD COLUMN SvcType TEXT default 'Dispatch'");
                }
                if(isWorkId2==false) {
                    db.execSQL("ALTER TABLE ChatRoomInfo ADD COLUMN WorkId2 TEXT default ''");
                }
            }
            c2.close();
        }
    }

    /**
     * Uses "if not exists", so it does nothing to tables already present; no primary key or unique
     * constraint is declared, so one row per room (WorkId, IsAgent) and per message (MsgId within
     * a room) is kept only by the update-then-insert logic in saveRoom and insertMsg.
     */
    public void createTables(SQLiteDatabase db){
        db.execSQL("create table if not exists ChatMsg ( " +
                "SeqNo INTEGER," +
                "WorkId TEXT," +
                "IsAgent INTEGER," +
                "MsgType INTEGER," +
                "MsgState INTEGER," +
                "Text TEXT," +
                "File TEXT," +
                "IsChinese INTEGER default 1," +
                "TranslateText TEXT default ''," +
                "Timestamps INTEGER," +
                "MsgId TEXT," +
                "IsMine INTEGER," +
                "UserName TEXT," +
                "ClientId TEXT );");

        // RoomStatus holds 0 to 6 in the order used by statusName; A6Timestamp is the finish time
        // in milliseconds used for expiry, and CreateTimestamp is written only when saveRoom
        // inserts.
        db.execSQL("create table if not exists ChatRoomInfo ( " +
                "WorkId TEXT," +
                "WorkId2 TEXT," +
                "SvcType TEXT," +
                "IsAgent INTEGER," +
                "RoomStatus INTEGER," +  /* NONE/DIALING/RINGING/ANSWER/TALKING/FINISH/RESUBSCRIBE */
                "LastMsg TEXT," +
                "LastMsgTime TEXT," +
                "IsRead INTEGER," +
                "OnCarAddr TEXT," +
                "SubTopic TEXT," +
                "SubQos TEXT," +
                "SubId TEXT," +
                "PubTopic TEXT," +
                "PubQos TEXT," +
                "PubId TEXT," +
                "CreateTimestamp INTEGER," +
                "A6Timestamp INTEGER," +
                "DeleteTimeStamp INTEGER," +
                "Visible INTEGER );");
    }

    /**
     * Builds a fresh helper, which creates or upgrades the file on first access; errors are only
     * printed, and this is returned either way so calls can be chained as new
     * ChatStore(ctx).open().
     */
    public synchronized ChatStore open() {
        dbHelper = new ChatDbHelper(context);
        try {
            db = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Closes the database opened by the current helper; db must not be used afterwards until
     * open() is called again.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Removes finished rooms whose finish time lies outside the expiry window, together with all
     * of their messages.
     */
    public void deleteExpiredRooms() {
        String[] columns = new String[] { "WorkId", "IsAgent", "CreateTimestamp", "A6Timestamp" };
        Cursor cursor = db.query("ChatRoomInfo", columns, null, null, null, null, null);
        int nResult = cursor.getCount();

        if (nResult > 0) {
            cursor.moveToFirst();
            do {
                String workId = cursor.getString(0);
                // Normalises IsAgent to "1" or "0" to match the string binding used by the
                // deletes; any stored value other than 1 becomes "0".
                String isAgent = String.valueOf( (cursor.getInt(1) == 1) ? 1 : 0);
                long createT = cursor.getLong(2);
                long finishT = cursor.getLong(3);
                // A6Timestamp 0 means not finished, since updateRoomStatus writes 0 for every
                // other status; NULL also reads as 0 through getLong, so such rooms are kept.
                if(finishT != 0){
                    // Example: with off_car_expire_secs 3600 the window is 3,600,000 ms, so a room
                    // finished at time T is deleted by the first call after T + 3,600,000; the
                    // 1000L factor keeps the product in long arithmetic.
                    if(finishT < System.currentTimeMillis() - AppState.getMqttInfoItem().getOff_car_expire_secs() * 1000L) {
                        // Messages are deleted first, then the room row; both deletes match WorkId
                        // only, not WorkId2.
                        int msgCount = db.delete("ChatMsg", "WorkId=? AND IsAgent=?", new String[]{workId, isAgent});
                        int roomCount = db.delete("ChatRoomInfo", "WorkId=? AND IsAgent=?", new String[]{workId, isAgent});
                        Log.d("CHAT_DB", "delete Msg: [" + workId + "," + isAgent +  "," + createT + "]" + "    (" + msgCount + "," + roomCount + ")");
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /* ChatRoomInfo(
            WorkId TEXT,
            WorkId2 TEXT,
            SvcType TEXT,
            IsAgent INTEGER,
            RoomStatus INTEGER,  NONE/DIALING/RINGING/ANSWER/TALKING/FINISH/RESUBSCRIBE
            LastMsg TEXT,
            LastMsgTime TEXT,
            IsRead INTEGER,
            OnCarAddr TEXT,
            SubTopic TEXT,
            SubQos TEXT,
            SubId TEXT,
            PubTopic TEXT,
            PubQos TEXT,
            PubId TEXT,
            CreateTimestamp INTEGER,
            A6Timestamp INTEGER,
            DeleteTimeStamp INTEGER,
            Visible INTEGER);  */
    public FileTransferInfo getRoom(String workId, boolean isAgent){
        // Pre-filled with the requested id and agent flag, so when no row matches the caller still
        // gets an object carrying those two values.
        FileTransferInfo chatRoomInfo = new FileTransferInfo();
        chatRoomInfo.setFileId(workId);
        chatRoomInfo.setEnabled(isAgent);

        String[] columns = new String[] { "RoomStatus", "SvcType",
                                          "LastMsg", "LastMsgTime", "OnCarAddr",
                                          "SubTopic", "SubQos", "SubId",
                                          "PubTopic", "PubQos", "PubId",
                                          "CreateTimestamp", "A6Timestamp", "DeleteTimeStamp", "Visible",
                                          "IsRead", "WorkId"};
        // The id is matched against both WorkId and WorkId2; rows come sorted by LastMsgTime
        // ascending and the loop overwrites chatRoomInfo on each row, so with several matches the
        // one with the latest LastMsgTime is returned.
        Cursor cursor = db.query("ChatRoomInfo", columns, "(WorkId=? or WorkId2=?) and isAgent=?", new String[]{workId, workId, String.valueOf(isAgent ? 1 : 0)}, null, null, "LastMsgTime ASC", null);
        int nResult = cursor.getCount();
        if(nResult > 0 ){
            cursor.moveToFirst();
            do {
                int roomStatus = cursor.getInt(0);
                String svcType = cursor.getString(1);
                String lastMsg = cursor.getString(2);
                String lastTime = cursor.getString(3);
                String atAddr = cursor.getString(4);
                String subTopic = cursor.getString(5);
                String subQos = cursor.getString(6);
                String subId = cursor.getString(7);
                String pubTopic = cursor.getString(8);
                String pubQos = cursor.getString(9);
                String pubId = cursor.getString(10);
                long requestTime = cursor.getLong(11);
                long finishTime = cursor.getLong(12);
                long deleteTime = cursor.getLong(13);
                int visible = cursor.getInt(14);
                // The IsRead value, passed as the constructor's seventh argument, the same slot
                // getAllRooms fills with its isRead flag.
                int t = cursor.getInt(15);
                // The stored WorkId becomes the result's id, so a match through WorkId2 returns
                // the primary WorkId rather than the argument.
                String displayName = cursor.getString(16); // WorkId
                boolean isDeleted = (t==1) ? true : false;
                boolean visibled = (visible == 1) ? true : false;

                chatRoomInfo = new FileTransferInfo(displayName, svcType, isAgent, roomStatus, lastMsg, lastTime, isDeleted, atAddr,
                        subTopic, subQos,  subId, pubTopic, pubQos,  pubId,
                        requestTime, finishTime, deleteTime, visibled  );
            } while (cursor.moveToNext());
        }

        cursor.close();
        logChatInfo("QUERY", chatRoomInfo);
        return chatRoomInfo;
    }

    /**
     * Getters map to columns as follows: getFileId to WorkId, isEnabled to IsAgent, getFilePath to
     * SvcType, getType to RoomStatus, getRemotePath to LastMsg, getLocalPath to LastMsgTime,
     * isSynced to IsRead, getDisplayName to OnCarAddr, getFileName, getMimeType and getChecksum to
     * SubTopic, SubQos and SubId, getParentId, getOwnerName and getRemoteUrl to PubTopic, PubQos
     * and PubId, getModifiedTime to A6Timestamp, getFileSize to DeleteTimeStamp and isDeleted to
     * Visible.
     */
    public void saveRoom(FileTransferInfo roomInfo){
        ContentValues values = new ContentValues();
        values.put("WorkId", roomInfo.getFileId()); // workId
        // A Boolean is stored as 1 or 0, which matches the "1" and "0" strings bound in the WHERE
        // clauses.
        values.put("IsAgent", roomInfo.isEnabled()); // isAgent
        values.put("SvcType", roomInfo.getFilePath());
        values.put("RoomStatus",  roomInfo.getType());      /* NONE/DIALING/RINGING/ANSWER/TALKING/FINISH/RESUBSCRIBE */
        values.put("LastMsg",  roomInfo.getRemotePath());
        values.put("LastMsgTime",  roomInfo.getLocalPath());
        values.put("IsRead", roomInfo.isSynced());

        // OnCarAddr is written only when non-empty, so an update never clears an address set
        // earlier, for example by updateOnCarAddr; an insert without one leaves the column NULL.
        if(roomInfo.getDisplayName()!=null && !roomInfo.getDisplayName().isEmpty()) {
            values.put("OnCarAddr", roomInfo.getDisplayName());
        }

        values.put("SubTopic",     roomInfo.getFileName()   );
        values.put("SubQos",       roomInfo.getMimeType()    );
        values.put("SubId",        roomInfo.getChecksum()    );
        values.put("PubTopic",     roomInfo.getParentId()    );
        values.put("PubQos",       roomInfo.getOwnerName()   );
        values.put("PubId",        roomInfo.getRemoteUrl()    );

        values.put("A6Timestamp",  roomInfo.getModifiedTime()        );   // finish time
        values.put("DeleteTimeStamp",  roomInfo.getFileSize()        );
        values.put("Visible",      roomInfo.isDeleted()     );

        logChatInfo("INSERT", roomInfo);

        // Matches on WorkId and IsAgent only; WorkId2 is not consulted here.
        int rowCount = db.update("ChatRoomInfo", values, "WorkId=? and IsAgent=?", new String[]{roomInfo.getFileId(), String.valueOf(roomInfo.isEnabled() ? 1 : 0)} );
        Log.d("CHAT_DB", "update chat info amount: " + rowCount);
        // No existing row was updated, so the room is new: CreateTimestamp is added only on this
        // path, which lets later updates keep the original creation time.
        if(rowCount == 0){
            Log.d("CHAT_DB", "insert chat info: " + roomInfo.getFileId());
            long now = System.currentTimeMillis();
            values.put("CreateTimestamp", now );          // create time
            db.insert("ChatRoomInfo", null, values);
        }
    }

    /**
     * Writes a blank separator line and then four fields, all under the tag CHAT_DB_ plus the
     * prefix, for example CHAT_DB_QUERY.
     */
    private void logChatInfo(String prefix, FileTransferInfo roomInfo){
        Log.d("CHAT_DB_" + prefix, "   ");
        Log.d("CHAT_DB_" + prefix, "chat info wid: "+ roomInfo.getFileId());
        Log.d("CHAT_DB_" + prefix, "chat info state: "+ statusName(roomInfo.getType()));
        Log.d("CHAT_DB_" + prefix, "chat info pub topic: " + roomInfo.getParentId());
        Log.d("CHAT_DB_" + prefix, "chat info sub topic: " +  roomInfo.getFileName());
    }

    /**
     * Maps 0 to 6 to readable names for logging, each with a leading space, and any other value to
     * "not define". Example: 5 gives " CHAT_STATUS_FINISH".
     */
    private String statusName(int r){
        String name = "not define";
        if( r == 0 ){
            name = " CHAT_STATUS_NONE";
        } else if(r == 1){
            name = " CHAT_STATUS_DIALING";
        } else if(r == 2){
            name = " CHAT_STATUS_RINGING";
        } else if(r == 3){
            name = " CHAT_STATUS_ANSWER";
        } else if(r == 4){
            name = " CHAT_STATUS_TALKING";
        } else if(r == 5){
            name = " CHAT_STATUS_FINISH";
        } else if(r == 6){
            name = " CHAT_STATUS_RESUBSCRIBE";
        }
        return  name;
    }


    /*  ChatMsg(
            SeqNo INTEGER,
            WorkId TEXT,
            IsAgent INTEGER,
            MsgType INTEGER,
            MsgState INTEGER,   sending = 1; sent = 2;
            Text TEXT,
            File TEXT,
            IsChinese INTEGER default 1,
            TranslateText TEXT default '',
            Timestamps INTEGER,
            MsgId TEXT,
            IsMine INTEGER,
            UserName TEXT,
            ClientId TEXT);   */
    public boolean insertMsg(String workId, boolean isAgent, ChatMessage msg) {
        // Upserts one message by MsgId within the room; returns true only when a new row was
        // inserted, and false for an update or when an exception is caught below.
        Log.d("CHAT_DB_INSERT", "id:" + msg.getMsgId());
        boolean update=false;
        try {
            // The next sequence number is computed before knowing whether the row exists; it is
            // used only on insert.
            int no = nextSeqNo(workId, isAgent);
            ContentValues values = new ContentValues();
            values.put("WorkId", workId);
            values.put("IsAgent", (isAgent) ? 1 : 0);
            // MsgType comes from getKind and MsgState from getSequence; IsChinese and
            // TranslateText are not set, so inserts take the column defaults (1 and '') and
            // updates leave those columns untouched.
            values.put("MsgType", msg.getKind());
            values.put("MsgState", msg.getSequence());
            values.put("Text", msg.getText());
            values.put("File", msg.getFileName());
            values.put("Timestamps", msg.getTimeStamp());
            values.put("MsgId", msg.getMsgId());
            values.put("IsMine", (msg.isMine()) ? 1 : 0);
            values.put("UserName", msg.getUsername());
            values.put("ClientId", msg.getClientId());

            // Updating first means a message stored twice with the same MsgId replaces its fields
            // instead of adding a duplicate row.
            int n = db.update("ChatMsg", values, "MsgId=? and WorkId=? and IsAgent=?", new String[]{msg.getMsgId(), workId, (isAgent) ? "1" : "0"});
            if(n==0)
            {
                // SeqNo is set only on insert, so an updated message keeps its original number.
                values.put("SeqNo", no);
                db.insert("ChatMsg", null, values);
                update=true;
            }
        } catch (Exception e) {
            // The exception is neither logged nor rethrown; the caller only sees false.
            e.fillInStackTrace();
        }
        return update;
    }

    /**
     * Returns all messages of a room, oldest first, as ChatMessage objects, or an empty list when
     * there are none.
     */
    public ArrayList getMsgs(String workId, boolean isAgent) {
        ArrayList messages = new ArrayList();
        // A single comma-separated string: the query builder joins the array into the SELECT list,
        // so it acts as eleven columns, read by index 0 to 10 below.
        String[] columns = new String[] {
                "MsgType, " +
                "MsgState, " +
                "Text, " +
                "File, " +
                "Timestamps, " +
                "MsgId, " +
                "IsMine, " +
                "UserName, " +
                "ClientId, " +
                "IsChinese, " +
                "TranslateText"  };
        // Select records
        Cursor cursor = db.query("ChatMsg", columns, "WorkId=? and isAgent=?", new String[] { workId, String.valueOf((isAgent) ? 1 : 0) }, null, null, "Timestamps ASC", null);
        // The filter spells isAgent in lower case; SQLite column names are case-insensitive, so it
        // matches IsAgent.
        int nResult = cursor.getCount();
        if (nResult > 0) {
            cursor.moveToFirst();
            do {
                int kindValue = cursor.getInt(0);
                int sequenceValue = cursor.getInt(1);
                String textValue = cursor.getString(2);
                String localPathValue = cursor.getString(3);
                long timestampValue = cursor.getLong(4);
                String msgIdValue = cursor.getString(5);
                int isMineValue = cursor.getInt(6);
                String fromUser = cursor.getString(7);
                String fromClientId = cursor.getString(8);
                // Type 0 carries its content in Text, other types in File
                String displayNameValue = (kindValue == 0) ? textValue : localPathValue;
                // IsChinese 1, which is also the column default, becomes true and is passed to
                // setPending; TranslateText goes to setRemark.
                boolean isChinese =  (cursor.getInt(9) ==1) ? true : false;
                String translateText = cursor.getString(10);

                ChatMessage msg = new ChatMessage(kindValue, sequenceValue, ((isMineValue == 1) ? true : false), displayNameValue, fromUser, fromClientId, msgIdValue, timestampValue);
                msg.setPending(isChinese);
                msg.setRemark(translateText);
                messages.add(msg);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return messages;
    }

    /**
     * Looks up one message by MsgId in a room; when nothing matches, the no-argument ChatMessage
     * is returned rather than null.
     */
    public ChatMessage getMsg(String workId, boolean isAgent, String msgId) {
        ChatMessage msg = new ChatMessage();

        String[] columns = new String[] {
                "MsgType, " +
                "MsgState, " +
                "Text, " +
                "File, " +
                "Timestamps, " +
                "MsgId, " +
                "IsMine, " +
                "UserName, " +
                "ClientId, " +
                 "IsChinese, " +
                 "TranslateText"  };

        // The limit of one row applies even if duplicates exist, and the ascending order then
        // picks the oldest of them.
        Cursor cursor = db.query("ChatMsg", columns, "WorkId=? and isAgent=? and MsgId=?", new String[] { workId,  String.valueOf((isAgent) ? 1 : 0), msgId }, null, null, "Timestamps ASC", "1");
        int nResult = cursor.getCount();
        if (nResult > 0) {
            // The cursor starts before the first row, so the first moveToNext reaches the single
            // row.
            while (cursor.moveToNext()) {
                int kindValue = cursor.getInt(0);
                int sequenceValue = cursor.getInt(1);
                String textValue = cursor.getString(2);
                String localPathValue = cursor.getString(3);
                long timestampValue = cursor.getLong(4);
                int isMineValue = cursor.getInt(6);
                String fromUser = cursor.getString(7);
                String fromClientId = cursor.getString(8);
                String displayNameValue = (kindValue == 0) ? textValue : localPathValue;
                boolean isChinese =  (cursor.getInt(9) ==1) ? true : false;
                String translateText = cursor.getString(10);

                // Uses the msgId argument, which equals the stored MsgId by the filter, so column
                // 5 is not read.
                msg = new ChatMessage(kindValue, sequenceValue, ((isMineValue == 1) ? true : false), displayNameValue, fromUser, fromClientId, msgId, timestampValue);
                msg.setPending(isChinese);
                msg.setRemark(translateText);
            }
        }

        cursor.close();
        return msg;
    }

    /**
     * Finds the room subscribed to the given topic; returns a no-argument FileTransferInfo with
     * nothing set when none matches.
     */
    public FileTransferInfo getRoomBySubTopic(String subTopic) {
        FileTransferInfo chatRoomInfo = new FileTransferInfo();
        // Column 5 here is WorkId instead of SubTopic, and IsAgent is read at index 16, because
        // neither is known from the argument.
        String[] columns = new String[] { "RoomStatus", "SvcType",
                        "LastMsg", "LastMsgTime", "OnCarAddr",
                        "WorkId", "SubQos", "SubId",
                        "PubTopic", "PubQos", "PubId",
                        "CreateTimestamp", "A6Timestamp", "DeleteTimeStamp", "Visible",
                        "IsRead", "IsAgent"};
        // No ORDER BY is given, so with several rooms on one topic the last row in SQLite's
        // unspecified order wins.
        Cursor cursor = db.query("ChatRoomInfo", columns, "SubTopic=?", new String[]{subTopic}, null, null, null, null);
        int nResult = cursor.getCount();
        if(nResult > 0 ){
            while (cursor.moveToNext()) {
                int roomStatus = cursor.getInt(0);
                String svcType = cursor.getString(1);
                String lastMsg = cursor.getString(2);
                String lastTime = cursor.getString(3);
                String atAddr = cursor.getString(4);
                String workId = cursor.getString(5);
                String subQos = cursor.getString(6);
                String subId = cursor.getString(7);
                String pubTopic = cursor.getString(8);
                String pubQos = cursor.getString(9);
                String pubId = cursor.getString(10);
                long requestTime = cursor.getLong(11);
                long finishTime = cursor.getLong(12);
                long deleteTime = cursor.getLong(13);
                int visible = cursor.getInt(14);
                int t = cursor.getInt(15);
                boolean isAgent = (cursor.getInt(16) == 1) ? true : false;
                boolean isDeleted = (t==1) ? true : false;
                boolean visibled = (visible == 1) ? true : false;

                // subTopic comes from the argument, which equals the stored value by the filter.
                chatRoomInfo = new FileTransferInfo(workId, svcType, isAgent, roomStatus, lastMsg, lastTime, isDeleted, atAddr,
                        subTopic, subQos,  subId, pubTopic, pubQos,  pubId,
                        requestTime, finishTime, deleteTime, visibled  );

            }
        }
        cursor.close();
        return chatRoomInfo;
    }

    /**
     * Same lookup as getRoom but without ordering, logging or pre-filled defaults: on no match the
     * result has no id or agent flag set, and with several matches the last row in unspecified
     * order is kept.
     */
    public FileTransferInfo getRoomByWorkId(String workId, boolean isAgent) {
        FileTransferInfo chatRoomInfo = new FileTransferInfo();
        String[] columns = new String[] { "RoomStatus", "SvcType",
                "LastMsg", "LastMsgTime", "OnCarAddr",
                "SubTopic", "SubQos", "SubId",
                "PubTopic", "PubQos", "PubId",
                "CreateTimestamp", "A6Timestamp", "DeleteTimeStamp", "Visible",
                "IsRead", "WorkId"};
        Cursor cursor = db.query("ChatRoomInfo", columns, "(WorkId=? or WorkId2=?) and isAgent=?", new String[]{workId, workId, String.valueOf(isAgent ? 1 : 0)}, null, null, null, null);
        int nResult = cursor.getCount();
        if(nResult > 0 ){
            while (cursor.moveToNext()) {
                int roomStatus = cursor.getInt(0);  //chat state
                String svcType = cursor.getString(1);
                String lastMsg = cursor.getString(2);
                String lastTime = cursor.getString(3);
                String atAddr = cursor.getString(4);
                String subTopic = cursor.getString(5);
                String subQos = cursor.getString(6);
                String subId = cursor.getString(7);
                String pubTopic = cursor.getString(8);
                String pubQos = cursor.getString(9);
                String pubId = cursor.getString(10);
                long requestTime = cursor.getLong(11);
                long finishTime = cursor.getLong(12);
                long deleteTime = cursor.getLong(13);
                int visible = cursor.getInt(14);
                int t = cursor.getInt(15);
                String displayName = cursor.getString(16);//WorkId
                boolean isDeleted = (t==1) ? true : false;
                boolean visibled = (visible == 1) ? true : false;

                chatRoomInfo = new FileTransferInfo(displayName, svcType, isAgent, roomStatus, lastMsg, lastTime, isDeleted, atAddr,
                        subTopic, subQos,  subId, pubTopic, pubQos,  pubId,
                        requestTime, finishTime, deleteTime, visibled  );
            }
        }
        cursor.close();
        return chatRoomInfo;
    }

    /**
     * Returns the newest message from the other side (IsMine 0) in a room, or a no-argument
     * ChatMessage if there is none.
     */
    public ChatMessage getLastReceivedMsg(String workId, boolean isAgent) {
        ChatMessage msg = new ChatMessage();
        // Nine columns only: IsChinese and TranslateText are not read, so setPending and setRemark
        // are never called on this result.
        String[] columns = new String[] {
                "MsgType, " +
                "MsgState, " +
                "Text, " +
                "File, " +
                "Timestamps, " +
                "MsgId, " +
                "IsMine, " +
                "UserName, " +
                "ClientId" };
        // Select records
        Cursor cursor = db.query("ChatMsg", columns, "WorkId=? and isAgent=? and IsMine=?", new String[] { workId, String.valueOf((isAgent) ? 1 : 0), "0" }, null, null, "Timestamps DESC", "1");
        // Timestamps DESC with a limit of one selects the single latest received message.
        int nResult = cursor.getCount();
        if (nResult > 0) {
            while (cursor.moveToNext()) {
                int kindValue = cursor.getInt(0);
                int sequenceValue = cursor.getInt(1);
                String textValue = cursor.getString(2);
                String localPathValue = cursor.getString(3);
                long timestampValue = cursor.getLong(4);
                String msgIdValue = cursor.getString(5);
                int isMineValue = cursor.getInt(6);
                String fromUser = cursor.getString(7);
                String fromClientId = cursor.getString(8);
                String displayNameValue = (kindValue == 0) ? textValue : localPathValue;

                msg = new ChatMessage(kindValue, sequenceValue, ((isMineValue == 1) ? true : false), displayNameValue, fromUser, fromClientId, msgIdValue, timestampValue);
            }
        }
        cursor.close();
        return msg;
    }

    /**
     * Returns every room whose status is 6 or at most 4, newest LastMsgTime first; within the
     * range 0 to 6 this leaves out only 5 (FINISH).
     */
    public ArrayList getAllRooms() {
        ArrayList chatRoomInfos = new ArrayList();

        // One comma-joined string that acts as eighteen columns, read by index 0 to 17 below.
        String[] columns = new String[] {
                "WorkId," +
                "SvcType," +
                "IsAgent," +
                "RoomStatus," +
                "LastMsg," +
                "LastMsgTime," +
                "OnCarAddr," +
                "SubTopic," +
                "SubQos," +
                "SubId," +
                "PubTopic," +
                "PubQos," +
                "PubId," +
                "CreateTimestamp," +
                "A6Timestamp," +
                "DeleteTimeStamp," +
                "Visible," +
                "IsRead" };

        // The bound strings "6" and "4" are compared as numbers because RoomStatus has INTEGER
        // affinity; rows whose status is NULL pass neither test.
        Cursor cursor = db.query("ChatRoomInfo", columns, "RoomStatus=? OR RoomStatus<=?", new String[] {"6", "4"} , null, null, "LastMsgTime DESC", null);
        int nResult = cursor.getCount();
        if (nResult > 0) {

            while (cursor.moveToNext()) {
                String workId = cursor.getString(0);
                String svcType = cursor.getString(1);
                boolean isAgent = (cursor.getInt(2) == 1) ? true : false;

                int roomStatus = cursor.getInt(3);
                String lastMsg = cursor.getString(4);
                String lastTime = cursor.getString(5);
                String atAddr = cursor.getString(6);
                String subTopic = cursor.getString(7);
                String subQos = cursor.getString(8);
                String subId = cursor.getString(9);
                String pubTopic = cursor.getString(10);
                String pubQos = cursor.getString(11);
                String pubId = cursor.getString(12);
                long requestTime = cursor.getLong(13);
                long finishTime = cursor.getLong(14);
                long deleteTime = cursor.getLong(15);
                int visible = cursor.getInt(16);
                boolean isRead = (cursor.getInt(17) == 1) ? true : false;

                // Argument order matches getRoom: IsRead goes in the seventh slot, and
                // CreateTimestamp, A6Timestamp and DeleteTimeStamp in the three long slots.
                FileTransferInfo chatRoomInfo = new FileTransferInfo(workId, svcType, isAgent, roomStatus, lastMsg, lastTime, isRead, atAddr,
                        subTopic, subQos,  subId, pubTopic, pubQos,  pubId,
                        requestTime, finishTime, deleteTime, visible == 1  );

                chatRoomInfos.add(chatRoomInfo);
            }
        }
        cursor.close();
        return chatRoomInfos;
    }

    /**
     * Returns the SeqNo for the next message in a room: 0 for an empty room, otherwise the newest
     * message's SeqNo plus one, wrapped modulo 500 so values stay in 0 to 499. Example: a latest
     * SeqNo of 41 gives 42, and 499 gives 0.
     */
    private int nextSeqNo(String workId, boolean isAgent) {
        String[] columns = new String[] { "SeqNo" };

        int maxNumber = 0;
        Cursor cursor = db.query("ChatMsg", columns, "WorkId=? and isAgent=?", new String[] { workId,  String.valueOf((isAgent) ? 1 : 0) }, null, null, "Timestamps DESC", "1");
        int nResult = cursor.getCount();
        if (nResult > 0) {
            // The limit leaves one row, so moveToLast lands on it; the base is the SeqNo of the
            // newest message by Timestamps, not the largest SeqNo, and the two differ after a
            // wrap.
            cursor.moveToLast();
            maxNumber = cursor.getInt(0);
            maxNumber = (maxNumber + 1) % 500;
        }
        cursor.close();
        return maxNumber;
    }

    /**
     * Returns own messages (IsMine 1) still in MsgState 1, sending, whose timestamp is at or after
     * that of the anchor message msgId, oldest first; the anchor itself is included when it
     * qualifies.
     */
    public ArrayList getMsgsSince(String workId, boolean isAgent, String msgId) {
        ArrayList messages = new ArrayList();

        // Only the anchor's timestamp is used; if msgId is not found, the bound value is whatever
        // getTimeStamp returns for a no-argument ChatMessage.
        ChatMessage msg = getMsg(workId, isAgent, msgId );

        String[] columns = new String[] {
                "MsgType, " +
                "MsgState, " +
                "Text, " +
                "File, " +
                "Timestamps, " +
                "MsgId, " +
                "IsMine, " +
                "UserName, " +
                "ClientId" };
        // Select records
        Cursor cursor = db.query("ChatMsg", columns, "WorkId=? and isAgent=? and MsgState=? and IsMine=? and Timestamps>=?", new String[] { workId, String.valueOf((isAgent) ? 1 : 0)  , String.valueOf(1), "1", String.valueOf(msg.getTimeStamp()) }, null, null, "Timestamps ASC", null);
        int nResult = cursor.getCount();
        if (nResult > 0) {
            while (cursor.moveToNext()) {
                int kindValue = cursor.getInt(0);
                int sequenceValue = cursor.getInt(1);
                String textValue = cursor.getString(2);
                String localPathValue = cursor.getString(3);
                long timestampValue = cursor.getLong(4);
                String msgIdValue = cursor.getString(5);
                int isMineValue = cursor.getInt(6);
                String fromUser = cursor.getString(7);
                String fromClientId = cursor.getString(8);
                String displayNameValue = (kindValue == 0) ? textValue : localPathValue;

                // Reassigning msg does not affect the filter, because the anchor timestamp was
                // bound before the query ran.
                msg = new ChatMessage(kindValue, sequenceValue, ((isMineValue == 1) ? true : false), displayNameValue, fromUser, fromClientId, msgIdValue, timestampValue);

                messages.add(msg);
            }
        }

        cursor.close();
        return messages;
    }

    /**
     * Returns every room whose status is not 5 (FINISH), newest LastMsgTime first; unlike
     * getAllRooms it also keeps statuses above 6, and like it drops rows whose RoomStatus is NULL.
     */
    public ArrayList getActiveRooms() {
        ArrayList chatRoomInfos = new ArrayList();

        String[] columns = new String[] {
                "WorkId," +
                "SvcType," +
                "IsAgent," +
                "RoomStatus," +
                "LastMsg," +
                "LastMsgTime," +
                "OnCarAddr," +
                "SubTopic," +
                "SubQos," +
                "SubId," +
                "PubTopic," +
                "PubQos," +
                "PubId," +
                "CreateTimestamp," +
                "A6Timestamp," +
                "DeleteTimeStamp," +
                "Visible," +
                "IsRead" };

        // String.valueOf(5) is bound as text but compared as a number against the INTEGER column.
        Cursor cursor = db.query("ChatRoomInfo", columns, "RoomStatus!=?", new String[] { String.valueOf(5) } , null, null, "LastMsgTime DESC", null);
        int nResult = cursor.getCount();
        if (nResult > 0) {

            while (cursor.moveToNext()) {
                String workId = cursor.getString(0);
                String svcType = cursor.getString(1);
                boolean isAgent = (cursor.getInt(2) == 1) ? true : false;

                int roomStatus = cursor.getInt(3);
                String lastMsg = cursor.getString(4);
                String lastTime = cursor.getString(5);
                String atAddr = cursor.getString(6);
                String subTopic = cursor.getString(7);
                String subQos = cursor.getString(8);
                String subId = cursor.getString(9);
                String pubTopic = cursor.getString(10);
                String pubQos = cursor.getString(11);
                String pubId = cursor.getString(12);
                long requestTime = cursor.getLong(13);
                long finishTime = cursor.getLong(14);
                long deleteTime = cursor.getLong(15);
                int visible = cursor.getInt(16);
                boolean isRead = (cursor.getInt(17) == 1) ? true : false;

                FileTransferInfo chatRoomInfo = new FileTransferInfo(workId, svcType, isAgent, roomStatus, lastMsg, lastTime, isRead, atAddr,
                                                                        subTopic, subQos,  subId, pubTopic, pubQos,  pubId,
                                                                        requestTime, finishTime, deleteTime, visible == 1  );

                chatRoomInfos.add(chatRoomInfo);
            }
        }

        cursor.close();
        return chatRoomInfos;
    }

    /**
     * Sets IsRead to 1 for every room currently at 0, with one update per room.
     */
    public void markAllRead(){

        String[] columns = new String[] {  "WorkId", "IsAgent", "IsRead" } ;

        // Rooms whose IsRead is NULL do not match IsRead=0 and stay unchanged; the ordering does
        // not change the outcome.
        Cursor cursor = db.query("ChatRoomInfo", columns, "IsRead=?", new String[] { "0" }, null, null, "LastMsgTime DESC", null);

        ContentValues values = new ContentValues();
        values.put("IsRead", true);

        int nResult = cursor.getCount();
        if (nResult > 0) {
            while (cursor.moveToNext()) {
                String workId = cursor.getString(0);
                int isAgent = cursor.getInt(1);
                // Keys on the room's own WorkId and stored IsAgent value, so WorkId2 plays no part
                // here.
                db.update("ChatRoomInfo", values, "WorkId=? and IsAgent=?", new String[]{workId, String.valueOf(isAgent)});
            }
        }
        cursor.close();
    }

    /**
     * Marks each listed own message as sent (MsgState 2); every element must be a ChatMessage or
     * the cast throws ClassCastException, and each update runs separately with no transaction.
     */
    public void updateMsgsSent(String workId, boolean isAgent, ArrayList sentMessages) {
        for (int index = 0; index < sentMessages.size(); index++) {
            ChatMessage msg = (ChatMessage) sentMessages.get(index);

            ContentValues values = new ContentValues();
            values.put("MsgState", 2);

            db.update("ChatMsg", values, "WorkId=? and IsAgent=? and MsgId=? and IsMine=?", new String[]{workId, String.valueOf((isAgent) ? 1 : 0), msg.getMsgId(), "1"});
        }
    }

    /**
     * Sets one own message back to MsgState 1, sending, which makes it a candidate for
     * getMsgsSince again; messages from the other side (IsMine 0) are not touched.
     */
    public void updateMsgState(String workId, boolean isAgent, String msgID) {

        String msgId = msgID;

        ContentValues values = new ContentValues();
        values.put("MsgState", 1);

        db.update("ChatMsg", values, "WorkId=? and IsAgent=? and MsgId=? and IsMine=?", new String[]{workId, String.valueOf((isAgent) ? 1 : 0), msgId, "1"});
    }

    /**
     * Sets the address on the room matched by WorkId or WorkId2; unlike saveRoom it writes the
     * value even when it is empty or null.
     */
    public void updateOnCarAddr(String workId, boolean isAgent, String onCarAddr) {
        ContentValues values = new ContentValues();
        Log.d("CHAT_DB_UPDATE", "workId: " + workId + "  set address." );
        values.put("OnCarAddr", onCarAddr);
        db.update("ChatRoomInfo", values, "(WorkId=? or WorkId2=?) and IsAgent=?", new String[]{ workId, workId, String.valueOf(isAgent ? 1 : 0)} );
    }

    /**
     * Sets the flag that getMsgs and getMsg pass to setPending; any exception is discarded.
     */
    public void updateIsChinese(String workId, boolean isAgent, String msgId, boolean isChinese) {
        try {
            ContentValues values = new ContentValues();
            values.put("IsChinese", (isChinese) ? 1 : 0);
            db.update("ChatMsg", values, "MsgId=? and WorkId=? and IsAgent=?", new String[]{msgId, workId, (!isAgent) ? "0":"1"});
        }
        catch (Exception e){
        }
    }

    /**
     * Stores the text that getMsgs and getMsg pass to setRemark; any exception is discarded.
     */
    public void updateTranslateText(String workId, boolean isAgent, String msgId, String translate_text) {
        try {
            ContentValues values = new ContentValues();
            values.put("TranslateText", translate_text);
            db.update("ChatMsg", values, "MsgId=? and WorkId=? and IsAgent=?", new String[]{msgId, workId, (isAgent) ? "1":"0"});
        }
        catch (Exception e){
        }
    }

    /**
     * Same effect as updateRoomStatus with status 5: FINISH plus the current time in A6Timestamp,
     * which starts the expiry window checked by deleteExpiredRooms and removes the room from
     * getAllRooms and getActiveRooms.
     */
    public void finishRoom(String workId, boolean isAgent) {
        ContentValues values = new ContentValues();
        Log.d("CHAT_DB_UPDATE", "workId: " + workId + "  is finish." );
        long now = System.currentTimeMillis();
        values.put("A6Timestamp", now);   // finish time
        values.put("RoomStatus", 5);

        db.update("ChatRoomInfo", values, "(WorkId=? or WorkId2=?) and IsAgent=?", new String[]{ workId, workId, String.valueOf(isAgent ? 1 : 0)} );
    }

    /**
     * Updates a room's preview fields and its read flag together, so a new incoming message can
     * mark the room unread; the long time goes into the TEXT column LastMsgTime, which getAllRooms
     * and getActiveRooms sort on.
     */
    public void updateLastMsg(String workId, boolean isAgent, String lastMsg, long time, boolean isRead) {
        ContentValues values = new ContentValues();
        Log.d("CHAT_DB_UPDATE", "workId: " + workId + "  set last msg." );
        values.put("IsRead", isRead);
        values.put("LastMsg", lastMsg);
        values.put("LastMsgTime", time);
        db.update("ChatRoomInfo", values, "(WorkId=? or WorkId2=?) and IsAgent=?", new String[]{ workId, workId, String.valueOf(isAgent ? 1 : 0)} );
    }

    /**
     * Marks one room as read, matched by WorkId or WorkId2; markAllRead does the same for all
     * unread rooms.
     */
    public void markMsgRead(String workId, boolean isAgent) {
        ContentValues values = new ContentValues();
        Log.d("CHAT_DB_UPDATE", "workId: " + workId + "  is msg read." );
        values.put("IsRead", true);
        db.update("ChatRoomInfo", values, "(WorkId=? or WorkId2=?) and IsAgent=?", new String[]{ workId, workId, String.valueOf(isAgent ? 1 : 0)} );
    }

    /**
     * Changes a room's status and keeps A6Timestamp consistent with it, matched through WorkId or
     * WorkId2. Example: status 3 writes RoomStatus 3 and A6Timestamp 0, while status 7 returns
     * without any write.
     */
    public void updateRoomStatus(String workId, boolean isAgent, int status) {

        // Only statuses 0..6 are defined
        if(status > 6 || status < 0  )
            return ;

        ContentValues values = new ContentValues();
        Log.d("CHAT_DB_UPDATE", "workId: " + workId + "  is finish." );
        long now = System.currentTimeMillis();
        // Only status 5 (FINISH) stamps A6Timestamp; any other status clears it to 0, so only
        // finished rooms are candidates for deleteExpiredRooms.
        values.put("A6Timestamp", (status == 5) ? now : 0L);
        values.put("RoomStatus", status);

        db.update("ChatRoomInfo", values, "(WorkId=? or WorkId2=?) and IsAgent=?", new String[]{ workId, workId, String.valueOf(isAgent ? 1 : 0)} );
    }

    /**
     * Links a second id to a room found by its primary WorkId; after this, the WorkId-or-WorkId2
     * lookups and updates reach the room under either id.
     */
    public void updateWorkId2(String workId, String workId2, boolean isAgent) {
        ContentValues values = new ContentValues();
        values.put("WorkId2", workId2);
        Log.d("CHAT_DB_UPDATE", "workId: " + workId);
        Log.d("CHAT_DB_UPDATE", "workId2: " + workId2);
        db.update("ChatRoomInfo", values, "WorkId=? and IsAgent=?", new String[]{ workId, String.valueOf(isAgent ? 1 : 0)} );
    }
}
