/*
 * Converts text chat messages (type 1) between three forms: a decoded field map from the server, a
 * stored JSON record, and the JSON string that toJson writes. parseFromMap unescapes HTML
 * entities, splits a robot-navigation "[link ...]...[/link]" tag into its parts and fills sender
 * details from a user JSON object. While the session is pending, it also looks for exactly one URL
 * and requests page card info before queuing the message. It reads and writes shared state on the
 * ChatSessionManager singleton: it reads pending, config and the server and site ids, and sets
 * paused and connected. parseFromJson reads back most keys that toJson writes.
 */
package cn.xiaoneng.message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import cn.xiaoneng.chat.MessageQueue;
import cn.xiaoneng.core.ChatSessionManager;
import cn.xiaoneng.http.HttpRequester;
import cn.xiaoneng.util.Logger2;

/** 文本消息  :
 *   [link manual]规则名称[/link]
 */
public class TextMessage extends BaseMessage {

    /**
     * Point size. The constructor and parseFromMap use 12; parseFromJson takes "fontsize", and
     * optInt gives 0 when that key is absent.
     */
    public int fontSize;
    public String color;
    public boolean italic;
    public boolean bold;
    public boolean underline;
    public boolean linkFlag;

    /**
     * True only when the parsed text contained "[link"; toJson writes it as "isrobotlink".
     */
    public boolean isRobotLink = false;

    public String hint;			// 提示
    public boolean reserved;		//预留字段
    public int resId;
    /**
     * In parseFromMap, the text before the first "[link" tag.
     */
    public String clickText;
    /**
     * In parseFromMap, the text between the first tag's closing "]" and "[/link]".
     */
    public String clickText2;
    /**
     * Set true only by the card response handler, and only when it receives a title, description
     * or image URL; restored from "isCard".
     */
    public boolean hasCard;
    public String cardUrl;
    public String cardTitle;
    public String cardDescription;
    public String cardImageUrl;
    /**
     * True when the whole message text equals the single detected URL.
     */
    public boolean onlyUrl;
    public String foreContent;
    /**
     * Text after the detected URL, or "" when the URL ends the message.
     */
    public String behindContent;
    /**
     * Status code from "systype"; its value decides whether parseFromMap sets the session's paused
     * or connected flag.
     */
    public int sysType;
    /**
     * Text after the last "]" in a robot-link message.
     */
    public String textSuffix;

    /**
     * Defaults for a locally created message; msgType 1 is also the only type parseFromMap
     * accepts.
     */
    public TextMessage(){
        msgType = 1;
        fontSize = 12;
        // Kept as a plain string. parseFromMap replaces it with the map's "color" value, which is
        // null when that key is absent.
        color = "0x000000";
        italic = false;
        bold = false;
        underline = false;
        hint = null;
        reserved = false;
        clickText = null;
        clickText2 = null;
        xnLink = false;
    }

    /**
     * Set from the "xnlink" map field. toJson does not write it, so it does not survive a store
     * and reload.
     */
    public boolean xnLink;
    /** A special greeting (type 533), not shown as a chat message. */
    public boolean isSpecial;

    /**
     * Builds an incoming type-1 message from a decoded field map. Returns null for an empty map or
     * any other type, and null for any exception thrown while parsing. As a side effect it updates
     * the shared session's paused and connected flags, and it always hands the message to
     * queue.sendMessage. When a card lookup is started, that hand-off happens later, on the main
     * thread.
     */
    public static TextMessage parseFromMap(String to, JSONObject user, long time, Map<String, String> msgMap, final MessageQueue queue, boolean outgoing){
        try {
            TextMessage msg = new TextMessage();
            if(msgMap == null || msgMap.size() <= 0) return null;
            // A missing or non-numeric "type" makes Integer.valueOf throw, and the outer catch
            // then returns null.
            int msgType = Integer.valueOf(msgMap.get("type")).intValue();
            if(msgType != 1) return null;
            msg.outgoing = outgoing;
            msg.senderId = to;
            msg.time = time;
            msg.msgType = msgType;
            msg.msgId = msgMap.get("msgid");
            // Codes 3 and 5 pause the session. Code 4 marks it connected and leaves paused
            // unchanged. Any other code clears paused; for example, "systype" = "1" resumes a
            // paused session.
            if(msgMap.containsKey("systype")) {
                msg.sysType = Integer.valueOf(msgMap.get("systype"));
                if(msg.sysType == 3 || msg.sysType == 5){
                    ChatSessionManager.getInstance().paused = true;//消息暂停
                }else if(msg.sysType == 4){
                    ChatSessionManager.getInstance().connected = true;
                }else{ //其它状态
                    ChatSessionManager.getInstance().paused = false;
                }
            }
            if(msgMap.containsKey("settingid")){
                msg.settingId = msgMap.get("settingid");
            }
            // Map.get yields null for absent keys, so these two fields may be null.
            msg.settingName = msgMap.get("settingname");
            msg.sessionId = msgMap.get("sessionid");
            if(!TextUtils.isEmpty(msgMap.get("msg"))) {
                // "&amp;" is replaced first, so "&amp;lt;" becomes "&lt;" and then "<".
                msg.text = msgMap.get("msg").replace("&amp;", "&").replace("&apos;", "'").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">");
            }
            msg.fontSize = 12;
            msg.color = msgMap.get("color");
            String ss = msgMap.get("italic");
            // The comparison ignores case, so "TRUE" and "True" count as true, while "1" or "yes"
            // count as false. The same rule applies to bold, underline and xnlink.
            if (null != ss && ss.toLowerCase().equals("true")){
                msg.italic = true;
            }
            else{
                msg.italic = false;
            }
            ss = msgMap.get("bold");
            if (null != ss && ss.toLowerCase().equals("true")){
                msg.bold = true;
            }
            else{
                msg.bold = false;
            }
            ss = msgMap.get("underline");
            if (null != ss && ss.toLowerCase().equals("true")){
                msg.underline = true;
            }
            else{
                msg.underline = false;
            }
            ss = msgMap.get("xnlink");
            if (null != ss && ss.toLowerCase().equals("true")){
                msg.xnLink = true;
            }
            else{
                msg.xnLink = false;
            }
            //解析机器人导航规则中点击需跳转消息,保存数据
            if(msg.text.contains("[link")){
                msg.isRobotLink = true;
                int startLink;
                int endLink;
                int start, end;

                startLink = msg.text.indexOf("[link");
                endLink = msg.text.indexOf("]", startLink);
                start = endLink;
                end = msg.text.indexOf("[/link]");
                String command = msg.text.substring(0, startLink);
                String dispText = msg.text.substring(start+1, end);
                int last = msg.text.lastIndexOf("]");
                String suffix = msg.text.substring(last+1,msg.text.length());
                msg.clickText    = command;
                msg.clickText2   = dispText;//显示出去的文字
                msg.textSuffix = suffix;
                msg.text     = msg.clickText+msg.clickText2+msg.textSuffix; //拼上显示的字段
            }else{
                msg.isRobotLink = false;
            }

            // The display name falls back in order: externalname, then nickname if that is blank,
            // then username if it is still blank.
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

            // The local icon file takes the last path segment of the icon URL; for example,
            // ".../img/face.png" gives "face.png". Without an icon URL, a millisecond timestamp
            // name is used instead.
            String iconName = null;
            if(msg.userIcon != null && msg.userIcon.trim().length() != 0){
                iconName = msg.userIcon.substring(msg.userIcon.lastIndexOf("/") + 1);
            }else{
                iconName = System.currentTimeMillis() + "_kf_icon";
            }
            msg.userIconLocal = ChatSessionManager.getInstance().getConfig().get("xn_pic_dir") + iconName;
            msg.hasCard = false;
            // Card lookup runs only while the session is pending. The regex stops a URL at
            // whitespace, "&nbsp;", "<br />", an ideographic space, an angle bracket, a CJK
            // character or the end of the text.
            if(ChatSessionManager.getInstance().pending){
                List<String> links = new ArrayList<String>();
                String urlPattern = "(((http|ftp|https|file)://)|((?<!((http|ftp|https|file)://))www\\.)).*?(?=(&nbsp;|\\s|\u3000|<br />|$|[<>]|[\u4e00-\u9fa5]))";
                Pattern p = Pattern.compile(urlPattern, Pattern.CASE_INSENSITIVE);//忽略大小写
                Matcher matcher = p.matcher(msg.text);
                while (matcher.find()){
                    links.add(matcher.group());
                }
                // With zero URLs, or with two or more, no request is made and the message is
                // queued at once.
                if (links.size()==1){    //只有一个链接时才请求卡片信息
                    final String url = links.get(0);
                    // target is the text before the first occurrence of the URL. It is empty when
                    // the message starts with the URL.
                    String target = msg.text.substring(0, msg.text.indexOf(url));
                    if (msg.text.toString().equals(url)) {
                        msg.onlyUrl = true; //单纯的链接消息
                    }else
                        msg.onlyUrl = false;
                    //存在非url的文字内容
                    if (!TextUtils.isEmpty(target)) {
                        int startIndex = target.length() + url.length();
                        msg.foreContent = msg.text;
                        msg.behindContent = msg.text.substring(startIndex);
                        if (TextUtils.isEmpty(msg.behindContent)) {
                            msg.behindContent = "";
                        }
                    } else {
                        int startIndex = url.length();
                        msg.foreContent = url;
                        msg.behindContent = msg.text.substring(startIndex);
                        if (TextUtils.isEmpty(msg.behindContent)) {
                            msg.behindContent = "";
                        }
                    }
                    msg.foreContent = msg.text;
                    msg.cardUrl = url;
                    // The query carries the session, the URL, the client and site ids and the
                    // message id. The single-argument URLEncoder.encode uses the platform default
                    // charset.
                    final String querystring = ChatSessionManager.getInstance().flashServerBase +
                        "?query=getwebinfo&sessionid=" + msg.sessionId + "&weburl=" +
                        URLEncoder.encode(url) + "&ctype=2&callbackname=&machineid=" +
                        ChatSessionManager.getInstance().clientId + "&siteid=" +
                        ChatSessionManager.getInstance().siteId + "&messageid=" +
                        msg.msgId + "&batch=0&from=AndroidSDK&version=2.6.6.0";
                    // The handler runs on the main looper, so the card fields are filled and
                    // sendMessage is called on the UI thread after the request returns. The
                    // message returned below may still lack its card at that point.
                    Handler requestHandle = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg_handle) {
                            super.handleMessage(msg_handle);
                            switch (msg_handle.what) {
                                // For code 10, the full card response is parsed. The URL keeps its
                                // current value if the response has no "url" key.
                                case 10: { // 解析网页卡片信息
                                    try {
                                        if(!TextUtils.isEmpty(msg_handle.obj.toString())) {
                                            JSONObject jObject = new JSONObject(msg_handle.obj.toString());
                                            msg.cardUrl = jObject.optString("url",msg.cardUrl);
                                            msg.cardTitle = jObject.optString("title");
                                            msg.cardDescription = jObject.optString("description");
                                            msg.cardImageUrl = jObject.optString("imageurl");
                                            if (!TextUtils.isEmpty(msg.cardTitle) || !TextUtils.isEmpty(msg.cardDescription) || !TextUtils.isEmpty(msg.cardImageUrl)) {
                                                msg.hasCard = true;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }break;
                                // For code 20, only the URL is taken, and it becomes "" when
                                // absent. The case then falls into default. For any other code,
                                // the card fields stay unchanged, but the message is still queued.
                                case 20: // 只取回链接
                                {
                                    try {
                                        if(!TextUtils.isEmpty(msg_handle.obj.toString())) {
                                            JSONObject jObject = new JSONObject(msg_handle.obj.toString());
                                            msg.cardUrl = jObject.optString("url","");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                default:
                                    break;
                            }
                            // The message is queued here once per response, even after a
                            // JSONException is caught.
                            queue.sendMessage(msg);
                        }
                    };
                    // In this branch, the queue hand-off happens only inside handleMessage above.
                    HttpRequester.getInstance().get(querystring, requestHandle);
                }else{
                    //不带有卡片
                    queue.sendMessage(msg);
                }
            }else{
                queue.sendMessage(msg);
            }

            // The handler may still change card fields on this same instance after it is returned.
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rebuilds a stored outgoing text message. The resId argument becomes settingId, while the
     * resId field comes from "resid". If the JSON string fails to parse, the inner catch still
     * returns a message with only the argument fields set. Values are read with opt*, so absent
     * keys give "", 0 or false rather than null.
     */
    public static TextMessage parseFromJson(String msgId, String to, String resId, String seid, String msg, long time){
        try{
            TextMessage message = new TextMessage();
            message.msgId = msgId;
            message.msgType = 1;
            message.senderId = to;
            message.settingId = resId;
            message.sessionId = seid;
            message.time = time;
            message.outgoing = true;
            try {
                JSONObject jObject = new JSONObject(msg);
                message.sendStatus = jObject.optInt("sendstatus");
                message.settingName  = jObject.optString("settingname");
                message.settingIcon  = jObject.optString("settingicon");
                message.text     = jObject.optString("textmsg");
                message.fontSize = jObject.optInt("fontsize");
                message.color    = jObject.optString("color");
                message.italic   = jObject.optBoolean("italic");
                message.bold     = jObject.optBoolean("bold");
                message.underline= jObject.optBoolean("underline");
                message.userName = jObject.optString("uname");
                message.userIcon = jObject.optString("uicon");
                message.userIconLocal = jObject.optString("uiconlocal");
                message.signature  = jObject.optString("usignature");

                // These card keys match the ones toJson writes: "isCard", "cUrl", "cardTitle",
                // "description" and "imageurl".
                message.hasCard = jObject.optBoolean("isCard");
                message.cardUrl = jObject.optString("cUrl");
                message.cardTitle = jObject.optString("cardTitle");
                message.cardDescription = jObject.optString("description");
                message.cardImageUrl = jObject.optString("imageurl");
                message.foreContent = jObject.optString("foreContent");
                message.behindContent = jObject.optString("behindContent","");
                message.onlyUrl = jObject.optBoolean("onlyUrl");
                // The sub-status is stored under "msgsubtype", with 0 as the default.
                message.status   = jObject.optInt("msgsubtype", 0);
                message.resId = jObject.optInt("resid", 0);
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
     * Serializes the message for storage. Android's JSONObject.put with a null value drops that
     * key, so null fields are omitted and come back as "" through parseFromJson's optString.
     * parseFromJson does not read "msgtype", "uid", "sessionid", "settingid", "isrobotlink",
     * "clicktext" or "clicktext2"; it takes the ids from its arguments instead.
     */
    public String toJson(){
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("sendstatus",sendStatus);
            jObject.put("msgtype",msgType);
            jObject.put("uid",senderId);
            jObject.put("uname",userName);
            jObject.put("usignature",signature);
            jObject.put("uicon",userIcon);
            jObject.put("uiconlocal",userIconLocal);
            jObject.put("sessionid",sessionId);
            jObject.put("settingid",settingId);
            jObject.put("settingname",settingName);
            jObject.put("settingicon",settingIcon);
            jObject.put("textmsg",text);
            jObject.put("fontsize",fontSize);
            jObject.put("color",color);
            jObject.put("italic",italic);
            jObject.put("bold",bold);
            jObject.put("underline",underline);
            jObject.put("isCard", hasCard);
            jObject.put("cUrl", cardUrl);
            jObject.put("cardTitle", cardTitle);
            jObject.put("description", cardDescription);
            jObject.put("imageurl", cardImageUrl);
            jObject.put("foreContent", foreContent);
            jObject.put("behindContent", behindContent);
            jObject.put("onlyUrl", onlyUrl);
            jObject.put("isrobotlink", isRobotLink);
            jObject.put("clicktext", clickText);
            jObject.put("clicktext2", clickText2);
            jObject.put("msgsubtype", status);
            jObject.put("resid", resId);
            // Logs the full serialized message on every call.
            Logger2.info("文本消息   msg = "+jObject.toString());
            return jObject.toString();
        } catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }
}
