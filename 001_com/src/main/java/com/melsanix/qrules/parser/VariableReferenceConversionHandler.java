package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.ChildObjectsIterator;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.Argument;
import com.melsanix.qrules.rom.VariableReference;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The <code>VariableReferenceConversionHandler</code> class contains logic necessary
 * to convert bidirectionally between the VariableReference ROM object and its corresponding XML element.
 */
public class VariableReferenceConversionHandler extends AbstractConversionHandler {

	/**
	 * Arrays hold a single entry each; index 0 is the only one read, both for instantiation and
	 * for element creation.
	 */
	private static String[] targetClassnames = new String[] {"com.melsanix.qrules.rom.VariableReference"};
	private static String[] targetElementNames = new String[] {"variablereference"};
	
	/**
	 * Constructor.
	 */
	public VariableReferenceConversionHandler() {
		// Registers this handler for the "variablereference" element and the VariableReference
		// class, so conversion in either direction is routed here.
		super(targetElementNames, targetClassnames);
	}


	
	/**
	 * Adds child elements to the element from the object
	 * @param variableReference The object that was read from XML
	 * @param context The <code>Object2ElementConversionContext</code> with convenience methods to help in the conversion
	 * @param element The element that we are constructing from the object
	 */
	private void addChildElements(VariableReference variableReference, Object2ElementConversionContext context, Element element) {
		// Arguments are written in iterator order; reading back appends them in document order, so
		// argument order survives a round trip.
		Iterator arguments = variableReference.getArguments();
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
		VariableReference varref = (VariableReference) object;
		// Attributes are set before children are appended. setAttributes always writes both
		// attributes, so the element carries them even when the object's values are null.
		Element elem = context.createElement(targetElementNames[0]);
		setAttributes(varref, context, elem);
		addChildElements(varref,context,elem);
		return elem;
	}
	
		/**
	 * Convert the supplied element into its corresponding object and return it.
	 * @param element The element to be converted
	 * @param context The <code>Element2ObjectConversionContext</code> with convenience methods to help in the conversion
	 * @return The corresponding object of the supplied element
	 */
	public Object convertToObject(Element element, Element2ObjectConversionContext context) {
		// Instantiation goes through the context by class name rather than through a constructor
		// call, so the context decides how the instance is created.
		VariableReference varref = createNewObject(context);
		
		// A failed instantiation yields null, which is passed straight back to the caller;
		// attributes and children are not read in that case.
		if (varref == null)
			return varref;
		
		// Attributes are applied before arguments are added, so setters that depend on varname or
		// method see them before any argument arrives.
		handleAttributes(element, context, varref);	
		enumerateChildren(element, context, varref);
		return varref;
	}
		
	/**
	 * Creates a new <code>VariableReference</code> object.
	 * @param context The <code>Element2ObjectConversionContext</code> with convenience methods to help in the conversion
	 * @return The new <code>VariableReference</code> object, or null if it could not be created
	 */
	private VariableReference createNewObject(Element2ObjectConversionContext context) {
		VariableReference obj = null;
		
		try {
			// Only InstantiationException is caught; any other failure from createNewInstance,
			// including a failed cast, propagates to the caller.
			obj = (VariableReference) context.createNewInstance(targetClassnames[0]);
		} catch (InstantiationException e) {
			// null is returned to the caller
		}
		
		return obj;
	}

	/**
	 * Handles conversion of any children of the variablereference element.
	 * Iterates each child element of this variableReference element and
	 * converts them to their relevant child objects.  Adds each child object 
	 * to the <code>VariableReference</code>.
	 * @param element The element with children <code>Element</code>s to be converted.
	 * @param context The <code>Element2ObjectConversionContext</code> with convenience methods to help in the conversion
	 * @param variableReference The <code>VariableReference</code> to use.
	 */
	private void enumerateChildren(Element element, Element2ObjectConversionContext context, VariableReference variableReference) {

		// The context converts every child element. Only those grouped under "argument" are kept
		// here; other child kinds are dropped.
		ChildObjectsIterator iterator = context.convertChildren(element);
		
		// An element without argument children gives an empty list, so the loop adds nothing.
		List arguments = iterator.getObjects("argument");
		for (int i = 0; i < arguments.size(); i++) {
				Argument argument = (Argument) arguments.get(i);
				variableReference.addArgument(argument);
		}
			
	
	}

	/**
	 * Handles any attributes contained in the variablereference element.
	 * The varname and method attributes are always copied to the associated object.
	 * @param element The element with attributes to be converted.
	 * @param context The <code>Element2ObjectConversionContext</code> with convenience methods to help in the conversion
	 * @param variableReference The object to use.
	 */
	private void handleAttributes(Element element, Element2ObjectConversionContext context, VariableReference variableReference) {

		// Under DOM, a missing attribute is returned as "", so an absent varname becomes "" on the
		// object rather than null.
		String varName = element.getAttribute("varname");
		variableReference.setVarName(varName);
			
		String methodName = element.getAttribute("method");	
		variableReference.setMethodName(methodName);
	}

	/**
	 * Sets the attributes of the supplied element using the properties of the supplied object.
	 * If a value is null, it is set to "" in the resulting attribute.
	 * @param varref The supplied <code>VariableReference</code> to be used as the source of the attribute values.
	 * @param context The <code>Object2ElementConversionContext</code> with convenience methods to help in the conversion
	 * @param elem The element for which the attributes should be set.
	 */
	private void setAttributes(VariableReference varref, Object2ElementConversionContext context, Element elem) {

		// A null name is written as "", which reads back as "", so null does not survive a round
		// trip. For example, a null method name comes back as "".
		String varName = varref.getVarName();
		setOneAttribute(elem,"varname",varName);
		
		String methodName = varref.getMethodName();
		setOneAttribute(elem,"method",methodName);
		
	}
	
	/**
	 * Sets the specified attributes of the supplied <code>Element</code> to the supplied 
	 * value if that value is not null; otherwise set it to "".
	 * @param elem The <code>Element</code> on which the attributes should be set.
	 * @param name The name of the attribute to set.
	 * @param value The value used to set the attribute.
	 */
private void setOneAttribute(Element elem, String name, String value) {
	// The attribute is always present on output. Only its value varies, being "" when the property
	// is null.
	if (value != null) {
		elem.setAttribute(name, value);
	}
	else {
		elem.setAttribute(name,"");
	}
}


}
