/*
 * Fills a nested-object field or a List field from the direct children of the declared parent
 * element. Each child whose node name matches the tag is serialized back to XML and decoded by
 * XmlParser.decode. That call needs the target class's own XmlSerializable root to match the tag.
 */
package com.nd.sdp.im.common.utils.xmlUtils.parser.impl;

import android.text.TextUtils;

import com.nd.sdp.im.common.utils.xmlUtils.XmlField;
import com.nd.sdp.im.common.utils.xmlUtils.XmlParser;
import com.nd.sdp.im.common.utils.xmlUtils.annotation.XmlObject;
import com.nd.sdp.im.common.utils.xmlUtils.parser.interfaceDeclare.IXmlDecoder;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

public class XmlObjectDecoder implements IXmlDecoder<XmlObject> {

    @Override
    public void decode(Element element, Object object, XmlField field, String parent)
            throws IllegalAccessException {
        if (element == null || object == null || field == null || field.getField() == null ||
                field.getAnnotation() == null) {
            return;
        }

        Field declaredField = field.getField();
        XmlObject xmlObject = (XmlObject) field.getAnnotation();
        String currelementName = xmlObject.tag();
        // Object fields need a tag; without one the field is never set.
        if (TextUtils.isEmpty(currelementName)) {
            return;
        }

        String validParent = xmlObject.parent();
        if (TextUtils.isEmpty(validParent)) {
            validParent = parent;
        }

        if (!validParent.equalsIgnoreCase(element.tagName())) {
            return;
        }

        // Only direct child nodes are scanned. Text nodes carry the name "#text" and so never
        // match a tag.
        List<Node> childrenNodes = element.childNodes();
        if (childrenNodes.isEmpty()) {
            return;
        }
        Type genericType = declaredField.getGenericType();
        // For a plain class type, the first matching child is decoded and assigned. The result is
        // null if that class cannot be decoded.
        if (genericType instanceof Class) {
            for (Node node : childrenNodes) {
                if (node.nodeName().equalsIgnoreCase(xmlObject.tag())) {
                    String html = node.outerHtml();
                    Object o = XmlParser.decode(declaredField.getType(), html);
                    declaredField.setAccessible(true);
                    declaredField.set(object, o);
                    break;
                }
            }

        } else if (genericType instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) genericType;
            Type rawType = parameterizedType.getRawType();
            Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();

            // Only types with a single type argument and a raw class named List or ArrayList,
            // ignoring case, are handled. Any other generic type leaves the field untouched.
            if (actualTypeArguments.length > 1) {
                return;
            }

            if (!(rawType instanceof Class)) {
                return;
            }

            Class clazz = (Class) rawType;
            String simpleName = clazz.getSimpleName();
            if (simpleName.equalsIgnoreCase("list") || simpleName.equalsIgnoreCase("arraylist")) {
                // Matching children are decoded in document order into a new list. The list is
                // assigned even when nothing matched, so the field ends up empty rather than null.
                List list = new ArrayList();
                for (Node node : childrenNodes) {
                    if (node.nodeName().equalsIgnoreCase(xmlObject.tag())) {
                        String html = node.outerHtml();
                        list.add(XmlParser.decode((Class) actualTypeArguments[0], html));
                    }
                }
                declaredField.setAccessible(true);
                declaredField.set(object, list);
            } else {
                return;
            }
        }
    }
}
