package com.melsanix.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * The base of document creator
 * Creates a <code>Document</code> object from an
 * incoming <code>DocumentHandler</code> stream.
 */
public class DefaultDocumentBuilder  implements DocumentHandler {

    /**
     * startElement and characters use document and currentNode directly, so both must be set
     * before the first element arrives.
     */
    protected Document document;
    private Node currentNode;
    private Locator locator;


   /**
    * Set the current node.
    */
   protected void setCurrentNode(Node node) {
      currentNode = node;
   }

    /**
     * Callback for parser to set the Document Locator.
     */
    public void setDocumentLocator(Locator l) {
        this.locator = l;

    }

    /**
     * Callback for parser to indicate that the Document Begins.
     */
    public void startDocument() {
        // cleanUp clears document, so the current node is whatever document holds after that
        // reset.
        cleanUp();
        setCurrentNode(document);
    }

    /**
     * Callback for parser to indicate that the Document ends.
     */
    public void endDocument() {}


  /**
   * Callback for parser to indicate an element start.
   */
  public void startElement(String name, AttributeList atts) throws SAXException {

    // Attributes are copied in parser order. A repeated name keeps the last value, because
    // setAttribute replaces an existing one.
    Element elem = document.createElement(name);

    // set the contained attributes of the current node.
    for(int i=0; i<atts.getLength(); i++) {
        String attname = atts.getName(i);
        String attvalue = atts.getValue(i);
        elem.setAttribute(attname, attvalue);

    }

    // 1.) Append child 2.) Set current node
    Node node = currentNode.appendChild(elem);
    // The node appendChild returns becomes current, so endElement can climb back with
    // getParentNode.
    setCurrentNode(node);

  }

   /**
   * Callback for parser to indicate element end.
   */
  public void endElement(String name) throws SAXException {
    // Replace current node with its parent.
    setCurrentNode(getCurrentNode().getParentNode());
  }


      /**
     * Callback for parser to indicate character data.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {

        // Each callback chunk becomes its own Text node. A parser may split one run of text over
        // several calls, which leaves adjacent text nodes.
        String s = new String(ch, start, length);
        Text text = document.createTextNode(s);
        currentNode.appendChild(text);

    }

      /**
     * Callback for parser to indicate whitespace.
     */
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    }

    /**
     * Callback for parser to indicate a Processing Instruction.
     */
    public void processingInstruction(String target, String data) throws SAXException {
    }


        /**
     * Clean up references
     */
    protected void cleanUp() {
        document = null;
        currentNode = null;
        locator = null;
    }



      /**
   * Returns the current node.
   */
  public Node getCurrentNode() {
    return currentNode;
  }

  /**
   * Returns the document object.
   */
  public Document getDocument() {
    return document;
  }


  /**
   * Returns the document locator.
   */
  protected Locator getDocumentLocator() {
    return locator;
  }
}
