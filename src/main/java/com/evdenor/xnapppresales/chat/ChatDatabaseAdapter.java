/*
 * Keeps the chat data in an SQLCipher-encrypted SQLite file with four tables: message history,
 * groups, per-recipient message status and a user list. Every access opens the database with the
 * password field as the key through getWritableDatabase, and stores the handle in the shared
 * database field. Insert and update helpers close that handle at once, while query helpers leave
 * it open so the returned cursor stays readable. Several methods select the current conversation
 * from the ChatManager singleton: an empty groupName means a one-to-one chat with groupCode,
 * otherwise groupCode names a group. Errors are logged through ErrorLogger and turned into default
 * results such as an empty list, false, 0 or -1.
 */
package com.evdenor.xnapppresales.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import messaging.ChatManager;
import core.ChatMessage;

import app.util.AppConstants;
import app.util.ErrorLogger;

import app.data.RouteInfo;
import app.data.AppSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Acts as both the open helper that creates the schema and the data-access layer that every chat
 * screen calls for reads and writes.
 */
public class ChatDatabaseAdapter extends SQLiteOpenHelper {

    /**
     * Table names are read when the create strings below are built, so they must stay declared
     * above them; field initializers run in textual order, and a create string placed first would
     * contain the word null.
     */
    public String chatHistoryTable = "ChatHistory";
    public String chatGroupTable = "ChatGroup";
    public String messageStatusTable = "MessageStatus";
    public String userListTable = "UserList";

    /**
     * Static so the file name is fixed for every instance; the constructor puts it in the Chat
     * folder under AppConstants.basePath.
     */
    public static String databaseName = "XnappMobiChat.s3db";
    /**
     * Holds the handle last opened by any method; close() uses it, and queries that return cursors
     * depend on it staying open.
     */
    public SQLiteDatabase database;

    /**
     * MessageSentID is the local autoincrement key, and MessageReceivedID is stored separately so
     * the id seen on the other side can be kept. ChatDateTime holds the formatted text written by
     * insertChatMessage, and CurrentTimeMillis holds the raw time that the lookups, deletes and
     * status updates below match on.
     */
    public final String createChatHistorySql = "CREATE TABLE " + chatHistoryTable
                + " ( MessageSentID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                " MessageReceivedID INT NOT NULL," +
                " ChatFrom NVARCHAR(24) NOT NULL," +
                " ChatTo NVARCHAR(24) NOT NULL," +
                " ChatType TINYINT NOT NULL," +
                " Message NVARCHAR," +
                " ChatDateTime DATETIME NOT NULL," +
                " CurrentTimeMillis INT NOT NULL," +
                " MessageStatus TINYINT NOT NULL," +
                " SentFile TINYINT NOT NULL);";

    public final String createChatGroupSql = "CREATE TABLE " + chatGroupTable
                + "(  GroupID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,  GroupCode NVARCHAR(48) NOT NULL,"
                + "  GroupName NVARCHAR(100) NOT NULL,  Admin NVARCHAR(24) NOT NULL,"
                + "  Members ntext NOT NULL,  MembersCode ntext NOT NULL,  CreateDate DATETIME NOT NULL);";


    /**
     * Holds one row per message, receiver and status; insertMessageStatus keeps the triple unique,
     * so a receiver can hold several rows with different statuses.
     */
    public final String createMessageStatusSql = "CREATE TABLE " + messageStatusTable+ "(  MessageID INT NOT NULL,"
                + "  ReceiverCode NVARCHAR(48) NOT NULL,  MessageStatus TINYINT NOT NULL,"
                + "  StatusTime INT NOT NULL);";

    public final String createUserListSql = "CREATE TABLE "+userListTable+"(UserCode NVARCHAR(48) NOT NULL, UserName NVARCHAR(100) NOT NULL,"+
        " UserNameA NVARCHAR(100), UserType TINYINT NOT NULL);";

    /**
     * Given as the key to every getWritableDatabase call, so the same value must be used each time
     * the file is reopened.
     */
    public String password = "YOUR_DATABASE_PASSWORD";

    public ChatDatabaseAdapter(Context context){
        // Version 1 is the schema version; raising it makes the helper call onUpgrade on existing
        // files.
        super(context, AppConstants.basePath+"/Chat/"+databaseName, null, 1);

        // SQLCipher's native libraries must be loaded before any database is opened; the super
        // constructor does not open the file, so loading here still comes before the first
        // getWritableDatabase.
        SQLiteDatabase.loadLibs(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each statement runs in turn, so if one fails the tables after it are not created; the
        // error is only logged.
        try {
            db.execSQL(createChatHistorySql);
            db.execSQL(createChatGroupSql);
            db.execSQL(createMessageStatusSql);
            db.execSQL(createUserListSql);
        } catch (Exception ex) {
            ErrorLogger.logException("onCreate ChatDatabaseAdapter" , ex, "");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped and rebuilt, so all stored chats, groups, statuses and users are
        // lost on a version change.
        try {
            db.execSQL("DROP TABLE IF EXISTS "+chatHistoryTable);
            db.execSQL("DROP TABLE IF EXISTS "+chatGroupTable);
            db.execSQL("DROP TABLE IF EXISTS "+messageStatusTable);
            db.execSQL("DROP TABLE IF EXISTS "+userListTable);

            onCreate(db);
        } catch (Exception ex) {
            ErrorLogger.logException("onUpgrade ChatDatabaseAdapter" , ex, "");
        }
    }

    /**
     * Returns the new MessageSentID, found by matching CurrentTimeMillis against currentTime after
     * the insert, or -1 if building or inserting throws.
     */
    public int insertChatMessage(int chatType, String chatFrom, String chatTo, String message, long currentTime,
                                 boolean sentFile, int messageReceivedID, int messageStatus) {
        try{

            ContentValues contentValues = new ContentValues();
            contentValues.put("ChatFrom", chatFrom);
            contentValues.put("MessageReceivedID", messageReceivedID);
            contentValues.put("ChatTo", chatTo);
            contentValues.put("ChatType", chatType);
            contentValues.put("Message", message);
            // Formats in the default time zone with zero-padded fields, so text ordering matches
            // time ordering; getChatList and ORDER BY ChatDateTime rely on this, for example
            // 09:05:00 sorts before 10:00:00.
            contentValues.put("ChatDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(currentTime)));
            contentValues.put("CurrentTimeMillis", currentTime);
            contentValues.put("MessageStatus", messageStatus);
            // A boolean put into ContentValues is stored by SQLite as 1 or 0, and loadData turns
            // it back with != 0.
            contentValues.put("SentFile", sentFile);

            insertData(chatHistoryTable, contentValues);

            // The lookup runs only after insertData has closed its handle, and it opens a new one;
            // if that lookup throws, getInsertedId logs it and returns 0, not -1.
            return getInsertedId(chatHistoryTable, "MessageSentID", "CurrentTimeMillis", String.valueOf(currentTime));

        }catch (Exception exception){
            ErrorLogger.logException("Exception in insertData ", exception, "");
            return -1;
        }
    }

    /**
     * Failures are logged and not rethrown, so callers such as insertChatMessage cannot tell
     * whether the row was written.
     */
    public void insertData(String tableName, ContentValues values) {
        try{
            database = getWritableDatabase(password);
            database.insert(tableName, null, values);

            // Closed straight away because no cursor depends on this handle.
            database.close();
        }catch (Exception exception){
            ErrorLogger.logException("insertData", exception , "");
        }
    }

    public void updateData(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        try{
            database = getWritableDatabase(password);
            database.update(tableName, values, whereClause, whereArgs);

            database.close();
        }catch (Exception exception){
            ErrorLogger.logException("updateData", exception , "");
        }
    }

    /**
     * The handle stays open because the returned cursor reads through it. A SQLiteException gives
     * null, which every caller checks for. Other exceptions reach the caller's own catch.
     */
    public net.sqlcipher.Cursor executeQuery(String sql, String[] params){
        try {
            database = getWritableDatabase(password);
            return database.rawQuery(sql, params);
        }catch (SQLiteException e){
            ErrorLogger.logMessage("Exception in getRecordsWithRawQuery " + e.getMessage() + sql, "");
            return null;
        }
    }

    /**
     * Builds the conversation list: one row per group and one row per user with one-to-one
     * history, with the newest first.
     */
    public ArrayList<ChatUser> getChatList(){
        ArrayList<ChatUser> chatList = new ArrayList<>();
        try {

            // The first SELECT covers groups. The LEFT OUTER JOIN keeps groups with no messages,
            // GROUP BY gives one row each, UserType is fixed at 0, and SortTime falls back to
            // CreateDate when no history row joins. The second SELECT covers users. Its INNER JOIN
            // keeps only users with at least one type 1 or 2 message. The final ORDER BY SortTime
            // DESC sorts the whole union as text, so CreateDate strings passed to insertGroup must
            // sort the same way as ChatDateTime.
            String query = "SELECT CG.GroupCode AS UserCode, CG.GroupName AS UserName,"
                    + "CG.GroupName AS UserNameA, CG.Admin AS Admin, CG.Members AS Members,"
                    + " CG.MembersCode AS MembersCode, "
                    + " CG.CreateDate AS CreateDate, 0 AS UserType,"
                    + " (SELECT COUNT(MessageReceivedID) FROM " + chatHistoryTable + " WHERE MessageStatus = 4 AND ChatType IN (4,5) AND ChatTo = CG.GroupCode) AS UnRead, "
                    + " COALESCE(ChatDateTime,CG.CreateDate) AS SortTime,"
                    + " COALESCE((SELECT Message FROM " + chatHistoryTable + " WHERE ChatType IN (4,5,3) AND ChatTo = CG.GroupCode ORDER BY ChatDateTime DESC LIMIT 1), '') AS Message,"
                    + " COALESCE((SELECT COALESCE(CurrentTimeMillis,0) FROM ChatHistory WHERE ChatType IN (4,5) AND ChatTo = CG.GroupCode ORDER BY ChatDateTime DESC LIMIT 1), '') AS CurrentTimeMillis"
                    + " FROM " + chatGroupTable + " AS CG"
                    + " LEFT OUTER JOIN " + chatHistoryTable + " AS CH ON CG.GroupCode = CH.ChatTo "
                    + " GROUP BY CG.GroupCode UNION SELECT UL.UserCode, UL.UserName, UL.UserNameA,"
                    + " '' AS Admin, '' AS Members, '' AS MembersCode, '' AS CreateDate, UL.UserType,"
                    + " (SELECT COUNT(MessageReceivedID) FROM " + chatHistoryTable + " WHERE MessageStatus = 4 AND ChatType = 2 AND ChatFrom = UL.UserCode) AS UnRead,"
                    + " COALESCE((SELECT ChatDateTime FROM " + chatHistoryTable + " WHERE ChatType IN (1,2) AND ChatFrom = UL.UserCode OR ChatTo = UL.UserCode ORDER BY ChatDateTime DESC LIMIT 1), '') AS SortTime,"
                    + " COALESCE((SELECT Message FROM " + chatHistoryTable + " WHERE ChatType IN (1,2) AND ChatFrom = UL.UserCode OR ChatTo= UL.UserCode ORDER BY ChatDateTime DESC LIMIT 1), '') AS Message,"
                    + " COALESCE((SELECT CurrentTimeMillis FROM " + chatHistoryTable + " WHERE ChatType IN (1,2) AND ChatFrom = UL.UserCode OR ChatTo= UL.UserCode  ORDER BY ChatDateTime DESC LIMIT 1), '') AS CurrentTimeMillis"
                    + " FROM " + userListTable + " AS UL"
                    + " INNER JOIN " + chatHistoryTable + " AS CH ON CH.ChatType IN (1,2) AND (CH.ChatFrom = UL.UserCode OR ChatTo = UL.UserCode)"
                    + " GROUP BY UL.UserName ORDER BY SortTime DESC";

            // A null cursor skips the loop and gives an empty list.
            Cursor cursor = executeQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ChatUser data = new ChatUser();
                    data.setCode(cursor.getString(cursor.getColumnIndex("UserCode")));
                    data.setName(cursor.getString(cursor.getColumnIndex("UserName")));
                    // Group-only columns map onto these setters; for user rows the union fills
                    // them with empty strings.
                    data.setAliasStub(cursor.getString(cursor.getColumnIndex("Admin")));
                    data.setNameAlt(cursor.getString(cursor.getColumnIndex("Members")));
                    data.setNoteStub(cursor.getString(cursor.getColumnIndex("MembersCode")));
                    data.setRemarkStub(cursor.getString(cursor.getColumnIndex("CreateDate")));
                    data.setKind(cursor.getInt(cursor.getColumnIndex("UserType")));
                    // Receives the UnRead count, which is the number of rows with MessageStatus 4
                    // for that group or user.
                    data.setType(cursor.getInt(cursor.getColumnIndex("UnRead")));
                    data.setExtra(cursor.getString(cursor.getColumnIndex("Message")));
                    data.setTagStub(cursor.getString(cursor.getColumnIndex("SortTime")));
                    // For rows with no matching message the column is the empty string from
                    // COALESCE, which getLong reads as 0.
                    data.setTimestamp(cursor.getLong(cursor.getColumnIndex("CurrentTimeMillis")));
                    chatList.add(data);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        }catch (Exception exception) {
            ErrorLogger.logException("loadChatGroup ", exception, "");
        }

        return chatList;
    }

    /**
     * Fills ChatManager's messages list with the current conversation's rows and sets a new-day
     * flag on each ChatMessage.
     */
    public void loadData(){
        try {
            // Formatting a time with this day-only pattern and parsing it back gives midnight of
            // that day, so two messages on the same day, such as 09:00 and 21:00, produce equal
            // Dates.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");

            String query;
            String[] queryArgs;
            // An empty groupName means a one-to-one chat, which loads both directions between
            // groupCode and this user's own code. Otherwise every message addressed to
            // groupCode is loaded.
            if (ChatManager.getInstance().groupName.isEmpty()) {
                // The user's own code is the user id and the route code joined by an underscore;
                // deleteCurrentChat builds it the same way and must match.
                String ownCode = AppSettings.getUserId() + "_" + RouteInfo.getRouteCode();
                query = "SELECT * FROM " + "ChatHistory WHERE (ChatFrom = ? AND ChatTo = ?) OR (ChatFrom = ? AND ChatTo = ?)";
                queryArgs = new String[]{ChatManager.getInstance().groupCode, ownCode,
                        ownCode, ChatManager.getInstance().groupCode};
            } else {
                query = "SELECT * FROM " + "ChatHistory WHERE ChatTo = ?";
                queryArgs = new String[]{ChatManager.getInstance().groupCode};
            }

            // Stays null until the first row, which makes the first message always start a new
            // day.
            Date lastDate = null;
            Cursor cursor = executeQuery(query, queryArgs);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        long currentTime = cursor.getLong(cursor.getColumnIndex("CurrentTimeMillis"));
                        String message = cursor.getString(cursor.getColumnIndex("Message"));
                        int chatType = cursor.getInt(cursor.getColumnIndex("ChatType"));
                        int messageSentId = cursor.getInt(cursor.getColumnIndex("MessageSentID"));
                        String chatFrom = cursor.getString(cursor.getColumnIndex("ChatFrom"));
                        int messageStatus = cursor.getInt(cursor.getColumnIndex("MessageStatus"));
                        boolean sentFile = cursor.getInt(cursor.getColumnIndex("SentFile")) != 0;

                        // Example in cursor order: 23:50 on one day and then 00:10 on the next
                        // give different truncated dates, so the second message gets newDay true
                        // and lastDate moves to its day.
                        Date messageDate = dateFormat.parse(dateFormat.format(new Date(currentTime)));
                        if (lastDate != null) {
                            // the last flag is set on the first message of each new day
                            boolean newDay = lastDate.compareTo(messageDate) != 0;
                            // Rows are appended to ChatManager's messages, and nothing here
                            // clears that list first.
                            ChatManager.getInstance().messages.add(new ChatMessage(messageSentId, currentTime, false,
                                    chatFrom, false, message, sentFile, messageStatus, chatType, newDay));
                            if (newDay) {
                                lastDate = messageDate;
                            }
                        } else {
                            // This value equals messageDate from above; the first row is always
                            // flagged true.
                            lastDate = dateFormat.parse(dateFormat.format(new Date(currentTime)));
                            ChatManager.getInstance().messages.add(new ChatMessage(messageSentId, currentTime, false,
                                    chatFrom, false, message, sentFile, messageStatus, chatType, true));
                        }
                    } while (cursor.moveToNext());
                }
                // Closed only when not null, since a failed query returns no cursor.
                cursor.close();
            }
        }catch (Exception exception) {
            ErrorLogger.logException("loadData ", exception, "");
        }
    }

    /**
     * Returns the MessageReceivedID of each status-4 row in the current conversation, or an empty
     * list on no rows or an error.
     */
    public ArrayList<Integer> getUnreadMessageIds(){
        ArrayList<Integer> unreadIds = new ArrayList<>();
        try {

            String readQuery;
            // A one-to-one chat matches rows from groupCode with ChatType 2, and a group chat
            // matches rows sent to groupCode with ChatType 5. The numbers are written into the
            // SQL, and only groupCode is bound.
            if (ChatManager.getInstance().groupName.isEmpty())
                readQuery = "SELECT MessageReceivedID FROM " + chatHistoryTable + " WHERE MessageStatus = " + 4 +
                        " AND ChatFrom = ?"+" AND ChatType = "+2;
            else
                readQuery = "SELECT MessageReceivedID FROM " + chatHistoryTable + " WHERE MessageStatus = " + 4 +
                        " AND ChatTo = ?"+" AND ChatType = "+5;

            Cursor cursor = executeQuery(readQuery, new String[]{ChatManager.getInstance().groupCode});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    unreadIds.add(cursor.getInt(cursor.getColumnIndex("MessageReceivedID")));
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        }catch (Exception exception) {
            ErrorLogger.logException("loadUnReadMessageID ", exception, "");
        }

        return unreadIds;
    }

    /**
     * Counts status-4 rows across all conversations, not just the current one; false if the query
     * fails or returns no cursor.
     */
    public boolean hasUnreadMessages(){
        try{
            String query = "SELECT Count(MessageSentID) AS Available FROM " + chatHistoryTable + " WHERE MessageStatus = 4";

            Cursor cursor = executeQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {

                return (cursor.getInt(cursor.getColumnIndex("Available")) > 0);
            }
        }catch (Exception exception){
            ErrorLogger.logException("loadUnReadMessageID ", exception , "");
        }
        return false;
    }

    /**
     * Empties every user table but keeps the schema.
     */
    public void deleteAllTables(){
        try {
            database = getWritableDatabase(password);
            // If getTableNames returns null after a failed query, the loop throws, and the catch
            // below logs it.
            String[] tableNames = getTableNames(database);
            for (String tableName : tableNames) {
                // sqlite_sequence is left out of the list, so the AUTOINCREMENT counter for
                // MessageSentID keeps counting from its last value.
                database.execSQL("DELETE FROM " + tableName + ";");
            }
        }catch (Exception exception) {
            ErrorLogger.logException("deleteTables ", exception, "");
        }
    }

    /**
     * Uses the same conversation selection as loadData, so it removes exactly the rows loadData
     * would load; group rows in ChatGroup are not touched.
     */
    public void deleteCurrentChat(){
        try {

            database = getWritableDatabase(password);

            String deleteQuery;
            Object[] deleteArgs;
            if (ChatManager.getInstance().groupName.isEmpty()) {
                String ownCode = AppSettings.getUserId() + "_" + RouteInfo.getRouteCode();
                deleteQuery = "DELETE FROM " + "ChatHistory WHERE (ChatFrom = ? AND ChatTo = ?) OR (ChatFrom = ? AND ChatTo = ?)";
                deleteArgs = new Object[]{ChatManager.getInstance().groupCode, ownCode,
                        ownCode, ChatManager.getInstance().groupCode};
            } else {
                deleteQuery = "DELETE FROM " + "ChatHistory WHERE ChatTo = ?";
                deleteArgs = new Object[]{ChatManager.getInstance().groupCode};
            }

            // The overload with bind arguments fills the ? placeholders in order with the values
            // in deleteArgs.
            database.execSQL(deleteQuery, deleteArgs);

        }catch (Exception exception){
            ErrorLogger.logException("deleteChatData ", exception , "");
        }
    }

    public void deleteChatByTime(long currentTime){
        try {

            database = getWritableDatabase(password);

            // Removes every row whose CurrentTimeMillis equals currentTime, so messages that share
            // a millisecond are deleted together.
            String deleteQuery = "DELETE FROM " + "ChatHistory WHERE CurrentTimeMillis = '" + currentTime + "'";

            database.execSQL(deleteQuery);

        }catch (Exception exception){
            ErrorLogger.logException("deleteChatData ", exception , "");
        }
    }


    /**
     * Returns the largest value in the column plus one; COALESCE turns an empty table into 0, so
     * the result is then 1, and a maximum of 7 gives 8.
     */
    public int getMaxGroupId(String tableName, String columnName) {
        int lastId = 0;
        try {
            database = getWritableDatabase(password);

            String query = "SELECT COALESCE(MAX(" + columnName + "), 0) AS cnt FROM " + tableName;
            SQLiteStatement statement = database.compileStatement(query);
            long maxId = statement.simpleQueryForLong();
            statement.close();
            // The long is narrowed to int, so values beyond the int range wrap.
            lastId = (int) maxId;

        } catch (Exception exception) {
            ErrorLogger.logException("getMaxNewGoupID", exception, ChatDatabaseAdapter.class.getSimpleName());
        }
        // When the query throws, lastId stays 0 and the method still returns 1.
        return lastId + 1;
    }

    /**
     * Returns the columnName value of a row whose nameColumn equals nameValue. The table and
     * column names are concatenated into the SQL, and only the value is bound.
     */
    public final int getInsertedId(String tableName, String columnName, String nameColumn, String nameValue){
        int insertedId = 0;
        try{

            database = getWritableDatabase(password);

            String query = "SELECT "+columnName+" FROM "+tableName+" WHERE "+nameColumn +" = ?";
            SQLiteStatement statement = database.compileStatement(query);
            // The inner finally closes the statement even when simpleQueryForLong throws, for
            // example when no row matches; the outer catch then logs the error and 0 is returned.
            try {
                statement.bindString(1, nameValue);
                long id = statement.simpleQueryForLong();
                insertedId = (int)id;
            } finally {
                statement.close();
            }

        }catch (Exception exception) {
            ErrorLogger.logException("getInsertedID", exception , ChatDatabaseAdapter.class.getSimpleName());
        }

        return insertedId;
    }

    /**
     * Returns one recipient entry for each MessageStatus row of the given message, giving the
     * receiver code, status and status time.
     */
    public ArrayList<SendMessageInfo.MessageRecipient> getSendMessageInfo(int messageSentId){
        ArrayList<SendMessageInfo.MessageRecipient> recipients = new ArrayList<>();
        try {
            String query = "SELECT * FROM " + messageStatusTable + " WHERE MessageID = " + messageSentId;

            Cursor cursor = executeQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SendMessageInfo sendMessageInfo = new SendMessageInfo();
                    // MessageRecipient is an inner class, so each one needs an enclosing
                    // SendMessageInfo instance.
                    SendMessageInfo.MessageRecipient recipient = sendMessageInfo.new MessageRecipient();

                    recipient.setReserved(cursor.getInt(cursor.getColumnIndex("MessageID")));
                    recipient.setUserCode(cursor.getString(cursor.getColumnIndex("ReceiverCode")));
                    recipient.setType(cursor.getInt(cursor.getColumnIndex("MessageStatus")));
                    recipient.setTime(cursor.getLong(cursor.getColumnIndex("StatusTime")));

                    recipients.add(recipient);
                } while (cursor.moveToNext());
            }
        }catch (Exception exception) {
            ErrorLogger.logException("getSendMessageInfo ", exception, "");
        }
        return recipients;
    }

    /**
     * The existence check and the insert each open their own handle, so an insert happens only
     * when no row with the same id, receiver and status is found at that moment.
     */
    public void insertMessageStatus(int messageId, String receiverCode, long statusTime, int messageStatus){
        try{

            if (!isMessageStatusExists(messageId, receiverCode, messageStatus)) {

                ContentValues contentValues = new ContentValues();
                contentValues.put("MessageID", messageId);
                contentValues.put("ReceiverCode", receiverCode);
                contentValues.put("MessageStatus", messageStatus);
                contentValues.put("StatusTime", statusTime);

                insertData(messageStatusTable, contentValues);
            }

        }catch (Exception exception){
            ErrorLogger.logException("Exception in insertMessageStatus ", exception , "");
        }
    }

    /**
     * Returns every UserList row as a contact; when excludeAll is true, rows whose UserName is
     * exactly ALL are skipped.
     */
    public ArrayList<ChatUser.ChatUserItem> getContacts(boolean excludeAll){
        ArrayList<ChatUser.ChatUserItem> contactList = new ArrayList<>();
        // A single outer ChatUser serves as the enclosing instance for every ChatUserItem built
        // below.
        ChatUser user = new ChatUser();
        try {
            String query = "SELECT * FROM "+ userListTable;

            Cursor cursor = executeQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String userName = cursor.getString(cursor.getColumnIndex("UserName"));
                    // With excludeAll false the equals call is never evaluated, thanks to
                    // short-circuit &&.
                    if (!(excludeAll && userName.equals("ALL"))) {

                        ChatUser.ChatUserItem chatUser = user.new ChatUserItem();

                        chatUser.setUserCode(cursor.getString(cursor.getColumnIndex("UserCode")));
                        chatUser.setUserName(userName);
                        chatUser.setUserNameAlt(cursor.getString(cursor.getColumnIndex("UserNameA")));
                        chatUser.setUserType(cursor.getInt(cursor.getColumnIndex("UserType")));

                        contactList.add(chatUser);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        }catch (Exception exception) {
            ErrorLogger.logException("getContactDetails ", exception, "");
        }
        return contactList;
    }

    /**
     * Returns the name of the first row matching userCode, or an empty string when there is none
     * or the query fails; UserCode has no unique constraint in the schema.
     */
    public String getUserName(String userCode){
        String userName = "";
        try {
            String query = "SELECT UserName FROM UserList WHERE UserCode = ?";

            Cursor cursor = executeQuery(query, new String[]{userCode});
            if (cursor != null && cursor.moveToFirst()) {
                userName = cursor.getString(cursor.getColumnIndex("UserName"));
            }
            if (cursor != null) cursor.close();
        }catch (Exception exception) {
            ErrorLogger.logException("getUserName ", exception, "");
        }
        return userName;
    }

    /**
     * Writes only Members and MembersCode on rows whose GroupCode matches.
     */
    public void updateGroup(int chatStatus, String groupCode , String groupName, String members, String membersCode){
        try{
            ContentValues contentValues = new ContentValues();
            contentValues.put("Members", members);
            contentValues.put("MembersCode", membersCode);

            String whereClause = "GroupCode=?";
            updateData(chatGroupTable, contentValues, whereClause, new String[]{groupCode});

        }catch (Exception exception){
            ErrorLogger.logException("Exception in updateGroup ", exception , "");
        }
    }

    /**
     * CreateDate is stored exactly as given and becomes the group's sort key in getChatList until
     * a message exists.
     */
    public void insertGroup(String groupCode , String groupName, String admin, String members, String membersCode, String createdDate){
        try{
            ContentValues contentValues = new ContentValues();
            contentValues.put("GroupCode", groupCode);
            contentValues.put("GroupName", groupName);
            contentValues.put("Admin", admin);
            contentValues.put("Members", members);
            contentValues.put("MembersCode", membersCode);
            contentValues.put("CreateDate", createdDate);

            insertData(chatGroupTable, contentValues);
        }catch (Exception exception){
            ErrorLogger.logException("Exception in insertData ", exception , "");
        }
    }

    /**
     * True when ChatHistory holds at least one row of any type.
     */
    public boolean isChatAvailable(){
        try{
            String query = "SELECT Count(MessageSentID) AS Available FROM "+chatHistoryTable;

            Cursor cursor = executeQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {

                return (cursor.getInt(cursor.getColumnIndex("Available"))  > 0);
            }
        }catch (Exception exception){
            ErrorLogger.logException("isChatAvailability ", exception , "");
        }
        return false;
    }

    /**
     * Both the code and the type must match, so a code stored under another UserType counts as
     * absent.
     */
    public boolean isUserExists(String userCode, int userType){
        try {
            String query = "SELECT Count(UserCode) AS Available FROM " + userListTable + " WHERE UserCode = ?"
                    + " AND UserType = " + userType;

            Cursor cursor = executeQuery(query, new String[]{userCode});
            if (cursor != null && cursor.moveToFirst()) {

                return (cursor.getInt(cursor.getColumnIndex("Available")) > 0);
            }
        }catch (Exception exception){
            ErrorLogger.logException("isUsersExists ", exception , "");
        }
        return false;
    }

    public boolean isGroupExists(String groupCode){
        try {
            String query = "SELECT GroupCode FROM " + chatGroupTable + " WHERE GroupCode = ?";

            Cursor cursor = executeQuery(query, new String[]{groupCode});
            // getCount is used here, without moving the cursor, so any matching row gives true.
            if (cursor != null && cursor.getCount() > 0) {

                return true;
            }
        }catch (Exception exception){
            ErrorLogger.logException("loadChatGroupDetails ", exception , "");
        }
        return false;
    }

    /**
     * Returns at most one entry, built from the first matching row; an empty list means no such
     * group or a failed query.
     */
    public ArrayList<ChatGroupCreation.ChatGroupInfo> getGroupDetails(String groupCode){
        ArrayList<ChatGroupCreation.ChatGroupInfo> groupList = new ArrayList<>();
        try {
            String query = "SELECT * FROM " + chatGroupTable + " WHERE GroupCode = ?";

            Cursor cursor = executeQuery(query, new String[]{groupCode});
            if (cursor != null && cursor.moveToFirst()) {
                ChatGroupCreation groupCreation = new ChatGroupCreation();
                ChatGroupCreation.ChatGroupInfo chatGroupInfo = groupCreation.new ChatGroupInfo();

                // GroupCode goes into setExtra and Members into setLabel, and callers must read
                // those setters' fields for these values.
                chatGroupInfo.setExtra(cursor.getString(cursor.getColumnIndex("GroupCode")));
                chatGroupInfo.setGroupName(cursor.getString(cursor.getColumnIndex("GroupName")));
                chatGroupInfo.setAdminCode(cursor.getString(cursor.getColumnIndex("Admin")));
                chatGroupInfo.setLabel(cursor.getString(cursor.getColumnIndex("Members")));
                chatGroupInfo.setMemberCodes(cursor.getString(cursor.getColumnIndex("MembersCode")));
                chatGroupInfo.setCreateDate(cursor.getString(cursor.getColumnIndex("CreateDate")));

                groupList.add(chatGroupInfo);
            }
        }catch (Exception exception){
            ErrorLogger.logException("loadChatGroupDetails ", exception , "");
        }
        return groupList;
    }

    /**
     * True only when the stored MessageStatus is 3; a missing row or an error gives false.
     */
    public boolean isMessageRead(int messageId){
        try{
            String query = "SELECT MessageStatus FROM " + chatHistoryTable + " WHERE MessageSentID = "+messageId;

            Cursor cursor = executeQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                return (cursor.getInt(cursor.getColumnIndex("MessageStatus")) == 3);
            }
        }catch (Exception exception){
            ErrorLogger.logException("getMessageStatus ", exception , "");
        }
        return false;
    }

    /**
     * False both when the type differs and when no row has that MessageSentID.
     */
    public boolean isChatType(int messageSentID, int chatType){
        try{
            String query = "SELECT ChatType FROM " + chatHistoryTable + " WHERE MessageSentID = "+messageSentID;
            Cursor cursor = executeQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                return (cursor.getInt(cursor.getColumnIndex("ChatType")) == chatType);
            }
        }catch (Exception exception){
            ErrorLogger.logException("getChatType ", exception , "");
        }
        return false;
    }

    /**
     * Counts rows with the same message id, receiver and status; insertMessageStatus uses this to
     * avoid writing the same row twice.
     */
    public boolean isMessageStatusExists(int messageId, String receiverCode, int messageStatus){
        try {
            String query = "SELECT Count(MessageID) Available FROM " + messageStatusTable +
                    " WHERE MessageID = " + messageId + " AND ReceiverCode = ? AND MessageStatus = " + messageStatus;

            Cursor cursor = executeQuery(query, new String[]{receiverCode});
            if (cursor != null && cursor.moveToFirst()) {

                boolean exists = (cursor.getInt(cursor.getColumnIndex("Available")) > 0);
                cursor.close();
                return exists;
            }
        }catch (Exception exception){
            ErrorLogger.logException("isUsersExists ", exception , "");
        }
        return false;
    }

    /**
     * Updates every ChatHistory row with that CurrentTimeMillis, the same key that
     * deleteChatByTime and the id lookup use.
     */
    public void updateMessageStatusByTime(long time, int messageStatus){
        try{

            database = getWritableDatabase(password);

            String updateField = "UPDATE " + chatHistoryTable + " SET MessageStatus = " + messageStatus +
                    " WHERE CurrentTimeMillis = '" + time + "'";

            database.execSQL(updateField);

        }catch (Exception exception){
            ErrorLogger.logException("updateChatData ", exception , "");
        }
    }

    /**
     * columnName is placed into the SQL as written, so it must name a ChatHistory column; for
     * example MessageSentID with value 12 gives WHERE MessageSentID = 12. An unknown column makes
     * execSQL throw, and the error is logged.
     */
    public void updateMessageStatusByColumn(int value, int messageStatus, String columnName){
        try{

            database = getWritableDatabase(password);

            String updateField = "UPDATE " + chatHistoryTable + " SET MessageStatus = " + messageStatus +
                    " WHERE "+columnName+" = " + value;

            database.execSQL(updateField);

        }catch (Exception exception){
            ErrorLogger.logException("updateChatData ", exception , "");
        }
    }

    /**
     * Removes only the group's ChatGroup row; its messages stay in ChatHistory unless
     * deleteCurrentChat also runs while the group is current.
     */
    public void deleteGroup(){
        try {

            database = getWritableDatabase(password);

            String deleteQuery = "DELETE FROM "+chatGroupTable+" WHERE GroupCode = ?";

            database.execSQL(deleteQuery, new Object[]{ChatManager.getInstance().groupCode});

        }catch (Exception exception){
            ErrorLogger.logException("deleteGroup ", exception , "");
        }
    }

    /**
     * Lists table names from sqlite_master; returns null if the query throws, otherwise an array,
     * which may be empty.
     */
    public final String[] getTableNames(SQLiteDatabase database) {
        ArrayList<String> tableNames = new ArrayList<>();
        net.sqlcipher.Cursor cursor = null;

        String[] names = null;
        try {
            cursor = database.rawQuery("SELECT name FROM " +
                    "sqlite_master WHERE type='table'", null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);

                // skip the internal metadata tables
                if (name.equals("android_metadata") ||
                        name.equals("sqlite_sequence")) {
                    continue;
                } else {
                    tableNames.add(name);
                }
            }

            // Sizing the array first lets toArray fill it in place, without allocating another.
            names = new String[tableNames.size()];
            names = tableNames.toArray(names);

        } catch (SQLiteException e) {
            System.out.println("getTableNames : " + e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return names;
    }

    @Override
    public void close() {
        // Does nothing when no method has opened a handle yet; otherwise it closes the last handle
        // and then the helper.
        if (database != null) {
            database.close();
            super.close();
        }
    }

}
