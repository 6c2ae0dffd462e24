/*
 * Produces the strings sent to the chat server. buildMessageJson picks a MessageXmlBuilder method
 * from a message's type and status and returns that XML. The other builders each wrap a method
 * name and a positional params array in a JSON object. Two builders read shared values from the
 * ChatSessionManager singleton: userLevel for parent-page messages, and userRank with userTag for
 * roomConnect. Each JSON builder creates its object before any put, so a JSONException is only
 * logged and the object built so far is still returned.
 */
package cn.xiaoneng.message;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.xiaoneng.core.ChatSessionManager;
import cn.xiaoneng.util.Logger2;

/**
 * Builds JSON request payloads and message XML.
 */
public class RequestFactory {

    /**
     * Despite the name, the result is XML. The message is cast to the subclass matching msgType (1
     * text, 2 picture, 6 voice, 8 video, 4 file, 5 evaluate), so a mismatched object throws
     * ClassCastException. Any other type yields null.
     */
    public static String buildMessageJson(Context context, BaseMessage message) {
        if (message.msgType == 1) {
            MessageXmlBuilder xmlBuilder = MessageXmlBuilder.getInstance();
            String msgId = message.msgId;
            TextMessage tm = (TextMessage) message;
            return xmlBuilder.buildTextMessage(msgId, tm.text, tm.fontSize, tm.color, tm.bold, tm.italic, tm.underline);
        } else if (message.msgType == 2) {
            MessageXmlBuilder xmlBuilder = MessageXmlBuilder.getInstance();
            String msgId = message.msgId;
            PictureMessage pm = (PictureMessage) message;
            // The thumbnail URL becomes the url attribute and the source URL becomes sourceurl.
            return xmlBuilder.buildImageMessage(msgId, pm.pictureThumbUrl, pm.pictureSourceUrl, pm.emotion, pm.pictureName, pm.fileSize, pm.pictureType);
        } else if (message.msgType == 6) {
            MessageXmlBuilder xmlBuilder = MessageXmlBuilder.getInstance();
            String msgId = message.msgId;
            VoiceMessage vm = (VoiceMessage) message;
            // voiceMp3 fills url and voiceUrl fills sourceurl.
            return xmlBuilder.buildVoiceMessage(msgId, vm.voiceMp3, vm.voiceUrl, vm.fileSize, vm.voiceLength);
        } else if (message.msgType == 8) {
            MessageXmlBuilder xmlBuilder = MessageXmlBuilder.getInstance();
            String msgId = message.msgId;
            VideoMessage vm = (VideoMessage) message;
            return xmlBuilder.buildVideoMessage(msgId, vm.videoUrl, vm.pictureUrl, vm.videoName, vm.fileSize, vm.videoLength, vm.videoType);
        } else if (message.msgType == 4) {
            MessageXmlBuilder xmlBuilder = MessageXmlBuilder.getInstance();
            String msgId = message.msgId;
            FileMessage fm = (FileMessage) message;
            return xmlBuilder.buildFileMessage(msgId, fm.fileUrl, fm.fileName, fm.fileSize, fm.fileType);
        } else if (message.msgType == 5) {
            // For type 5 the status picks the builder: 53 evaluation, 58 parent page, 55 product
            // info, 57 language. Any other status falls through to return null.
            if (message.status == 53) {
                MessageXmlBuilder xmlBuilder = MessageXmlBuilder.getInstance();
                String msgId = message.msgId;
                EvaluateMessage evm = (EvaluateMessage) message;
                return xmlBuilder.buildEvaluateMessage(msgId, evm.score, evm.problemCode, evm.proposal, evm.remarkTime, evm.goodsName);
            } else if (message.status == 58) {
                MessageXmlBuilder xmlBuilder = MessageXmlBuilder.getInstance();
                String msgId = message.msgId;
                EvaluateMessage evm = (EvaluateMessage) message;
                // The user level comes from the shared ChatSessionManager, not from the message.
                return xmlBuilder.buildParentPageMessage(msgId, evm.itemParam, evm.sellerName,
                        ChatSessionManager.getInstance().userLevel, evm.scenes);
            } else if (message.status == 55) {
                // evaluateTag must be non-null here, because buildProductInfoMessage calls
                // contains on it.
                return MessageXmlBuilder.getInstance().buildProductInfoMessage(message.msgId,
                        ((EvaluateMessage) message).evaluateTag);
            } else if (message.status == 57) {
                return MessageXmlBuilder.getInstance().buildLanguageMessage(message.msgId,
                        ((EvaluateMessage) message).evaluateId);
            }
        }
        return null;
    }

    /**
     * Builds the roomConnect request.
     */
    public static String buildRoomConnect(String scene, String userId, String startPageUrl, String appkey, String cookieid,
                                          int external1, int external2, int external3, String lastVisit, int transRobot,
                                          String transReason) {
        JSONObject jobject = null;
        try {
            jobject = new JSONObject();
            jobject.put("method", "roomConnect");
            JSONArray params = new JSONArray();

            JSONObject paramsJObj = null;
            paramsJObj = new JSONObject();
            // userrank and usertag are read from the shared ChatSessionManager when the request is
            // built, so they reflect whatever it holds at that moment.
            paramsJObj.put("userrank", ChatSessionManager.getInstance().userRank);
            paramsJObj.put("usertag", ChatSessionManager.getInstance().userTag);
            Logger2.debug("userinfo.toString()==tchat======" + paramsJObj.toString());

            // params is positional: the order of these puts fixes each value's index, so inserting
            // or reordering one shifts every later value. The array ends with 15 entries: the 11
            // arguments, then 0, 0, an empty string and the user info object.
            params.put(scene);
            params.put(userId);
            params.put(startPageUrl);
            params.put(appkey);
            params.put(cookieid);
            params.put(external1);
            params.put(external2);
            params.put(external3);
            params.put(lastVisit);
            params.put(transRobot);
            params.put(transReason);
            params.put(0);
            params.put(0);
            params.put("");
            params.put(paramsJObj);
            jobject.put("params", params);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return jobject.toString();
    }

    /**
     * Example: ("a", "p") gives {"method":"remoteKeepAlive","params":["a","p"]}. The argument
     * named method is sent as a param, not as the method name.
     */
    public static String buildRemoteKeepAlive(String method, String page) {
        JSONObject jobject = null;
        try {
            jobject = new JSONObject();
            jobject.put("method", "remoteKeepAlive");
            JSONArray params = new JSONArray();
            params.put(method);
            params.put(page);
            jobject.put("params", params);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return jobject.toString();
    }

    public static String buildRemoteEndConnection(String userId, String chatId) {
        JSONObject jobject = null;
        try {
            jobject = new JSONObject();
            jobject.put("method", "remoteEndConnection");
            JSONArray params = new JSONArray();
            params.put(userId);
            params.put(chatId);
            jobject.put("params", params);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return jobject.toString();
    }

    /**
     * creatTime is stored as a JSON number, while msgType and msgIndex stay strings.
     */
    public static String buildRemoteSendMessage(String loginId, String chatId, String msgType, String msgIndex, long creatTime) {
        JSONObject jobject = null;
        try {
            jobject = new JSONObject();
            jobject.put("method", "remoteSendMessage");
            JSONArray params = new JSONArray();
            params.put(loginId);
            params.put(chatId);
            params.put(msgType);
            params.put(msgIndex);
            params.put(creatTime);
            jobject.put("params", params);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return jobject.toString();
    }

    public static String buildPredictMessage(String assistantId, String predictstr, String loggedInUserId) {
        JSONObject jobject = null;
        try {
            jobject = new JSONObject();
            jobject.put("method", "onPredictMessage");
            JSONArray params = new JSONArray();
            params.put(assistantId);
            params.put(predictstr);
            params.put(loggedInUserId);
            jobject.put("params", params);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return jobject.toString();
    }

    public static String buildRemoteRequestEvaluate(String sign, String userId, String chatId, String menu) {
        JSONObject jobject = null;
        try {
            jobject = new JSONObject();
            // The method string is sent exactly as written here, so changing its spelling changes
            // the request.
            jobject.put("method", "remoteRequestEvalute");
            JSONArray params = new JSONArray();
            params.put(sign);
            params.put(userId);
            params.put(chatId);
            params.put(menu);
            jobject.put("params", params);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return jobject.toString();
    }

    /**
     * Eight positional params, mixing ints and strings in the order of the arguments.
     */
    public static String buildRemoteTransferAction(int userRank, String transferState, String userId, int isBack,
                                                   String msgId, String skillId, String lastvisit, String goodsDetails) {
        JSONObject jobject = null;
        try {
            jobject = new JSONObject();
            jobject.put("method", "remoteTransferAction");
            JSONArray params = new JSONArray();
            params.put(userRank);
            params.put(transferState);
            params.put(userId);
            params.put(isBack);
            params.put(msgId);
            params.put(skillId);
            params.put(lastvisit);
            params.put(goodsDetails);
            jobject.put("params", params);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return jobject.toString();
    }

    public static String buildRemoteRequestUserManager(String scene, String userId, int type, String data) {
        JSONObject jobject = null;
        try {
            jobject = new JSONObject();
            jobject.put("method", "remoteRequestUserManager");
            JSONArray params = new JSONArray();
            params.put(scene);
            params.put(userId);
            params.put(type);
            // A fixed 0 sits between type and data as the fourth param.
            params.put(0);
            params.put(data);
            jobject.put("params", params);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return jobject.toString();
    }
}
