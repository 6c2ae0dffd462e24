/*
 * Models a picture chat message with msgType 2, including an integer emotion value.
 * parsePictureMap builds one from an incoming map of type 2. It restores the thumbnail and source
 * URLs and assigns local cache paths for the full image and its thumbnail under two configured
 * directories. lastPathSegment trims the original file name used in those paths. parsePictureSend
 * rebuilds an outgoing message from the JSON text that toJson writes, so the two share key names.
 * Sender details come from userJson, with a display-name fallback chain.
 */
package cn.xiaoneng.message;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Map;

import org.json.JSONObject;

import cn.xiaoneng.core.ChatSessionManager;
import cn.xiaoneng.util.Logger2;

public class PictureMessage extends BaseMessage
{
  public String pictureName;
  public String pictureType;
  public String pictureThumbUrl;
  public String pictureThumbLocal;
  public String pictureSourceUrl;
  public String pictureLocal;
  /**
   * Taken from "emotion" in parsePictureMap or "isemotion" in parsePictureSend; 0 when the map
   * entry is blank or not numeric.
   */
  public int emotion;
  public String fileSize;

  public PictureMessage()
  {
      msgType = 2;
      pictureName = null;
      pictureType = null; 
      pictureThumbUrl = null; 
      pictureThumbLocal = null; 
      pictureSourceUrl = null;
      pictureLocal = null;
      emotion = 0;
      fileSize = null;
  }

  public static PictureMessage parsePictureMap(String senderId, JSONObject userJson, long timecost, Map<String, String> msgMap)
  {
    try
    {
      PictureMessage msg = new PictureMessage();

      if ((msgMap == null) || (msgMap.size() <= 0))
      {
        return null;
      }
      // A missing or non-numeric "type" makes the catch return null; only type 2 passes, and it is
      // copied into msgType.
      int type = Integer.valueOf(msgMap.get("type")).intValue();

      if (type != 2)
      {
        return null;
      }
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

      // As in the file parser, text is kept only when "msg" is present and not blank.
      if ((msgMap.get("msg") != null) && (msgMap.get("msg").trim().length() != 0))
      {
        msg.text = msgMap.get("msg");
      }

      // A blank or non-numeric "emotion" entry gives 0 rather than failing the parse.
      String emotion_tag = msgMap.get("emotion");
      if ((emotion_tag == null) || (emotion_tag.trim().length() == 0))
      {
        msg.emotion = 0;
      }
      else
      {
        try
        {
          msg.emotion = Integer.parseInt(emotion_tag);
        }
        catch (Exception e) {
          msg.emotion = 0;
        }
      }

      // Both "url" and "sourceurl" must be present: a missing one throws and the outer catch
      // returns null. Each has "&amp;" turned back into "&".
      msg.pictureThumbUrl = msgMap.get("url").replace("&amp;", "&");

      msg.pictureSourceUrl = msgMap.get("sourceurl").replace("&amp;", "&");

      msg.pictureName = msgMap.get("oldfile");

      // One timestamp-prefixed name serves both local paths. For example, "dir/cat.png" at millis
      // 1700 gives "1700_kf_cat.png" under "xn_pic_dir" and "thumb_1700_kf_cat.png" under
      // "xn_pic_thumb_dir". A missing "oldfile" makes lastPathSegment return null, so the name
      // ends "_kf_null".
      String filename = System.currentTimeMillis() + 
        "_kf_" + lastPathSegment(msg.pictureName);

      msg.pictureLocal = (ChatSessionManager.getInstance().getConfig().get("xn_pic_dir") + filename);

      msg.pictureThumbLocal = (ChatSessionManager.getInstance().getConfig().get("xn_pic_thumb_dir") + "thumb_" + filename);

      msg.pictureType = msgMap.get("extension");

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

      // The icon file name is the icon URL's last segment, or current millis plus "_kf_icon" when
      // there is no icon.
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
   * Returns the text after whichever of '/' or '\\' comes last, so "a\\b/c.jpg" gives "c.jpg". A
   * name with neither separator has index -1 and comes back whole; null gives null.
   */
  private static String lastPathSegment(String name)
  {
    if (name == null)
    {
      return null;
    }
    int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
    return name.substring(index + 1);
  }

  /**
   * Builds an outgoing picture message. Identifiers and time come from the arguments and outgoing
   * is set to true; the other fields come from text, which uses toJson's keys. Keys are read only
   * when present, so absent keys keep the constructor defaults.
   */
  public static PictureMessage parsePictureSend(String msgId, String senderId, String settingId, String sessionId, String text, long timestamp)
  {
    try
    {
      PictureMessage msg = new PictureMessage();

      msg.msgId = msgId;
      msg.msgType = 2;
      msg.senderId = senderId;
      msg.settingId = settingId;
      msg.sessionId = sessionId;
      msg.time = timestamp;
      msg.outgoing = true;
      // A parse or getter error is logged and the message is still returned. Fields read before
      // the failure are kept and later keys are skipped; for example, a non-integer "isemotion"
      // stops the three user fields from being read.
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

        if (json.has("picturename"))
        {
          msg.pictureName = json.getString("picturename");
        }
        if (json.has("picturetype"))
        {
          msg.pictureType = json.getString("picturetype");
        }

        if (json.has("picturelocal"))
        {
          msg.pictureLocal = json.getString("picturelocal");
        }
        if (json.has("uiconlocal"))
        {
          msg.userIconLocal = json.getString("uiconlocal");
        }
        if (json.has("picturethumblocal"))
        {
          msg.pictureThumbLocal = json.getString("picturethumblocal");
        }
        if (json.has("picturethumb"))
        {
          msg.pictureThumbUrl = json.getString("picturethumb");
        }
        if (json.has("picturesource"))
        {
          msg.pictureSourceUrl = json.getString("picturesource");
        }
        if (json.has("filesize"))
        {
          msg.fileSize = json.getString("filesize");
        }
        if (json.has("isemotion"))
        {
          msg.emotion = json.getInt("isemotion");
        }

        if (json.has("uname"))
        {
          msg.userName = json.getString("uname");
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
   * Writes the keys parsePictureSend reads: the thumbnail URL goes under "picturethumb" and the
   * source URL under "picturesource". emotion is always written. Null fields drop out, because
   * org.json's put removes the key for a null value.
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
      json.put("picturename", this.pictureName);
      json.put("picturetype", this.pictureType);
      json.put("picturethumb", this.pictureThumbUrl);
      json.put("picturethumblocal", this.pictureThumbLocal);
      json.put("picturesource", this.pictureSourceUrl);
      json.put("picturelocal", this.pictureLocal);
      json.put("isemotion", this.emotion);
      json.put("filesize", this.fileSize);
      Logger2.info("图片消息   msg = " + json.toString());
      return json.toString();
    }
    catch (Exception e)
    {
        ThrowableExtension.printStackTrace(e);
    }return null;
  }
}
