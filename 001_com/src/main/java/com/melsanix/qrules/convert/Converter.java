package com.melsanix.qrules.convert;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <code>Converter</code> represents an XML root element. Conversion will be
 * done by a handler that is registered via the
 * {@link #addConversionHandler(ConversionHandler)} method.
 * <p>
 * 
 * Each instance is associated with a tag name representing the root element of
 * a document.
 * 
 */

public class Converter
	 implements Cloneable {

	private Map classVsHandlers = new HashMap(20);

	private ObjectCreator creator;

	private ConversionHandler defaultHandler;

	private Element2ObjectConversionContext elementContext;


	private Map elementNamesVsHandlers = new HashMap(20);

	private Object2ElementConversionContext objectContext;

	private String rootElementName;

	/**
	 * Creates a new instance with the specified root element name.
	 * 
	 * @param rootElementName
	 *            name of the root element of a document.
	 */
	public Converter(String rootElementName) {
	    // A null creator makes the element context fall back to Class.forName for instantiation.
	    this(rootElementName, null);
	}

	
	/**
	 * Creates a new instance with the specified root element name.
	 * 
	 * @param rootElementName
	 *            name of the root element of a document.
	 */
	public Converter(String rootElementName, ObjectCreator creator) {
        this(rootElementName,creator, new Object2ElementConversionContext(), new Element2ObjectConversionContext());
	}
	
	   /**
     * Creates a new instance with the specified root element name.
     * 
     * @param rootElementName
     *            name of the root element of a document.
     */
    public Converter(String rootElementName, ObjectCreator creator, Object2ElementConversionContext objectContext, Element2ObjectConversionContext elementContext) {
        this.rootElementName = rootElementName;
        this.objectContext = objectContext;
        this.elementContext = elementContext;
        this.creator = creator;
    }
	
	/**
	 * Register handlers for conversion.
	 * Each converter (root) will have a unique set of conversion handlers.
	 * 
	 * @param handler
	 *            the <code>ConversionHandler</code> to use for conversion.
	 */
	public final void addConversionHandler(ConversionHandler handler) {

     // Later registrations for the same name or class overwrite earlier ones.
     List elementNames = handler.getTargetElementNames();
     
     for (Iterator iter = elementNames.iterator(); iter.hasNext();) {
         elementNamesVsHandlers.put(iter.next(), handler);
     }

		// Null slots from classes that failed to load are stored as a null key in the map.
		Class[] clazzes = handler.getTargetClasses();

		for (int i = 0; i < clazzes.length; i++) {
			classVsHandlers.put(clazzes[i], handler);
		}

	}

	/**
	 * Cloning is not supported; always throws.
	 */
    public Object clone() throws CloneNotSupportedException {
        // ConversionManager depends on this to decide whether to copy; since it always throws, one
        // instance is shared among threads.
        throw new CloneNotSupportedException();
    }


    
	/**
	 * Get the appropriate conversion handler for the element based on the
	 * <code>tagName</code>, and ask the handler to convert it into an Object.
	 * 
	 * @param element
	 * @return the converted object
	 */
	public Object convertElement(Element element) {
		String tagName = element.getTagName();

		ConversionHandler handler = getAppropriateHandlerForTag(tagName);	
		if (handler == null) {
			return null;
		}
		Object obj = null;
		// Only the outermost call prepares and ends the context; nested calls from handlers reuse
		// it. The context is ended even if the handler throws.
		if(!elementContext.isConversionInProgress()){
			elementContext.prepareForConversion(this, creator);
			try {
				obj = handler.convertToObject(element, elementContext);
			} finally {
				elementContext.endConversion();
			}
		} else {
			obj = handler.convertToObject(element, elementContext);
		}
		return obj;
	}

	/**
	 * Get the appropriate conversion handler for object and ask the handler to convert it into a Element.
	 * 
	 * @param object
	 * @param document
	 * @return the converted element.
	 */
	public Element convertObject(Object object, Document document) {
		ConversionHandler handler = getAppropriateHandlerForObject(object);
		if (handler == null) {
			return null;
		}
	    Element elem = null;
	    // This follows the same outermost-only prepare and end rule as convertElement, here
	    // binding the target document.
	    if(!objectContext.isConversionInProgress()){
	        objectContext.prepareForConversion(this, document);
	        try {
	            elem = handler.convertToElement(object, objectContext);
	        } finally {
	            objectContext.endConversion();
	        }
	    } else {
	        elem = handler.convertToElement(object, objectContext);
	    }
		return elem;
	}

	/**
	 * Finds an appropriate handler mapped to this object's class, it's
	 * superclass or it's interfaces. If still no handler found, returns the
	 * default.
	 * <p>
	 * 
	 * @param object
	 * 
	 * @return the conversion handler.
	 */
	protected ConversionHandler getAppropriateHandlerForObject(Object object) {
		ConversionHandler handler = null;

		// A null object throws NullPointerException here.
		Class clazz = object.getClass();

		// 1. Try for class
		handler = (ConversionHandler) classVsHandlers.get(clazz);

		// 2. Try for super class
		if (handler == null) {
			handler = 
				(ConversionHandler) classVsHandlers.get(clazz.getSuperclass());
			// 3. Try for interfaces of this class
			if (handler == null) {
				Class[] interfs = clazz.getInterfaces();
				if (interfs != null && interfs.length > 0) {
					for (int i = 0; i < interfs.length; i++) {
						// if first found, break and use it
						handler = (ConversionHandler) 
							(handler = (ConversionHandler) classVsHandlers.get(interfs[i]));

						if (handler != null) {
							break;
						}
					}
				}
				// Use default if none found
				if (handler == null) {
					// The default handler may itself be null, and callers then return null.
					handler = defaultHandler;
				}
			}
		}

		return handler;
	}

	/** 
	 * Find an appropriate handler mapped to this element's tag name.
	 * If still no handler found, returns the default.
	 * @param tagName
	 * @return the conversion handler.
	 */
	protected ConversionHandler getAppropriateHandlerForTag(String tagName) {
		ConversionHandler handler = null;
		handler = (ConversionHandler) elementNamesVsHandlers.get(tagName);
		if (handler == null) {
			handler = defaultHandler;
		}
		return handler;
	}
	
	protected ConversionHandler getDefaultHandler() {
		return defaultHandler;
	}

	/**
	 * Returns the name of the root element for this converter.
	 * @return the root name
	 */
	public final String getRootElementName() {
		return rootElementName;
	}

	/**
	 * Sets the default handler.
	 * @param handler
	 */
	public final void setDefaultHandler(ConversionHandler handler) {
		defaultHandler = handler;
	}
}
