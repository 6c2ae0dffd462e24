/*
 * Models a rich-text card message with msgType 7: title, description, image and link.
 * parseRichTextMap builds one from an incoming map of type 7, unescapes XML entities in each card
 * field and copies desc into text. parseRichTextSend rebuilds an outgoing message from the JSON
 * that toJson writes. Unlike the file and picture parsers, the map parser takes outgoing from its
 * caller, and the card fields default to empty strings rather than null.
 */
package cn.xiaoneng.message;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Map;

import org.json.JSONObject;

import cn.xiaoneng.core.ChatSessionManager;
import cn.xiaoneng.util.Logger2;

public class RichTextMessage extends BaseMessage
{
  /**
   * The card fields start as "" and stay "" when their map entry is null or empty.
   */
  public String title = "";
  public String desc = "";
  public String image = "";
  public String url = "";

  public RichTextMessage()
  {
    this.msgType = 7;
  }

  public static RichTextMessage parseRichTextMap(String senderId, JSONObject userJson, long timecost, Map<String, String> msgMap, boolean outgoing)
  {
    try
    {
      RichTextMessage msg = new RichTextMessage();

      if ((msgMap == null) || (msgMap.size() <= 0))
      {
        return null;
      }

      Logger2.info("richtext_paramsmap=" + msgMap);

      // A missing or non-numeric "type" makes the outer catch return null; only type 7 passes.
      int type = Integer.valueOf(msgMap.get("type")).intValue();

      if (type != 7)
      {
        return null;
      }

      msg.outgoing = outgoing;
      msg.senderId = senderId;
      msg.time = timecost;
      msg.msgType = type;

      msg.msgId = msgMap.get("msgid");

      if (msgMap.containsKey("settingid"))
      {
        msg.settingId = msgMap.get("settingid");
      }

      msg.settingName = msgMap.get("settingname");

      msg.sessionId = msgMap.get("sessionid");

      if (!TextUtils.isEmpty((CharSequence)msgMap.get("desc")))
      {
        // Unescapes XML entities, with &amp; first; reordering would turn "&amp;lt;" into "<"
        // instead of "&lt;".
        msg.desc = msgMap.get("desc").replace("&amp;", "&").replace("&apos;", "'").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">");
      }

      if (!TextUtils.isEmpty((CharSequence)msgMap.get("image")))
      {
        msg.image = msgMap.get("image").replace("&amp;", "&").replace("&apos;", "'").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">");
      }

      if (!TextUtils.isEmpty((CharSequence)msgMap.get("url")))
      {
        msg.url = msgMap.get("url").replace("&amp;", "&").replace("&apos;", "'").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">");
      }

      // text copies desc after unescaping, so text holds the description, not the title.
      msg.text = msg.desc;
      // An error while reading the title leaves it as "" instead of discarding the message.
      try
      {
        if (!TextUtils.isEmpty((CharSequence)msgMap.get("title")))
        {
          msg.title = msgMap.get("title").replace("&amp;", "&").replace("&apos;", "'").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">");
        }
      }
      catch (Exception e) {
        msg.title = "";
      }

      if (userJson != null)
      {
        if (userJson.has("externalname"))
        {
          msg.userName = userJson.getString("externalname");
        }

        if ((msg.userName == null) || (msg.userName.trim().length() == 0))
        {
          if (userJson.has("nickname"))
          {
            msg.userName = userJson.getString("nickname");
          }

        }

        if ((msg.userName == null) || (msg.userName.trim().length() == 0))
        {
          if (userJson.has("username"))
          {
            msg.userName = userJson.getString("username");
          }

        }

        if (userJson.has("signature"))
        {
          msg.signature = userJson.getString("signature");
        }

        if (userJson.has("usericon"))
        {
          msg.userIcon = userJson.getString("usericon");
        }

      }

      // Local icon path: the icon URL's last segment, or current millis plus "_kf_icon", under
      // "xn_pic_dir". This has its own try, so a failure sets userIconLocal to "" and the message
      // is still returned.
      String filename_icon = "";
      try
      {
        filename_icon = System.currentTimeMillis() + "_kf_icon";

        if ((msg.userIcon != null) && (msg.userIcon.trim().length() != 0))
        {
          filename_icon = msg.userIcon.substring(msg.userIcon.lastIndexOf("/") + 1);
        }

        msg.userIconLocal = (ChatSessionManager.getInstance().getConfig().get("xn_pic_dir") + filename_icon);
      }
      catch (Exception e)
      {
        msg.userIconLocal = "";
        ThrowableExtension.printStackTrace(e);
      }
      return msg;
    }
    catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }return null;
  }

  /**
   * Rebuilds an outgoing card from toJson's output. The opt getters turn missing keys into 0 or ""
   * instead of keeping the defaults. The text comes from the "msg" key, not "textmsg" as in the
   * file and picture kinds.
   */
  public static RichTextMessage parseRichTextSend(String msgId, String senderId, String settingId, String sessionId, String text, long timestamp)
  {
    try
    {
      RichTextMessage msg = new RichTextMessage();

      msg.msgId = msgId;
      msg.msgType = 7;
      msg.senderId = senderId;
      msg.settingId = settingId;
      msg.sessionId = sessionId;
      msg.time = timestamp;
      msg.outgoing = true;
      // The opt getters do not throw, so only invalid JSON reaches this catch. The message then
      // keeps just its argument fields and the empty card fields.
      try
      {
        JSONObject json = new JSONObject(text);
  
        msg.sendStatus = json.optInt("sendstatus");
        msg.settingName = json.optString("settingname");
  
        msg.settingIcon = json.optString("settingicon");
        msg.title = json.optString("title");
        msg.desc = json.optString("desc");
        msg.image = json.optString("image");
        msg.url = json.optString("url");
        msg.text = json.optString("msg");
        msg.userName = json.optString("uname");
  
        msg.userIcon = json.optString("uicon");
  
        msg.userIconLocal = json.optString("uiconlocal");
  
        msg.signature = json.optString("usignature");
      }
      catch (Exception e)
      {
          ThrowableExtension.printStackTrace(e);
      }

      return msg;
    }
    catch (Exception e)
    {
        ThrowableExtension.printStackTrace(e);
    }return null;
  }

  /**
   * Writes no "msgid", so parseRichTextSend takes the id only from its msgId argument. text goes
   * under "msg" to match that parser.
   */
  public String toJson()
  {
    try
    {
      JSONObject json = new JSONObject();

      json.put("sendstatus", this.sendStatus);
      json.put("msgtype", this.msgType);
      json.put("uid", this.senderId);
      json.put("uname", this.userName);
      json.put("usignature", this.signature);

      json.put("uicon", this.userIcon);

      json.put("uiconlocal", this.userIconLocal);

      json.put("sessionid", this.sessionId);
      json.put("settingid", this.settingId);
      json.put("settingname", this.settingName);
      json.put("settingicon", this.settingIcon);

      json.put("msg", this.text);
      json.put("desc", this.desc);
      json.put("image", this.image);
      json.put("url", this.url);
      json.put("title", this.title);
      Logger2.info("富文本消息   msg = " + json.toString());
      return json.toString();
    }
    catch (Exception e)
    {
        ThrowableExtension.printStackTrace(e);
    }return null;
  }
}
