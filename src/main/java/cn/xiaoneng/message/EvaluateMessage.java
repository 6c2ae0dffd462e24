/*
 * Models an evaluation message in a chat session. parseEvaluateMap builds one from an incoming
 * field map of type 5. When the inner msgtype is 3, it decodes a JSON array of results and sets
 * status 511. getEvaluateText then turns status, score, problemCode and proposal into display
 * text. buildGoodsUrl picks a goods link from evaluateState: customUrl as given for state 2, or a
 * query URL built from itemId for state 1. Sender details come from userJson, with a fallback
 * chain for the display name.
 */
package cn.xiaoneng.message;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.xiaoneng.core.ChatSessionManager;
import cn.xiaoneng.util.XmlUtil;

public class EvaluateMessage extends BaseMessage
{
  public int score;
  public int problemCode;
  public String proposal;
  public String goodsName;
  public String goodsImage;
  public int goodsPrice;
  public int goodsCount;
  public String goodsUrl;
  public String itemId;
  public String customUrl;
  public String itemParam;
  public String sellerName;
  public String extra;
  public String evaluateId;
  public int rating;
  public String evaluateTag;
  public String remark;
  public String remarkTime;
  /**
   * Steers buildGoodsUrl: 1 builds a query URL from itemId, 2 returns customUrl, and any other
   * value makes it return null.
   */
  public int evaluateState = 0;
  public String scenes;
  public String itemRemark;
  public String goodsLink;

  /**
   * Returns null for a blank chatId, for state 2 without customUrl, for state 1 without itemId,
   * for any other state, or on an exception. Example: chatId "h", itemId "7" and uid "u" give
   * "h/goodsinfo/api.php?siteid=", then the manager's siteId, then "&itemid=7&itemparam=u", the
   * extracted chat key, the manager's uid and "&type=2".
   */
  public String buildGoodsUrl(String chatKey, String chatId, String uid) {
    try {
      if ((chatId == null) || (chatId.trim().length() == 0))
      {
        return null;
      }
      String price = null;

      if (this.evaluateState == 2)
      {
        if ((this.customUrl == null) || (this.customUrl.trim().length() == 0))
        {
          return null;
        }
        price = this.customUrl;
      }
      if (this.evaluateState == 1)
      {
        if ((this.itemId == null) || (this.itemId.trim().length() == 0))
        {
          return null;
        }
        price = chatId + "/goodsinfo/api.php?siteid=" + ChatSessionManager.getInstance().siteId + 
          "&itemid=" + this.itemId + 
          "&itemparam=" + uid + 
          "&sellerid=" + XmlUtil.extractChatKey(chatKey) + 
          "&user_id=" + ChatSessionManager.getInstance().uid + "&type=2";
      }
      return price; } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
    return null;
  }

  /**
   * Maps status codes to fixed texts. Status 511, which parseEvaluateMap sets for inner msgtype 3,
   * builds "评价结果：" from the satisfaction text for score and the status text for problemCode plus
   * ";". It adds a "建议：" line only when proposal is not blank. Any other status gives "".
   */
  public String getEvaluateText() {
    if (this.status == 51) {
      return "您的评价邀请已成功发出";
    }
    if (this.status == 53) {
      return "您的评价已提交！";
    }
    if (this.status == 511) {
      String problem = XmlUtil.getStatusText(this.problemCode) + ";";
      String problemText = ((problem == null) || (problem.trim().length() == 0)) ? "" : problem;
      String suggestion = "\n建议：" + this.proposal;
      String suggestionText = ((this.proposal == null) || (this.proposal.trim().length() == 0)) ? "" : suggestion;
      return "评价结果：" + XmlUtil.getSatisfactionText(this.score) + ";" + problemText + suggestionText;
    }
    if (this.status == 56) {
      return "您已经接收访客, 可进行咨询会话";
    }
    return "";
  }

  public EvaluateMessage() {
  }
  public static EvaluateMessage parseEvaluateMap(String senderId, JSONObject userJson, long timecost, Map<String, String> msgMap) {
    try {
      EvaluateMessage msg = new EvaluateMessage();

      if ((msgMap == null) || (msgMap.size() <= 0))
      {
        return null;
      }
      // A missing or non-numeric "type" throws here and the outer catch returns null; any type
      // other than 5 is rejected.
      int type = Integer.valueOf(msgMap.get("type")).intValue();
      if (type != 5) {
        return null;
      }

      msg.senderId = senderId;
      msg.time = timecost;
      msg.msgType = 5;

      msg.msgId = msgMap.get("msgid");
      msg.settingId = msgMap.get("settingid");
      msg.settingName = msgMap.get("settingname");
      msg.sessionId = msgMap.get("sessionid");
      msg.text = msgMap.get("msg");
      msg.isEvaluated = true;

      // Only inner msgtype 3 carries a result array; for other values status stays 0 and score,
      // problemCode and proposal stay unset.
      int msgType = Integer.valueOf(msgMap.get("msgtype")).intValue();
      if (msgType == 3) {
        msg.status = 511;
        String evaluate = msgMap.get("evaluate");
        // The array is read by position: index 0 holds the score under value.value, index 1 holds
        // either a proposal string or a problem object, and index 2 holds a proposal that replaces
        // any proposal taken from index 1.
        JSONArray evaluateArray = new JSONArray(evaluate);
        if (evaluateArray.length() > 0) {
          JSONObject objectScore = evaluateArray.getJSONObject(0);
          JSONObject valueScore = objectScore.getJSONObject("value");
          msg.score = valueScore.getInt("value");
        }

        if (evaluateArray.length() > 1) {
          JSONObject objectProblem = evaluateArray.getJSONObject(1);
          // A proposal at index 1 also sets problemCode to -1.
          if ("proposal".equals(objectProblem.optString("name")))
          {
            msg.problemCode = -1;
            msg.proposal = objectProblem.optString("value");
          }
          if ("problem".equals(objectProblem.optString("name"))) {
            JSONObject valueProblem = objectProblem.getJSONObject("value");
            msg.problemCode = valueProblem.optInt("value");
          }
        }

        if (evaluateArray.length() > 2) {
          JSONObject objectProposal = evaluateArray.getJSONObject(2);
          msg.proposal = objectProposal.optString("value");
        }
      }

      if (userJson != null)
      {
        if (userJson.has("externalname")) {
          msg.userName = userJson.getString("externalname");
        }
        // The display name is the first non-blank of externalname, nickname and username, checked
        // in that order.
        if ((msg.userName == null) || (msg.userName.trim().length() == 0))
        {
          if (userJson.has("nickname")) {
            msg.userName = userJson.getString("nickname");
          }
        }
        if ((msg.userName == null) || (msg.userName.trim().length() == 0))
        {
          if (userJson.has("username")) {
            msg.userName = userJson.getString("username");
          }

        }

        if (userJson.has("signature")) {
          msg.signature = userJson.getString("signature");
        }

        if (userJson.has("usericon")) {
          msg.userIcon = userJson.getString("usericon");
        }
      }
      // The local icon path is the configured "xn_pic_dir" plus the last path segment of the icon
      // URL, so ".../a/b.png" gives "b.png". With no icon URL it uses a name made of the current
      // millis plus "_kf_icon".
      String filename_icon = System.currentTimeMillis() + 
        "_kf_icon";

      if ((msg.userIcon != null) && (msg.userIcon.trim().length() != 0))
      {
        filename_icon = msg.userIcon.substring(
          msg.userIcon.lastIndexOf("/") + 1);
      }

      msg.userIconLocal = (ChatSessionManager.getInstance().getConfig().get("xn_pic_dir") + filename_icon);

      return msg; } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
    return null;
  }
}
