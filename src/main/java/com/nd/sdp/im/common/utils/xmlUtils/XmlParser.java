/*
 * Maps annotated objects to and from XML with jsoup, handing each annotated field to a decoder or
 * encoder picked by its annotation type. decode parses the string and finds the first element
 * named by the class's XmlSerializable root. It then builds an instance and walks that element's
 * subtree depth-first, offering every unconsumed field to its handler at each element. encode runs
 * the mirror walk over a new document whose root element it creates first. Both walks take their
 * field lists from getXmlFields, which reflects each class once into a static cache.
 */
package com.nd.sdp.im.common.utils.xmlUtils;

import android.text.TextUtils;

import com.nd.sdp.im.common.utils.reflect.ReflectUtils;
import com.nd.sdp.im.common.utils.xmlUtils.annotation.XmlAttribute;
import com.nd.sdp.im.common.utils.xmlUtils.annotation.XmlObject;
import com.nd.sdp.im.common.utils.xmlUtils.annotation.XmlSerializable;
import com.nd.sdp.im.common.utils.xmlUtils.parser.impl.XmlAttributeDecoder;
import com.nd.sdp.im.common.utils.xmlUtils.parser.impl.XmlAttributeEncoder;
import com.nd.sdp.im.common.utils.xmlUtils.parser.impl.XmlObjectDecoder;
import com.nd.sdp.im.common.utils.xmlUtils.parser.impl.XmlObjectEncoder;
import com.nd.sdp.im.common.utils.xmlUtils.parser.interfaceDeclare.IXmlDecoder;
import com.nd.sdp.im.common.utils.xmlUtils.parser.interfaceDeclare.IXmlEncoder;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

public class XmlParser {

    /**
     * Cached annotated fields per class: the class's own fields first, then those of its
     * superclasses. A class is stored only when it has at least one annotated field.
     */
    private static HashMap<Class, List<XmlField>> mXmlFields = new HashMap<>();

    /**
     * Handlers keyed by annotation type; the static block registers XmlAttribute and XmlObject for
     * both directions. A field whose annotation has no entry is skipped by both walks.
     */
    private static HashMap<Class<? extends Annotation>, IXmlDecoder> mDecoderMap = new HashMap<>();
    private static HashMap<Class<? extends Annotation>, IXmlEncoder> mEncoderMap;

    static {
        mDecoderMap.put(XmlAttribute.class, new XmlAttributeDecoder());
        mDecoderMap.put(XmlObject.class, new XmlObjectDecoder());

        mEncoderMap = new HashMap<>();
        mEncoderMap.put(XmlAttribute.class, new XmlAttributeEncoder());
        mEncoderMap.put(XmlObject.class, new XmlObjectEncoder());

    }

    /**
     * Returns null for a null class, an empty string, a class without a non-empty root, a document
     * with no element of that name, or a caught reflection or URL-decoding failure.
     * getElementsByTag searches the whole document, so with root "msg" the input "<a><msg
     * id='1'/></a>" still decodes from the nested msg element.
     */
    public static <T> T decode(Class<T> clazz, String xmlString) {
        if (clazz == null || TextUtils.isEmpty(xmlString)) {
            return null;
        }

        try {
            XmlSerializable xmlSerializable = clazz.getAnnotation(XmlSerializable.class);
            if (xmlSerializable == null || TextUtils.isEmpty(xmlSerializable.root())) {
                return null;
            }

            String root = xmlSerializable.root();
            Document doc = Jsoup.parse(xmlString, "", Parser.xmlParser());
            // These settings also matter when the object decoder serializes child nodes with
            // outerHtml and feeds them back into this method.
            doc.outputSettings().prettyPrint(false); //不格式化输出
            doc.outputSettings().syntax(Document.OutputSettings.Syntax.xml); //按xml语法输出，例如<br>输出成<br/>
            Element element = doc.getElementsByTag(root).first();
            if (element == null) {
                return null;
            }
            // The instance is built with an empty argument array before any field is set.
            Object object = ReflectUtils.createByConstructor(clazz, new Object[0]);
            // The root name is passed as parent at every depth; handlers compare it, or their own
            // declared parent, against the tag of the element being visited.
            decode(element, object, getXmlFields(clazz), root);
            return (T) object;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * At each element, every unconsumed field is offered to its decoder before the children are
     * visited. The same list and flags are shared across the recursion, so a field consumed at a
     * shallower element is not overwritten deeper down.
     */
    private static void decode(Element element, Object object, List<XmlField> fields, String parent)
            throws IllegalAccessException, UnsupportedEncodingException {

        if (fields == null || element == null || object == null || fields.isEmpty()) {
            return;
        }

        for (XmlField field : fields) {
            if (field.isConsumed()) {
                continue;
            }

            Annotation annotation = field.getAnnotation();
            IXmlDecoder decoder = mDecoderMap.get(annotation.annotationType());
            if (decoder != null) {
                decoder.decode(element, object, field, parent);
            }
        }

        for (Element child : element.children()) {
            decode(child, object, fields, parent);
        }
    }

    /**
     * Returns null whenever encodeToDoc does, otherwise the document serialized without pretty
     * printing.
     */
    public static String encode(Object object) {
        Document doc = encodeToDoc(object);
        if (doc == null) {
            return null;
        }
        return doc.toString();
    }

    /**
     * Returns null for a null object, a class without a non-empty root, a class with no annotated
     * fields, or a caught reflection or URL-encoding failure.
     */
    public static Document encodeToDoc(Object object) {

        if (object == null) {
            return null;
        }

        XmlSerializable xmlSerializable = object.getClass().getAnnotation(XmlSerializable.class);
        if (xmlSerializable == null || TextUtils.isEmpty(xmlSerializable.root())) {
            return null;
        }

        List<XmlField> fields = getXmlFields(object.getClass());
        if (fields == null || fields.isEmpty()) {
            return null;
        }

        Document document = new Document("");
        document.outputSettings().prettyPrint(false); //不格式化输出
        document.outputSettings().syntax(Document.OutputSettings.Syntax.xml); //按xml语法输出，例如<br>输出成<br/>
        String root = xmlSerializable.root();
        Element rootElement = document.createElement(root);
        document.appendChild(rootElement);
        try {
            encodeForElement(rootElement, object, fields, root);
            return document;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Handlers may append child elements during the field loop, and the child loop that follows
     * then visits them. For example, a field with tag "body" creates a body element under the
     * root, and a field declaring parent "body" is written on the next level.
     */
    private static void encodeForElement(Element element, Object object, List<XmlField> fields,
                                         String parent) throws IllegalAccessException, UnsupportedEncodingException {
        if (element == null || object == null || fields == null) {
            return;
        }

        for (XmlField field : fields) {
            if (field.isConsumed()) {
                continue;
            }

            Annotation annotation = field.getAnnotation();
            IXmlEncoder encoder = mEncoderMap.get(annotation.annotationType());
            if (encoder != null) {
                encoder.encode(element, object, field, parent);
            }
        }

        for (Element child : element.children()) {
            encodeForElement(child, object, fields, parent);
        }
    }

    /**
     * A field carrying both annotations is treated as an attribute, because XmlAttribute is
     * checked first. Superclasses are added recursively until Object is reached. A null class
     * yields an empty list.
     */
    private static List<XmlField> getXmlFields(Class clazz) {

        if (clazz == null) {
            return new ArrayList<>();
        }

        List<XmlField> copy = mXmlFields.get(clazz);
        // On a cache hit, fresh copies with cleared consumed flags are returned, because the walks
        // set the flags on the objects they receive.
        if (copy != null) {
            return copy(copy);
        }

        List<XmlField> fields = new ArrayList<>();
        Field[] declaredFields = clazz.getDeclaredFields();
        for (Field declaredField : declaredFields) {
            Annotation annotation = declaredField.getAnnotation(XmlAttribute.class);
            if (annotation == null) {
                annotation = declaredField.getAnnotation(XmlObject.class);
            }
            if (annotation != null) {
                fields.add(new XmlField(declaredField, annotation));
            }
        }

        Class parentClazz = clazz.getSuperclass();
        if (parentClazz != null && parentClazz != Object.class) {
            fields.addAll(getXmlFields(parentClazz));
        }

        if (!fields.isEmpty()) {
            // On a miss, the list just built is both stored and returned.
            mXmlFields.put(clazz, fields);
        }

        return fields;
    }

    private static List<XmlField> copy(List<XmlField> copy) {
        List<XmlField> result = new ArrayList<>();

        for (XmlField field : copy) {
            result.add(field.copy());
        }

        return result;
    }
}
