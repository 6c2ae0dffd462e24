/*
 * Parses an XML file with the DOM parser and rebuilds, as text, the markup of elements whose name
 * equals a wanted name. getMessageFormXml checks its arguments, parses the file and starts a
 * recursive walk at the root element. parseElement decides for each element whether its tag,
 * attributes, text and comments are written, and passes down to its children whether it matched.
 * addMessage appends a piece only when that decision is true, and the whole result is trimmed
 * before it is returned.
 */
package com.nd.smartcan.commons.util.helper;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * xml相关工具类
 */
public final class XmlUtils {
	
	/**
	 * 防止外部new
	 */
	private XmlUtils() {
		
	}
	
	/**
	 * 从一个xml文件中找出某个节点下面的字符串内容
	 * @param fileName        xml所在文件
	 * @param wantNodeName    想要的节点名称
	 * @param isContainOthers 是否包含其它节点的字符串
	 * @return 找到的节点内容字符串
	 * @throws Exception      exception
	 */
	public static String getMessageFormXml(String fileName, String wantNodeName, boolean isContainOthers) throws Exception {
		// Null or empty arguments are rejected before any file access.
		if (isEmpty(fileName) || isEmpty(wantNodeName)) {
			throw new IllegalArgumentException("参数 fileName 和 wantNodeName 不能为空");
		}
		DocumentBuilderFactory factpru = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factpru.newDocumentBuilder();
		// A missing or malformed file makes parse throw, and that exception reaches the caller.
		Document document = builder.parse(new File(fileName));
		if (document == null) {
			throw new IllegalArgumentException("参数 fileName 不是xml文件或者该文件不存在");
		}
		Element element = document.getDocumentElement();
		StringBuilder message = new StringBuilder();
		parseElement(element, message, wantNodeName, false, isContainOthers);
		return message.toString().trim();
	}

	/**
	 * 递归遍历节点
	 * @param element      遍历到的某个节点
	 * @param message      保存想要的内容
	 * @param wantNode     想要的节点
	 * @param hasMatchWant 父节点是否为想要的节点
	 * @param isContainOthers 是否包含其它节点的字符串
	 */
	private static void parseElement(Element element, StringBuilder message, String wantNode, boolean hasMatchWant, boolean isContainOthers) {
		String tagName = element.getNodeName();
		NodeList childNodes = element.getChildNodes();
		boolean isCurrentWant = isFind(element, wantNode);
		// 是否输出当前节点的内容
		boolean doContent;
		// An element is written when it matches itself, or when its direct parent matched and
		// isContainOthers is true. Only the parent's own match is passed down, so a grandchild of
		// a match is written only if it or its parent matches. With isContainOthers false, only
		// the matching elements' own tags, attributes, text and comments appear.
		if (!isCurrentWant && (!hasMatchWant || !isContainOthers)) {
			doContent = false;
		} else {
			doContent = true;
		}
		addMessage(message, "<"+tagName, doContent);
		NamedNodeMap map = element.getAttributes();
		if (map != null) {
			for (int i = 0; i < map.getLength(); i++) {
				Attr attr = (Attr) map.item(i);
				// Attribute values go out as the parser returns them, with entities already
				// resolved.
				addMessage(message, " "+attr.getName()+"=\""+attr.getValue()+"\"", doContent);
			}
		}
		addMessage(message, ">", doContent);
		
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);
			short nodeType  = childNode.getNodeType();
			if (nodeType == Node.ELEMENT_NODE) {
				// The child gets this element's own match flag, not the inherited one, which
				// limits the included depth to one level.
				parseElement((Element)childNode, message, wantNode, isCurrentWant, isContainOthers);
			} else if (nodeType == Node.TEXT_NODE) {
				addMessage(message, childNode.getNodeValue(), doContent);
			} else if (nodeType == Node.COMMENT_NODE) {
				addMessage(message, "<!--", doContent);
				addMessage(message, ((Comment)childNode).getData(), doContent);
				addMessage(message, "-->", doContent);
			}
		}
		// A matching element with no child nodes gets a newline after its closing tag, e.g. two
		// <id/> elements give "<id></id>\n<id></id>\n", which trimming turns into
		// "<id></id>\n<id></id>".
		boolean hasKey = isCurrentWant && childNodes.getLength() <= 0;
		addMessage(message, "</"+tagName+">" + (hasKey ? "\n" : ""), doContent);
	}
	
	/**
	 * 判断一个节点是否为想要的节点
	 * @param element  需要判断的Element
	 * @param wantNode 想要的节点
	 * @return 是否为想要的节点
	 */
	private static boolean isFind(Element element, String wantNode) {
		// The name match is exact and case-sensitive, and with namespaces the node name includes
		// any prefix.
		return wantNode.equals(element.getNodeName());
	}

	/**
	 * 添加消息
	 * @param messageBuilder 保存消息的StringBuilder
	 * @param message 要添加的消息
	 * @param doContent  标记是否要添加消息
	 */
	private static void addMessage(StringBuilder messageBuilder, String message, boolean doContent) {
		if (doContent) {
			messageBuilder.append(message);
		}
	}
	
	/**
	 * 检测字符串是否为null或者长度为空
	 * @param string 字符串
	 * @return 如果字符串为null或者长度为空，则返回true，否则返回false
	 */
	private static boolean isEmpty(String string) {
		return string == null || string.length() == 0;
	}

}
