package com.nd.sdp.im.common.utils.xmlUtils.parser.interfaceDeclare;

import com.nd.sdp.im.common.utils.xmlUtils.XmlField;

import org.jsoup.nodes.Element;

import java.lang.annotation.Annotation;

/**
 * Writes the value of one annotated field into an XML element.
 */
public interface IXmlEncoder<T extends Annotation> {
    void encode(Element element, Object object, XmlField field, String parent) throws IllegalAccessException, java.io.UnsupportedEncodingException;
}
