/*
 * Stores chat messages and saved contacts in a local SQLite database with two tables: chatTable
 * holds one row per message and conversationTable one row per contact. Insert methods copy
 * ChatMessage and ContactPojo getters into columns through ContentValues. Read methods copy cursor
 * rows back through setters, parsing ID, photo and messageTime as numbers and status and user type
 * as enum constant names. Messages are selected by matching a user id against fromUserId or
 * toUserId, usually together with the isGroup text, and the read flag is compared as the text
 * "true" or "false".
 */
package com.dordetor.saathi.activity.sqliteHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dordetor.saathi.model.ChatMessage;
import com.dordetor.saathi.model.ContactPojo;
import com.dordetor.saathi.model.Status;
import com.dordetor.saathi.model.UserType;

import java.util.ArrayList;

/**
 * SQLiteOpenHelper calls onCreate the first time the database file is opened, and onUpgrade when
 * the stored schema version is lower than the one given in the constructor.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The database file name and the two table names; the SQL in onCreate and in the queries below
     * builds on these same names.
     */
    private static final String DATABASE_NAME = "chatingDatabase.db";
    private static final String TABLE_NAME = "chatTable";
    private static final String TABLE_NAME_CONVERSATION = "conversationTable";


    private static final String C_AUTOINCREMENT_ID= "id";
    /**
     * Each constant is the literal column name written in the CREATE statements, so keys used with
     * ContentValues and getColumnIndex must spell the column exactly; for example actualPathOfDoc
     * holds actualPathDoc and current_time holds currentTime.
     */
    private static final String C_ID= "c_id";
    private static final String fromUserName= "fromUserName";
    private static final String fromUserId = "fromUserId";
    private static final String toUserId = "toUserId";
    private static final String toUserName = "toUserName";
    private static final String messageText = "messageText";
    private static final String messageStatus = "messageStatus";
    private static final String userType = "userType";
    private static final String message = "message";
    private static final String contactFrom = "contactFrom";
    private static final String messageTime = "messageTime";
    private static final String camputeImage= "camputeImage";
    private static final String gallaryImage = "gallaryImage";
    private static final String serverid = "serverid";
    private static final String sockettype= "sockettype";
    private static final String actualPathOfDoc= "actualPathDoc";
    private static final String current_time= "currentTime";
    private static final String currentDate= "currentDate";
    private static final String isReadMsg= "isReadMsg";
    private static final String isGroup= "isGroup";

    /**
     * Column names of conversationTable, matching the second CREATE statement in onCreate.
     */
    private static final String C_EMAIL= "c_emailId";
    private static final String C_NAME= "c_name";
    private static final String C_MOBILE_NO= "c_mob_no";
    private static final String C_PHOTO= "c_photo";
    private static final String C_PROFILE= "c_profile";

    public DatabaseHelper(Context context) {
        // Raising this version number makes the next open run onUpgrade, which drops and rebuilds
        // both tables.
        super(context, DATABASE_NAME, null, 14);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite accepts any declared type name, so UserType, long and String here only set column
        // affinity; enum names and other text still store as text.
        db.execSQL("create table " + TABLE_NAME +" (ID INTEGER PRIMARY KEY AUTOINCREMENT,fromUserName TEXT,fromUserId TEXT,toUserId TEXT,toUserName TEXT,message TEXT,messageText TEXT,userType UserType,messageStatus TEXT,contactFrom TEXT,messageTime long,camputeImage String,gallaryImage String,serverid TEXT,sockettype TEXT,currentTime TEXT ,isReadMsg TEXT,isGroup TEXT,actualPathDoc TEXT,currentDate TEXT)");
        db.execSQL("create table " + TABLE_NAME_CONVERSATION +" (ID INTEGER PRIMARY KEY AUTOINCREMENT,c_emailId TEXT,c_name TEXT,c_id TEXT,c_mob_no TEXT,c_photo TEXT,c_profile TEXT )");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored message and contact is discarded on any upgrade. The drops must run before
        // onCreate because its plain CREATE TABLE statements fail if a table still exists.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CONVERSATION);

        onCreate(db);
    }

    /****************
    This method is used to store chat message data in database
     ******************/
    public boolean insertData(ChatMessage chatMessages) {

        // The writable connection is left open here; only the read methods further down close it.
        SQLiteDatabase db = this.getWritableDatabase();
        Log.d("**Data1",""+chatMessages.getCamputeImage());
        Log.d("**readMsg",""+chatMessages.getToUserId());
        Log.d("**userType_audio",""+chatMessages.getUserType());





        ContentValues contentValues = new ContentValues();
        contentValues.put(fromUserName,chatMessages.getFromUserName());
        contentValues.put(fromUserId,chatMessages.getFromUserId());
        contentValues.put(toUserId,chatMessages.getToUserId());
        contentValues.put(toUserName,chatMessages.getToUserName());

        contentValues.put(message,chatMessages.getMessage());
        contentValues.put(messageText,chatMessages.getMessageText());
        // The text written here is what the read methods pass to UserType.valueOf and
        // Status.valueOf, so it must equal a constant name or reading the row throws.
        contentValues.put(userType,String.valueOf(chatMessages.getUserType()));
        contentValues.put(messageStatus,String.valueOf(chatMessages.getMessageStatus()));
        contentValues.put(contactFrom,chatMessages.getContactFrom());

        contentValues.put(messageTime,chatMessages.getMessageTime());
        contentValues.put(camputeImage,chatMessages.getCamputeImage());
        contentValues.put(gallaryImage,chatMessages.getGallaryImage());
        // String.valueOf turns a null getter result into the four-letter text null rather than SQL
        // NULL.
        contentValues.put(serverid,String.valueOf(chatMessages.getServerid()));
        contentValues.put(sockettype,String.valueOf(chatMessages.getSockettype()));
        contentValues.put(current_time,String.valueOf(chatMessages.getCurrentTime()));
        // getUnreadMsgCount only counts rows whose isReadMsg text is exactly false, so other
        // values are never counted as unread.
        contentValues.put(isReadMsg,chatMessages.getIsReadMsg());
        contentValues.put(isGroup,chatMessages.getIsGroup());
        contentValues.put(actualPathOfDoc,chatMessages.getActual_physical_path());
        contentValues.put(currentDate,chatMessages.getMessageReceiveDate());



        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, which is
        // mapped to false below.
        long result = db.insert(TABLE_NAME,null,contentValues);
        Log.d("**lnserted_not",""+result);
        if(result == -1)
            return false;
        else
            return true;
    }

    /****************
    This method is used to set the isRead message flag to true for all messages from or to the user
     ******************/
    public boolean updateIsReadMsg(String selectUserId) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("isReadMsg","true");
        // Marks messages in both directions for the user as read. The method returns true whether
        // or not any row matched.
        db.update(TABLE_NAME,cv,"fromUserId = ? OR toUserId = ?",new String[]{selectUserId,selectUserId});
        return true;
    }

    /****************
    This method is used to store contact data of user in database
     ******************/
    public boolean insertConverstaionData(ContactPojo conversation) {

        SQLiteDatabase db = this.getWritableDatabase();




        ContentValues contentValues = new ContentValues();
        contentValues.put(C_EMAIL,conversation.getEmail_id());
        contentValues.put(C_NAME,conversation.getName());
        contentValues.put(C_ID,conversation.getId());
        contentValues.put(C_MOBILE_NO,conversation.getMobileNo());
        contentValues.put(C_PHOTO,conversation.getPhoto());
        contentValues.put(C_PROFILE,conversation.getProfile_image());
        Log.d("**getMobileNo",""+conversation.getMobileNo());

        // A contact counts as a duplicate when any row already has the same mobile number; other
        // fields are not compared.
        String findDublicate = "select * from "+TABLE_NAME_CONVERSATION+" WHERE c_mob_no=?";
        Cursor res = db.rawQuery(findDublicate, new String[]{String.valueOf(conversation.getMobileNo())});
        int count = res.getCount();
        res.close();
        Log.d("**count_conv",""+count);
        // result stays 0 when a duplicate is found, so the method still returns true. Example:
        // inserting a second contact with an existing number skips the insert, result is 0, and
        // the caller gets true.
        long result=0;

        // insert only when no contact with this mobile number exists yet
        if(count <= 0)
        {
            result= db.insert(TABLE_NAME_CONVERSATION,null,contentValues);


        }


        Log.d("**count_result",""+result);
        if(result == -1)
            return false;
        else
            return true;
    }

    /****************
    This method is used to get the stored conversation list
     ******************/
    public ArrayList<ContactPojo> getConversationById(){
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<ContactPojo> filterConversation = new ArrayList<ContactPojo>();
        // There is no WHERE clause, so every contact row is returned in the order SQLite yields
        // them.
        String query = "select * from "+TABLE_NAME_CONVERSATION;

        Cursor res  = db.rawQuery(query,null);
        if (res.moveToFirst()) {
            do {

                Log.d("***msg",""+res.getString(res.getColumnIndexOrThrow("ID")));
                ContactPojo conversationPojo = new ContactPojo();
                // getColumnIndexOrThrow fails loudly for a missing ID column, whereas
                // getColumnIndex below returns -1 for a missing name.
                conversationPojo.setAuto_increment_id(Integer.parseInt(res.getString(res.getColumnIndexOrThrow("ID"))));
                conversationPojo.setEmail_id(res.getString(res.getColumnIndex(C_EMAIL)));

                conversationPojo.setName(res.getString(res.getColumnIndex(C_NAME)));
                conversationPojo.setId(res.getString(res.getColumnIndex(C_ID)));
                conversationPojo.setMobileNo(res.getString(res.getColumnIndex(C_MOBILE_NO)));


                // The photo column is read as text and parsed, so a stored value that is not a
                // decimal integer, or NULL, makes Integer.parseInt throw.
                conversationPojo.setPhoto(Integer.parseInt(res.getString(res.getColumnIndex(C_PHOTO))));
                conversationPojo.setProfile_image(res.getString(res.getColumnIndex(C_PROFILE)));

                filterConversation.add(conversationPojo);

            }
            while (res.moveToNext());

        }
        res.close();
        // Closing drops the helper's cached connection; the next getWritableDatabase call opens a
        // new one.
        db.close();
        return filterConversation;
    }

    /****************
    This method is used to remove conversation data based on conversation ID
     ******************/
    public Integer deleteConverstaiontById(int conversationId){
        Log.d("**conversationId",""+conversationId);

        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of deleted rows, 0 when no contact has that ID. Chat rows for the
        // contact are left in chatTable.
        return db.delete(TABLE_NAME_CONVERSATION, "ID = ?",new String[]{String.valueOf(conversationId)});

    }
    /****************
    This method is used to remove a single chat message based on its ID
     ******************/
    public Integer deleteChatMessage(int chatMessageId){
        Log.d("**conversationId",""+chatMessageId);

        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by the autoincrement ID that the read methods place in auto_increment_chat_id.
        return db.delete(TABLE_NAME, "ID = ?",new String[]{String.valueOf(chatMessageId)});

    }

    /****************
    This method is used to remove all chat messages from or to the given user mobile no
     ******************/
    public Integer deleteAllChatByMobile(String mobileNo){
        Log.d("**conversationId",""+mobileNo);

        SQLiteDatabase db = this.getWritableDatabase();
        // Removes messages sent by and sent to the given value, as both columns are matched
        // against it.
        return db.delete(TABLE_NAME, "fromUserId = ? OR toUserId = ?",new String[]{mobileNo,mobileNo});

    }
    /****************
    This method is used to get unread message count
     ******************/
    public int getUnreadMsgCount(String select_user_id,String group) {

        SQLiteDatabase db = this.getWritableDatabase();
        String status="false";
        // All four placeholders are bound in order: read flag, the user id twice, then the group
        // flag.
        String selectQuery = "SELECT * FROM chatTable WHERE isReadMsg=? AND  ( fromUserId=? OR toUserId=? ) AND isGroup=?";
        Log.d("*selectQuery",""+selectQuery);

        Cursor res = db.rawQuery( selectQuery, new String[]{status,String.valueOf(select_user_id),String.valueOf(select_user_id),String.valueOf(group)} );
        // The count is the number of rows the cursor holds, so no rows are mapped into objects.
        int count = res.getCount();

        res.close();
        db.close();
        return count;
    }
    /****************
    This method is used to get the current time value of the last stored message from or to the user
     ******************/
    public String getUnreadMsgTime(String select_user_id) {

        SQLiteDatabase db = this.getWritableDatabase();

        String messageT=null;

        // With no ORDER BY, which row comes last depends on the order SQLite returns.
        String selectQuery = "SELECT * FROM chatTable WHERE   ( fromUserId=? OR toUserId=? )";
        Log.d("*selectQuery12",""+selectQuery);

        Cursor res = db.rawQuery( selectQuery, new String[]{String.valueOf(select_user_id),String.valueOf(select_user_id)} );
          if (res.moveToFirst()) {
            do {
                // Each row overwrites messageT, so the currentTime of the final row returned wins;
                // with no matching rows the method returns null.
                messageT= res.getString(res.getColumnIndex(current_time));


            }while (res.moveToNext());
        }
        res.close();
        db.close();
        return messageT;
    }
    /****************
    This method is used to get conversation data from chat message table
     ******************/
    public ArrayList<ChatMessage> getConverstionFromToID(String fromUserId,String select_from_user_id,String isGroup){
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<ChatMessage> chatList = new ArrayList<ChatMessage>();
        // The two ids bind to different columns. Example: arguments a, b and false return
        // non-group rows sent by a plus any rows addressed to b.
        String selectQuery = "SELECT  * FROM chatTable WHERE ( fromUserId=? OR toUserId=? ) AND isGroup=?";

        Log.d("**select",""+selectQuery);

        Cursor res  = db.rawQuery(selectQuery,new String[]{String.valueOf(fromUserId),String.valueOf(select_from_user_id),String.valueOf(isGroup)});
        if (res.moveToFirst()) {

        do {
            Log.d("***auto_inc_1",""+res.getString(res.getColumnIndexOrThrow("ID")));
            ChatMessage message = new ChatMessage();
            // The ID column is read as text and parsed to an int for the message's local id.
            message.setAuto_increment_chat_id(Integer.parseInt(res.getString(res.getColumnIndexOrThrow("ID"))));
            message.setFromUserName(res.getString(res.getColumnIndex(fromUserName)));
            // The literal is used because the parameter fromUserId hides the static field of the
            // same name inside this method.
            message.setFromUserId(res.getString(res.getColumnIndex("fromUserId")));
            message.setToUserId(res.getString(res.getColumnIndex(toUserId)));
            message.setToUserName(res.getString(res.getColumnIndex(toUserName)));
            // valueOf throws IllegalArgumentException when the stored text is not a Status
            // constant name.
            message.setMessageStatus(Status.valueOf(res.getString(res.getColumnIndex(messageStatus))));
            message.setMessageText(res.getString(res.getColumnIndex(messageText)));
            message.setUserType(UserType.valueOf(res.getString(res.getColumnIndex(userType))));
            // messageTime is read as text and parsed, so a NULL value makes Long.parseLong throw.
            message.setMessageTime(Long.parseLong(res.getString(res.getColumnIndex(messageTime))));
            message.setServerid(res.getString(res.getColumnIndex(serverid)));
            message.setSockettype(res.getString(res.getColumnIndex(sockettype)));
            message.setCamputeImage(res.getString(res.getColumnIndex(camputeImage)));
            message.setGallaryImage(res.getString(res.getColumnIndex(gallaryImage)));
            message.setCurrentTime(res.getString(res.getColumnIndex(current_time)));
            message.setIsReadMsg(res.getString(res.getColumnIndex(isReadMsg)));
            // The literal is needed because the isGroup parameter hides the field constant here.
            message.setIsGroup(res.getString(res.getColumnIndex("isGroup")));
            message.setActual_physical_path(res.getString(res.getColumnIndex(actualPathOfDoc)));
            message.setMessageReceiveDate(res.getString(res.getColumnIndex(currentDate)));


            chatList.add(message);

        }
       while (res.moveToNext());

        }

        res.close();
        db.close();
        return chatList;
    }

    /****************
    This method is used to get the latest chat message from or to a single user
     ******************/
    public ArrayList<ChatMessage> getPerticularUserChatData(String fromUserId,String isGroup){
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<ChatMessage> chatList = new ArrayList<ChatMessage>();


        // Descending ID order with LIMIT 1 keeps only the most recently inserted matching row, so
        // the list holds zero or one message.
        String selectQuery = "SELECT  * FROM chatTable WHERE ( fromUserId=? OR toUserId=? ) AND isGroup=? ORDER BY " +
                "  ID DESC  LIMIT 1";

        Log.d("**select",""+selectQuery);

        // The same user id is bound to both sides of the OR, so messages sent by and sent to the
        // user both qualify.
        Cursor res  = db.rawQuery(selectQuery,new String[]{String.valueOf(fromUserId),String.valueOf(fromUserId),String.valueOf(isGroup)});
        if (res.moveToFirst()) {

        // Because of LIMIT 1, this loop body runs at most once.
        do {

            Log.d("***auto_inc_1",""+res.getString(res.getColumnIndexOrThrow("ID")));
            ChatMessage message = new ChatMessage();
            message.setAuto_increment_chat_id(Integer.parseInt(res.getString(res.getColumnIndexOrThrow("ID"))));
            message.setFromUserName(res.getString(res.getColumnIndex(fromUserName)));
            // The parameter fromUserId hides the column constant, so the column name is written
            // out.
            message.setFromUserId(res.getString(res.getColumnIndex("fromUserId")));
            message.setToUserId(res.getString(res.getColumnIndex(toUserId)));
            message.setToUserName(res.getString(res.getColumnIndex(toUserName)));
            message.setMessageStatus(Status.valueOf(res.getString(res.getColumnIndex(messageStatus))));
            message.setMessageText(res.getString(res.getColumnIndex(messageText)));
            message.setUserType(UserType.valueOf(res.getString(res.getColumnIndex(userType))));
            message.setMessageTime(Long.parseLong(res.getString(res.getColumnIndex(messageTime))));
            message.setServerid(res.getString(res.getColumnIndex(serverid)));
            message.setSockettype(res.getString(res.getColumnIndex(sockettype)));
            message.setCamputeImage(res.getString(res.getColumnIndex(camputeImage)));
            message.setGallaryImage(res.getString(res.getColumnIndex(gallaryImage)));
            message.setCurrentTime(res.getString(res.getColumnIndex(current_time)));
            message.setIsReadMsg(res.getString(res.getColumnIndex(isReadMsg)));
            message.setIsGroup(res.getString(res.getColumnIndex("isGroup")));
            message.setActual_physical_path(res.getString(res.getColumnIndex(actualPathOfDoc)));
            message.setMessageReceiveDate(res.getString(res.getColumnIndex(currentDate)));

            chatList.add(message);

        }
       while (res.moveToNext());

        }
        res.close();
        db.close();
        return chatList;
    }

    /*****************
    This method is used to get the latest group msg from database
     *******************/
    public ArrayList<ChatMessage> getGroupMsgPerticular(String id,String isGroup){
        Log.d("**id",""+id);
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<ChatMessage> chatList = new ArrayList<ChatMessage>();

        // Same query as getPerticularUserChatData, returning the newest row sent by or to id with
        // the given group flag.
        String selectQuery = "SELECT  * FROM chatTable WHERE ( fromUserId=? OR toUserId=? ) AND isGroup=? ORDER BY " +
                "  ID DESC  LIMIT 1";

        Log.d("**select",""+selectQuery);

        Cursor res  = db.rawQuery(selectQuery,new String[]{String.valueOf(id),String.valueOf(id),String.valueOf(isGroup)});
        if (res.moveToFirst()) {

        do {

            Log.d("***auto_inc_1",""+res.getString(res.getColumnIndexOrThrow("ID")));
            ChatMessage message = new ChatMessage();
            message.setAuto_increment_chat_id(Integer.parseInt(res.getString(res.getColumnIndexOrThrow("ID"))));
            message.setFromUserName(res.getString(res.getColumnIndex(fromUserName)));
            // Here the parameter is named id, so the fromUserId field constant is not hidden and
            // can be used directly.
            message.setFromUserId(res.getString(res.getColumnIndex(fromUserId)));
            message.setToUserId(res.getString(res.getColumnIndex(toUserId)));
            message.setToUserName(res.getString(res.getColumnIndex(toUserName)));
            message.setMessageStatus(Status.valueOf(res.getString(res.getColumnIndex(messageStatus))));
            message.setMessageText(res.getString(res.getColumnIndex(messageText)));
            message.setUserType(UserType.valueOf(res.getString(res.getColumnIndex(userType))));
            message.setMessageTime(Long.parseLong(res.getString(res.getColumnIndex(messageTime))));
            message.setServerid(res.getString(res.getColumnIndex(serverid)));
            message.setSockettype(res.getString(res.getColumnIndex(sockettype)));
            message.setCamputeImage(res.getString(res.getColumnIndex(camputeImage)));
            message.setGallaryImage(res.getString(res.getColumnIndex(gallaryImage)));
            message.setCurrentTime(res.getString(res.getColumnIndex(current_time)));
            message.setIsReadMsg(res.getString(res.getColumnIndex(isReadMsg)));
            message.setIsGroup(res.getString(res.getColumnIndex("isGroup")));
            message.setActual_physical_path(res.getString(res.getColumnIndex(actualPathOfDoc)));
            message.setMessageReceiveDate(res.getString(res.getColumnIndex(currentDate)));

            chatList.add(message);

        }
       while (res.moveToNext());

        }
        // As in the other read methods, both the cursor and the connection are closed before
        // returning.
        res.close();
        db.close();
        return chatList;
    }
}
