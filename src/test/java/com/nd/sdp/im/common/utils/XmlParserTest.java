/*
 * Encodes an annotated message to XML and decodes it back, covering an attribute, a URL-encoded
 * child element and a nested list. The test checks the exact encoded string first and then decodes
 * that same string, so a change in either direction fails.
 */
package com.nd.sdp.im.common.utils;

import static org.junit.Assert.assertEquals;

import com.nd.sdp.im.common.utils.xmlUtils.XmlParser;
import com.nd.sdp.im.common.utils.xmlUtils.annotation.XmlAttribute;
import com.nd.sdp.im.common.utils.xmlUtils.annotation.XmlObject;
import com.nd.sdp.im.common.utils.xmlUtils.annotation.XmlSerializable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * IM common utils, XML mapping (nothing in the app maps XML yet): an annotated message
 * goes to XML (attribute, url-encoded element text, nested list) and back.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {

    @XmlSerializable(root = "msg")
    public static class Msg {
        @XmlAttribute(name = "id")
        long id;
        /**
         * The body goes out as a child element, URL-encoded. The expected XML shows "a&b c"
         * becoming "a%26b+c": the ampersand becomes %26 and the space becomes a plus sign.
         */
        @XmlAttribute(tag = "body", isUrlEncode = true)
        String body;
        /**
         * Each list entry becomes its own element, and its attributes come from Item's
         * annotations.
         */
        @XmlObject(tag = "item")
        List<Item> items;
    }

    @XmlSerializable(root = "item")
    public static class Item {
        @XmlAttribute(name = "n")
        int n;
    }

    @Test
    public void messageGoesToXmlAndBack() {
        Msg msg = new Msg();
        msg.id = 7;
        msg.body = "a&b c";
        msg.items = Arrays.asList(item(1), item(2));

        String xml = XmlParser.encode(msg);
        // The expected order is the root attribute, then body, then the items in list order. Each
        // item is written with an explicit closing tag even though it is empty.
        assertEquals("<msg id=\"7\"><body>a%26b+c</body><item n=\"1\"></item><item n=\"2\"></item></msg>", xml);

        Msg back = XmlParser.decode(Msg.class, xml);
        assertEquals(7, back.id);
        assertEquals("a&b c", back.body);
        assertEquals(2, back.items.size());
        // Reads the second entry to show that decoding keeps the list order.
        assertEquals(2, back.items.get(1).n);
    }

    private static Item item(int n) {
        Item item = new Item();
        item.n = n;
        return item;
    }
}
