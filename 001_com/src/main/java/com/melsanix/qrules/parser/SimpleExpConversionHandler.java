/*
 * Converts a SimpleExp to and from a "simpleexp" element carrying operator and javatype attributes
 * and at most one operand child. When writing, getType selects which of the four operand kinds
 * (primitive, reference, variable reference or XML reference) is converted into the child. When
 * reading, the class of the converted first child element selects the matching setter. A wrapper
 * tag name can be passed in through the context store, and the written element is then nested
 * inside an element of that name.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.ConversionUtil;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.Primitive;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.SimpleExp;
import com.melsanix.qrules.rom.VariableReference;
import com.melsanix.qrules.rom.XmlReference;

import org.w3c.dom.Element;

public class SimpleExpConversionHandler extends AbstractConversionHandler
{
static final private String targetClassname = "com.melsanix.qrules.rom.SimpleExp";
static final private String targetElementName = "simpleexp";

public SimpleExpConversionHandler()
{
	super(targetElementName, targetClassname);
}

/**
 * Adds the children of the given business object and XML Element
 */
private void addChildElements(SimpleExp simpleExp, Object2ElementConversionContext context, Element element)
{
	// If the type matches none of the four constants, no operand child is written.
	if(simpleExp.getType() == SimpleExp.PRIMITIVE)
	{
		Primitive prim = simpleExp.getPrimitiveValue();
		Element primitiveElement = (Element)context.convertObject(prim);
		element.appendChild(primitiveElement);
	}
	else if(simpleExp.getType() == SimpleExp.REFERENCE)
	{
		Reference ref = (Reference)simpleExp.getReferenceValue();
		Element referenceElement = (Element)context.convertObject(ref);
		element.appendChild(referenceElement);
	}
	else if(simpleExp.getType() == SimpleExp.VARIABLE_REFERENCE)
	{
		VariableReference varref = (VariableReference)simpleExp.getVariableReferenceValue();
		Element varrefElement = (Element)context.convertObject(varref);
		element.appendChild(varrefElement);
	}
	else if (simpleExp.getType() == SimpleExp.XML_REFERENCE)
	{
		XmlReference ref = simpleExp.getXmlReferenceValue();
		Element xmlRefElement = (Element)context.convertObject(ref);
		element.appendChild(xmlRefElement);
	}
}

/**
 * Converts a business object to XML DOM Element
 */
public Element convertToElement(Object object, Object2ElementConversionContext context)
{
	SimpleExp simpleexp = (SimpleExp)object;
	Element elem = context.createElement(targetElementName);
	setAttributes(simpleexp, context, elem);

	// The key is removed before the operand is converted, so nested conversions that consult the
	// same key do not pick up this wrapper tag, and it applies to this one conversion only.
	String parentElemName = (String)context.getStore().remove("EXPRESSION:TAG_TO_GENERATE");

	addChildElements(simpleexp, context, elem);
	// For example, a stored value "left" returns a "left" element containing the simpleexp
	// element, and the caller receives the wrapper instead of the simpleexp itself.
	if(parentElemName != null)
	{
		Element parent = context.createElement(parentElemName);
		parent.appendChild(elem);
		return parent;
	}
	else
		return elem;
}

public Object convertToObject(Element element, Element2ObjectConversionContext context)
{
	SimpleExp simpleexp = createNewObject(context);
	if(simpleexp == null)
		return simpleexp;

	handleAttributes(element, context, simpleexp);
	enumerateChildren(element, context, simpleexp);
	return simpleexp;
}

private SimpleExp createNewObject(Element2ObjectConversionContext context)
{
	SimpleExp obj = null;
	try
	{
		obj = (SimpleExp)context.createNewInstance(targetClassname);
	}
	catch(InstantiationException e)
	{
	}
	return obj;
}

private void enumerateChildren(Element element, Element2ObjectConversionContext context, SimpleExp simpleExp)
{
	// Only the first child element is read and any further children are ignored; with no child
	// element, no operand is set.
	Element child = ConversionUtil.getFirstChildElement(element);
	if(child != null)
	{
		Object obj = context.convertElement(child);
		if(obj instanceof Primitive)
		{
			Primitive prim = (Primitive)obj;
			simpleExp.setPrimitiveValue(prim);
		}
		else if(obj instanceof Reference)
		{
			Reference ref =  (Reference)obj;
			simpleExp.setReferenceValue(ref);
		}
		else if(obj instanceof VariableReference)
		{
			VariableReference varref = (VariableReference)obj;
			simpleExp.setVariableReferenceValue(varref);
		}
		else if (obj instanceof XmlReference)
		{
			XmlReference xmlref = (XmlReference)obj;
			simpleExp.setXmlReferenceValue(xmlref);
		}
	}
}

private void handleAttributes(Element element, Element2ObjectConversionContext context, SimpleExp simpleExp)
{
	// A missing attribute is read as "", the same value setAttributes writes for null, so a null
	// operator or java type comes back as "".
	String operator = element.getAttribute("operator");
	simpleExp.setOperator(operator);
	String javaType = element.getAttribute("javatype");
	simpleExp.setJavaType(javaType);
}

/**
 * Sets the attributes of the business object for the XML DOM Element
 */
private void setAttributes(SimpleExp simpleExp, Object2ElementConversionContext context, Element element)
{
	String operator = simpleExp.getOperator();
	if (operator != null)
		element.setAttribute("operator", operator);
	else
		element.setAttribute("operator", "");

	String javaType = simpleExp.getJavaType();
	if (javaType != null)
		element.setAttribute("javatype", javaType);
	else
		element.setAttribute("javatype", "");
}

}
