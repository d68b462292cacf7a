/*
 * Converts between DOM documents and text. The string and byte parsers reuse
 * BaseParserMain.getRoot with validation switched off for the call. documentToString prints the
 * root element's tree with three spaces of indentation per level. Only elements, attributes and
 * text nodes are written; comments, CDATA, processing instructions and the prolog are dropped.
 */
package com.melsanix.xml;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtil {
    //========================= methods for XML/DOM =======================================

    private static void appendElement(Element element, StringBuffer buffer, int indentLevel) {
        appendIndentation(buffer, indentLevel);
        buffer.append("<");
        buffer.append(element.getTagName());
        NamedNodeMap attrMap = element.getAttributes();

        for (int i = 0; i < attrMap.getLength(); i++) {
            Attr attr = (Attr) attrMap.item(i);

            buffer.append(" ");
            buffer.append(attr.getName());
            buffer.append("=\"");
            buffer.append(escapeXml(attr.getValue()));
            buffer.append("\"");
        }

        buffer.append(">");

        boolean hasChildElements = false;
        NodeList childNodes = element.getChildNodes();

        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            int nodeType = node.getNodeType();

            if (nodeType == Node.ELEMENT_NODE) {
                hasChildElements = true;

                // A newline follows the start tag only when the first child is an element; for
                // <a>text<b/></a> the output is "<a>text   <b></b>", then a new line and "</a>".
                if (i == 0) {
                    buffer.append("\n");
                }

                appendElement((Element) node, buffer, indentLevel + 1);
            } else if (nodeType == Node.TEXT_NODE) {
                buffer.append(escapeXml(node.getNodeValue()));
            }
        }

        // The closing tag is indented only when nested elements have put it on its own line.
        if (hasChildElements) {
            // Add some nice indentation again
            appendIndentation(buffer, indentLevel);
        }

        buffer.append("</");
        buffer.append(element.getTagName());
        buffer.append(">\n");
    }

    private static void appendIndentation(StringBuffer buffer, int indentLevel) {

        for (int i = 0; i < indentLevel; i++) {
            buffer.append("   ");
        }
    }

    private static String escapeXml(String value) {
        // & is replaced first, so the & of entities added after it is not escaped again; "a<b"
        // gives "a&lt;b".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    public static Document bytesToDocument(byte[] docBytes) throws Exception {
        // Validation is off for this parse, and the old value is restored in finally even if
        // parsing throws. The flag is static, so other threads parsing meanwhile see the change
        // too.
        boolean temp = BaseParserMain.isValidating;
        BaseParserMain.isValidating = false;
        try {
            Document document = BaseParserMain.getRoot(docBytes);
            return document;
        } finally {
            BaseParserMain.isValidating = temp;
        }
    }

    public static String documentToString(Document document) {
        StringBuffer buffer = new StringBuffer(5120);
        final Element rootElement = document.getDocumentElement();
        // Starts at level 0, so the root has no indent and each nested level adds three spaces.
        XMLUtil.appendElement(rootElement, buffer, 0);
        return buffer.toString();
    }

    public static Document stringToDocument(String docString) throws Exception {
        boolean temp = BaseParserMain.isValidating;
        BaseParserMain.isValidating = false;
        try {
            // A null or empty string gives null rather than an exception.
            Document document = BaseParserMain.getRoot(docString);
            return document;
        } finally {
            BaseParserMain.isValidating = temp;
        }
    }


}
