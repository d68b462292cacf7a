package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.ChildObjectsIterator;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.Argument;
import com.melsanix.qrules.rom.XmlReference;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The <code>XmlReferenceConversionHandler</code> class contains logic necessary
 * to convert bidirectionally between the XmlReference ROM object and its corresponding XML element.
 */
public class XmlReferenceConversionHandler extends AbstractConversionHandler {

	/**
	 * Registers this handler for the "xmlreference" element and the XmlReference class.
	 */
	private static String targetClassname = "com.melsanix.qrules.rom.XmlReference";
	private static String targetElementName = "xmlreference";

	/**
	 * Constructor.
	 */
	public XmlReferenceConversionHandler() {
		super(targetElementName,targetClassname);
	}

	/**
	 * Adds child elements to the element from the object
	 * @param xmlReference The object that was read from XML
	 * @param context The <code>Object2ElementConversionContext</code> with convenience methods to help in the conversion
	 * @param element The element that we are constructing from the object
	 */
	private void addChildElements(XmlReference xmlReference, Object2ElementConversionContext context, Element element) {
		// Arguments are written in iterator order and read back in document order, so order
		// survives a round trip.
		Iterator arguments = xmlReference.getArguments();
		while (arguments.hasNext()) {
			Argument argument = (Argument) arguments.next();
			Element childElement = context.convertObject(argument);
			element.appendChild(childElement);
		}
	}

	/**
	 * Convert the supplied object to its corresponding element and return it.
	 * @param object The object to be converted
	 * @param context The <code>Object2ElementConversionContext</code> with convenience methods to help in the conversion
	 * @return The corresponding element of the supplied object
	 */
	public Element convertToElement(Object object, Object2ElementConversionContext context) {
		XmlReference reference = (XmlReference)object;
		Element elem = context.createElement(targetElementName);
		// All six attributes are always written, with "" for nulls, before the argument children.
		setAttributes(reference, context, elem);
		addChildElements(reference,context,elem);
		return elem;
	}
	
		/**
	 * Convert the supplied element into its corresponding object and return it.
	 * @param element The element to be converted
	 * @param context The <code>Element2ObjectConversionContext</code> with convenience methods to help in the conversion
	 * @return The corresponding object of the supplied element
	 */
	public Object convertToObject(Element element, Element2ObjectConversionContext context) {
		XmlReference reference = createNewObject(context);
		
		// A failed instantiation yields null, returned without reading attributes or children.
		if (reference == null)
			return reference;
		
		handleAttributes(element, context, reference);	
		enumerateChildren(element, context, reference);
		return reference;
	}
	
	/**
	 * Creates a new <code>XmlReference</code> object.
	 * @param context The <code>Element2ObjectConversionContext</code> with convenience methods to help in the conversion
	 * @return The new <code>XmlReference</code> object, or null if it could not be created
	 */
	private XmlReference createNewObject(Element2ObjectConversionContext context) {
		XmlReference obj = null;
		
		try {
			// Only InstantiationException is caught; other exceptions, including a failed cast,
			// propagate.
			obj = (XmlReference) context.createNewInstance(targetClassname);
		} catch (InstantiationException e) {
			// null is returned to the caller
		}
		
		return obj;
	}

	/**
	 * Handles conversion of the children of the xmlreference element.
	 * Iterates each child element of this xmlreference element and
	 * converts them to their relevant child objects.  Adds each child object 
	 * to the <code>XmlReference</code>.
	 * @param elem The element with children <code>Element</code>s to be converted.
	 * @param context The <code>Element2ObjectConversionContext</code> with convenience methods to help in the conversion
	 * @param reference The <code>XmlReference</code> to use.
	 */
	private void enumerateChildren(Element elem, Element2ObjectConversionContext context, XmlReference reference) {

		// The context converts every child element. Only the "argument" group is used; other child
		// kinds are ignored.
		ChildObjectsIterator iterator = context.convertChildren(elem);
		
		List arguments = iterator.getObjects("argument");
		for (int i = 0; i < arguments.size(); i++) {
				Argument argument = (Argument) arguments.get(i);
				reference.addArgument(argument);
		}
	}

	/**
	 * Handles any attributes contained in the xmlreference element.
	 * The xpath and propname properties are only set when their attributes are non-empty.
	 * @param element The element with attributes to be converted.
	 * @param context The <code>Element2ObjectConversionContext</code> with convenience methods to help in the conversion
	 * @param xmlReference The object to use.
	 */
	private void handleAttributes(Element element, Element2ObjectConversionContext context, XmlReference xmlReference) {

		// Under DOM, a missing attribute reads as "", so schemaname, elemname, returntype and
		// methodname are set to "" when absent.
		String schemaName = element.getAttribute("schemaname");
		xmlReference.setSchemaName(schemaName);
		
		String xpath = element.getAttribute("xpath");
		// xpath and propname are left at the object's existing value when empty. For example, the
		// "" that setAttributes writes for a null xpath does not overwrite the object's value on
		// reading back.
		if (xpath != null && xpath.length() > 0)
			xmlReference.setXpath(xpath);
		
		String elemName = element.getAttribute("elemname");
		xmlReference.setElemName(elemName);
		
		String propName  = element.getAttribute("propname");
		if (propName != null && propName.length() > 0)
			xmlReference.setPropName(propName);
		
		String returnType = element.getAttribute("returntype");
		xmlReference.setReturnType(returnType);
		
		String methodName = element.getAttribute("methodname");
		xmlReference.setMethodName(methodName);
		
	}

	/**
	 * Sets the attributes of the supplied element using the properties of the supplied object.
	 * If a value is null, it is set to "" in the resulting attribute.
	 * @param xmlReference The supplied <code>XmlReference</code> to be used as the source of the attribute values.
	 * @param context The <code>Object2ElementConversionContext</code> with convenience methods to help in the conversion
	 * @param element The element for which the attributes should be set.
	 */
	private void setAttributes(XmlReference xmlReference, Object2ElementConversionContext context, Element element) {

		// Every attribute is written even when its property is null, so an empty xpath or propname
		// on reading means "not set" rather than "set to empty".
		String schemaName = xmlReference.getSchemaName();
		setOneAttribute(element,"schemaname",schemaName);
		
		String xpath = xmlReference.getXpath();
		setOneAttribute(element,"xpath",xpath);
		
		String elemName = xmlReference.getElemName();
		setOneAttribute(element,"elemname",elemName);
		
		String propName = xmlReference.getPropName();
		setOneAttribute(element,"propname",propName);
		
		String returnType = xmlReference.getReturnType();
		setOneAttribute(element,"returntype",returnType);
		
		String methodName = xmlReference.getMethodName();
		setOneAttribute(element,"methodname",methodName);
	}
	
	/**
	 * Sets the specified attributes of the supplied <code>Element</code> to the supplied 
	 * value if that value is not null; otherwise set it to "".
	 * @param element The <code>Element</code> on which the attributes should be set.
	 * @param name The name of the attribute to set.
	 * @param value The value used to set the attribute.
	 */
private void setOneAttribute(Element element, String name, String value) {
	// A null value is written as "", so the attribute is always present on the output element.
	if (value != null) {
		element.setAttribute(name, value);
	}
	else {
		element.setAttribute(name,"");
	}
}

}
