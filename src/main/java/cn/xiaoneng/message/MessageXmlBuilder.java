/*
 * Turns message fields into XML strings for chat messages, one builder per kind, each writing a
 * msg element whose type attribute names the kind. Text fields go through escapeXml, which
 * replaces the five XML special characters. URL fields only have "&" replaced, and a null URL
 * becomes an empty attribute. A null text field passes through escapeXml as null and is written as
 * "null" by string concatenation. getInstance hands out one shared instance, and the builders keep
 * no state between calls.
 */
package cn.xiaoneng.message;

/**
 * Builds custom message XML strings.
 */
public class MessageXmlBuilder {
    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    public static MessageXmlBuilder instance;

    public static MessageXmlBuilder getInstance() {
        if (instance == null) {
            instance = new MessageXmlBuilder();
        }
        return instance;
    }

    /**
     * msgId is written as given. Example: ("m1", "a<b", 12, "#000", false, true, false) gives <msg
     * type="1" msgid="m1" fontsize="12" color="#000" italic="false" bold="true"
     * underline="false">a&lt;b</msg>.
     */
    public String buildTextMessage(String msgId, String text, int fontSize, String fontColor, boolean italic, boolean bold, boolean underline) {
        return "<msg type=\"1\" msgid=\"" + msgId + "\" fontsize=\"" + fontSize + "\" color=\"" + escapeXml(fontColor)
                + "\" italic=\"" + italic + "\" bold=\"" + bold + "\" underline=\"" + underline + "\">"
                + escapeXml(text) + "</msg>";
    }

    public String buildImageMessage(String msgId, String pictureUrl, String fullUrl, int id, String fileName,
                                    String fileSize, String fileType) {
        return "<msg type=\"2\" msgid=\"" + msgId + "\" url=\""
                + (pictureUrl != null ? pictureUrl.replace("&", "&amp;") : "")
                + "\" emotion=\"" + id + "\" oldfile=\"" + escapeXml(fileName) + "\" size=\"" + escapeXml(fileSize) + "\" extension=\""
                + escapeXml(fileType) + "\" sourceurl=\""
                + (fullUrl != null ? fullUrl.replace("&", "&amp;") : "")
                + "\">图片消息</msg>";
    }

    /**
     * Unlike the other builders, this one writes msgid last, and it writes fileSize without
     * escaping.
     */
    public String buildVoiceMessage(String msgId, String audioUrl, String originUrl, String fileSize,
                                    int duration) {
        return "<msg type=\"6\" url=\""
                + (audioUrl != null ? audioUrl.replace("&", "&amp;") : "")
                + "\" size=\"" + fileSize + "\" length=\"" + duration + "\" sourceurl=\""
                + (originUrl != null ? originUrl.replace("&", "&amp;") : "")
                + "\" msgid=\"" + msgId + "\">语音消息</msg>";
    }

    public String buildVideoMessage(String msgId, String videoUrl, String coverUrl, String fileName, String fileSize,
                                    int duration, String fileType) {
        return "<msg type=\"8\" msgid=\"" + msgId + "\" url=\""
                + (videoUrl != null ? videoUrl.replace("&", "&amp;") : "")
                + "\" pictureurl=\""
                + (coverUrl != null ? coverUrl.replace("&", "&amp;") : "")
                + "\" oldfile=\"" + escapeXml(fileName) + "\" size=\"" + escapeXml(fileSize) + "\" length=\"" + duration
                + "\" extension=\"" + escapeXml(fileType) + "\" from=\"1\">视频消息</msg>";
    }

    /**
     * evaluateId must not be null, since contains is called on it. "a&b" is written as "a&amp;b",
     * while other special characters stay as they are.
     */
    public String buildProductInfoMessage(String msgId, String evaluateId) {
        String xml = "<msg type=\"5\" msgid=\"" + msgId + "\">";
        xml += "<msgtype>5</msgtype>";
        xml += "<productInfoURL>";
        if (evaluateId.contains("&")) {
            evaluateId = evaluateId.replace("&", "&amp;");
        }
        xml += evaluateId;
        xml += "</productInfoURL>";
        xml += "</msg>";
        return xml;
    }

    /**
     * Puts cartsId in parentpagetitle, pattern in parentpageurl and goodsUrl in sences, each with
     * only "&" replaced. evaluateScore fills userlevel.
     */
    public String buildParentPageMessage(String msgId, String cartsId, String pattern, int evaluateScore,
                                         String goodsUrl) {
        return "<msg type=\"5\" msgid=\"" + msgId + "\"><msgtype>2</msgtype><parentpagetitle>"
                + (cartsId != null ? cartsId.replace("&", "&amp;") : "")
                + "</parentpagetitle><parentpageurl>"
                + (pattern != null ? pattern.replace("&", "&amp;") : "")
                + "</parentpageurl><userlevel>" + evaluateScore + "</userlevel><sences>"
                + (goodsUrl != null ? goodsUrl.replace("&", "&amp;") : "")
                + "</sences></msg>";
    }

    /**
     * foreign is inserted unescaped and followed by the fixed "|lang=zh-CN" suffix inside param.
     */
    public String buildLanguageMessage(String msgId, String foreign) {
        return "<msg type=\"5\" msgid=\"" + msgId
                + "\"><msgtype>7</msgtype><param>" + foreign
                + "|lang=zh-CN</param></msg>";
    }

    /**
     * fileName is used both as the oldfile attribute and as the element body, and it is escaped
     * each time.
     */
    public String buildFileMessage(String msgId, String fileUrl, String fileName, String fileSize, String fileType) {
        return "<msg type=\"4\" msgid=\"" + msgId + "\" url=\""
                + (fileUrl != null ? fileUrl.replace("&", "&amp;") : "")
                + "\" oldfile=\"" + escapeXml(fileName) + "\" size=\"" + escapeXml(fileSize) + "\" extension=\"" + escapeXml(fileType) + "\">"
                + escapeXml(fileName) + "</msg>";
    }

    /**
     * Null comes back as null rather than as an empty string. Example: "Tom's <b>" becomes
     * "Tom&apos;s &lt;b&gt;".
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Embeds a JSON array inside the evaluate element. reason is first escaped for a JSON string,
     * backslashes before quotes so the added backslashes are not doubled, then escaped for XML:
     * say "hi" becomes say \&quot;hi\&quot;. score1 and score2 are inserted as given.
     */
    public String buildEvaluateMessage(String msgId, int score, int status, String reason, String score1, String score2) {
        return "<msg type=\"5\" msgid=\"" + msgId
                + "\"><msgtype>3</msgtype><evaluate>"
                + "[{\"name\":\"evaluation\",\"title\":\"感谢您的支持，请对我的服务进行评价\",\"value\":{\"value\":\""
                + score + "\",\"text\":\"" + score1
                + "\"}},{\"name\":\"problem\",\"title\":\"是否解决问题\",\"value\":{\"value\":\"" + status
                + "\",\"text\":\"" + score2
                + "\"}},{\"name\":\"proposal\",\"title\":\"建议\",\"value\":\""
                + (reason != null ? escapeXml(reason.replace("\\", "\\\\").replace("\"", "\\\"")) : "")
                + "\"}]</evaluate></msg>";
    }

    /**
     * Returns an empty string for null, otherwise the value itself.
     */
    public String nullToEmpty(String value) {
        if (value == null) {
            return "";
        }
        return value;
    }
}
