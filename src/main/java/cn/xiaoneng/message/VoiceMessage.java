/*
 * Holds voice chat messages (type 6) and converts them from a server field map, from a stored JSON
 * record and back to JSON. parseFromMap stores the "sourceurl" link as voiceUrl and the "url" link
 * as voiceMp3, unescaping "&amp;" in both. It sets an ".amr" local path under the "xn_audio_dir"
 * config entry, keyed by message id, and fills sender details from a user JSON object. It neither
 * queues the message nor changes session flags. parseFromJson applies only the keys that are
 * present, and toJson writes those same keys plus the ids.
 */
package cn.xiaoneng.message;

import java.util.Map;

import org.json.JSONObject;

import cn.xiaoneng.core.ChatSessionManager;
import cn.xiaoneng.util.Logger2;

/** 语音消息
 */
public class VoiceMessage extends BaseMessage {
    public String voiceName;       // 文件名称
    public String voiceType;          //文件类型
    public String voiceUrl;    //文件url
    public String voiceLocal;       //文件的本地路径
    /**
     * Comes from the map's "url" field, while voiceUrl comes from "sourceurl".
     */
    public String voiceMp3;
    public int voiceLength; // 播放时长
    public String fileSize;   //文件的尺寸
    /**
     * parseFromMap does not set this; it only passes through the JSON store and reload.
     */
    public boolean moreLength;

    /**
     * msgType 6 is also the only type parseFromMap accepts.
     */
    public VoiceMessage(){
        msgType = 6;
        voiceName = null;
        voiceType = null;
        voiceUrl  = null;
        voiceMp3 = null;
        voiceLocal = null;
        voiceLength = 0;
        fileSize=null;
        moreLength = false;
    }

    public static VoiceMessage parseFromMap(String to, JSONObject user, long time, Map<String, String> msgMap){
        try {
            VoiceMessage msg = new VoiceMessage();
            if(msgMap == null || msgMap.size() <= 0)
                return null;
            // A missing or non-numeric "type" throws, and the outer catch returns null.
            int msgType = Integer.valueOf(msgMap.get("type")).intValue();
            if(msgType != 6) {
                return null;
            }
            msg.senderId = to;
            msg.time = time;
            msg.msgType = msgType;
            msg.msgId = msgMap.get("msgid");
            if(msgMap.containsKey("settingid")){
                msg.settingId = msgMap.get("settingid");
            }

            msg.settingName = msgMap.get("settingname");
            msg.sessionId = msgMap.get("sessionid");
            // text is set only when "msg" is present and not blank.
            if(msgMap.get("msg") != null && msgMap.get("msg").trim().length() != 0)
                msg.text = msgMap.get("msg");
            // An absent or non-integer length gives 0.
            String len = msgMap.get("length");
            if(len == null){
                msg.voiceLength = 0;
            }
            else {
                try {
                    msg.voiceLength = Integer.parseInt(len);
                }
                catch (Exception ex){
                    msg.voiceLength = 0;
                }
            }
            // Both "sourceurl" and "url" must be present; otherwise replace throws on null and the
            // parse returns null.
            msg.voiceUrl = msgMap.get("sourceurl").replace("&amp;","&");
            msg.voiceMp3 = msgMap.get("url").replace("&amp;","&");
            msg.voiceType = msgMap.get("extension");
            msg.fileSize = msgMap.get("size");
            // Example: with the config directory "/x/" and msgId "m1", voiceLocal is "/x/m1.amr".
            msg.voiceLocal = ChatSessionManager.getInstance().getConfig().get("xn_audio_dir")+msg.msgId+".amr";
            // The display name falls back from externalname to nickname to username, stopping at
            // the first non-blank value.
            if (user != null){
                if(user.has("externalname")){
                    msg.userName = user.getString("externalname");
                }
                if(msg.userName == null || msg.userName.trim().length() == 0) {
                    if (user.has("nickname")) msg.userName = user.getString("nickname");
                }
                if(msg.userName == null || msg.userName.trim().length() == 0){
                    if(user.has("username")) msg.userName = user.getString("username");
                }
                if(user.has("signature")) msg.signature = user.getString("signature");
                if(user.has("usericon")) msg.userIcon = user.getString("usericon");
            }

            // The icon's local name is the URL's last path segment, or a timestamp name when there
            // is no icon URL.
            String iconName = null;
            if(msg.userIcon != null && msg.userIcon.trim().length() != 0){
                iconName = msg.userIcon.substring(msg.userIcon.lastIndexOf("/") + 1);
            }else{
                iconName = System.currentTimeMillis() + "_kf_icon";
            }
            msg.userIconLocal = ChatSessionManager.getInstance().getConfig().get("xn_pic_dir") + iconName;
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Rebuilds a stored outgoing voice message: from becomes senderId and to becomes settingId.
     * Absent keys keep the constructor's values. A key of the wrong type stops the remaining keys
     * through the inner catch, but the message is still returned.
     */
    public static VoiceMessage parseFromJson(String msgId, String from, String to, String seid, String msg, long time){
        try{
            VoiceMessage message = new VoiceMessage();
            message.msgId = msgId;
            message.msgType = 6;
            message.senderId = from;
            message.settingId = to;
            message.sessionId = seid;
            message.time = time;
            message.outgoing = true;
            try {
                JSONObject jObject = new JSONObject(msg);
                if(jObject.has("sendstatus")) message.sendStatus = jObject.getInt("sendstatus");
                if(jObject.has("settingname")) message.settingName = jObject.getString("settingname");
                if(jObject.has("settingicon")) message.settingIcon = jObject.getString("settingicon");
                if(jObject.has("textmsg")) message.text = jObject.getString("textmsg");
                if(jObject.has("voicename")) message.voiceName = jObject.getString("voicename");
                if(jObject.has("voicetype")) message.voiceType = jObject.getString("voicetype");
                if(jObject.has("voicelocal")) message.voiceLocal = jObject.getString("voicelocal");
                if(jObject.has("voiceurl")) message.voiceUrl = jObject.getString("voiceurl");
                if(jObject.has("voicemp3")) message.voiceMp3 = jObject.getString("voicemp3");
                if(jObject.has("filesize")) message.fileSize = jObject.getString("filesize");
                if(jObject.has("voicelength")) message.voiceLength = jObject.getInt("voicelength");
                if(jObject.has("uname")) message.userName = jObject.getString("uname");
                if(jObject.has("uicon")) message.userIcon = jObject.getString("uicon");
                if(jObject.has("uiconlocal")) message.userIconLocal = jObject.getString("uiconlocal");
                if(jObject.has("usignature")) message.signature = jObject.getString("usignature");
                // optBoolean gives false for a non-boolean value instead of throwing.
                if(jObject.has("morelength")) message.moreLength = jObject.optBoolean("morelength");
            } catch(Exception ex){
                ex.printStackTrace();
            }
            return message;
        } catch(Exception ex){
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Null fields are dropped by JSONObject.put. The keys "msgid", "msgtype", "uid", "sessionid"
     * and "settingid" are written, but parseFromJson takes those values from its arguments.
     */
    public String toJson(){
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("msgid",msgId);
            jObject.put("sendstatus",sendStatus);
            jObject.put("msgtype",msgType);
            jObject.put("uid",senderId);
            jObject.put("uname",userName);
            jObject.put("uicon",userIcon);
            jObject.put("uiconlocal",userIconLocal);
            jObject.put("usignature",signature);
            jObject.put("textmsg",text);
            jObject.put("sessionid",sessionId);
            jObject.put("settingid",settingId);
            jObject.put("settingname",settingName);
            jObject.put("settingicon",settingIcon);
            jObject.put("voicename",voiceName);
            jObject.put("voicetype",voiceType);
            jObject.put("voiceurl",voiceUrl);
            jObject.put("voicemp3",voiceMp3);
            jObject.put("voicelocal",voiceLocal);
            jObject.put("voicelength",voiceLength);
            jObject.put("filesize",fileSize);
            jObject.put("morelength",moreLength);
            Logger2.info("语音消息   msg = "+jObject.toString());
            return jObject.toString();
        } catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }
}
