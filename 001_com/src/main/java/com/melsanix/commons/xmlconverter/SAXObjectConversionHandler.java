package com.melsanix.commons.xmlconverter;

import java.io.Serializable;
import java.util.List;

import org.xml.sax.AttributeList;

/**
 * Classes can use this to write handlers to process certain types. Once
 * registered with the SAXObjectConverter the registered conversion handler
 * can be called to translate an XML incoming tag+blob of data.
 * 
 * 
 */
public interface SAXObjectConversionHandler extends java.io.Serializable {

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
     *            (not null) the current tag buing processed
     * @param xPath
     *            a List of Strings to denote the current tagName's order from
     *            the root tag of the document. The last member will equal
     *            tagName. The first member will start with the root element
     *            name.
     * @param atts
     *            (not null) a list of attribute-value pairs that are specified
     *            for the current tagName
     * @return the created object; must not be null, otherwise the parsing
     *         content handler throws an exception
     */
    Object createObject(String tagName, List xPath, AttributeList atts);

    /**
     * @return a non null java className denoting the Class of the object that
     *         this conversion handler works on. There will only be one instance
     *         of a SAXObjectConversionHandler per className
     */
    String getObjectClassName();

    /**
     * 
     * @return the tagName for the handler for this object conversion
     */
    String getTagName();

    /**
     * Callback for a child element of this handler's tag that has no handler
     * of its own
     * 
     * @param parentTag
     * @param parentObject
     *            the object that got created in the .createObject call for this
     *            object for this tag
     * @param childTag
     * @param xPath the current path from the root element, ending with childTag
     * @param atts
     *            the attributes of the child element
     */
    void handleChildElement(String parentTag, Object parentObject, String childTag, List xPath, AttributeList atts);

    /**
     * Callback for when the tagName, which was used to create the object
     * returned by createObject, is closed
     * 
     * @param tagName
     * @param object
     */
    void notifyObjectComplete(String tagName, Object object);

    /**
     * Once an object is made as a result of processing a child
     * startElement..endElement block at this level, it can register with its
     * parent by invoking this method
     * 
     * @param parentTag
     * @param parentObject
     * @param childTag
     * @param childObject
     * @param xPath the order of this child tag as compared to it's peer tag
     *            elements for the parentTag under which the childTag resides
     */
    void processChildObject(String parentTag, Object parentObject, String childTag, Object childObject, List xPath);

    /**
     * This method may be called more than once if there is enough content in
     * the tagName lump to overcome an internal SAXParser buffer refill
     * 
     * @param tagName
     * @param object
     * @param content
     */
    void processObjectContent(String tagName, Object object, String content);
}
