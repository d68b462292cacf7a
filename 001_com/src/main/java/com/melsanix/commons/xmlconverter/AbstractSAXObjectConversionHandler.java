package com.melsanix.commons.xmlconverter;

import java.util.List;

import org.xml.sax.AttributeList;

/**
 * Subclasses can choose to override only the methods they handle
 * 
 * 
 */
public abstract class AbstractSAXObjectConversionHandler implements SAXObjectConversionHandler {

    /**
     * Both names are checked for null in the constructor, so the getters never return null.
     */
    private String fTagName;
    private String fObjectClassName;

    /**
     * Constructor
     * 
     * @param tagName
     *            must not be null
     * @param objectClassName
     *            must not be null
     */
    public AbstractSAXObjectConversionHandler(String tagName, String objectClassName) {
        super();
        if (tagName == null) {
            throw new IllegalArgumentException("tagName cannot be null");
        }
        if (objectClassName == null) {
            throw new IllegalArgumentException("objectClassName cannot be null");
        }
        fTagName = tagName;
        fObjectClassName = objectClassName;
    }

    /**
     * Create and return a new object of the objectClassName that this handler
     * converts into an XML form and back. The implementation will generally
     * parse out attributes that are relevant to this particular tag and set them
     * on the newly created object.
     * 
     * Once this method returns the returned object will be bound to an internal
     * stack that keeps track of open tags (data of which is supplied to the
     * .handle* methods whenever a called is generated for an open tag). Since
     * this has an open tag aspect to it, there has to be a mechanism defined to
     * recognize when the corresponding tag has been closed. This is accomplished
     * through the notifyObjectComplete method.
     * 
     * If the this tag is of relevance to the caller then it is the caller's
     * responsibility to save this object in some field for future access.
     * 
     * If the caller doesn't care about this tag at all, he should not be
     * registered to be the handler for this tag.
     * 
     * @param tagName
     * @param xPath
     * @param atts
     * @return the created object, must not be null
     */
    public abstract Object createObject(String tagName, List xPath, AttributeList atts);

    /**
     * Allows subclasses to extract their expected attributes off incoming
     * attributeLists
     * 
     * @param attributeName
     * @param atts
     * @return null if the attribute is not found otherwise its value as a
     *         string.
     */
    final protected String getAttributeValue(String attributeName, AttributeList atts) {
        // A null atts throws NullPointerException; a missing attribute gives null.
        return atts.getValue(attributeName);
    }

    
    public String getObjectClassName() {
        return fObjectClassName;
    }

    
    public String getTagName() {
        return fTagName;
    }

    /**
     * Default implementation won't do anything.
     * 
     * Should be overridden if the handler actually does some processing of a
     * tag's child
     * 
     * @param tagName
     * @param object
     * @param childTagName
     * @param xPath
     * @param atts
     */
    public void handleChildElement(String tagName, Object object, String childTagName, List xPath, AttributeList atts) {
        // default implementation does nothing
    }

    /**
     * Default implementation doesn't do anything. May be overridden.
     * 
     * @param tagName
     * @param object
     */
    public void notifyObjectComplete(String tagName, Object object) {
    }

    /**
     * Default implementation doesn't do anything. May be overridden.
     * 
     * Once an object is made as a result of processing a child
     * startElement..endElement block at this level, it can register with its
     * parent by invoking this method
     * 
     * @param tagName
     * @param parentObject
     * @param childTag
     * @param childObject
     * @param xPath
     */
    public void processChildObject(String tagName, Object parentObject, String childTag, Object childObject, List xPath) {
    }

    /**
     * Default implementation doesn't do anything. May be overridden.
     * 
     * This method may be called more than once if there is enough content in
     * the tagName lump to overcome an internal SAXParser buffer refill
     * 
     * @param tagName
     * @param object
     * @param content
     */
    public void processObjectContent(String tagName, Object object, String content) {
    }
}
