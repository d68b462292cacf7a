package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.ChildObjectsIterator;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.Argument;
import com.melsanix.qrules.rom.XmlAction;

import java.util.List;

import org.w3c.dom.Element;

/**
 * The <code>XmlActionConversionHandler</code> class contains logic necessary
 * to convert bidirectionally between the XmlAction ROM object and its corresponding XML element.
 */
public class XmlActionConversionHandler extends AbstractConversionHandler {

	// attributes read from the element; the index is used by the switch in handleAttributes
	private final static String[] attributes = {"schemaname","xpath","elemname","returntype","propname","methodname","type"};
	/**
	 * Registers this handler for the "xmlaction" element and the XmlAction class.
	 */
	private final static String targetClassname = "com.melsanix.qrules.rom.XmlAction";
	private final static String targetElementName = "xmlaction";

	/**
	 * Constructor.
	 */
	public XmlActionConversionHandler() {
		super(targetElementName, targetClassname);
	}

	/**
	 * Adds child elements to the element from the object
	 * @param xmlAction The object that was read from XML
	 * @param context The <code>Object2ElementConversionContext</code> with convenience methods to help in the conversion
	 * @param element The element that we are constructing from the object
	 */
	private void addChildElements(XmlAction xmlAction, Object2ElementConversionContext context, Element element) {

		// Arguments are written in list order. Reading back appends them in document order, so
		// order is preserved.
		List argumentsList = xmlAction.getArgumentsList();
		for (int i = 0; i< argumentsList.size(); i++) {
			Argument arg = (Argument)argumentsList.get(i);
			Element elem1 = context.convertObject(arg);
			element.appendChild(elem1);
		}
	}

	/**
	 * Convert the supplied object to its corresponding element and return it.
	 * @param object The object to be converted
	 * @param context The <code>Object2ElementConversionContext</code> with convenience methods to help in the conversion
	 * @return The corresponding element of the supplied object
	 */
	public Element convertToElement(Object object, Object2ElementConversionContext context) {
		XmlAction xmlAction = (XmlAction)object;
		Element elem = context.createElement(targetElementName);
		// All seven attributes are always written, with "" for null values, before the argument
		// children are added.
		setAttributes(xmlAction, context, elem);
		addChildElements(xmlAction,context,elem);
		return elem;
	}
	
		/**
	 * Convert the supplied element into its corresponding object and return it.
	 * @param element The element to be converted
	 * @param context The <code>Element2ObjectConversionContext</code> with convenience methods to help in the conversion
	 * @return The corresponding object of the supplied element
	 */
	public Object convertToObject(Element element, Element2ObjectConversionContext context) {
		XmlAction xmlAction = createNewObject(context);
		
		// A failed instantiation yields null, returned without reading attributes or children.
		if (xmlAction == null)
			return xmlAction;
		
		handleAttributes(element, context, xmlAction);	
		enumerateChildren(element, context, xmlAction);
		return xmlAction;
	}
		
	/**
	 * Creates a new <code>XmlAction</code> object.
	 * @param context The <code>Element2ObjectConversionContext</code> with convenience methods to help in the conversion
	 * @return The new <code>XmlAction</code> object, or null if it could not be created
	 */
	private XmlAction createNewObject(Element2ObjectConversionContext context) {
		XmlAction obj = null;
		
		try {
			// Only InstantiationException is caught; other exceptions, including a failed cast,
			// reach the caller.
			obj = (XmlAction) context.createNewInstance(targetClassname);
		} catch (InstantiationException e) {
			// null is returned to the caller
		}
		
		return obj;
	}

	/**
	 * Handles conversion of the children of the xmlaction element.
	 * Iterates each child element of this xmlaction element and
	 * converts them to their relevant child objects.  Adds each child object 
	 * to the <code>XmlAction</code>.
	 * @param element The element with children <code>Element</code>s to be converted.
	 * @param context The <code>Element2ObjectConversionContext</code> with convenience methods to help in the conversion
	 * @param xmlAction The <code>XmlAction</code> to use.
	 */
	private void enumerateChildren(Element element, Element2ObjectConversionContext context, XmlAction xmlAction) {

		ChildObjectsIterator iterator = context.convertChildren(element);
		
		List arguments = iterator.getObjects("argument");
		// An empty argument list simply returns, leaving the object with no arguments.
		if (arguments.size() > 0) {
			for (int i = 0; i < arguments.size(); i++) {
				Argument argument = (Argument) arguments.get(i);
				xmlAction.addArgument(argument);
			}
		}
		else return;		
	}

	/**
	 * Handles any attributes contained in the xmlaction element.
	 * Each attribute value is copied to the matching property of the associated object.
	 * @param element The element with attributes to be converted.
	 * @param context The <code>Element2ObjectConversionContext</code> with convenience methods to help in the conversion
	 * @param xmlAction The object to use.
	 */
	private void handleAttributes(Element element, Element2ObjectConversionContext context, XmlAction xmlAction) {

		String strAttr;
		// Each case number is the position of the name in the attributes array: 0 is schemaname
		// and 6 is type. Reordering the array without reordering the cases sends values to the
		// wrong setters.
		for (int i = 0;i < attributes.length; i++) {
			strAttr = element.getAttribute(attributes[i]);
			// Under DOM, a missing attribute comes back as "" rather than null, so every setter is
			// called, with "" for each absent attribute.
			if (strAttr != null) {
				switch (i) {
					case 0: {
						xmlAction.setSchemaName(strAttr);
						break;
					}
					case 1: {
						xmlAction.setXpath(strAttr);
						break;
					}
					case 2: {
						xmlAction.setElementName(strAttr);
						break;
					}
					case 3: {
						xmlAction.setReturnType(strAttr);
						break;
					}
					case 4: {
						xmlAction.setPropertyName(strAttr);
						break;
					}
					case 5: {
						xmlAction.setMethodName(strAttr);
						break;
					}
					case 6: {
						// The type is passed on as its string form; writing maps the int type back
						// to a word, as in setAttributes.
						xmlAction.setType(strAttr);
						break;
					}
					default: {
						break;
					}
				}
				
			}
		}
	}

	/**
	 * Sets the attributes of the supplied element using the properties of the supplied object.
	 * If a value is null, it is set to "" in the resulting attribute.
	 * @param xmlAction The supplied <code>XmlAction</code> to be used as the source of the attribute values.
	 * @param context The <code>Object2ElementConversionContext</code> with convenience methods to help in the conversion
	 * @param elem The element for which the attributes should be set.
	 */
	private void setAttributes(XmlAction xmlAction, Object2ElementConversionContext context, Element elem) {
		String attr = xmlAction.getSchemaName();
		setOneAttribute(elem,"schemaname",attr);
		
		attr = xmlAction.getXpath();
		setOneAttribute(elem,"xpath",attr);
		
		attr = xmlAction.getElementName();
		setOneAttribute(elem,"elemname",attr);
		
		attr = xmlAction.getReturnType();
		setOneAttribute(elem,"returntype",attr);
		
		attr = xmlAction.getPropertyName();
		setOneAttribute(elem,"propname",attr);
		
		attr = xmlAction.getMethodName();
		setOneAttribute(elem,"methodname",attr);
		
		// unknown types are written as "evaluate"
		attr="evaluate";
		int type = xmlAction.getType();
		switch (type) {
			case 1: {
				break;
			}
			case 2: {
				attr="assert";
				break;
			}
			case 3: {
				attr="revaluate";
				break;
			}
			case 4: {
				attr="retract";
				break;
			}
			case 5: {
				attr="assign";
				break;
			}
		}
		// Type is written last, after the six string properties; attribute order carries no
		// meaning in DOM.
		setOneAttribute(elem,"type",attr);	
	}
	
	/**
	 * Sets the specified attributes of the supplied <code>Element</code> to the supplied 
	 * value if that value is not null; otherwise set it to "".
	 * @param element The <code>Element</code> on which the attributes should be set.
	 * @param name The name of the attribute to set.
	 * @param value The value used to set the attribute.
	 */
private void setOneAttribute(Element element, String name, String value) {
	// A null value is written as "", so the attribute always exists on the output element.
	if (value != null) {
		element.setAttribute(name, value);
	}
	else {
		element.setAttribute(name,"");
	}
}
}
