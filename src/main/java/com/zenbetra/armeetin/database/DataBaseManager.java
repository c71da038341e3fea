/*
 * Static helpers that store friends, contacts, chat messages and chat sessions through ORMLite
 * DAOs taken from the DataBaseHelper singleton, and read them back sorted. Server responses are
 * converted to models, written in batches, and then used to create or refresh the session row.
 * That row's describe, lastMessageId, time and hasNew summarise the newest message. Batch writers
 * open a SQLiteDatabase transaction and turn off autocommit on the read-write connection, so a
 * whole list commits or rolls back together. They rethrow exceptions, while the other methods
 * print SQLException and report 0, false or null.
 */
package com.zenbetra.armeetin.database;

import android.database.sqlite.SQLiteDatabase;

import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.MeetInSharedPreferences;
import com.zenbetra.armeetin.chat.SingleChatActivity;
import com.zenbetra.armeetin.database.model.FriendsModel;
import com.zenbetra.armeetin.database.model.MessageModel;
import com.zenbetra.armeetin.database.model.SessionModel;
import com.zenbetra.armeetin.event.UpdateFriendsModel;
import com.zenbetra.armeetin.friends.LocalFriendsStatusChange;
import com.zenbetra.armeetin.model.MUser;
import com.zenbetra.armeetin.tcp.model.TDMessage;
import com.zenbetra.armeetin.tcp.model.TDResFriendChange;
import com.zenbetra.armeetin.tcp.model.TDResMessageList;
import com.zenbetra.armeetin.tcp.model.TDResMessageListRange;
import com.zenbetra.armeetin.tcp.model.TDResSync;
import com.zenbetra.armeetin.tcp.model.TDResUserInfoChange;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.DataConverter;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 *   数据库管理类， 负责数据相关的操作
 *
 */
public class DataBaseManager {



    /**
     * 更新好友信息
     */
    public static int updateFriend(MUser friend) {
        // Writes only nickName, headImgURL, signature and tagID to the row with this id, so
        // sortKey, type and createTime keep their stored values. No row is created when the id is
        // absent.
        DataBaseHelper dbHelper = DataBaseHelper.getInstance();
        Dao<FriendsModel, String> friendsDao = dbHelper.getFriendsDao();

        UpdateBuilder<FriendsModel, String> updateBuilder = friendsDao
                .updateBuilder();
        int result = 1;
        try {
            updateBuilder.updateColumnValue("nickName", friend.getNickName());
            updateBuilder.updateColumnValue("headImgURL", friend.getHeadImgURL());
            updateBuilder.updateColumnValue("signature", friend.getSignature());
            updateBuilder.updateColumnValue("tagID", friend.getTagID());

            Where<FriendsModel, String> where = updateBuilder.where();
            where.eq("id",friend.getId());

            // update() returns the number of matched rows, so the result is 0 when no friend has
            // this id. saveData4102 posts UpdateFriendsModel only when this count is positive.
            result = updateBuilder.update();

        } catch (SQLException e) {
            e.printStackTrace();
            result = 0;
        }

        return result;
    }





    /**
     * Inserts or replaces the friend by id after filling in a missing sort key. Returns the rows
     * changed as reported by createOrUpdate, or 0 on SQLException.
     */
    public static int createOrUpdateFriend(FriendsModel friendsModel) {
        int result;
        DataBaseHelper dbHelper = DataBaseHelper.getInstance();
        Dao<FriendsModel, String> friendsDao = dbHelper.getFriendsDao();
        try {
            if (friendsModel.getSortKey() == null || "".equals(friendsModel.getSortKey())) {
                // The sort key is the pinyin of the nickname followed by the nickname itself.
                // replaceBlank then strips blanks, and the key is upper-cased with Locale.ENGLISH
                // so the result does not depend on the device's default locale. getFriendsModel()
                // and getFriendsModelId() order by this column.
                String sortKey = CommonMethod.getStringPinYin(friendsModel.getNickName())
                        + friendsModel.getNickName();
                sortKey = CommonMethod.replaceBlank(sortKey);
                sortKey = sortKey.toUpperCase(Locale.ENGLISH);
                friendsModel.setSortKey(sortKey);
            }
            CreateOrUpdateStatus status = friendsDao.createOrUpdate(friendsModel);
            result = status.getNumLinesChanged();
        } catch (SQLException e) {
            e.printStackTrace();
            result = 0;
        }

        return result;
    }

    /**
     * Saves every friend and refreshes an existing chat session's title and avatar from that
     * friend's nickname and headImgURL. Sessions are never created here. Always returns 1, because
     * a failure surfaces as a thrown exception rather than a return value.
     */
    public static int createOrUpdateFriend(List<FriendsModel> friendsModels) throws Exception {

        DataBaseHelper dbHelper = DataBaseHelper.getInstance();
        Dao<FriendsModel, String> friendsDao = dbHelper.getFriendsDao();
        Dao<SessionModel, String> sessionDao = dbHelper.getSessionDao();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // Autocommit is switched off on the read-write connection for both DAOs right after
            // the transaction begins, so that the writes below are committed together when the
            // transaction ends.
            db.beginTransaction();
            DatabaseConnection conn = dbHelper.getConnectionSource().getReadWriteConnection();
            friendsDao.setAutoCommit(conn, false);
            sessionDao.setAutoCommit(conn,false);
            for (FriendsModel friendsModel : friendsModels) {
                if (friendsModel.getSortKey() == null || "".equals(friendsModel.getSortKey())) {
                    String sortKey = CommonMethod.getStringPinYin(friendsModel.getNickName())
                            + friendsModel.getNickName();
                    sortKey = CommonMethod.replaceBlank(sortKey);
                    sortKey = sortKey.toUpperCase(Locale.ENGLISH);
                    friendsModel.setSortKey(sortKey);
                }

                friendsDao.createOrUpdate(friendsModel);
                // The session id is derived from the friend id. Friends without a session row are
                // skipped by the null check below.
                String sessionId = CommonMethod.getSessionId(friendsModel.getId());
                SessionModel sessionModel = sessionDao.queryForId(sessionId);
                if(sessionModel != null){
                    sessionModel.setTitle(friendsModel.getNickName());
                    sessionModel.setHeadImgURL(friendsModel.getHeadImgURL());
                    sessionDao.update(sessionModel);
                }
            }
            // If any write above threw, this line is skipped and endTransaction rolls the batch
            // back; the exception then propagates, because there is no catch. The
            // LocalFriendsStatusChange event below is posted before endTransaction runs in the
            // finally block.
            db.setTransactionSuccessful();
            MeetInApplication.getEventBus().post(new LocalFriendsStatusChange());
        } finally {
            try {
                // An error from endTransaction is printed and swallowed, so it cannot replace an
                // exception already thrown inside the try block.
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    //由TDMessage 创建相应的 messageModel 对象。
    public static int createOrUpdateMessage4Send(TDMessage message) {
        // Wraps the outgoing TDMessage in a MessageModel and hands it to the private overload,
        // which also refreshes the session summary.
        MessageModel messageModel = new MessageModel(message);
        return createOrUpdateMessage4Send(messageModel);
    }

    /**
     * Re-keys the locally stored message from oldId to the id carried in message, then overwrites
     * the row's other fields with status 1. Returns the rows updated, or 0 on SQLException.
     */
    public static int updateMessageSuccess(long oldId,TDMessage message) {
        int result;
        DataBaseHelper dbHelper = DataBaseHelper.getInstance();
        Dao<MessageModel, Long> messageDao = dbHelper.getMessageDao();
        try {
            MessageModel messageModel = new MessageModel(message);
            messageModel.setStatus(1);
            long newId = messageModel.getId();
            // 以旧ID定位本地记录，再替换为服务器返回的新ID
            messageModel.setId(oldId);
            // updateId finds the row through the model's current id, so the model must still hold
            // oldId at this point. Restoring newId afterwards makes the full update() target the
            // re-keyed row. Doing the full update first would look for a row that does not yet
            // exist under newId.
            messageDao.updateId(messageModel,newId);
            messageModel.setId(newId);
            result = messageDao.update(messageModel);
        } catch (SQLException e) {
            e.printStackTrace();
            result = 0;
        }
        return result;

    }

    /**
     * Sets only the status column to -1, the failure value, next to the 1 written by
     * updateMessageSuccess; the message content is left unchanged. Returns the matched row count,
     * so 0 when the id is absent or on SQLException.
     */
    public static int updateMessageSendStatusFail(long messageID) {
        int result;
        DataBaseHelper dbHelper = DataBaseHelper.getInstance();
        Dao<MessageModel, Long> messageDao = dbHelper.getMessageDao();
        try {
            UpdateBuilder<MessageModel, Long> updateBuilder = messageDao
                    .updateBuilder();
            updateBuilder.updateColumnValue("status", -1);

            Where<MessageModel, Long> where = updateBuilder.where();
            where.eq("id", messageID);
            result = updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
            result = 0;
        }

        return result;
    }


    /**
     * Returns 1 once the message row is written. The session summary changes only when a session
     * row exists and this message is newer than its createTime. For example, a message at 2000
     * updates a session whose createTime is 1500, while one at 1000 leaves it alone.
     */
    private static int createOrUpdateMessage4Send(MessageModel messageModel) {
        int result = 0;
        DataBaseHelper dbHelper = DataBaseHelper.getInstance();
        Dao<MessageModel, Long> messageDao = dbHelper.getMessageDao();
        try {
            messageDao.createOrUpdate(messageModel);
            // The result is set right after the message write. If reading or updating the session
            // then throws, the catch resets it to 0, even though the message row is already
            // stored.
            result = 1;
            String sessionId = CommonMethod.getChatSessionId(messageModel);
            SessionModel sessionModel = getSession(sessionId);
            long createTime = messageModel.getCreateTime();
            // The comparison uses the session's createTime and not its time column, and time is
            // then set from the message. A message that is not strictly newer leaves the whole
            // summary unchanged.
            if(sessionModel != null && createTime > sessionModel.getCreateTime()){
                sessionModel.setDescribe(CommonMethod.getTextFromMessage(messageModel));
                sessionModel.setLastMessageId(messageModel.getId());
                sessionModel.setTime(messageModel.getCreateTime());
                // The version grows by one for each accepted message, whereas the batch paths copy
                // the version from the response's getTo().
                sessionModel.setVersion(sessionModel.getVersion()+1);
                // hasNew is raised only when the session is not the one open in
                // SingleChatActivity. When it is open, the flag keeps its previous value instead
                // of being cleared.
                if (!sessionId.equals(SingleChatActivity.currentSessionId)) {
                    sessionModel.setHasNew(true);
                }
                // Only an existing session is updated. A message for a conversation without a
                // session row is stored, but it gets no session.
                DataBaseHelper.getInstance().getSessionDao().update(sessionModel);
            }


        } catch (SQLException e) {
            e.printStackTrace();
            result = 0;
        }

        return result;
    }

    /**
     * Writes the whole list in one transaction. Returns 0 for a null list and 1 otherwise,
     * including an empty list, which commits an empty transaction. Any exception skips
     * setTransactionSuccessful, so endTransaction rolls back every row of the batch before the
     * exception is rethrown.
     */
    private static int createOrUpdateMessageInner(List<MessageModel> messageModels) throws Exception {
        int result = 0;
        if(messageModels != null) {

            DataBaseHelper dbHelper = DataBaseHelper.getInstance();
            Dao<MessageModel,Long> dao = dbHelper.getMessageDao();
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            try {
                db.beginTransaction();
                DatabaseConnection conn = dbHelper.getConnectionSource().getReadWriteConnection();
                dao.setAutoCommit(conn, false);

                for(MessageModel messageModel : messageModels) {
                    dao.createOrUpdate(messageModel);
                }
                db.setTransactionSuccessful();
                result = 1;
            } finally {
                db.endTransaction();
            }
        }
        return result;
    }

    /**
     * Stores a range of messages for one session, then creates or refreshes the session from the
     * last message in the list. Returns false for a null or empty list and whenever anything
     * throws. A failure after the message commit still returns false, even though the messages
     * stay saved.
     */
    public static boolean createOrUpdateMessage(TDResMessageListRange messageList) {
        List<TDMessage> listMessage = messageList.getMsgs();
        if(listMessage == null || listMessage.size() == 0) {
            return false;
        }
        List<MessageModel> messageModels = DataConverter.TDMessage2MessageModel(listMessage);
        boolean result = true;
        try {
            // The int result is ignored, because a non-empty list yields 1 or throws into the
            // catch below.
            createOrUpdateMessageInner(messageModels);
            TDMessage tdMessage = listMessage.get(listMessage.size()-1);
            SessionModel sessionModel;
            String sessionId = messageList.getSessionid();
            sessionModel = getSession(sessionId);
            // A missing session is built from the friend data in getFrid(), with the response's
            // getTo() stored as its version.
            if(sessionModel == null) {
                sessionModel = new SessionModel();
                sessionModel.setSessionId(messageList.getSessionid());
                sessionModel.setTitle(messageList.getFrid().getNickName());
                sessionModel.setVersion(messageList.getTo());
                // createTime comes from the last message. Later saves compare incoming message
                // times against this value to decide whether to refresh the summary.
                sessionModel.setCreateTime(tdMessage.getCreateTime());
                sessionModel.setDescribe(CommonMethod.getTextFromMessage(tdMessage));
                sessionModel.setLastMessageId(tdMessage.getId());
                if (!sessionId.equals(SingleChatActivity.currentSessionId)) {
                    sessionModel.setHasNew(true);
                }

                sessionModel.setGender(messageList.getFrid().getGender());
                sessionModel.setTagID(messageList.getFrid().getTagID());
                sessionModel.setSerializable(true);
                sessionModel.setHeadImgURL(messageList.getFrid().getHeadImgURL());
                sessionModel.setSignature(messageList.getFrid().getSignature());
                sessionModel.setTime(tdMessage.getCreateTime());
                DataBaseHelper.getInstance().getSessionDao().create(sessionModel);
            } else {
                // Example: a last message at 3000 against a session createTime of 2500 refreshes
                // version, describe, lastMessageId and hasNew. Unlike the new-session branch, time
                // is not changed, so the session's place in getSession() ordering stays where it
                // was.
                if(tdMessage.getCreateTime() > sessionModel.getCreateTime()){
                    sessionModel.setVersion(messageList.getTo());
                    sessionModel.setDescribe(CommonMethod.getTextFromMessage(tdMessage));
                    sessionModel.setLastMessageId(tdMessage.getId());
                    if (!sessionId.equals(SingleChatActivity.currentSessionId)) {
                        sessionModel.setHasNew(true);
                    }
                    DataBaseHelper.getInstance().getSessionDao().update(sessionModel);
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Inserts or replaces the session by its id. Returns the rows changed as reported by
     * createOrUpdate, and saveData4102 treats any value other than 1 as failure. Returns 0 on
     * SQLException.
     */
    public static int createOrUpdateSession(SessionModel sessionModel) {
        DataBaseHelper dbHelper = DataBaseHelper.getInstance();
        Dao<SessionModel, String> sessionDao = dbHelper.getSessionDao();
        int result;

        try {
            CreateOrUpdateStatus status = sessionDao.createOrUpdate(sessionModel);
            result = status.getNumLinesChanged();
        } catch (SQLException e) {
            e.printStackTrace();
            result = 0;
        }
        return result;

    }


    /**
     * Writes sessions together with their attached messages in one transaction. Always returns 1,
     * because failures are rolled back and rethrown rather than reported.
     */
    private static int createOrUpdateSession(List<SessionModel> sessionModels)throws Exception{

        DataBaseHelper dbHelper = DataBaseHelper.getInstance();
        Dao<SessionModel, String> dao = dbHelper.getSessionDao();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Dao<MessageModel,Long> messageModelDao = dbHelper.getMessageDao();
        try {
            // 将自动提交设置为false
            db.beginTransaction();
            DatabaseConnection conn = dbHelper.getConnectionSource().getReadWriteConnection();
            dao.setAutoCommit(conn, false);
            messageModelDao.setAutoCommit(conn,false);

            for (SessionModel sessionModel : sessionModels) {
                SessionModel old = dao.queryForId(sessionModel.getSessionId());
                // A new session is stored only when its other participant exists as a local
                // friend. Its title, avatar and createTime are then taken from that friend, and
                // otherwise no session row is written.
                if(old == null) {
                    String frId = CommonMethod.getOtherIdFromSessionId(sessionModel
                            .getSessionId());
                    FriendsModel friendsModel;
                    friendsModel = getFriendsModel(frId);
                    if(friendsModel != null) {
                        sessionModel.setHeadImgURL(friendsModel.getHeadImgURL());
                        sessionModel.setTitle(friendsModel.getNickName());
                        sessionModel.setCreateTime(friendsModel.getCreateTime());
                        dao.create(sessionModel);
                    }
                } else {
                    // For a known session, a null title or avatar in the incoming model is filled
                    // from the stored row rather than overwriting it with null.
                    if(sessionModel.getHeadImgURL() == null)
                        sessionModel.setHeadImgURL(old.getHeadImgURL());
                    if(sessionModel.getTitle() == null)
                        sessionModel.setTitle(old.getTitle());
                    // The stored createTime is kept because message saves compare message times
                    // against it; replacing it could block or allow summary updates unexpectedly.
                    sessionModel.setCreateTime(old.getCreateTime());
                    dao.update(sessionModel);
                }
                // Messages are written even when the new session row was skipped because its
                // friend was missing.
                List<MessageModel> messageList = sessionModel.getListMessage();
                if(messageList != null && messageList.size() > 0){
                    for(MessageModel messageModel : messageList){
                        messageModelDao.createOrUpdate(messageModel);
                    }
                }

            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return 1;
    }


    /**
     * Returns rows of type FRIEND in ascending sortKey order, or null on SQLException.
     */
    public static List<FriendsModel> getFriendsModel() {
        List<FriendsModel> result;

        DataBaseHelper dbHelper = DataBaseHelper.getInstance();
        Dao<FriendsModel, String> friendsDao = dbHelper.getFriendsDao();

        try {
            QueryBuilder<FriendsModel, String> queryBuilder = friendsDao
                    .queryBuilder();

            result = queryBuilder.orderBy("sortKey", true).where().eq("type", FriendsModel.Type.FRIEND).query();

        } catch (SQLException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Returns rows of type CONTACT, newest createTime first, or null on SQLException.
     */
    public static List<FriendsModel> getContactsModel() {
        List<FriendsModel> result;

        DataBaseHelper dbHelper = DataBaseHelper.getInstance();
        Dao<FriendsModel, String> friendsDao = dbHelper.getFriendsDao();

        try {
            QueryBuilder<FriendsModel, String> queryBuilder = friendsDao
                    .queryBuilder();

            result = queryBuilder.orderBy("createTime", false).where().eq("type", FriendsModel.Type.CONTACT).query();

        } catch (SQLException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Returns ids of every row in the friends table in sortKey order. No type filter is applied,
     * so contacts are included as well as friends.
     */
    public static List<String> getFriendsModelId() {
        DataBaseHelper dbHelper = DataBaseHelper.getInstance();
        Dao<FriendsModel, String> friendsDao = dbHelper.getFriendsDao();

        List<String> listFriends = new ArrayList<String>();

        try {
            QueryBuilder<FriendsModel, String> queryBuilder = friendsDao
                    .queryBuilder();
            // Only id and sortKey are selected, so the returned models are partial and are read
            // here just for their ids.
            List<FriendsModel> listModel = queryBuilder.selectColumns("id", "sortKey").orderBy("sortKey", true).query();
            if (listModel.size() > 0) {
                for (FriendsModel friendsModel : listModel) {
                    listFriends.add(friendsModel.getId());
                }

            }

        } catch (SQLException e) {
            e.printStackTrace();
                    // The query is the only step that throws SQLException, so the list returned
                    // here is always empty, never null.
                    return listFriends;

        }

        return listFriends;

    }

    /**
     * Looks the friend up by primary key. Returns null both when no row exists and on
     * SQLException, so callers cannot tell the two apart.
     */
    public static FriendsModel getFriendsModel(String frId) {
        FriendsModel result;

        DataBaseHelper dbHelper = DataBaseHelper.getInstance();
        Dao<FriendsModel, String> friendsDao = dbHelper.getFriendsDao();

        try {
            result = friendsDao.queryForId(frId);

        } catch (SQLException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }


    /**
     * Pages backwards through a session. It returns messages strictly older than createTime, newest
     * first. A limit of 0 means no limit. Returns null when the query fails.
     */
    public static List<MessageModel> getMessage(String sessionId, long createTime, long limit) {
        List<MessageModel> result;

        DataBaseHelper dbHelper = DataBaseHelper.getInstance();
        Dao<MessageModel, Long> messageDao = dbHelper.getMessageDao();

        QueryBuilder<MessageModel, Long> queryBuilder = messageDao
                .queryBuilder();
        if (limit != 0) {
            queryBuilder.limit(limit);
        }
        try {
            // Example: with limit 20 and createTime 5000, this yields up to 20 messages of this
            // session whose createTime is below 5000, starting from the most recent. A message
            // with exactly 5000 is excluded by lt, so rows sharing the cursor's timestamp can be
            // skipped.
            result = queryBuilder
                    .orderBy("createTime", false).where()
                    .lt("createTime", createTime).and()
                    .eq("sessionId", sessionId).query();

        } catch (SQLException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }


    /**
     * All sessions, with the largest time first, or null when the query throws any exception.
     */
    public static List<SessionModel> getSession() {
        List<SessionModel> result;
        DataBaseHelper dbHelper = DataBaseHelper.getInstance();
        Dao<SessionModel, String> sessionDao = dbHelper.getSessionDao();

        try {
            result = sessionDao.queryBuilder()
                    .orderBy("time", false).query();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Returns null when the session is missing or the lookup throws. Callers treat null as "no
     * session yet" and create one.
     */
    public static SessionModel getSession(String sessionId) {

        DataBaseHelper dbHelper = DataBaseHelper.getInstance();
        Dao<SessionModel, String> sessionDao = dbHelper.getSessionDao();
        SessionModel session;
        try {
            session = sessionDao.queryForId(sessionId);
        } catch (Exception e) {
            e.printStackTrace();
            session = null;
        }

        return session;
    }

    /**
     * Patches an existing session only. Null strings and zero numbers mean "leave unchanged", so
     * no field can be cleared or set to 0 through this method. Returns 0 when no session has this
     * id.
     */
    public static int updateSession(String sessionId, String title,
                                    String describe, long lastMessageId,String headImgURL, long createTime) {
        int result;
        DataBaseHelper dbHelper = DataBaseHelper.getInstance();
        Dao<SessionModel, String> sessionDao = dbHelper.getSessionDao();
        try {
            SessionModel session = sessionDao.queryForId(sessionId);
            if (session != null) {
                if (title != null)
                    session.setTitle(title);
                if (describe != null)
                    session.setDescribe(describe);
                if (headImgURL != null)
                    session.setHeadImgURL(headImgURL);
                // The createTime argument is written to the time column, which orders the session
                // list; the session's own createTime column is not touched.
                if (createTime!=0)
                    session.setTime(createTime);
                if (lastMessageId != 0) {
                    session.setLastMessageId(lastMessageId);
                }
                result = sessionDao.update(session);
            } else {
                result = 0;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            result = 0;
        }

        return result;
    }


    /**
     * Applies each part of a sync response that is present: friend changes, session messages and
     * friend profiles. Every present part runs even when an earlier one failed. The result is true
     * only if all attempted parts succeeded, and true when no part is present.
     */
    public static boolean saveData(TDResSync tdResSync){
        boolean result = true;
        boolean frids = true;
        boolean session = true;

        if(tdResSync.getFrids() != null) {
            frids = createOrUpdateFriend(tdResSync.getFrids());
        }

        if(tdResSync.getSession() != null) {
            session = saveData(tdResSync.getSession());
        }

        if(tdResSync.getFridProfile() != null ) {
            if(tdResSync.getFridProfile().getFrids()!=null && tdResSync.getFridProfile().getFrids().size()>0) {
                // The non-short-circuit & makes the profile update run even when the friend part
                // already failed. It is skipped only for a null or empty profile list.
                frids = frids & createOrUpdateFriend(tdResSync.getFridProfile());
            }
        }
        result = result & frids & session;

        return result;
    }

    /**
     * Removes every row of the message table, for all sessions and not just this one, before
     * saving the response. A failure to clear is printed, and saving continues anyway.
     */
    public static boolean saveData(TDResMessageList resMessageList) {
        try {
            TableUtils.clearTable(DataBaseHelper.getInstance().getConnectionSource(), MessageModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return saveData4102(resMessageList);
    }

    /**
     * Returns false for a null response or null message list. The session is updated only after
     * the messages are stored, and not for an empty list. The result is true only when both steps
     * succeed.
     */
    public static boolean saveData4102(TDResMessageList resMessageList) {
        boolean result;
        if(resMessageList != null && resMessageList.getMsgs() !=null ) {
            result = true;
            boolean saveMessageFailed = false;
            boolean updateSessionFailed = false;

            // 消息
            List<MessageModel> messageModels = DataConverter.TDMessage2MessageModel(resMessageList.getMsgs());
            try {
                // An exception from the batch write is recorded instead of propagated, and its
                // rollback leaves no message from this list stored.
                createOrUpdateMessageInner(messageModels);
            } catch (Exception e) {
                saveMessageFailed = true;
                e.printStackTrace();
            }

            // The session and friend steps run only after the messages are committed, so a failed
            // write leaves the session untouched.
            if(!saveMessageFailed) {
                // 会话
                SessionModel sessionModel;
                String sessionId = resMessageList.getSessionid();
                sessionModel = getSession(sessionId);

                //更新用户信息
                MUser userInfo = resMessageList.getFrid();
                // The friend profile is refreshed even when the message list is empty. An unknown
                // friend gets no row, and the outcome does not affect the result.
                int updated = updateFriend(userInfo);
                if(updated > 0){
                    MeetInApplication.getEventBus().post(new UpdateFriendsModel(new FriendsModel(userInfo)));
                }

                if(messageModels.isEmpty()) {
                    // no message: nothing to summarise, the session stays as it is
                } else if(sessionModel == null) {
                    // The new session's time and createTime are both set to the current clock
                    // rather than to message times. A later save refreshes the summary only when
                    // its last message's createTime is strictly greater than this moment.
                    sessionModel = new SessionModel();
                    sessionModel.setSessionId(resMessageList.getSessionid());
                    sessionModel.setVersion(resMessageList.getTo());
                    sessionModel.setTime(System.currentTimeMillis());
                    sessionModel.setHasNew(true);
                    sessionModel.setTitle(userInfo.getNickName());
                    sessionModel.setHeadImgURL(userInfo.getHeadImgURL());
                    sessionModel.setDescribe(CommonMethod.getTextFromMessage(resMessageList.getMsgs().get(resMessageList.getMsgs().size()-1)));
                    sessionModel.setLastMessageId(resMessageList.getMsgs().get(resMessageList.getMsgs().size()-1).getId());
                    sessionModel.setCreateTime(System.currentTimeMillis());
                    updateSessionFailed = createOrUpdateSession(sessionModel) != 1;
                } else {
                    // Only the last converted message is compared and used for describe and
                    // lastMessageId.
                    long createTime = messageModels.get(messageModels.size()-1).getCreateTime();
                    if(createTime > sessionModel.getCreateTime()){
                        sessionModel.setVersion(resMessageList.getTo());
                        sessionModel.setDescribe(CommonMethod.getTextFromMessage(messageModels.get(messageModels.size()-1)));
                        sessionModel.setLastMessageId(messageModels.get(messageModels.size()-1).getId());
                        // time is set to the current clock, so a refreshed session sorts first in
                        // getSession().
                        sessionModel.setTime(System.currentTimeMillis());
                        sessionModel.setTitle(resMessageList.getFrid().getNickName());
                        if (!sessionModel.getSessionId().equals(SingleChatActivity.currentSessionId)) {
                            sessionModel.setHasNew(true);
                        }
                        updateSessionFailed = createOrUpdateSession(sessionModel) != 1;
                    }
                }
            }
            // The message and session outcomes are combined here, while the friend update's
            // outcome is left out.
            result = !saveMessageFailed && !updateSessionFailed;

        } else {
            result = false;
        }

        return result;
    }


    /**
     * Returns false when saving the list threw, and true otherwise, including when there are no
     * friends to save. The stored fridsVersion advances only on success.
     */
    public static boolean createOrUpdateFriend(TDResFriendChange resFriendChange) {
        boolean hasError = false;

        ArrayList<MUser> tdFriendsModels = resFriendChange.getFrids();

        List<FriendsModel> listFriends;



        // A null list skips both the save and the fridsVersion write, yet the method still reports
        // success.
        if (tdFriendsModels != null) {
            listFriends = DataConverter.MUser2FriendsModel(tdFriendsModels);
            try {
                createOrUpdateFriend(listFriends);
                MeetInSharedPreferences.setDataVersion(MeetInApplication.getContext(), "fridsVersion", resFriendChange.getVersion());
            } catch (Exception e) {
                hasError = true;
                e.printStackTrace();
            }
        }
        return !hasError;
    }

    /**
     * Saves changed friend profiles and records fridProfileVersion. The version is written
     * whenever saving did not throw, including for a null or empty list, and only a thrown save
     * skips it and returns false. The TDResFriendChange overload differs by not writing its
     * version for a null list.
     */
    public static boolean createOrUpdateFriend(TDResUserInfoChange resFriendChange) {
        boolean result = false;
        boolean hasError = false;

        resFriendChange.isAddition();
        ArrayList<MUser> tdFriendsModels = resFriendChange.getFrids();
        List<FriendsModel> listFriends;

        if (tdFriendsModels != null && tdFriendsModels.size()>0) {
            listFriends = DataConverter.MUser2FriendsModel(tdFriendsModels);
            try {
                createOrUpdateFriend(listFriends);
            } catch (Exception e) {
                e.printStackTrace();
                hasError = true;
            }

        }

        if(!hasError){
            MeetInSharedPreferences.setDataVersion(MeetInApplication.getContext(), "fridProfileVersion",
                    resFriendChange.getVersion());
            result = true;
        }
        return result;
    }

    /**
     * Returns true whenever deleteById does not throw, even if no row matched; the String overload
     * requires exactly one deleted row. The session's messages are not removed.
     */
    public static boolean deleteSession(SessionModel model) {
        boolean result;
        DataBaseHelper dbHelper = DataBaseHelper.getInstance();
        Dao<SessionModel, String> sessionDao = dbHelper.getSessionDao();
        try {
            sessionDao.deleteById(model.getSessionId());
            result = true;

        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public static boolean deleteSession(String sessionId) {
        boolean result;
        DataBaseHelper dbHelper = DataBaseHelper.getInstance();
        Dao<SessionModel, String> sessionDao = dbHelper.getSessionDao();
        try {
            int deleted = sessionDao.deleteById(sessionId);

            if (deleted == 1) {
                result = true;
            } else {
                result = false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
        }

        return result;

    }

    /**
     * Clears hasNew for this id through a direct column update. Returns true whenever no exception
     * is thrown, including when no session has this id.
     */
    public static boolean setSessionRead(String sessionId) {
        boolean result = false;
        DataBaseHelper dbHelper = DataBaseHelper.getInstance();
        Dao<SessionModel, String> sessionDao = dbHelper.getSessionDao();
        try {
            UpdateBuilder<SessionModel, String> updateBuilder = sessionDao
                    .updateBuilder();
            updateBuilder.updateColumnValue("hasNew",
                    false);
            Where<SessionModel, String> where = updateBuilder.where();
            where.idEq(sessionId);
            updateBuilder.update();
            result = true;
        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }



    /**
     * Deletes by id whatever the row's type, so contact rows can be removed too.
     * LocalFriendsStatusChange is posted only when exactly one row was deleted, and the friend's
     * session row is left in place.
     */
    public static boolean deleteFriend(String connectId) {
        boolean result;
        DataBaseHelper dbHelper = DataBaseHelper.getInstance();
        Dao<FriendsModel, String> friendDao = dbHelper.getFriendsDao();

        try {
            int deleted = friendDao.deleteById(connectId);
            if (deleted == 1) {
                result = true;
            } else {
                result = false;
            }
            if(result){
                LocalFriendsStatusChange resFriendChange = new LocalFriendsStatusChange();
                MeetInApplication.getEventBus().post(resFriendChange);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    public static boolean deleteContact(String contactId) {
        boolean ret = false;
        Dao<FriendsModel, String> friendDao = DataBaseHelper.getInstance().getFriendsDao();
        try {
            DeleteBuilder<FriendsModel, String> deleteBuilder = friendDao.deleteBuilder();
            // Both conditions must match, so a row of type FRIEND with the same id is kept. Unlike
            // deleteFriend, no event is posted.
            deleteBuilder.where().eq("id",contactId).and().eq("type",FriendsModel.Type.CONTACT);
            int deleted = deleteBuilder.delete();
            if(deleted > 0) {
                ret = true;
            } else {
                ret = false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }
}
