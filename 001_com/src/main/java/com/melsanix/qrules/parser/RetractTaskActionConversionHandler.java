/*
 * Converts a RetractTaskAction to a <retract-ta> element and back; the only state carried is the
 * type name, stored in the typename attribute. Reading builds the action directly with new rather
 * than through the conversion context.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.RetractTaskAction;

import org.w3c.dom.Element;

/**
 * Class to handle conversion to/from RuleStatement-- RetractTaskAction.
 *
 * Converts between the <retract-ta> element and a RetractTaskAction
 * object instance.
 */
public class RetractTaskActionConversionHandler extends AbstractConversionHandler
{
    /**
     * Constructor for RetractTaskActionConversionHandler.
     */
    public RetractTaskActionConversionHandler()
	{
		// The element and class names come from the static fields below, which are set at class
		// initialisation before any instance is built.
		super( targetElementName, targetClassName );
	}

	public Element convertToElement(Object object,
			Object2ElementConversionContext context)
	{
		RetractTaskAction taskAction = (RetractTaskAction)object;
		Element elem = context.createElement(targetElementName);
		// DOMHelper writes the type name as the typename attribute, the same attribute
		// convertToObject reads back.
		DOMHelper.setAttribute( elem, "typename", taskAction.getTypeName() );
		return elem;
	}

	public Object convertToObject(Element element,
	        Element2ObjectConversionContext context)
	{
		RetractTaskAction taskAction = new RetractTaskAction();
		String typeName = DOMHelper.getStringAttribute( element, "typename" );
		taskAction.setTypeName( typeName );

		return taskAction;
	}

	private static String targetClassName = "com.melsanix.qrules.rom.RetractTaskAction";
	private static String targetElementName = "retract-ta";
}
