/*
 * Writes a nested-object field, or each element of a List field, as child elements of the declared
 * parent element. Each value is encoded through XmlParser.encodeToDoc, and the root element it
 * produces is appended to that parent. A field is marked consumed only after its children have
 * been appended.
 */
package com.nd.sdp.im.common.utils.xmlUtils.parser.impl;

import android.text.TextUtils;

import com.nd.sdp.im.common.utils.xmlUtils.XmlField;
import com.nd.sdp.im.common.utils.xmlUtils.XmlParser;
import com.nd.sdp.im.common.utils.xmlUtils.annotation.XmlObject;
import com.nd.sdp.im.common.utils.xmlUtils.parser.interfaceDeclare.IXmlEncoder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class XmlObjectEncoder implements IXmlEncoder<XmlObject> {

    @Override
    public void encode(Element element, Object object, XmlField field, String parent)
            throws IllegalAccessException {
        if (element == null || object == null || field == null || field.getField() == null ||
                field.getAnnotation() == null) {
            return;
        }

        XmlObject xmlObject = (XmlObject) field.getAnnotation();
        field.getField().setAccessible(true);
        // A null value leaves the field unconsumed, and nothing is written.
        Object childObj = field.getField().get(object);
        if (childObj == null) {
            return;
        }

        String validParentName = xmlObject.parent();
        if (TextUtils.isEmpty(validParentName)) {
            validParentName = parent;
        }

        if (validParentName.equalsIgnoreCase(element.tagName())) {

            Type genericType = field.getField().getGenericType();
            // A plain class type is encoded as one child; generic types need one type argument and
            // a raw List or ArrayList class.
            if (genericType instanceof Class) {
                addChild(element, childObj);
                field.setIsConsumed(true);
            } else if (genericType instanceof ParameterizedType) {
                ParameterizedType parameterizedType = (ParameterizedType) genericType;
                Type rawType = parameterizedType.getRawType();
                Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();

                if (actualTypeArguments.length > 1) {
                    return;
                }

                if (!(rawType instanceof Class)) {
                    return;
                }

                Class clazz = (Class) rawType;
                String simpleName = clazz.getSimpleName();
                if (!simpleName.equalsIgnoreCase("list") && !simpleName.equalsIgnoreCase("arraylist")) {
                    return;
                }

                List list = (List) childObj;
                // An empty list appends nothing and leaves the field unconsumed.
                if (list.size() == 0) {
                    return;
                }

                // Each element becomes its own child, appended in list order, so decoding reads
                // them back in the same order.
                for (Object eachObj : list) {
                    addChild(element, eachObj);
                }
                field.setIsConsumed(true);
            }
        }
    }

    /**
     * Nothing is appended when the child object cannot be encoded, for example when its class has
     * no root or no annotated fields. Returns true in that case and false after appending.
     */
    private static boolean addChild(Element element, Object childObj) {
        Document document = XmlParser.encodeToDoc(childObj);
        if (document == null || document.childNodeSize() == 0) {
            return true;
        }
        // The encoded document's first child is the root element that encodeToDoc created for the
        // child object.
        Element childNode = XmlParser.encodeToDoc(childObj).child(0);
        element.appendChild(childNode);

        return false;
    }
}
