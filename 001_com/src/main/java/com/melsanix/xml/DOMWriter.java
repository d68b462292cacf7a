package com.melsanix.xml;

import java.io.Writer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes a DOM document as XML text: the XML declaration, the document type
 * declaration and the document element, with escaped attribute values and
 * text. Elements that hold only elements are indented; an element that holds
 * text is written on one line, so its text is kept as it is.
 */
public class DOMWriter {

    /**
     * The encoding of the written text, named in the XML declaration.
     */
    protected static String encoding = "UTF-8";

    /**
     * Lines always end with "\n", whatever the line separator of the platform is.
     */
    private static final String LINE_SEPARATOR = "\n";

    public DOMWriter() {
    }

    /**
     * Writes the document to the writer and flushes it; the writer is not
     * closed.
     *
     * @param writer the writer, which must use the encoding of this class.
     * @param doc the document.
     * @param docTypeString the document type declaration, written as given;
     *        null for none.
     */
    public static void writeXML(Writer writer, Document doc, String docTypeString) throws Exception {
        writer.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
        writer.write(LINE_SEPARATOR);
        // The document type declaration is written as given, unescaped.
        if (docTypeString != null) {
            writer.write(docTypeString);
            writer.write(LINE_SEPARATOR);
        }
        Element root = doc.getDocumentElement();
        // A document with no document element gives only the declarations.
        if (root != null) {
            writeElement(writer, root, 0);
        }
        writer.flush();
    }

    private static void writeElement(Writer writer, Element element, int depth) throws Exception {
        indent(writer, depth);
        writeStartOfTag(writer, element);
        NodeList children = element.getChildNodes();
        // Only an element with no child nodes at all becomes an empty tag such as <a/>. One whose
        // only child is white space is written as <a> and </a> on two lines.
        if (children.getLength() == 0) {
            writer.write("/>");
            writer.write(LINE_SEPARATOR);
            return;
        }
        writer.write('>');
        // A single non-blank text or entity reference child puts the whole content inline, so
        // mixed content keeps its white space exactly.
        if (hasText(element)) {
            // Mixed or text content: written inline, without added white space.
            for (int i = 0; i < children.getLength(); i++) {
                writeInline(writer, children.item(i));
            }
        } else {
            writer.write(LINE_SEPARATOR);
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                // In element-only content, white space text, processing instructions and other
                // node types are dropped. Only elements and comments are written.
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    writeElement(writer, (Element) child, depth + 1);
                } else if (child.getNodeType() == Node.COMMENT_NODE) {
                    indent(writer, depth + 1);
                    writeInline(writer, child);
                    writer.write(LINE_SEPARATOR);
                }
            }
            // The closing tag is indented to the depth of its opening tag.
            indent(writer, depth);
        }
        writer.write("</");
        writer.write(element.getTagName());
        writer.write('>');
        writer.write(LINE_SEPARATOR);
    }

    /**
     * Writes the tag's name and its attributes, leaving the tag open.
     */
    private static void writeStartOfTag(Writer writer, Element element) throws Exception {
        writer.write('<');
        writer.write(element.getTagName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attr = attributes.item(i);
            writer.write(' ');
            writer.write(attr.getNodeName());
            writer.write("=\"");
            // Attribute values are always written in double quotes, so the quote is escaped in
            // them.
            writer.write(escape(attr.getNodeValue(), true));
            writer.write('"');
        }
    }

    /**
     * Writes a node and its subtree with no added indentation or line breaks.
     */
    private static void writeInline(Writer writer, Node node) throws Exception {
        switch (node.getNodeType()) {
            case Node.ELEMENT_NODE:
                Element element = (Element) node;
                writeStartOfTag(writer, element);
                NodeList children = element.getChildNodes();
                if (children.getLength() == 0) {
                    writer.write("/>");
                    break;
                }
                writer.write('>');
                for (int i = 0; i < children.getLength(); i++) {
                    writeInline(writer, children.item(i));
                }
                writer.write("</");
                writer.write(element.getTagName());
                writer.write('>');
                break;
            case Node.TEXT_NODE:
            // CDATA content is written as escaped text, not as a CDATA section.
            case Node.CDATA_SECTION_NODE:
                writer.write(escape(node.getNodeValue(), false));
                break;
            case Node.COMMENT_NODE:
                writer.write("<!--");
                // Comment text is written as it is.
                writer.write(node.getNodeValue());
                writer.write("-->");
                break;
            // Entity references are written by name, not expanded.
            case Node.ENTITY_REFERENCE_NODE:
                writer.write('&');
                writer.write(node.getNodeName());
                writer.write(';');
                break;
            // Processing instructions and other node types are not written.
            default:
                break;
        }
    }

    /**
     * Tells if the element has a text child that is not only white space.
     */
    private static boolean hasText(Element element) {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            short type = child.getNodeType();
            if ((type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE)
                    && child.getNodeValue().trim().length() > 0) {
                return true;
            }
            // An entity reference counts as text, so the content around it is written inline and
            // no white space is added.
            if (type == Node.ENTITY_REFERENCE_NODE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Two spaces per level.
     */
    private static void indent(Writer writer, int depth) throws Exception {
        for (int i = 0; i < depth; i++) {
            writer.write("  ");
        }
    }

    /**
     * Escapes the markup characters; in attribute values also the quote and
     * the white space characters that a parser would otherwise normalize.
     */
    private static String escape(String text, boolean inAttribute) {
        // A null value is written as empty text.
        if (text == null) {
            return "";
        }
        StringBuffer buffer = new StringBuffer(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '&':
                    buffer.append("&amp;");
                    break;
                case '<':
                    buffer.append("&lt;");
                    break;
                // ">" is escaped as well, so "]]>" can never appear in the written text.
                case '>':
                    buffer.append("&gt;");
                    break;
                case '"':
                    // The quote is escaped only in attributes, whose values are delimited by
                    // double quotes.
                    buffer.append(inAttribute ? "&quot;" : "\"");
                    break;
                // A literal newline or tab in an attribute value would become a space when the
                // value is read back. A character reference keeps it; in text they stay literal.
                case '\n':
                    buffer.append(inAttribute ? "&#10;" : "\n");
                    break;
                // A carriage return is escaped everywhere, because a parser turns a literal \r or
                // \r\n into \n, even in text.
                case '\r':
                    buffer.append("&#13;");
                    break;
                case '\t':
                    buffer.append(inAttribute ? "&#9;" : "\t");
                    break;
                default:
                    buffer.append(ch);
            }
        }
        return buffer.toString();
    }
}
