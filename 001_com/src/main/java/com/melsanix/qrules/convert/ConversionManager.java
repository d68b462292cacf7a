package com.melsanix.qrules.convert;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <code>ConversionManager</code> is a static manager for converters.
 * <p>
 * Each converter instance is associated with a tag name
 * representing the root element of a document.
 * 
 */

public class ConversionManager {

	private static Map converters = new HashMap(20);

	/**
	 * Adds a {@link com.melsanix.qrules.convert.Converter}, keyed by its root element name.
	 * 
	 * @param converter
	 * @see com.melsanix.qrules.convert.Converter
	 */
	public static void addConverter(Converter converter) {
		// A converter with the same root name replaces the earlier one; the map is static and
		// unsynchronized.
		converters.put(converter.getRootElementName(), converter);
	}

	/**
	 * Get the appropriate conversion handler for the document, and
	 * ask the handler to convert it into an Object.
	 * 
	 * @param document XML document
	 * @return converted object
	 */
	public static Object convertDocument(Document document) {
		return convertElement(document.getDocumentElement());
	}

	/**
	 * Get the appropriate conversion handler for the element, and
	 * ask the handler to convert it into an Object.
	 * 
	 * @param element the XML element root.
	 * @return converted object
	 */
	public static Object convertElement(Element element) {
	
		// The converter is chosen by the owning document's root tag, not by the passed element's
		// own tag.
		String tagName = element.getOwnerDocument().getDocumentElement().getTagName();

		Converter converter = (Converter) converters.get(tagName);
		if (converter == null) {
			// An unknown root returns null instead of throwing.
			return null;
		}
		try {
			// Added to avoid synchronization yet ensure thread safety
			converter = (Converter) converter.clone();
		} catch (CloneNotSupportedException e) {
			// Converter.clone always throws, so this warning is printed on every call and the
			// shared registered instance, with its shared contexts, is used.
			System.err.println("QuickRules ConversionManager:39 WARNING The conversion of Element To Object for " + tagName + " is Not Thread Safe");
		}
		if (converter != null) {
			return converter.convertElement(element);
		}
		return null;
	}

	/**
	 * Get the appropriate conversion handler for the object, and
	 * ask the handler to convert it into an Element.
	 * @param object
	 * @param document
	 * @param tagName
	 * @return the converted element.
	 *  
	 */
	public static Element convertObject(
		Object object,
		Document document,
		String tagName)
	{
		// Here the converter is looked up by the tagName argument rather than by the document's
		// root.
		Converter converter = (Converter) converters.get(tagName);
		if (converter == null) {
			return null;
		}
		try {
			// Added to avoid synchronization yet ensure thread safety
			converter = (Converter) converter.clone();
		} catch (CloneNotSupportedException e) {
			// Same as above: the clone always fails, so the shared converter is used.
			System.err.println("QuickRules ConversionManager:73 WARNING The conversion of Objet To Element for " + tagName + " is Not Thread Safe");
		}
		if(converter != null){
			return converter.convertObject(object, document);
		}
		return null;
	}
}
