/*
 * Writes one field's value either as an attribute on the current element or into a child element
 * named by the field's tag. That child element is created on first use and reused by later fields
 * with the same tag. Values are written with toString, URL-encoded as UTF-8 when the annotation
 * asks for it.
 */
package com.nd.sdp.im.common.utils.xmlUtils.parser.impl;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.nd.sdp.im.common.utils.xmlUtils.XmlField;
import com.nd.sdp.im.common.utils.xmlUtils.annotation.XmlAttribute;
import com.nd.sdp.im.common.utils.xmlUtils.parser.interfaceDeclare.IXmlEncoder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.jsoup.nodes.Element;

public class XmlAttributeEncoder implements IXmlEncoder<XmlAttribute> {

    @Override
    public void encode(Element element, Object object, XmlField field, String parent)
            throws IllegalAccessException, UnsupportedEncodingException {

        if (element == null || object == null || field == null || field.getField() == null ||
                field.getAnnotation() == null) {
            return;
        }

        XmlAttribute xmlAttribute = (XmlAttribute) field.getAnnotation();
        String elementName = xmlAttribute.tag();
        String validParentName = xmlAttribute.parent();

        // From here on, validParentName is the element that must be visited, and parent becomes
        // the target element name: the tag when one is set, otherwise the inherited root name.
        if (TextUtils.isEmpty(validParentName)) {
            validParentName = parent;
        }
        if (!TextUtils.isEmpty(elementName)) {
            parent = elementName;
        }

        // Returning here leaves the field unconsumed, so deeper elements can still take it.
        if (!validParentName.equalsIgnoreCase(element.tagName())) {
            return;
        }

        // A null value writes nothing, but the field is still marked consumed below.
        Object o = getValueFromField(object, field);
        if (o != null) {
            String value = o.toString();
            value = xmlAttribute.isUrlEncode() ? URLEncoder.encode(value, "UTF-8") : value;
            // With no tag at the root, parent equals the root's tag name, so the value becomes an
            // attribute of the root itself.
            if (parent.equals(element.tagName())) {
                //若自己的名字等于父节点，则直接添加attr
                element.attr(xmlAttribute.name(), value);
            } else {
                // Fields sharing a tag share one element. For example, two fields with tag "user"
                // and names "id" and "nick" produce a single user element carrying both
                // attributes.
                Element currentElement = getOrCreateCurrentElement(element, xmlAttribute, parent);
                if (TextUtils.isEmpty(xmlAttribute.name())) {
                    //若attribute没有name，说明使用value当成element内容
                    currentElement.text(value);
                } else {
                    currentElement.attr(xmlAttribute.name(), value);
                }
                element.appendChild(currentElement);
            }
        }
        field.setIsConsumed(true);
    }

    @NonNull
    private Object getValueFromField(Object object, XmlField field) throws IllegalAccessException {
        if (field == null || object == null) {
            return "";
        }
        field.getField().setAccessible(true);
        return field.getField().get(object);
    }

    @NonNull
    private Element getOrCreateCurrentElement(Element element, XmlAttribute annotation, String parent) {
        Element currentElement = null;
        for (Element child : element.children()) {
            if (child.tagName().equalsIgnoreCase(annotation.tag())) {
                currentElement = child;
                break;
            }
        }
        if (currentElement == null) {
            currentElement = element.appendElement(parent);
        }
        return currentElement;
    }

}
