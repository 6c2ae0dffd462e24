/*
 * Flattens an XML document into one map. Each attribute name maps to its value and each element
 * name maps to its non-blank text, and a later entry overwrites an earlier one with the same key.
 * A non-blank string argument replaces the stream; its bytes use the default charset, while the
 * parser is told utf-8. The stream is closed whether parsing succeeds or not.
 */
package cn.xiaoneng.util;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class XmlParser2 {
    static public Map<String, String> parseXml(String xmlContent,
                                               InputStream inputStream) {
        Map<String, String> map = null;
        try {
            if (xmlContent != null && xmlContent.trim().length() != 0) {
                // A bare "&" would stop the pull parser. The escaping is skipped when any "&amp;"
                // is already present, so mixed input can still fail.
                if (!xmlContent.contains("&amp;"))
                    xmlContent = xmlContent.replace("&", "&amp;");
                inputStream = new ByteArrayInputStream(
                        xmlContent.getBytes());
            }
            // With neither a usable string nor a stream, the result is null.
            if (inputStream == null)
                return null;
            XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(inputStream, "utf-8");
            int eventType = parser.getEventType();
            String tag = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The map is created only on START_DOCUMENT, so an exception thrown
                        // earlier leaves the result null.
                        map = new HashMap<String, String>();
                        break;
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();//获取解析器当前元素的名称
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            map.put(parser.getAttributeName(i),
                                    parser.getAttributeValue(i));
                        }
                        break;
                    // Text is keyed by the most recent start tag, not the enclosing element. In
                    // "<a><b>x</b>y</a>", "y" overwrites "x" under key b.
                    case XmlPullParser.TEXT:
                        String msg = parser.getText();
                        if (msg != null && msg.trim().length() != 0) {
                            // Turns "&amp;" in text back into "&", reversing the escaping done
                            // above.
                            map.put(tag, msg.replace("&amp;", "&"));
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // A parse error still returns the entries collected so far.
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }
}
