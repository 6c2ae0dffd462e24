/*
 * Holds video chat messages (type 8) and converts them from a server field map, from a stored JSON
 * record and back to JSON. parseFromMap unescapes "&amp;" in the video and thumbnail URLs and
 * fills sender details from a user JSON object. It also derives local file paths for the video and
 * its thumbnail from the "xn_audio_dir" config entry plus the message id. Unlike the text parser,
 * it neither queues the message nor changes session flags. parseFromJson applies only the keys
 * that are present, and toJson writes those same keys plus the ids.
 */
package cn.xiaoneng.message;

import java.util.Map;

import org.json.JSONObject;

import cn.xiaoneng.core.ChatSessionManager;
import cn.xiaoneng.util.Logger2;

/** 视频消息
 */
public class VideoMessage extends BaseMessage {
    public String videoName;       // 文件名称
    public String videoType;          //文件类型
    public String videoUrl;    //文件url
    public String videoLocal;       //文件的本地路径
    public String pictureUrl;
    public String pictureLocal;
    public int videoLength; // 播放时长
    /**
     * Kept as the raw string from the "size" field, not as a number.
     */
    public String fileSize;   //文件的尺寸
    /**
     * parseFromMap does not set this; it only passes through the JSON store and reload.
     */
    public boolean moreLength;
    public String reserved;		//预留字段
    public int reservedCount;

    /**
     * msgType 8 is also the only type parseFromMap accepts.
     */
    public VideoMessage(){
        msgType = 8;
        videoName = null;
        videoType = null;
        videoUrl  = null;
        videoLocal = null;
        pictureUrl = null;
        pictureLocal = null;
        videoLength = 0;
        fileSize=null;
        moreLength = false;
        reserved = null;
        reservedCount = 0;
    }

    public static VideoMessage parseFromMap(String to, JSONObject user, long time, Map<String, String> msgMap){
        try {
            VideoMessage msg = new VideoMessage();
            if(msgMap == null || msgMap.size() <= 0)
                return null;
            // A missing or non-numeric "type" throws, and the outer catch returns null.
            int msgType = Integer.valueOf(msgMap.get("type")).intValue();
            if(msgType != 8) {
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
            // An absent length, or one that is not an integer such as "12.5", gives 0.
            String len = msgMap.get("length");
            if(len == null){
                msg.videoLength = 0;
            }
            else {
                try {
                    msg.videoLength = Integer.parseInt(len);
                }
                catch (Exception ex){
                    msg.videoLength = 0;
                }
            }
            // Both "url" and "pictureurl" must be present: Map.get returns null, replace then
            // throws, and the whole parse returns null.
            msg.videoUrl = msgMap.get("url").replace("&amp;","&");
            msg.pictureUrl = msgMap.get("pictureurl").replace("&amp;","&");
            msg.videoType = msgMap.get("extension");
            msg.fileSize = msgMap.get("size");
            // Example: with the config directory "/x/" and msgId "m1", the paths are "/x/m1.mp4"
            // and "/x/m1.jpg".
            msg.videoLocal = ChatSessionManager.getInstance().getConfig().get("xn_audio_dir")+msg.msgId+".mp4";
            msg.pictureLocal = ChatSessionManager.getInstance().getConfig().get("xn_audio_dir")+msg.msgId+".jpg";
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
     * Rebuilds a stored outgoing video message: from becomes senderId and to becomes settingId.
     * Absent keys keep the constructor's null or 0 values. A key of the wrong type makes getInt or
     * getString throw; the inner catch then skips every later key, but the partly filled message
     * is still returned.
     */
    public static VideoMessage parseFromJson(String msgId, String from, String to, String seid, String msg, long time){
        try{
            VideoMessage message = new VideoMessage();
            message.msgId = msgId;
            message.msgType = 8;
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
                if(jObject.has("videoname")) message.videoName = jObject.getString("videoname");
                if(jObject.has("videotype")) message.videoType = jObject.getString("videotype");
                if(jObject.has("videolocal")) message.videoLocal = jObject.getString("videolocal");
                if(jObject.has("videourl")) message.videoUrl = jObject.getString("videourl");
                if(jObject.has("pictureurl")) message.pictureUrl = jObject.getString("pictureurl");
                if(jObject.has("picturelocal")) message.pictureLocal = jObject.getString("picturelocal");
                if(jObject.has("filesize")) message.fileSize = jObject.getString("filesize");
                if(jObject.has("videolength")) message.videoLength = jObject.getInt("videolength");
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
            jObject.put("videoname",videoName);
            jObject.put("videotype",videoType);
            jObject.put("videourl",videoUrl);
            jObject.put("pictureurl",pictureUrl);
            jObject.put("picturelocal",pictureLocal);
            jObject.put("videolocal",videoLocal);
            jObject.put("videolength",videoLength);
            jObject.put("filesize",fileSize);
            jObject.put("morelength",moreLength);
            Logger2.info("视频消息   msg = "+jObject.toString());
            return jObject.toString();
        } catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }
}
