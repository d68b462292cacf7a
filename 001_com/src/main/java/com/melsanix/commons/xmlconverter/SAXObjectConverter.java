package com.melsanix.commons.xmlconverter;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import javax.xml.parsers.SAXParser;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SAXObjectConverter {

    /**
     * Handlers are kept in static maps, so a registration is shared by every parse in the JVM.
     */
    private static final Logger logger = LogManager.getLogger(SAXObjectConverter.class);

    private static final Map fHandlersByTagName = new Hashtable(121);
    private static final Map fHandlersByObjectClassName = new Hashtable(121);

    private SAXObjectConverter() {
        // cannot make one
    }

    public static Object convertXML2Object(SAXParser saxParser, InputSource inputSource,
            EntityResolver entityResolverDelegate) throws IOException, SAXException {

        // A new content handler is made for each parse because it keeps per-document state and may
        // not be reused.
        SAXXML2ObjectContentHandler objectConverterDelegateContentHandler = new SAXXML2ObjectContentHandler();

        objectConverterDelegateContentHandler.setEntityResolverDelegate(entityResolverDelegate);

        saxParser.parse(inputSource, objectConverterDelegateContentHandler);

        // the last object completed by the content handler is the parse result
        return objectConverterDelegateContentHandler.getParsedObject();
    }

    /**
     * 
     * @param objectClassName
     *            java type of objects this handler handles
     * @return null if non found
     */
    public static SAXObjectConversionHandler getObjectConversionHandlerByObjectClassName(String objectClassName) {
        SAXObjectConversionHandler objectConversionHandler = (SAXObjectConversionHandler) fHandlersByObjectClassName
                .get(objectClassName);
        return objectConversionHandler;
    }

    /**
     * @param tagName
     * @return null if no handler exists for tagName
     */
    public static SAXObjectConversionHandler getObjectConversionHandlerByTagName(String tagName) {
        SAXObjectConversionHandler objectConversionHandler = (SAXObjectConversionHandler) fHandlersByTagName.get(tagName);
        return objectConversionHandler;
    }

    /**
     * Registers the handler by its tag name and object class name. An already
     * registered handler is kept and a warning is logged.
     * 
     * @param conversionHandler
     */
    public static synchronized void registerObjectConversionHandler(SAXObjectConversionHandler conversionHandler) {
        if (conversionHandler == null) {
            throw new IllegalArgumentException("conversionHandler cannot be null");
        }
        String tagName = conversionHandler.getTagName();
        String objectClassName = conversionHandler.getObjectClassName();

        // The first handler registered for a tag wins; a second one is only logged. The two maps
        // are checked separately, so a handler may end up in one map and not in the other.
        if (fHandlersByTagName.get(tagName) != null) {
            logger.warn("handler already exists for tag: " + tagName + ". Cannot register: " + conversionHandler);
        } else {
            // Hashtable rejects null keys, so a handler with a null tag or class name throws
            // NullPointerException here.
            fHandlersByTagName.put(tagName, conversionHandler);
        }
        if (fHandlersByObjectClassName.get(objectClassName) != null) {
            logger.warn("handler already exists for className: " + objectClassName + ". Cannot register: "
                    + conversionHandler);
        } else {
            fHandlersByObjectClassName.put(objectClassName, conversionHandler);
        }
    }
}
