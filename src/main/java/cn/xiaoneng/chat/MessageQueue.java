/*
 * Keeps the send state of one chat session's messages: a map of every known message, a pending
 * send queue and a second map of queued ids. Stored messages are loaded on a background thread
 * when the object is built. Outgoing and incoming messages enter through sendMessage,
 * dispatchMessage and onUploadResult; enqueue transmits a message at once when it is the only
 * pending entry, otherwise it flags a backlog. onAck removes acknowledged entries, and run resends
 * stale entries and drops acknowledged or exhausted ones. Every change is persisted through
 * saveMessage on its own thread and reported through controller.notifyMessages.
 */
package cn.xiaoneng.chat;

import cn.xiaoneng.core.ChatSessionManager;
import cn.xiaoneng.scheduler.ChatScheduler;
import cn.xiaoneng.message.BaseMessage;
import cn.xiaoneng.message.EvaluateMessage;
import cn.xiaoneng.message.FileMessage;
import cn.xiaoneng.message.PictureMessage;
import cn.xiaoneng.message.RequestFactory;
import cn.xiaoneng.message.VideoMessage;
import cn.xiaoneng.message.VoiceMessage;
import cn.xiaoneng.model.BaseInfo;
import cn.xiaoneng.util.Logger2;
import cn.xiaoneng.util.PrefsHelper;
import cn.xiaoneng.xpush.XPushConfig;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MessageQueue implements Runnable
{
  /**
   * Session this queue reports to; it supplies the setting id, session ids and appId, and receives
   * the built requests through sendInputting.
   */
  public ChatSession controller = null;

  /**
   * Every message seen by this session, keyed by msgId; used to spot duplicates and iterated by
   * applyStatus.
   */
  private Map<String ,BaseMessage> messagesById = new HashMap<String, BaseMessage>();
    /**
     * Pending entries in send order; type 5 messages are inserted at the head instead of the tail.
     */
    private Vector<BaseMessage> messageQueue = new Vector<BaseMessage>(100);
  /**
   * Set by enqueue once two or more entries are pending; run then retransmits every queued entry.
   */
  private boolean hasBacklog = false;
    /**
     * Ids that have entered the pending queue, also the lookup table for onAck; type 533 messages
     * are put here but never added to the vector.
     */
    private Map<String, BaseMessage> queuedById = new HashMap<String, BaseMessage>();
  /**
   * Stays null until the background load in the constructor finishes, or for good when there is no
   * store or setting id.
   */
  List<BaseMessage> storedMessages = null;

  public MessageQueue(ChatSession controller)
  {
    try
    {
      this.controller = controller;
      // The load runs on its own thread, so messagesById and storedMessages may still be empty
      // when the first calls arrive.
      new Thread(new Runnable()
      {
        public void run()
        {
          try
          {
            Logger2.debug("XPush.notifysettingid000==" + XPushConfig.notifySettingId);
            if ((ChatSessionManager.getInstance().messageQueue != null) && (MessageQueue.this.controller.getSettingId() != null))
              MessageQueue.this.storedMessages = ChatSessionManager.getInstance().messageQueue.loadMessages(MessageQueue.this.controller.getSettingId());

            if (MessageQueue.this.storedMessages == null)
              return;
            for (int i = 0; i < MessageQueue.this.storedMessages.size(); i++)
            {
              // Restored messages not already at status 2 are marked 3, so only those acknowledged
              // before keep status 2.
              if (MessageQueue.this.storedMessages.get(i).sendStatus != 2)
                MessageQueue.this.storedMessages.get(i).sendStatus = 3;
              MessageQueue.this.messagesById.put(MessageQueue.this.storedMessages.get(i).msgId, MessageQueue.this.storedMessages.get(i));
            }
            PrefsHelper sp = new PrefsHelper(ChatSessionManager.getInstance().context, "HMC");
            int index = 0;
            // With history restore on, the saved "historylocation" index marks where earlier
            // messages end and every later entry gets outgoing=false; for example, with 12 stored
            // and index 10, entries 10 and 11 change. Otherwise the current count is saved as that
            // index.
            if (ChatSessionManager.getInstance().restoreHistory)
            {
              index = sp.getInt("historylocation");
              for (int i = index; i < MessageQueue.this.storedMessages.size(); i++)
              {
                MessageQueue.this.storedMessages.get(i).outgoing = false;
              }
            }
            else {
              sp.putInt("historylocation", MessageQueue.this.storedMessages.size());
            }
          }
          catch (Exception e)
          {
            ThrowableExtension.printStackTrace(e);
          }
        }
      })
      .start();
    }
    catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * Evaluated messages are never persisted. Each call starts a new thread, so two writes for the
   * same message can finish in either order.
   */
  public void saveMessage(final BaseMessage message, int number)
  {
    try
    {
      if (message.isEvaluated)
        return;
      Logger2.info("存储msg 到 db");
      new Thread(new Runnable()
      {
        public void run()
        {
          try
          {
            if (ChatSessionManager.getInstance().messageQueue == null)
              return;
            ChatSessionManager.getInstance().messageQueue.saveMessage(message, MessageQueue.this.controller.getSettingId(), false);
          }
          catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
          }
        }
      })
      .start();
    }
    catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * Continues only when the status uid contains the marker string, then copies its icon URL onto
   * matching messages and persists each one it changes.
   */
  public void applyStatus(BaseInfo status)
  {
    try
    {
      if ((status != null) && (!status.uid.contains("_ISME9754_T2D_")))
        return;
      for (BaseMessage message : this.messagesById.values()) {
        // Messages from another sender are skipped; a null sender id or status uid does not
        // exclude a message.
        if ((status.uid != null) && (message.senderId != null) && (!message.senderId.equals(status.uid)))
          continue;
        // Returns rather than continuing, so the first matching message that already holds this
        // icon ends the whole pass.
        if ((status != null) && (message != null) && (message.userIcon != null) && (status.iconUrl != null) && (message.userIcon.equals(status.iconUrl)))
          return;
        message.userIcon = status.iconUrl;
        saveMessage(message, 0);
      }
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * Removes the id from the map, then the first vector entry with the same msgId.
   */
  private void removeMessage(Vector<BaseMessage> r, Map<String, BaseMessage> u, BaseMessage msg, int type)
  {
    try
    {
      if ((r == null) || (u == null) || (msg == null) || (msg.msgId == null))
        return;
      u.remove(msg.msgId);

      for (BaseMessage message : r)
      {
        if ((message == null) || (!message.msgId.equals(msg.msgId)))
          continue;
        r.remove(message);
        // Stopping right after the removal matters: the Vector iterator would throw on its next
        // step after a structural change.
        break;
      }
    }
    catch (Exception e) {
        ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * Marks the message at status 2 immediately, records, saves and shows it, without going through
   * the pending queue.
   */
  public void sendMessage(BaseMessage message)
  {
    if (message == null) {
      return;
    }
    try {
      ChatScheduler.getInstance().keepAlive();

      // A repeated id only hides the new copy; nothing is saved or shown.
      if (this.messagesById.containsKey(message.msgId)) {
        message.isHidden = true;
        return;
      }
      message.sendStatus = 2;
      this.messagesById.put(message.msgId, message);
      saveMessage(message, 1);
      this.controller.notifyMessages(null, message, 1);
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
  }

  public void dispatchMessage(BaseMessage message)
  {
    if (message == null) {
      return;
    }
    try {
      // These four types are the ones processFileMessage casts to video, picture, voice and file
      // messages; every other type is treated as plain chat.
      if (message.msgType == 8 || message.msgType == 2 || message.msgType == 6 || message.msgType == 4) {
        processFileMessage(message);
      }
      else {
        notifyChatMessage(message);
      }
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
  }

  private void notifyChatMessage(BaseMessage message)
  {
    if (message == null) {
      return;
    }
    try {
      // A known message already at status 2 is ignored, so a repeated delivery is not queued
      // again.
      if ((this.messagesById.containsKey(message.msgId)) && (message.sendStatus == 2)) {
        return;
      }

      message.sendStatus = 0;
      if (!this.messagesById.containsKey(message.msgId)) {
        this.messagesById.put(message.msgId, message);
      }

      // Type 533 is handed to enqueue, which transmits it directly; it is neither saved nor shown.
      if (message.msgType == 533) {
        enqueue(message, 1);
        return;
      }

      // Messages flagged isSending skip the queue but are still saved and shown below.
      if (!message.isSending) {
        enqueue(message, 2);
      }

      // Complete messages are neither saved nor shown here.
      if ((message.msgType == 533) || (message.isComplete)) {
        return;
      }
      saveMessage(message, 2);
      Logger2.info("custom notifyChatMessage2UI,msg = " + message.text);
      this.controller.notifyMessages(null, message, 1);
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  private void processFileMessage(BaseMessage message)
  {
    if (message == null) {
      return;
    }
    try {
      if ((this.messagesById.containsKey(message.msgId)) && (message.sendStatus == 2)) {
        return;
      }

      message.sendStatus = 0;

      if (!this.messagesById.containsKey(message.msgId)) {
        this.messagesById.put(message.msgId, message);
      }

      // The URL checked depends on the type; the message is queued only when that URL is set, but
      // is saved and shown either way.
      String url = null;
      if (message.msgType == 2) {
        url = ((PictureMessage)message).pictureThumbUrl;
      }
      else if (message.msgType == 6) {
        url = ((VoiceMessage)message).voiceUrl;
      }
      else if (message.msgType == 4) {
        url = ((FileMessage)message).fileUrl;
      }
      else if (message.msgType == 8) {
        url = ((VideoMessage)message).videoUrl;
      }
      if (url != null) {
        enqueue(message, 3);
      }
      saveMessage(message, 3);

      // Only the first picture handled while history restore is on is marked finished, since the
      // global flag is cleared here.
      if ((message.msgType == 2) && (ChatSessionManager.getInstance().restoreHistory)) {
        ChatSessionManager.getInstance().restoreHistory = false;
        message.isFinished = true;
        message.sendStatus = 0;
      }
      this.controller.notifyMessages(null, message, 1);
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
  }

  public void onUploadResult(boolean result, BaseMessage message)
  {
    try
    {
      if ((message == null) || (message.msgId == null))
        return;
      // An already queued message at status 2 is ignored.
      if ((this.queuedById.containsKey(message.msgId)) && (message.sendStatus == 2))
        return;
      message.sendStatus = 0;
      // The outcome is derived from the uploaded URLs, not from the passed flag
      boolean success;
      if ((message.msgType == 2) && (((PictureMessage)message).pictureThumbUrl == null))
        success = false;
      else
        success = true;
      if ((message.msgType == 6) && (((VoiceMessage)message).voiceUrl == null))
        success = false;
      if (message.msgType == 8) {
        String videoUrl = ((VideoMessage)message).videoUrl;
        String pictureThumbUrl = ((VideoMessage)message).pictureUrl;
        // A video with reserved "2" always returns here without queueing; it is saved only when
        // its picture URL is set and its video URL is not.
        if ("2".equals(((VideoMessage)message).reserved)) {
          if ((pictureThumbUrl != null) && (videoUrl == null)) {
            saveMessage(message, 8);
          }
          return;
        }
        // Any other video needs both URLs to count as uploaded.
        if ((videoUrl == null) || (pictureThumbUrl == null))
          success = false;
      }
      if ((message.msgType == 4) && (((FileMessage)message).fileUrl == null)) {
        success = false;
      }

      Logger2.info("上传文件    result = " + success);
      if (success) {
        enqueue(message, 4);
      }
      else {
        // Failed uploads are marked 3 and reported without ever entering the queue.
        message.sendStatus = 3;
        this.controller.notifyMessages(null, message, 1);
        saveMessage(message, 4);
      }
    }
    catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * With an empty queue, adding A makes size 1, so A is transmitted at once and hasBacklog stays
   * false; adding B while A is pending makes size 2, so B waits for run. A repeated id skips
   * insertion but still reaches the size check, so it may be transmitted again.
   */
  private void enqueue(BaseMessage message, int type)
  {
    try
    {
      if (!this.queuedById.containsKey(message.msgId))
      {
        this.queuedById.put(message.msgId, message);
        // Type 533 goes out immediately; it stays only in queuedById, so onAck can still find it.
        if (message.msgType == 533) {
          transmit(message, 1);
          return;
        }
        if (message.msgType == 5)
          this.messageQueue.add(0, message);
        else {
          this.messageQueue.add(message);
        }
      }
      if (this.messageQueue.size() >= 2) {
        this.hasBacklog = true;
      } else {
        this.hasBacklog = false;
        transmit(message, 2);
      }
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * Blank ids, unknown ids and negative results change nothing; a positive result marks status 2,
   * removes the entry, then shows and saves it.
   */
  public void onAck(boolean result, String msgId, String msg, String timestamp)
  {
    try
    {
      if ((msgId == null) || (msgId.trim().length() == 0)) {
        return;
      }
      BaseMessage message = this.queuedById.get(msgId);
      if ((message == null) || (!result)) {
        return;
      }
      message.sendStatus = 2;

      removeMessage(this.messageQueue, this.queuedById, message, 0);
      this.controller.notifyMessages(null, message, 1);
      saveMessage(message, 5);
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * Acts only while controller.foreground is set: it clears the flag, pushes and clears kfInfo if
   * present, and hands the stored messages to the view once.
   */
  private void clearSessionFlags() {
    if (this.controller.foreground) {
      this.controller.foreground = false;
      if (this.controller.kfInfo != null) {
        this.controller.updateUser(this.controller.kfInfo, 1, false, 7);
        this.controller.kfInfo = null;
      }
      this.controller.notifyMessages(this.storedMessages, null, 0);
    }
  }

  /**
   * After a backlog retransmit every entry has a fresh timestamp, so the stale check below skips
   * them all in that same pass.
   */
  public void run() {
    try {
      Logger2.debug("XPush.notifysettingid==00011");
      clearSessionFlags();
      if (this.controller == null) return;
      if (this.messageQueue.size() <= 0) {
        return;
      }
      Logger2.info("消息队列      size = " + this.messageQueue.size());
      if (this.hasBacklog) {
        for (BaseMessage message : this.messageQueue) {
          if (message == null) {
            continue;
          }
          transmit(message, 3);
        }
      }

      // Matches are collected first and removed after the scan, because removing inside the
      // for-each would break its iteration.
      Map<String, BaseMessage> successfulMessages = new HashMap<String, BaseMessage>();
      Map<String, BaseMessage> failedMessages = new HashMap<String, BaseMessage>();
      long currentTime = System.currentTimeMillis();
      for (BaseMessage message : this.messageQueue) {
        if (message == null) {
          continue;
        }
        if (message.sendStatus == 2) {
          successfulMessages.put(message.msgId, message);
          continue;
        }
        // extraFlag counts transmissions, so a message sent five times is marked 3 and dropped on
        // the next scan.
        if (message.extraFlag >= 5) {
          message.sendStatus = 3;
          failedMessages.put(message.msgId, message);
          Logger2.error("消息发送失败    msgid=" + message.msgId);
          continue;
        }
        // Sent at 0 ms and scanned at 4000 ms it is skipped; scanned at 6000 ms it is resent.
        if (currentTime - message.timestamp <= 5000L) {
          continue;
        }
        Logger2.error("消息发送失败    msgid=" + message.msgId);
        transmit(message, 4);
        // At most one stale message is resent per pass.
        break;
      }

      if ((successfulMessages.size() <= 0) && (failedMessages.size() <= 0)) {
        return;
      }
      for (BaseMessage message : successfulMessages.values()) {
        if (message == null) {
          continue;
        }
        removeMessage(this.messageQueue, this.queuedById, message, 1);
        this.controller.notifyMessages(null, message, 1);
      }

      for (BaseMessage message : failedMessages.values()) {
        if (message == null) {
          continue;
        }
        removeMessage(this.messageQueue, this.queuedById, message, 2);
        this.controller.notifyMessages(null, message, 1);
      }
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * The attempt count and timestamp change before the session check, so attempts made without
   * session ids still count toward the five-attempt limit and restart the 5 s timer.
   */
  private void transmit(BaseMessage packet, int type) {
    packet.extraFlag += 1;
    packet.timestamp = System.currentTimeMillis();

    if ((this.controller.getSessionInfo().messageId == null) || (this.controller.getSessionInfo().sessionId == null)) {
      return;
    }
    packet.sendStatus = 1;

    // Escape XML special characters for the outgoing payload; restored after sending
    if (packet.msgType == 1){
      // Replacing "&" first keeps the entities added for "<" and ">" from being escaped again;
      // "a<b&c" becomes "a&lt;b&amp;c".
      packet.text = packet.text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    if (packet.msgType == 5) {
      EvaluateMessage message = (EvaluateMessage)packet;
      // Status 55 evaluations get a tag built from the setting id, the server query URL and the
      // remark.
      if (packet.status == 55) {
        message.evaluateTag = message.buildGoodsUrl(this.controller.getSettingId(), this.controller.getServerInfo().queryUrl, message.remark);
      }

    }

    // The JSON captures the escaped text; only the final branch sends it.
    String json = RequestFactory.buildMessageJson(ChatSessionManager.getInstance().context, packet);
    String msg = null;

    // Type 533 sends a predict request; statuses 56 and 51 need appId and clear it, so only the
    // first such packet is sent; 513 sends the rating; anything else is a normal send stamped with
    // the current time.
    if (packet.msgType == 533) {
      msg = RequestFactory.buildPredictMessage(this.controller.getSessionInfo().sessionId, ChatSessionManager.getInstance().uid, packet.text);
    } else if (packet.status == 56) {
      if (this.controller.appId == null) {
        return;
      }
      this.controller.appId = null;
      EvaluateMessage message = (EvaluateMessage)packet;
      msg = RequestFactory.buildRemoteTransferAction(message.goodsCount, ChatSessionManager.getInstance().uid, ChatSessionManager.getInstance().siteId, message.goodsPrice, ChatSessionManager.getInstance().settings.version, message.goodsUrl, "", "");
    } else if (packet.status == 51) {
      if (this.controller.appId == null) {
        return;
      }
      this.controller.appId = null;
      msg = RequestFactory.buildRemoteRequestEvaluate(this.controller.getSessionInfo().messageId, this.controller.getSessionInfo().sessionId, ChatSessionManager.getInstance().uid, ChatSessionManager.getInstance().uname);
    } else if (packet.status == 513) {
      msg = RequestFactory.buildRemoteRequestEvaluate(ChatSessionManager.getInstance().uid, ChatSessionManager.getInstance().siteId, "" + ((EvaluateMessage)packet).rating, this.controller.getSettingId());
    } else if (packet.msgType != 533){
      msg = RequestFactory.buildRemoteSendMessage(ChatSessionManager.getInstance().uid, this.controller.getSessionInfo().messageId, this.controller.getSessionInfo().sessionId, json, System.currentTimeMillis());
    }


    this.controller.sendInputting(msg);
    if (packet.msgType == 1){
      packet.text = packet.text.replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">");
    }
  }
}
