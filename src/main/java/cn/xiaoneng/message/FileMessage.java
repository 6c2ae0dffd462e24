/*
 * Models a file-transfer chat message with msgType 4, both incoming and outgoing. parseFileMap
 * builds one from an incoming field map of type 1: it reads the file URL, name, extension and size
 * and fills sender details from userJson. parseFileSend rebuilds an outgoing message from the JSON
 * text that toJson writes, using the same keys, so a key renamed in one must be renamed in the
 * other. parseFileMap and toJson return null on failure. parseFileSend still returns a message
 * built from its arguments when text is not valid JSON.
 */
package cn.xiaoneng.message;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Map;

import org.json.JSONObject;

import cn.xiaoneng.core.ChatSessionManager;
import cn.xiaoneng.util.Logger2;

public class FileMessage extends BaseMessage
{
  public String fileName; //文件名称
  public String fileType; //文件类型
  public String fileUrl; //文件下载地址
  public String fileLocal; //文件本地地址
  public String fileSize; //文件大小

  /**
   * Fixes msgType at 4 after the base constructor has set it to 0; parseFileMap keeps this value.
   */
  public FileMessage()
  {
      msgType = 4;
      fileName = null;
      fileType = null;
      fileUrl = null;
      fileLocal = null;
      fileSize = null;
  }

  public static FileMessage parseFileMap(String senderId, JSONObject userJson, long timecost, Map<String, String> msgMap)
  {
    try
    {
      FileMessage msg = new FileMessage();

      if ((msgMap == null) || (msgMap.size() <= 0))
      {
        return null;
      }
      // A missing or non-numeric "type" throws and the catch returns null; only type 1 is
      // accepted.
      int type = Integer.valueOf(msgMap.get("type")).intValue();

      if (type != 1)
      {
        return null;
      }
      msg.senderId = senderId;
      msg.time = timecost;

      msg.msgId = msgMap.get("msgid");

      // settingId stays null when the key is absent. The other entries below are copied directly
      // and are null when missing.
      if (msgMap.containsKey("settingid"))
      {
        msg.settingId = msgMap.get("settingid");
      }

      msg.settingName = msgMap.get("settingname");

      msg.sessionId = msgMap.get("sessionid");

      // Text is copied only when "msg" is present and not blank.
      if ((msgMap.get("msg") != null) && (msgMap.get("msg").trim().length() != 0))
      {
        msg.text = msgMap.get("msg");
      }

      // "url" must be present, since a missing entry throws and the catch returns null for the
      // whole message. Replacing "&amp;" restores query strings, for example "a?x=1&amp;y=2"
      // becomes "a?x=1&y=2".
      msg.fileUrl = msgMap.get("url").replace("&amp;", "&");

      msg.fileName = msgMap.get("oldfile");

      msg.fileType = msgMap.get("extension");

      msg.fileSize = msgMap.get("size");

      if (userJson != null)
      {
        if (userJson.has("externalname"))
        {
          msg.userName = userJson.getString("externalname");
        }

        // Falls back from externalname to nickname to username, keeping the first that is
        // non-blank.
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

      // Uses the icon URL's last path segment as the local file name, or current millis plus
      // "_kf_icon" when there is no icon. The result goes under the configured "xn_pic_dir".
      String filename_icon = System.currentTimeMillis() + 
        "_kf_icon";

      if ((msg.userIcon != null) && (msg.userIcon.trim().length() != 0))
      {
        filename_icon = msg.userIcon.substring(
          msg.userIcon.lastIndexOf("/") + 1);
      }

      msg.userIconLocal = (ChatSessionManager.getInstance().getConfig().get("xn_pic_dir") + filename_icon);

      return msg;
    }
    catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }return null;
  }

  /**
   * Builds an outgoing file message. Identifiers and time come from the arguments and outgoing is
   * set to true; the other fields come from text, which uses toJson's keys. Each key is read only
   * when present, so absent keys keep the constructor defaults.
   */
  public static FileMessage parseFileSend(String msgId, String senderId, String settingId, String sessionId, String text, long timestamp)
  {
    try
    {
      FileMessage msg = new FileMessage();

      msg.msgId = msgId;
      msg.msgType = 4;
      msg.senderId = senderId;
      msg.settingId = settingId;
      msg.sessionId = sessionId;
      msg.time = timestamp;
      msg.outgoing = true;
      // Errors here are logged, not rethrown. For text that is not valid JSON, the message keeps
      // only the argument fields. If a getter fails partway, fields read before it keep their
      // values and later keys are skipped.
      try
      {
        JSONObject json = new JSONObject(text);

        if (json.has("sendstatus"))
        {
          msg.sendStatus = json.getInt("sendstatus");
        }
        if (json.has("settingname"))
        {
          msg.settingName = json.getString("settingname");
        }
        if (json.has("settingicon"))
        {
          msg.settingIcon = json.getString("settingicon");
        }
        if (json.has("textmsg"))
        {
          msg.text = json.getString("textmsg");
        }

        if (json.has("filename"))
        {
          msg.fileName = json.getString("filename");
        }
        if (json.has("filetype"))
        {
          msg.fileType = json.getString("filetype");
        }
        if (json.has("filelocal"))
        {
          msg.fileLocal = json.getString("filelocal");
        }
        if (json.has("fileurl"))
        {
          msg.fileUrl = json.getString("fileurl");
        }
        if (json.has("filesize"))
        {
          msg.fileSize = json.getString("filesize");
        }

        if (json.has("uname"))
        {
          msg.userName = json.getString("uname");
        }
        if (json.has("uiconlocal"))
        {
          msg.userIconLocal = json.getString("uiconlocal");
        }

        if (json.has("uicon"))
        {
          msg.userIcon = json.getString("uicon");
        }
        if (json.has("usignature"))
        {
          msg.signature = json.getString("usignature");
        }
      }
      catch (Exception e) {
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
   * Writes the JSON that parseFileSend reads back: senderId goes under "uid" and text under
   * "textmsg". With org.json, putting a null value removes the key, so unset fields are absent
   * from the output.
   */
  public String toJson()
  {
    try
    {
      JSONObject json = new JSONObject();
      json.put("msgid", this.msgId);
      json.put("sendstatus", this.sendStatus);
      json.put("msgtype", this.msgType);
      json.put("uid", this.senderId);
      json.put("uname", this.userName);
      json.put("uicon", this.userIcon);
      json.put("uiconlocal", this.userIconLocal);
      json.put("usignature", this.signature);

      json.put("textmsg", this.text);
      json.put("sessionid", this.sessionId);
      json.put("settingid", this.settingId);
      json.put("settingname", this.settingName);
      json.put("settingicon", this.settingIcon);
      json.put("filename", this.fileName);
      json.put("filetype", this.fileType);
      json.put("fileurl", this.fileUrl);
      json.put("filelocal", this.fileLocal);
      json.put("filesize", this.fileSize);
      Logger2.info("文件消息   msg = " + json.toString());
      return json.toString();
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }return null;
  }
}
