/*
 * Writes indented XML to a Writer from a sequence of start, attribute, content and end calls,
 * keeping the open tag names on a stack. writeStartElement does not emit the start tag. The next
 * call writes it and decides whether it ends with ">", ends with "/>" for an empty element, or
 * stays open for attributes. startWriting must come first and creates the stack. endWriting
 * requires every element to be closed, then closes the delegate, and later calls fail until
 * startWriting is called again.
 */
package com.melsanix.commons.xmlconverter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Stack;

/**
 * Default implementation of XMLWriter
 * 
 * 
 */
public class DefaultXMLWriter implements XMLWriter {

    /**
     * endWriting closes this writer, so it cannot be written to after a session ends.
     */
    private Writer fDelegateWriter;
    /**
     * Null before startWriting and after endWriting, which is how checkState rejects calls outside
     * a session. The top of the stack is the innermost open element.
     */
    private Stack fTagNameStack;
    /**
     * Whether "<tag" of the latest element has been written yet. Every writeStartElement resets it
     * to false.
     */
    private boolean fWroteStartElement;
    /**
     * Whether that start tag has been ended with ">" or "/>". After that, attributes are refused.
     */
    private boolean fClosedStartTag;
    /**
     * Indent level in two-space steps. It rises when a child opens under an element and falls when
     * an element closes inside a parent, so the root stays at zero.
     */
    private int fDepth;
    /**
     * True right after text content, so writeEndElement puts "</tag>" on the same line instead of
     * indenting it.
     */
    private boolean fWroteElementContent;

    /**
     * Constructor
     * 
     * @param delegateWriter
     */
    public DefaultXMLWriter(Writer delegateWriter) {
        super();
        if (delegateWriter == null) {
            throw new IllegalArgumentException("delegateWriter cannot be null");
        }
        fDelegateWriter = delegateWriter;
    }

    /**
     * Throws IllegalStateException if startWriting was not called on this
     * instance yet
     */
    private void checkState() {
        if (fTagNameStack == null) {
            throw new IllegalStateException("startWriting not called!");
        }
    }

    
    public void endWriting() throws IOException {
        checkState();
        // An open element here means the calls were unbalanced. The exception names the innermost
        // unclosed tag.
        if (!fTagNameStack.empty()) {
            String tagName = (String) fTagNameStack.peek();
            throw new IllegalStateException("Cannot call endWriting. writeEndElement not called for tag: " + tagName);
        }

        // Writer.close flushes first. Nulling the stack afterwards makes any further write call
        // fail in checkState.
        fDelegateWriter.close();
        fTagNameStack = null;
    }

    /**
     * Test main program
     * 
     * @param argv
     */
    public static void main(String[] argv) throws Exception {
        // These calls write "<purchaseOrder totalValue="2450">" unindented and later "      <city
        // state="AP">Hyderabad</city>" indented three levels, under customer and address.
        DefaultXMLWriter defaultXMLWriter = new DefaultXMLWriter(new OutputStreamWriter(System.out));

        defaultXMLWriter.startWriting(null);

        defaultXMLWriter.writeStartElement("purchaseOrder");
        defaultXMLWriter.writeAttribute("totalValue", "2450");

        defaultXMLWriter.writeStartElement("customer");
        defaultXMLWriter.writeAttribute("name", "Alex");
        defaultXMLWriter.writeStartElement("address");
        defaultXMLWriter.writeStartElement("city");
        defaultXMLWriter.writeAttribute("state", "AP");
        defaultXMLWriter.writeElementContent("Hyderabad");
        defaultXMLWriter.writeEndElement("city");
        defaultXMLWriter.writeEndElement("address");
        defaultXMLWriter.writeStartElement("test");
        defaultXMLWriter.writeElementContent("alex");
        defaultXMLWriter.writeEndElement("test");
        defaultXMLWriter.writeStartElement("test");
        defaultXMLWriter.writeElementContent("sam");
        defaultXMLWriter.writeEndElement("test");
        defaultXMLWriter.writeEndElement("customer");
        defaultXMLWriter.writeEndElement("purchaseOrder");
        defaultXMLWriter.endWriting();
        System.out.println("Done");
    }

    
    /**
     * Resets every flag and the depth, so one instance can write several documents in turn. A
     * given header is written verbatim, followed by the platform line separator.
     */
    public synchronized void startWriting(String header) throws IOException {
        fTagNameStack = new Stack();
        if (header != null) {
            fDelegateWriter.write(header);
            fDelegateWriter.write(System.getProperty("line.separator"));
        }
        fWroteStartElement = false;
        fClosedStartTag = false;
        fDepth = 0;
        fWroteElementContent = false;
    }

    
    public void writeAttribute(String attrName, String attrValue) throws IOException {
        writeAttribute(attrName, attrValue, false);
    }

    
    public void writeAttribute(String attrName, String attrValue, boolean ignoreEmpty) throws IOException {
        checkState();
        // Clearing this keeps a later writeEndElement from treating the element as holding text.
        fWroteElementContent = false;
        if (fTagNameStack.empty()) {
            throw new IllegalStateException("Should have called writeStartElement before calling this method");
        }
        // A null value becomes an empty attribute, x="". With ignoreEmpty set, it is skipped
        // entirely.
        if (attrValue == null) {
            attrValue = "";
        }
        if (ignoreEmpty && attrValue.length() == 0) {
            return;
        }

        String tagName = (String) fTagNameStack.peek();
        // First attribute of the element: the indented "<tag" is written now and left open for
        // more attributes.
        if (!fWroteStartElement) {
            writeWhiteSpace();
            fDelegateWriter.write("<");
            fDelegateWriter.write(tagName);
            fWroteStartElement = true;
        } else if (fClosedStartTag) {
            throw new IllegalStateException("Cannot write attributes for this element now: " + tagName);
        }

        fDelegateWriter.write(" ");
        fDelegateWriter.write(attrName);
        fDelegateWriter.write("=\"");
        writeNormalizedString(attrValue);
        fDelegateWriter.write("\"");
    }

    
    public void writeElementContent(String content) throws IOException {
        checkState();
        if (fTagNameStack.empty()) {
            throw new IllegalStateException("Should have called writeStartElement before calling this method");
        }
        String tagName = (String) fTagNameStack.peek();

        // Content right after writeStartElement writes the whole "<tag>" at once. After
        // attributes, only the ">" is still missing.
        if (!fWroteStartElement) {
            writeWhiteSpace();
            fDelegateWriter.write("<");
            fDelegateWriter.write(tagName);
            fDelegateWriter.write(">");
            fWroteStartElement = true;
            fClosedStartTag = true;
        } else if (!fClosedStartTag) {
            fDelegateWriter.write(">");
            fClosedStartTag = true;
        }
        // Content is escaped, and repeated calls append to the same element with no whitespace
        // between them.
        writeNormalizedString(content);
        fWroteElementContent = true;
    }

    
    public void writeEndElement(String tagName) throws IOException {
        checkState();
        if (fTagNameStack.empty()) {
            throw new IllegalStateException("No corresponding call to writeStartElement");
        }
        String openTagName = (String) fTagNameStack.peek();

        // Only the innermost open tag can be closed. A mismatch throws before anything is popped
        // or written.
        if (!openTagName.equals(tagName)) {
            throw new IllegalArgumentException("Expecting tag: " + openTagName);
        }

        fTagNameStack.pop();
        // Three cases. If nothing has been written, "<tag/>" goes on its own indented line. A
        // start tag still open after attributes is ended with "/>". A start tag already closed
        // gets "</tag>", indented only when the element held children rather than text.
        if (!fWroteStartElement) {
            writeWhiteSpace();
            fDelegateWriter.write("<");
            fDelegateWriter.write(tagName);
            fDelegateWriter.write("/>");
            fWroteStartElement = true;
            fClosedStartTag = true;
        } else if (!fClosedStartTag) {
            fDelegateWriter.write("/>");
            fClosedStartTag = true;
        } else {
            if (!fWroteElementContent) {
                writeWhiteSpace();
            }
            fDelegateWriter.write("</");
            fDelegateWriter.write(tagName);
            fDelegateWriter.write(">");
        }
        fWroteElementContent = false;
        // Closing the root writes no trailing line separator and leaves the depth at zero. Any
        // other close ends the line and steps the indent back.
        if (!fTagNameStack.empty()) {
            fDelegateWriter.write(System.getProperty("line.separator"));
            fDepth--;
        }
    }

    /**
     * Guarantees that normalizedString would be escaped correctly by prevent
     * occurances of these special tokens: &, <, >, ", \n, \r
     * 
     * @param normalizedString
     * @throws IOException
     */
    private void writeNormalizedString(String normalizedString) throws IOException {
        // A null string is treated as empty and writes nothing.
        int len = normalizedString != null ? normalizedString.length() : 0;

        for (int i = 0; i < len; i++) {
            char c = normalizedString.charAt(i);
            switch (c) {
            case '<':
                fDelegateWriter.write("&lt;");
                break;
            case '>':
                fDelegateWriter.write("&gt;");
                break;
            case '&':
                fDelegateWriter.write("&amp;");
                break;
            case '"':
                fDelegateWriter.write("&quot;");
                break;
            case '\r':
            case '\n':
                // newlines are written as numeric character references
                fDelegateWriter.write("&#");
                // For example '\n' is written as "&#10;" and '\r' as "&#13;", so the line breaks
                // survive attribute value normalization.
                fDelegateWriter.write(Integer.toString(c));
                fDelegateWriter.write(';');
                break;
            default: {
                fDelegateWriter.write(c);
            }
            }
        }
    }

    
    public void writeStartElement(String tagName) throws IOException {
        checkState();
        // A new child forces out its parent's pending start tag with ">" and a line break, and
        // indents one level deeper. For example, with purchaseOrder still open after an attribute,
        // starting customer writes ">" and raises the depth from 0 to 1.
        if (!fTagNameStack.empty()) {
            if (!fWroteStartElement) {
                String previousTagName = (String) fTagNameStack.peek();
                writeWhiteSpace();
                fDelegateWriter.write("<");
                fDelegateWriter.write(previousTagName);
                fDelegateWriter.write(">");
                fDelegateWriter.write(System.getProperty("line.separator"));
                fDepth++;
            } else if (!fClosedStartTag) {
                fDelegateWriter.write(">");
                fDelegateWriter.write(System.getProperty("line.separator"));
                fDepth++;
            } else {
                // The last start tag is already ended, as after a sibling has closed, so only the
                // depth changes.
                fDepth++;
            }
        }

        // The new element starts with nothing written; its "<tag" waits for the next call.
        fWroteElementContent = false;
        fWroteStartElement = false;
        fClosedStartTag = false;
        fTagNameStack.push(tagName);
    }

    private void writeWhiteSpace() throws IOException {
        for (int i = 0; i < fDepth; i++) {
            fDelegateWriter.write("  ");
        }
    }
}
