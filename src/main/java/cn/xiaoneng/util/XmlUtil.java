/*
 * Collects XML and display helpers: parsing flat XML into string maps, an HTTP fetch that feeds
 * that parser, reading attributes and selected child texts from message XML, marker checks and
 * splitting of user id strings, a cached screen size, dp/px conversion, and status codes mapped to
 * labels. parseXmlStream and parseMsgXml both use Android's XmlPullParser but walk the document
 * differently. requestMap either parses text it is given or downloads the text over a connection
 * opened through UrlConnectionDelegate. screenSize is static state filled on first use.
 */
package cn.xiaoneng.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Xml;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class XmlUtil {
    /**
     * Width and height in pixels, cached by getScreenSize; both zero means the size has not been
     * read yet.
     */
    private static int[] screenSize = new int[2];     //保存屏幕参数
    // 解析输入流xml返回Map
    public static Map<String, String> parseXmlStream(String key, String resultStr, InputStream inputStream) {

        if (key == null || key.trim().length() == 0) {
            return null;
        }
        
        // A non-blank resultStr takes priority: its bytes replace the stream argument, which is
        // then neither read nor closed here.
        if(resultStr != null && resultStr.trim().length() != 0){
            inputStream = new ByteArrayInputStream(resultStr.getBytes());
        }
        
        if (inputStream == null) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(inputStream, "utf-8");
            // The first nextTag moves to the root element. The loop then reads each child as one
            // name/text pair, so <r><a>1</a><b>2</b></r> gives {a=1, b=2}. A nested child makes
            // nextText throw, and the map keeps the pairs read so far.
            parser.nextTag();
            while ((parser.nextTag()) == XmlPullParser.START_TAG) {
                map.put(parser.getName(), parser.nextText());
                // After nextText the parser sits on the child's end tag, so the loop's nextTag
                // reaches the next sibling or the root's end tag, which ends the loop.
                if (parser.getEventType() != XmlPullParser.END_TAG) {
                    parser.nextTag();
                }
            }
         

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ioe) {
                ThrowableExtension.printStackTrace(ioe);
            }
        }

        return map;
    }

    /**
     * Fetches url (HTTP GET) and reads the flat XML reply like parseXmlStream; null when the
     * request fails.
     */
    public static Map<String, String> requestMap(String key, String url, String resultStr) {
        if (resultStr != null && resultStr.trim().length() != 0) {
            return parseXmlStream(key, resultStr, null);
        }
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                    com.nd.sdp.networkmonitor.urlconnection.UrlConnectionDelegate.openConnection(new java.net.URL(url).openConnection());
            // Both timeouts are 10 seconds, and any status other than 200, such as 404, gives
            // null; a blank key also gives null even after a successful download.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != 200) {
                return null;
            }
            return parseXmlStream(key, null, connection.getInputStream());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    // 解析消息类型的xml
    public static Map<String, String> parseMsgXml(String inputString) {
        // Every & is escaped so stray ampersands parse, but existing entities change too; for
        // example, &lt; becomes &amp;lt; and comes out as the literal text "&lt;".
        inputString = inputString.replace("&", "&amp;");
        Map<String, String> xmlMap = new HashMap<String, String>();

        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

        InputStream is = new ByteArrayInputStream(inputString.getBytes());

        int event = 0;

        // If setInput throws, event stays 0, the START_DOCUMENT value, and the loop ends when next
        // fails.
        try {
            parser.setInput(is, "utf-8");
            event = parser.getEventType(); // 获取事件类型
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        while (event != XmlPullParser.END_DOCUMENT) {

            switch (event) {

                case XmlPullParser.START_DOCUMENT: // 文档开始

                    break;

                case XmlPullParser.START_TAG: // 开始元素事件

                    String name = parser.getName(); // 获取解析器当前指向的元素的名称

                    // All attributes of <msg> go into the map. Unless its type attribute is 5, the
                    // element's text is also stored under "msg". A missing or non-numeric type
                    // throws inside the try, so the text is skipped but the attributes stay. When
                    // the type is 5 the text is not read, and the loop goes on into the element's
                    // children.
                    if ("msg".equals(name)) {

                        try {
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                xmlMap.put(parser.getAttributeName(i),
                                        parser.getAttributeValue(i));
                            }
                            if(Integer.parseInt(xmlMap.get("type")) != 5){
                                xmlMap.put(parser.getName(), parser.nextText());                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }

                    }
                    // msgtype and evaluate texts are stored under their own names, and a later
                    // element with the same name overwrites an earlier one.
                    if ("msgtype".equals(name)) {

                        try {
                            xmlMap.put(parser.getName(), parser.nextText());
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }

                    }
                    if ("evaluate".equals(name)) {

                        try {
                            xmlMap.put(parser.getName(), parser.nextText());
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }

                    }
                    break;

                case XmlPullParser.END_TAG: // 结束元素事件

                    break;
            }
            try {
                event = parser.next(); // 进入下一个元素并触发相应事件
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                // 解析出错时结束循环，避免一直重复同一事件
                event = XmlPullParser.END_DOCUMENT;
            }
        }

        return xmlMap;
    }

    public static boolean hasIsmeTag(String u){
        if(u == null){
            return false;
        }
        return u.contains("_ISME9754_");
    }

    public static boolean hasIsmeT2dTag(String u){
        if(u == null){
            return false;
        }
        return u.contains("_ISME9754_T2D_");
    }

    /**
     * "_ISME9754_T2D_" contains "_ISME9754_", so every string that passes hasIsmeT2dTag also
     * passes hasIsmeTag; this method accepts only the plain marker without T2D.
     */
    public static boolean isIsmeOnly(String u){
        if(u == null){
            return false;
        }
        return u.contains("_ISME9754_") && ! u.contains("_ISME9754_T2D_");
    }

    /**
     * Returns the first two underscore-separated parts, so "a_b_c_d" gives "a_b". With fewer than
     * two underscores, substring throws and the result is null.
     */
    public static String extractChatKey(String userId) {
        try{
            if (userId == null || userId.trim().length() == 0) {
                return null;
            }
            String sid = userId.substring(0, userId.indexOf("_"));
            String p2 = userId.substring(userId.indexOf("_")+1);
            String cid = p2.substring(0, p2.indexOf("_"));
            return sid +"_"+ cid;
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    public static int[] getScreenSize(Context context) {
        // The size is read once, from the first context passed, which must be an Activity or the
        // cast throws. Later calls return the same shared array.
        if (screenSize[0] == 0 && screenSize[1] == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);
            screenSize[0] = dm.widthPixels;
            screenSize[1] = dm.heightPixels;
        }
        return screenSize;
    }

    // 将dp值转换成像素值
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest integer; for example,
        // 10 dp at density 2.75 gives 27.5 + 0.5, which truncates to 28 px.
        return (int) (dp * scale + 0.5f);
    }
    // 将像素值转换成dp值
    public static int pxToDp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // For example, 100 px at density 3 gives 33.33 + 0.5, which truncates to 33 dp.
        return (int) (px / scale + 0.5f);
    }

    // 获取解决状态
    public static String getStatusText(int status) {
        // Codes 10, 20 and 30 map to the labels for unresolved, in progress and resolved; any
        // other code gives an empty string.
        if (status == 10) {
            return "未解决";
        }
        if (status == 20) {
            return "跟进中";
        }
        if (status == 30) {
            return "已解决";
        }
        return "";
    }
    // 获取满意度
    public static String getSatisfactionText(int status) {
        // Scores 5 down to 1 map to labels from very satisfied to very dissatisfied; any other
        // value gives an empty string.
        if (status == 5) {
            return "非常满意";
        }
        if (status == 4) {
            return "满意";
        }
        if (status == 3) {
            return "一般";
        }
        if (status == 2) {
            return "不满意";
        }
        if (status == 1) {
            return "非常不满意";
        }
        return "";
    }
}
