/*
 * Sets one field from an attribute or from an element's single text child, found among the
 * elements at or below the element named by the field's parent. It acts only when the walk reaches
 * that parent element. The first matching element in document order sets the field and marks it
 * consumed.
 */
package com.nd.sdp.im.common.utils.xmlUtils.parser.impl;

import android.text.TextUtils;

import com.nd.sdp.im.common.utils.xmlUtils.XmlField;
import com.nd.sdp.im.common.utils.xmlUtils.annotation.XmlAttribute;
import com.nd.sdp.im.common.utils.xmlUtils.parser.interfaceDeclare.IXmlDecoder;
import com.nd.sdp.im.common.utils.xmlUtils.valueCaster.ValueCasterFactory;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.List;

import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

public class XmlAttributeDecoder implements IXmlDecoder<XmlAttribute> {

    @Override
    public void decode(Element element, Object object, XmlField field, String parent)
            throws IllegalAccessException, UnsupportedEncodingException {
        if (element == null || object == null || field == null || field.getField() == null ||
                field.getAnnotation() == null) {
            return;
        }

        Field declaredField = field.getField();
        XmlAttribute xmlAttribute = (XmlAttribute) field.getAnnotation();

        // With no tag, the search looks for elements named like the root passed in as parent.
        String currelementName = xmlAttribute.tag();
        if (TextUtils.isEmpty(currelementName)) {
            currelementName = parent;
        }

        String validParent = xmlAttribute.parent();
        if (TextUtils.isEmpty(validParent)) {
            validParent = parent;
        }

        // At any other element this returns without consuming the field, so the walk keeps trying
        // deeper elements.
        if (!validParent.equalsIgnoreCase(element.tagName())) {
            return;
        }

        // getElementsByTag includes the element itself. With an empty tag and no declared parent,
        // the root is searched too, so name "id" on <msg id="5"> reads "5".
        for (Element child : element.getElementsByTag(currelementName)) { // 没有属性情况下可能存在多个node,搜索孩子tag为name的节点，如果只有唯一节点，则得到name的值
            Attributes attributes = child.attributes();
            // Elements with no attributes are read as text only when they have exactly one child
            // node and that node is a text node. For example, <title>hi</title> gives "hi".
            if (attributes == null || attributes.size() == 0) {
                List<Node> nodes = child.childNodes();
                if (nodes.size() != 1) {
                    continue;
                }
                Node node = nodes.get(0);
                if (node instanceof TextNode) {
                    declaredField.setAccessible(true);
                    String text = ((TextNode) node).getWholeText();
                    text = xmlAttribute.isUrlEncode() ? URLDecoder.decode(text, "UTF-8") : text;
                    // The text is converted to the field's type, chosen by the type's simple name.
                    declaredField.set(object, ValueCasterFactory.INSTANCE.castValue(declaredField.getType().getSimpleName(), text));
                    field.setIsConsumed(true);
                    return;
                }

                continue;
            }

            // An element that has attributes is never read as text; if none of its keys match the
            // name case-insensitively, the next candidate is tried.
            for (Attribute attribute : child.attributes()) {
                if (!attribute.getKey().equalsIgnoreCase(xmlAttribute.name())) {
                    continue;
                }

                declaredField.setAccessible(true);
                String value = attribute.getValue();
                value = xmlAttribute.isUrlEncode() ? URLDecoder.decode(value, "UTF-8") : value;
                declaredField.set(object, ValueCasterFactory.INSTANCE.castValue(declaredField.getType().getSimpleName(), value));
                field.setIsConsumed(true);
                return;
            }
        }

    }
}
