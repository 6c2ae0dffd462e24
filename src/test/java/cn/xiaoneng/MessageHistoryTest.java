/*
 * Checks the chat SDK's message handling without a chat window: the JSON-RPC frame around a text
 * message, the evaluate field of a rating, decoding of gzip and Base64 payloads, and the local
 * history database. Messages come from the text helper, and all of them use the SETTING id. The
 * history test sets the singleton ChatSessionManager's context and user before opening that
 * setting's database, because the database belongs to the user.
 */
package cn.xiaoneng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import cn.xiaoneng.core.ChatSessionManager;
import cn.xiaoneng.message.BaseMessage;
import cn.xiaoneng.message.EvaluateMessage;
import cn.xiaoneng.message.RequestFactory;
import cn.xiaoneng.message.TextMessage;
import cn.xiaoneng.storage.ChatDatabase;
import cn.xiaoneng.util.Base64Gzip;
import cn.xiaoneng.util.XmlUtil;

@RunWith(RobolectricTestRunner.class)
public class MessageHistoryTest {

    /** A setting of its own: chat sessions left running by the chat tests write for kf_9999_1000 from their threads. */
    static final String SETTING = "kf_9999_2000";

    /**
     * Builds a type-1 text message sent by u1 under SETTING, stamped with the current time.
     */
    static TextMessage text(String id, String body) {
        TextMessage message = new TextMessage();
        message.msgType = 1;
        message.msgId = id;
        message.text = body;
        message.senderId = "u1";
        message.settingId = SETTING;
        message.time = System.currentTimeMillis();
        return message;
    }

    /** Wire format: a text message as message XML inside a remoteSendMessage JSON-RPC frame. */
    @Test
    public void textMessageGoesOutAsXmlInsideAJsonRpcFrame() throws Exception {
        // The message body is built first and then wrapped; the frame test only requires its id
        // and text to appear in it.
        String xml = RequestFactory.buildMessageJson(RuntimeEnvironment.getApplication(), text("m1", "你好"));
        assertTrue(xml, xml.contains("m1") && xml.contains("你好"));

        // Wrapping as user u1, c1 and s1 gives a JSON frame whose method is remoteSendMessage and
        // whose params carry the body, so the id m1 shows up there.
        JSONObject frame = new JSONObject(RequestFactory.buildRemoteSendMessage("u1", "c1", "s1", xml, 1L));
        assertEquals("remoteSendMessage", frame.getString("method"));
        assertTrue(frame.getJSONArray("params").toString().contains("m1"));
    }

    /** Wire format: a rating's suggestion goes out as the JSON value inside the evaluate XML, quotes and all. */
    @Test
    public void ratingSuggestionWithQuotesReadsBackFromTheEvaluateXml() throws Exception {
        EvaluateMessage rating = new EvaluateMessage();
        rating.msgType = 5;
        rating.status = 53;
        rating.msgId = "m3";
        rating.score = 4;
        rating.proposal = "希望多讲\"真题\"";
        String xml = RequestFactory.buildMessageJson(RuntimeEnvironment.getApplication(), rating);

        // The body is parsed back by its msg element; its evaluate field holds a JSON array, and
        // the entry at index 2 must carry the suggestion with its quotes unchanged.
        Map<String, String> fields = XmlUtil.parseXmlStream("msg", xml, null);
        JSONArray evaluate = new JSONArray(fields.get("evaluate"));
        assertEquals("希望多讲\"真题\"", evaluate.getJSONObject(2).getString("value"));
    }

    /** Server payloads come gzip'd and Base64'd. */
    @Test
    public void gzipBase64PayloadDecodes() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The try block closes the gzip stream before the bytes are read, so the gzip trailer is
        // written; without it the payload would be cut short.
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write("<msg>在线客服</msg>".getBytes(StandardCharsets.UTF_8));
        }
        // NO_WRAP keeps the Base64 on one line with no line breaks.
        String payload = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        assertEquals("<msg>在线客服</msg>", Base64Gzip.decodeGzipBase64(payload));
    }

    /** Local history: messages saved for a setting come back from the user's database in order. */
    @Test
    public void savedMessagesComeBackFromTheUsersDatabase() {
        ChatSessionManager manager = ChatSessionManager.getInstance();
        // Context and uid must be set before initDatabase, which opens that user's database for
        // the setting.
        manager.context = RuntimeEnvironment.getApplication();
        manager.uid = "u1";
        manager.initDatabase(SETTING);
        ChatDatabase history = manager.messageQueue;

        history.saveMessage(text("m1", "第一条"), SETTING, false);
        history.saveMessage(text("m2", "第二条"), SETTING, false);

        // Two saves in order come back in that order: the first text, then m2.
        List<BaseMessage> loaded = history.loadMessages(SETTING);
        assertEquals(2, loaded.size());
        assertEquals("第一条", loaded.get(0).text);
        assertEquals("m2", loaded.get(1).msgId);

        // Session info is stored as a JSON string keyed by its setting id, and is found again
        // among all sessions.
        history.saveChatSessionInfo(SETTING, "{\"settingid\":\"" + SETTING + "\"}");
        assertTrue(history.loadAllChatSessionInfo().containsKey(SETTING));
    }
}
