/*
 * Builds objects from SAX events by looking up the registered conversion handler for each element
 * name. Each element with a handler gets an object pushed on a stack. Elements without a handler
 * are reported to the handler of the nearest enclosing handled element. The names of all open
 * elements, handled or not, are kept as a path from the root and passed to handlers. When a
 * handled element ends, its object is completed, given to its parent's handler and remembered as
 * the result.
 */
package com.melsanix.commons.xmlconverter;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xml.sax.AttributeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * A SAX based ({@link org.xml.sax.HandlerBase} sub-class) handler that
 * reconstructs an object once parsed.
 * 
 * 
 * This class maintains a stack to keep track of objects and delegates
 * specific xml tag parsing to the appropriate SAXObjectConversionHandler
 * registered with the SAXObjectConverter
 * 
 * 
 * Not to be reused
 */
public class SAXXML2ObjectContentHandler extends HandlerBase {

    /**
     * Represents the object of the class of some tag at the specified position
     * in the stack This is placed on the stack to track nestedness
     */
    private static class ObjectInfo {
        String tagName;
        Object object;

        ObjectInfo() {
            super();
        }
    }

    private static final Logger logger = LogManager.getLogger(SAXXML2ObjectContentHandler.class);

    /**
     * Holds one ObjectInfo per open element that has a handler, innermost on top. Unhandled
     * elements never appear here.
     */
    private Stack fObjectStack;

    private EntityResolver fEntityResolverDelegate;

    /**
     * Overwritten each time a handled element ends, so it holds the last handled object to close.
     * When the root element has a handler, that is the root's object.
     */
    private Object fLastObject;

    /**
     * Grows in startElement and shrinks on every path of endElement, so it mirrors the open
     * element names. The same list instance is passed to handlers and keeps changing after they
     * return.
     */
    private List fCurrentXPath;

    /**
     * Constructor
     */
    public SAXXML2ObjectContentHandler() {
        super();
        fObjectStack = new Stack();
        fCurrentXPath = new ArrayList(30);
        fLastObject = null;
    }

    public void characters(char[] character, int start, int length) {

        // Text outside every handled element is dropped.
        if (fObjectStack.empty()) {
            return;
        }
        // Text inside an unhandled child also lands here, on the nearest handled ancestor's
        // object, since unhandled elements are not stacked.
        ObjectInfo objInfo = (ObjectInfo) fObjectStack.peek();

        SAXObjectConversionHandler handler = SAXObjectConverter.getObjectConversionHandlerByTagName(objInfo.tagName);

        if (handler == null) {
            throw new RuntimeException("No handler found for tag: " + objInfo.tagName);
        }

        // One text run may arrive over several calls, so handlers receive it in pieces.
        String content = new String(character, start, length);

        handler.processObjectContent(objInfo.tagName, objInfo.object, content);
    }

    public void endDocument() {
    }

    public void endElement(String qName) {

        if (fObjectStack.empty()) {
            // Each return path removes the last path entry, keeping the path in step with
            // startElement.
            fCurrentXPath.remove(fCurrentXPath.size() - 1);
            return;
        }

        SAXObjectConversionHandler handler = SAXObjectConverter.getObjectConversionHandlerByTagName(qName);

        if (handler == null) {
            fCurrentXPath.remove(fCurrentXPath.size() - 1);
            return;
        }

        ObjectInfo objInfo = (ObjectInfo) fObjectStack.pop();

        fLastObject = objInfo.object;

        if (!objInfo.tagName.equals(qName)) {
            throw new RuntimeException("objInfo.tagName is not equals to qName!!!");
        }

        handler.notifyObjectComplete(objInfo.tagName, objInfo.object);

        // The child goes to its parent's handler only after its own notifyObjectComplete. At this
        // point the path still ends with the child's name.
        if (!fObjectStack.empty()) {
            ObjectInfo parentObjInfo = (ObjectInfo) fObjectStack.peek();
            handler = SAXObjectConverter.getObjectConversionHandlerByTagName(parentObjInfo.tagName);
            if (handler == null) {
                throw new RuntimeException("No handler found for tag: " + parentObjInfo.tagName);
            }
            handler.processChildObject(parentObjInfo.tagName, parentObjInfo.object, objInfo.tagName, objInfo.object,
                    fCurrentXPath);
        }

        fCurrentXPath.remove(fCurrentXPath.size() - 1);

    }

    public void endPrefixMapping(String prefix) {
    }

    /**
     * Returns the last object whose element was completed by this parser
     */
    public Object getParsedObject() {
        return fLastObject;
    }

    public void ignorableWhitespace(char[] ch, int start, int length) {
    }

    public void processingInstruction(String target, String data) {
    }

    public InputSource resolveEntity(String publicId, String systemId) throws SAXException {

        try {
            // Without a delegate, HandlerBase returns null and the parser resolves the system
            // identifier itself. IOException is wrapped because this method may only throw
            // SAXException.
            if (fEntityResolverDelegate != null) {
                return fEntityResolverDelegate.resolveEntity(publicId, systemId);
            } else {
                return super.resolveEntity(publicId, systemId);
            }
        } catch (IOException ex) {

            throw new SAXException(ex);

        }

    }

    public void setDocumentLocator(Locator locator) {
    }

    public void setEntityResolverDelegate(EntityResolver entityResolverDelegate) {
        fEntityResolverDelegate = entityResolverDelegate;
    }

    public void skippedEntity(String name) {
    }

    public void startDocument() {
    }

    /*
     * @see
     * org.xml.sax.HandlerBase#startElement(java.lang.String,
     * org.xml.sax.AttributeList)
     */
    public void startElement(String qName, AttributeList atts) {

        SAXObjectConversionHandler handler = SAXObjectConverter.getObjectConversionHandlerByTagName(qName);

        // Added before createObject, so the path handed to the handler ends with qName.
        fCurrentXPath.add(qName);

        if (handler == null) {
            // An unhandled element under a handled one is reported to the parent's handler and
            // gets no stack entry. At top level it is ignored.
            if (!fObjectStack.empty()) {
                ObjectInfo parentObjInfo = (ObjectInfo) fObjectStack.peek();
                handler = SAXObjectConverter.getObjectConversionHandlerByTagName(parentObjInfo.tagName);
                handler.handleChildElement(parentObjInfo.tagName, parentObjInfo.object, qName, fCurrentXPath, atts);
            }
            return;
        }

        Object obj = handler.createObject(qName, fCurrentXPath, atts);
        if (obj == null) {
            throw new RuntimeException("Handler cannot return null");
        }

        ObjectInfo objInfo = new ObjectInfo();
        objInfo.tagName = qName;
        objInfo.object = obj;

        fObjectStack.push(objInfo);

    }

    public void startPrefixMapping(String prefix, String uri) {
    }
}
