package com.nd.sdp.im.common.utils.xmlUtils.parser.interfaceDeclare;

import com.nd.sdp.im.common.utils.xmlUtils.XmlField;

import org.jsoup.nodes.Element;

import java.lang.annotation.Annotation;

/**
 * Reads the value of one annotated field from an XML element.
 */
public interface IXmlDecoder<T extends Annotation> {
    void decode(Element element, Object object, XmlField field, String parent) throws IllegalAccessException, java.io.UnsupportedEncodingException;
}
