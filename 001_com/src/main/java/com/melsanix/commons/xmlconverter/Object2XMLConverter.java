package com.melsanix.commons.xmlconverter;

import java.io.IOException;

/**
 * To write out an instances of getObjectClassName() or layouts thereof to XML
 * 
 */
public interface Object2XMLConverter {

    /**
     * @param object
     *            assumed to be of class specified by getObjectClassName
     * @param xmlWriter
     *            must be in a state ready to accept calls eg, passed in object
     *            must be a root level object call eg, writer.startWriting
     */
    void convertToXML(Object object, XMLWriter xmlWriter) throws java.io.IOException;

    /**
     * @return the class name of the object this converter converts to XML
     */
    String getObjectClassName();
}
