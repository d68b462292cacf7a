/*
 * Fact that wraps a DOM element, with a type made of the schema name and the element's local name
 * joined by a colon. Kind matching goes through XmlReferenceResolver rather than class names.
 * displayString identifies the fact by a path built by walking up the element's ancestors.
 */
package com.melsanix.qrules.network;

import com.melsanix.qrules.xml.XMLObject;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlReteFact extends ReteFact {

	private Element element;

	private String schemaName;

	private XMLObject xmlObject;

	public XmlReteFact(XMLObject xmlObject, Element element, int id,
			Rete engine, String schemaName) {
		super(element, id, engine);
		this.xmlObject = xmlObject;
		this.element = element;
		this.schemaName = schemaName;
		// For example, schema orders and local name item give the type orders:item.
		setFactType(new StringBuffer(String.valueOf(schemaName)).append(":")
				.append(XmlReferenceResolver.getLocalName(this.element))
				.toString());
	}

	/**
	 * Keeps the text after the last colon and appends the element path in parentheses, so type
	 * orders:item shows as item followed by its path.
	 */
	public String displayString() {
		String s = getFactType();
		int indexOfDot = s.lastIndexOf(":");
		if (indexOfDot > 0)
			s = s.substring(indexOfDot + 1);
		return new StringBuffer(String.valueOf(s)).append("(").append(
				buildXPath(getElement())).append(")").toString();
	}

	public boolean doesFactMatchKind(String kind) {
		if (element == null) {
			return false;
		} else {
			return XmlReferenceResolver.matchesKind(this.schemaName,
					this.element, kind);
		}
	}

	/**
	 * Only another XmlReteFact with the same id is equal; a plain ReteFact never is.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof XmlReteFact)) {
			return false;
		} else {
			XmlReteFact f = (XmlReteFact) obj;
			return getId() == f.getId();
		}
	}

	public Element getElement() {
		return element;
	}

	/**
	 * Counts the earlier siblings that share the node's name, so the first such element yields 0
	 * and the third yields 2.
	 */
	private int getSiblingIndex(Node parent, Node childNode) {
		NodeList list = parent.getChildNodes();
		int index = 0;
		for (int i = 0; i < list.getLength(); i++) {
			Node sibling = list.item(i);
			if (sibling == childNode)
				break;
			if (sibling.getNodeName().equals(childNode.getNodeName()))
				index++;
		}

		return index;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public XMLObject getXMLObject() {
		return xmlObject;
	}
	/**
	 * Builds the path recursively from the topmost ancestor down and adds a position suffix only
	 * when earlier siblings share the name, so a pos of 2 appends [position(3)].
	 */
	private String buildXPath(Node node) {
		String xpath = node.getNodeName();
		Node parent = node.getParentNode();
		String prefix = node.getPrefix();
		if (prefix != null) {
			xpath = new StringBuffer(String.valueOf(prefix)).append(":").append(
					xpath).toString();
		}
		int pos = 0;
		if (parent != null) {
			pos = getSiblingIndex(parent, node);
			if (pos > 0) {
				xpath = new StringBuffer(String.valueOf(xpath)).append(
						"[position(").append(pos + 1).append(")]").toString();
			}
		}
		if (parent != null) {
			xpath = new StringBuffer(String.valueOf(buildXPath(parent))).append(
					"/").append(xpath).toString();
		}
		return xpath;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(100);
		sb.append("XmlReteFact [");
		sb.append(new StringBuffer("Id : ").append(getId()).append("; ")
				.toString());
		sb
				.append(new StringBuffer("Element : ").append(element).append(
						"; ").toString());
		sb.append(new StringBuffer("Type : ").append(getFactType()).append(
				";]").toString());
		return sb.toString();
	}

	

}
