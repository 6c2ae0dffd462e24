/*
 * Holds the fields that every chat message kind in this package shares: identifiers, timing,
 * sender and customer-service details, and state flags. Subclasses fill these fields when they
 * parse or send a message. The static getMsgType reads the numeric "msgtype" field from a JSON
 * string, so a caller can tell which message kind the string holds before building one.
 */
package cn.xiaoneng.message;

import org.json.JSONObject;

public abstract class BaseMessage
{
  public int msgType ;
  public int status ;
  public String msgId; //消息编号
  public long time; //消息时间
  public String senderId; //消息发送者id
  public String userName; //用户名
  public String userIcon; //用户icon
  public String userIconLocal; //用户icon缓存地址
  public String signature; //用户签名
  public String text; //消息文本
  public String sessionId; //当前会话id
  public String settingId; //客服id
  public String settingName; //客服名
  public String settingIcon; //客服icon
  public int sendStatus; //消息发送状态
  public int extraFlag; //额外标志
  public long timestamp;
  public boolean isRead; //已读
  public boolean outgoing; //是否发送者
  public boolean isHidden; //是否隐藏
  public boolean isDeleted; //是否删除

  public boolean isLoaded; //是否被加载
  public boolean isSending; //是否正在发送
  public boolean isRecalled; //是否被撤回
  public boolean isFinished;
  public boolean isComplete;
  public boolean isTemporary;  //是否临时消息
  public boolean isEvaluated; //是否评价过
  public boolean skipWakeUp; //发送时不唤醒会话

  /**
   * Sets every numeric field to 0, every text field to null and every listed flag to false.
   * Subclass constructors run after this one and overwrite msgType with their own kind.
   */
  public BaseMessage()
  {
      msgType = 0;
      status = 0;
      msgId = null;
      time = 0; 
      senderId = null;
      userName = null;
      userIcon = null;
      userIconLocal = null;
      signature = null; 
      text = null;
      sessionId = null;
      settingId = null; 
      settingName = null;
      settingIcon = null;
      sendStatus = 0; 
      extraFlag = 0; 
      timestamp = 0;
      isRead = false; 
      outgoing = false;
      isHidden = false;
      isDeleted = false;

      isLoaded = false;
      isSending = false;
      isRecalled = false;
      isFinished = false;
      isComplete = false;
      isTemporary = false;
      isEvaluated = false;
  }

  /**
   * Returns 0 for null, blank or unparsable input, a missing key, or a non-integer value, because
   * every failure ends in the empty catch.
   */
  public static int getMsgType(String msg)
  {
    try
    {
      if ((msg == null) || (msg.trim().length() == 0)) {
        return 0;
      }
      JSONObject msgJson = new JSONObject(msg);

      // The contains test scans the whole serialized text, so it also passes when "msgtype"
      // appears only inside a value; getInt then throws and the catch yields 0.
      if ((msgJson != null) && (msgJson.toString().contains("msgtype")))
      {
        return msgJson.getInt("msgtype");
      }

      return 0;
    } 
    catch (Exception e)
    {
    }

    return 0;
  }
}
