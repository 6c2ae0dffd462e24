/*
 * Stores chat messages, per-group session info JSON and one basic-info JSON string in SQLite, with
 * every query going through PlutoSqliteInstrumentation on a database obtained from the
 * DatabaseManager singleton. The constructor initializes DatabaseManager, and every other method
 * reaches it through getInstance, so an instance must be constructed before any other call. Each
 * message is turned into a JSON string stored in the msgjson column, and loadMessages reads the
 * message type back out of that JSON to rebuild the right subclass. The save methods are upserts:
 * an existence check (isNewMessage, hasChatSessionInfo, hasBasicInfo) decides between insert and
 * update. Exceptions are caught and printed in every method except the constructor and close.
 */
package cn.xiaoneng.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.xiaoneng.core.ChatSessionManager;
import cn.xiaoneng.database.DatabaseConfig;
import cn.xiaoneng.database.DatabaseManager;
import cn.xiaoneng.message.BaseMessage;
import cn.xiaoneng.message.FileMessage;
import cn.xiaoneng.message.PictureMessage;
import cn.xiaoneng.message.RichTextMessage;
import cn.xiaoneng.message.TextMessage;
import cn.xiaoneng.message.VideoMessage;
import cn.xiaoneng.message.VoiceMessage;
import cn.xiaoneng.util.Logger2;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatDatabase {
    /**
     * Records the xpush flag passed to the most recent saveMessage call.
     */
    private boolean xpushMode = false;

    /**
     * Hands the configuration to the shared DatabaseManager; constructing a second instance calls
     * init again on that same singleton.
     */
    public ChatDatabase(DatabaseConfig databaseConfig) {
        DatabaseManager.init(databaseConfig);
    }

    /**
     * Closes the shared database held by DatabaseManager, which is also what every other method
     * here uses.
     */
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * In xpush mode, replaces the type-specific JSON with a flat object holding textmsg,
     * settingid, uname and uicon taken from the base message; otherwise, or if building that
     * object throws, the type-specific JSON is returned unchanged.
     */
    private String buildMsgJson(boolean inXpushMode, String coreMsgJson, BaseMessage baseMsg) {
        if (inXpushMode) {
            try {
                JSONObject json = new JSONObject();
                json.put("textmsg", baseMsg.text);
                json.put("settingid", baseMsg.settingId);
                json.put("uname", baseMsg.userName);
                json.put("uicon", baseMsg.userIcon);
                String textMsg = json.toString();
                if (!TextUtils.isEmpty(textMsg)) {
                    return textMsg;
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return coreMsgJson;
    }


    /**
     * Serializes the message by type and upserts it into the table that ChatSessionManager maps
     * groupId to, keyed by msgid; a null message is ignored.
     */
    public void saveMessage(BaseMessage baseMsg, String groupId, boolean inXpushMode) {
        if (baseMsg == null) {
            return;
        }
        try {
            // Stored before the switch, so the field reflects this call even when the message type
            // is not handled and nothing is written.
            xpushMode = inXpushMode;
            Object[] args = null;
            String coreMsgJson = null;
            // Type codes handled: 1 text, 2 picture, 4 file, 6 voice, 7 rich text, 8 video; each
            // branch casts to its subclass, so a msgType that disagrees with the runtime class
            // throws ClassCastException, which the outer catch prints.
            switch (baseMsg.msgType) {
                case 1: {
                    TextMessage textMsg = (TextMessage) baseMsg;
                    coreMsgJson = textMsg.toJson();
                    coreMsgJson = buildMsgJson(inXpushMode, coreMsgJson, baseMsg);
                    Logger2.debug("未读消息，" + "从数据库中读取到的消息=msgjsonstr====" + coreMsgJson + ",message.uid=" + baseMsg.senderId);
                    // Argument order must match the column list of the insert below: msgid, uid,
                    // settingid, sessionid, msgjson, msgtime.
                    args = new Object[]{baseMsg.msgId, baseMsg.senderId, baseMsg.settingId, baseMsg.sessionId, coreMsgJson,
                            baseMsg.time};
                } break;
                case 2: {
                    PictureMessage pictureMsg = (PictureMessage) baseMsg;
                    coreMsgJson = pictureMsg.toJson();
                    coreMsgJson = buildMsgJson(inXpushMode, coreMsgJson, baseMsg);
                    args = new Object[]{baseMsg.msgId, baseMsg.senderId, baseMsg.settingId, baseMsg.sessionId, coreMsgJson,
                            baseMsg.time};
                } break;
                // Voice messages skip buildMsgJson, so their stored JSON is the voice toJson
                // output even in xpush mode.
                case 6: {
                    VoiceMessage voiceMsg = (VoiceMessage) baseMsg;
                    coreMsgJson = voiceMsg.toJson();
                    args = new Object[]{baseMsg.msgId, baseMsg.senderId, baseMsg.settingId, baseMsg.sessionId, coreMsgJson,
                            baseMsg.time};
                } break;
                case 8: {
                    VideoMessage videoMsg = (VideoMessage) baseMsg;
                    coreMsgJson = videoMsg.toJson();
                    coreMsgJson = buildMsgJson(inXpushMode, coreMsgJson, baseMsg);
                    args = new Object[]{baseMsg.msgId, baseMsg.senderId, baseMsg.settingId, baseMsg.sessionId, coreMsgJson,
                            baseMsg.time};
                } break;
                case 7: {
                    RichTextMessage richTxtMsg = (RichTextMessage) baseMsg;
                    coreMsgJson = richTxtMsg.toJson();
                    coreMsgJson = buildMsgJson(inXpushMode, coreMsgJson, baseMsg);
                    args = new Object[]{baseMsg.msgId, baseMsg.senderId, baseMsg.settingId, baseMsg.sessionId, coreMsgJson,
                            baseMsg.time};
                } break;
                case 4: {
                    FileMessage fileMsg = (FileMessage) baseMsg;
                    coreMsgJson = fileMsg.toJson();
                    coreMsgJson = buildMsgJson(inXpushMode, coreMsgJson, baseMsg);
                    args = new Object[]{baseMsg.msgId, baseMsg.senderId, baseMsg.settingId, baseMsg.sessionId, coreMsgJson,
                            baseMsg.time};
                } break;
                // Any other type leaves args null, and the guard below then skips the write
                // entirely.
                default:
                    break;
            }
            // A message whose JSON is null or only whitespace is not written.
            if (args != null && coreMsgJson != null && coreMsgJson.trim().length() > 0) {
                SQLiteDatabase sqlDB = DatabaseManager.getInstance().getWritableDatabase();
                // The table name comes from ChatSessionManager, so the same message can land in
                // different tables depending on groupId.
                String tableName = ChatSessionManager.getInstance().getMsgTableName(groupId);
                // In xpush mode the row is inserted first when its msgid is absent, so the
                // isNewMessage check below finds it and then takes the update branch instead of
                // inserting again.
                if (inXpushMode && isNewMessage(baseMsg.msgId, tableName)) {
                    Logger2.debug("存入数据的xpush消息的时间==" + baseMsg.time + ",内容=" + coreMsgJson + ",message.msgid=" + baseMsg.msgId);
                    PlutoSqliteInstrumentation.execSQL(sqlDB,"insert into " + tableName
                            + "(msgid,uid,settingid,sessionid,msgjson,msgtime)" + "values(?,?,?,?,?,?)", args);
                }
                // When isNewMessage fails with an exception it returns false, so a failed lookup
                // falls through to the update branch rather than inserting.
                if (isNewMessage(baseMsg.msgId, tableName)) {
                    PlutoSqliteInstrumentation.execSQL(sqlDB,"insert into " + tableName
                            + "(msgid,uid,settingid,sessionid,msgjson,msgtime)" + "values(?,?,?,?,?,?)", args);
                } else {
                    // An existing row only gets its msgjson replaced; uid, settingid, sessionid
                    // and msgtime keep the values from the first insert.
                    ContentValues upValues = new ContentValues();
                    upValues.put("msgjson", coreMsgJson);
                    PlutoSqliteInstrumentation.update(sqlDB,tableName, upValues, "msgid=?", new String[] { baseMsg.msgId });
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * Returns the stored messages for a group in ascending msgtime, then msgid, order; returns
     * null when the query finds no rows or anything throws, and may return an empty list when rows
     * exist but none can be parsed into a handled type.
     */
    public List<BaseMessage> loadMessages(String groupId) {
        List<BaseMessage> messageList = null;
        try {
            messageList = new ArrayList<BaseMessage>();
            Cursor cursor = null;
            SQLiteDatabase sqlDB = DatabaseManager.getInstance().getReadableDatabase();
            String tableName = ChatSessionManager.getInstance().getMsgTableName(groupId);
            // The shared listMsg table holds rows for many groups, so only it is filtered by
            // settingid equal to groupId; any other table is read whole.
            if (tableName.equals("listMsg")) {
                // 按settingId获取所有消息，按时间、msgid排序
                cursor = PlutoSqliteInstrumentation.rawQuery(sqlDB,"select * from listMsg where settingid=? order by msgtime,msgid asc",
                        new String[] { groupId });

            } else {
                // 获取出所有的用户消息，并且按时间、msgid排序
                cursor = PlutoSqliteInstrumentation.rawQuery(sqlDB,"select * from " + tableName + " order by msgtime,msgid asc", null);
            }

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String msgId = cursor.getString(cursor.getColumnIndex("msgid"));
                    // Rows without a msgid are skipped instead of producing a message.
                    if (TextUtils.isEmpty(msgId)) {
                        continue;
                    }
                    String uid = cursor.getString(cursor.getColumnIndex("uid"));
                    String sid = cursor.getString(cursor.getColumnIndex("settingid"));
                    String sessionid = cursor.getString(cursor.getColumnIndex("sessionid"));
                    String msgJsonStr = cursor.getString(cursor.getColumnIndex("msgjson"));
                    String sMsgTime = cursor.getString(cursor.getColumnIndex("msgtime"));
                    // msgtime is read as a string and parsed, so a non-numeric value throws
                    // NumberFormatException and the catch below turns the whole load into null,
                    // not just that row.
                    long msgtime = Long.parseLong(sMsgTime);
                    // The type comes from the stored JSON rather than a column, so it follows
                    // whatever JSON saveMessage wrote, including the flat xpush form.
                    int msgType = BaseMessage.getMsgType(msgJsonStr);
                    switch (msgType) {
                        case 1: {
                            messageList.add(TextMessage.parseFromJson(msgId, uid, sid, sessionid, msgJsonStr, msgtime));
                        } break;
                        case 2: {
                            messageList.add(PictureMessage.parsePictureSend(msgId, uid, sid, sessionid, msgJsonStr, msgtime));
                        } break;
                        case 6: {
                            messageList.add(VoiceMessage.parseFromJson(msgId, uid, sid, sessionid, msgJsonStr, msgtime));
                        } break;
                        case 8: {
                            messageList.add(VideoMessage.parseFromJson(msgId, uid, sid, sessionid, msgJsonStr, msgtime));
                        } break;
                        case 7: {
                            messageList.add(RichTextMessage.parseRichTextSend(msgId, uid, sid, sessionid, msgJsonStr, msgtime));
                        } break;
                        case 4: {
                            messageList.add(FileMessage.parseFileSend(msgId, uid, sid, sessionid, msgJsonStr, msgtime));
                        } break;
                        // Rows whose JSON yields an unhandled type are dropped silently.
                        default:
                            break;
                    }

                }
                PlutoSqliteInstrumentation.cursorClose(cursor);
            } else {
                if (cursor != null) {
                    PlutoSqliteInstrumentation.cursorClose(cursor);
                }
                // No rows is reported as null, not as an empty list, so callers must check for
                // null.
                messageList = null;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // Discards any messages already collected; a single failing row makes the result null.
            messageList = null;
        }
        return messageList;
    }

    /**
     * Returns true only when the query ran and found no row with this msgid; an exception leaves
     * the result false, so on error the message counts as already stored.
     */
    public boolean isNewMessage(String msgId, String tableName) {
        boolean isNewMsg = false;
        try {
            Cursor cursor = PlutoSqliteInstrumentation.rawQuery(DatabaseManager.getInstance().getReadableDatabase(),"select * from " + tableName + " where msgid=?",
                    new String[] { msgId });
            if (cursor != null && cursor.getCount() > 0) {
                PlutoSqliteInstrumentation.cursorClose(cursor);
            } else {
                isNewMsg = true;
                if (cursor != null) {
                    PlutoSqliteInstrumentation.cursorClose(cursor);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return isNewMsg;
    }

    /**
     * Upserts the session info JSON keyed by settingid equal to groupId; null or whitespace-only
     * JSON is ignored and nothing is written.
     */
    public void saveChatSessionInfo(String groupId, String chatInfoJsonStr) {
        try {
            SQLiteDatabase sqlDB = DatabaseManager.getInstance().getWritableDatabase();
            if (chatInfoJsonStr == null || chatInfoJsonStr.trim().length() == 0) {
                return;
            }
            // Update covers every row with this settingid, so duplicates, if present, all get the
            // same JSON.
            if (hasChatSessionInfo(groupId)) {
                ContentValues upValues = new ContentValues();
                upValues.put("chatinfojson", chatInfoJsonStr);
                PlutoSqliteInstrumentation.update(sqlDB,"chatSessionsInfo", upValues, "settingid=?", new String[] { groupId });
            } else {
                PlutoSqliteInstrumentation.execSQL(sqlDB,"insert into chatSessionsInfo(settingid,chatinfojson)" + "values(?,?)",
                        new Object[] { groupId, chatInfoJsonStr });
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Returns true when at least one chatSessionsInfo row has this settingid; on an exception it
     * returns false, which makes saveChatSessionInfo insert.
     */
    public boolean hasChatSessionInfo(String groupId) {
        boolean b = false;
        try {
            Cursor cursor = PlutoSqliteInstrumentation.rawQuery(DatabaseManager.getInstance().getReadableDatabase(),"select * from chatSessionsInfo where settingid=?",
                    new String[] { groupId });
            if (cursor != null && cursor.getCount() > 0) {
                b = true;
                PlutoSqliteInstrumentation.cursorClose(cursor);
            } else {
                b = false;
                if (cursor != null) {
                    PlutoSqliteInstrumentation.cursorClose(cursor);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return b;
    }


    /**
     * Builds a settingid to JSON map from every chatSessionsInfo row; returns null both for an
     * empty table and on failure.
     */
    public Map<String, String> loadAllChatSessionInfo() {
        Map<String, String> configmap = null;
        try {
            configmap = new HashMap<String, String>();
            Cursor cursor = PlutoSqliteInstrumentation.rawQuery(DatabaseManager.getInstance().getReadableDatabase(),"select * from chatSessionsInfo", null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String settingid = cursor.getString(cursor.getColumnIndex("settingid"));
                    String value = cursor.getString(cursor.getColumnIndex("chatinfojson"));
                    // If two rows share a settingid, the one read later overwrites the earlier
                    // entry.
                    configmap.put(settingid, value);
                }
                PlutoSqliteInstrumentation.cursorClose(cursor);
            } else {
                if (cursor != null) {
                    PlutoSqliteInstrumentation.cursorClose(cursor);
                }
                configmap = null;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            configmap = null;
        }
        return configmap;
    }


    /**
     * Keeps basicInfo as a single logical record: the update has no where clause and so rewrites
     * every row, and an insert happens only when the table is empty.
     */
    public void saveBasicInfo(String basicInfoJson) {
        try {
            SQLiteDatabase sqlDB = DatabaseManager.getInstance().getWritableDatabase();
            if (basicInfoJson == null || basicInfoJson.trim().length() == 0) {
                return;
            }
            if (hasBasicInfo()) {
                ContentValues upValues = new ContentValues();
                upValues.put("basicinfojson", basicInfoJson);
                PlutoSqliteInstrumentation.update(sqlDB,"basicInfo", upValues, null, null);
            } else {
                PlutoSqliteInstrumentation.execSQL(sqlDB,"insert into basicInfo(basicinfojson)" + "values(?)", new Object[] { basicInfoJson });
            }
            // Unlike the other writers, this method closes the shared database after writing.
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Returns true when basicInfo has any row at all; an exception also yields false.
     */
    public boolean hasBasicInfo() {
        boolean b = false;
        try {
            Cursor cursor = PlutoSqliteInstrumentation.rawQuery(DatabaseManager.getInstance().getReadableDatabase(),"select * from basicInfo", null);
            if (cursor != null && cursor.getCount() > 0) {
                b = true;
                PlutoSqliteInstrumentation.cursorClose(cursor);
            } else {
                b = false;
                if (cursor != null) {
                    PlutoSqliteInstrumentation.cursorClose(cursor);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return b;
    }


    /**
     * Returns the basicinfojson of the first row the query yields, or null when the table is
     * empty.
     */
    public String loadBasicInfo() {
        String basicInfoJson = null;
        try {
            Cursor cursor = PlutoSqliteInstrumentation.rawQuery(DatabaseManager.getInstance().getReadableDatabase(),"select * from basicInfo", null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    basicInfoJson = cursor.getString(cursor.getColumnIndex("basicinfojson"));
                }
                PlutoSqliteInstrumentation.cursorClose(cursor);
            } else {
                if (cursor != null) {
                    PlutoSqliteInstrumentation.cursorClose(cursor);
                }
                basicInfoJson = null;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return basicInfoJson;
    }

    /**
     * A null where clause deletes every row in chatSessionsInfo.
     */
    public void clearChatSessionInfo() {
        try {
            PlutoSqliteInstrumentation.delete(DatabaseManager.getInstance().getWritableDatabase(), "chatSessionsInfo", null, null);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * Removes every session info row whose settingid matches; a settingid that is not present
     * deletes nothing.
     */
    public void deleteChatSessionInfo(String settingId) {
        try {
            PlutoSqliteInstrumentation.delete(DatabaseManager.getInstance().getWritableDatabase(), "chatSessionsInfo", "settingid=?",
                    new String[] { settingId });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

}
