package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.ChildObjectsIterator;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.Argument;
import com.melsanix.qrules.rom.Reference;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/*
 * Class to handle conversion to/from Reference object.
 * 
 */
public class ReferenceConversionHandler  extends AbstractConversionHandler
{
	public ReferenceConversionHandler()
	{
		super( targetElementName, targetClassname );
	}

	/**
	 * Add one child element for each argument of the reference.
	 * 
	 * @param reference
	 * @param context
	 * @param element
	 */
	private void addChildElements(
		Reference reference,
		Object2ElementConversionContext context,
		Element element)
	{
		// Arguments are written in iterator order, and enumerateChildren reads them back in the
		// same order.
		Iterator arguments = reference.getArguments();

		while( arguments.hasNext() )
		{
			Argument argument = (Argument) arguments.next();
			Element argumentElement = context.convertObject( argument );
			element.appendChild( argumentElement );
		}
	}

	public Element convertToElement(
		Object object,
		Object2ElementConversionContext context)
	{
		Reference reference = (Reference) object;
		Element elem = context.createElement( targetElementName );
		setAttributes( reference, context, elem );
		addChildElements( reference, context, elem );
		return elem;
	}

	public Object convertToObject(
		Element element,
		Element2ObjectConversionContext context)
	{
		// If the instance cannot be created, null is returned and the element is not read.
		Reference reference = createNewObject(context);
		if(reference == null)
			return reference;
		handleAttributes( element, context, reference );
		enumerateChildren( element, context, reference );
		return reference;
	}

	/**
	 * Create a new instance of an Reference object.
	 * 
	 * @param context
	 * @return Reference
	 */
	private Reference createNewObject(Element2ObjectConversionContext context)
	{
		Reference obj = null;
		try
		{
			// The class is created through the context, not with new, so the context decides how
			// instances are made.
			obj = (Reference) context.createNewInstance( targetClassname );
		}
		catch(InstantiationException e)
		{
		}
		return obj;
	}

	/**
	 * Enumerate all the children elements of this element.
	 * 
	 * @param element
	 * @param context
	 * @param reference
	 */
	private void enumerateChildren(
		Element element,
		Element2ObjectConversionContext context,
		Reference reference)
	{
		ChildObjectsIterator iterator = context.convertChildren( element );
		List arguments = iterator.getObjects( "argument" );

		for(int i = 0; i < arguments.size(); i++)
		{
			Argument argument = (Argument) arguments.get( i );
			reference.addArgument( argument );
		}
	}

	/**
	 * Handle all the attributes of this element.
	 * 
	 * @param element
	 * @param context
	 * @param reference
	 */
	private void handleAttributes(
		Element element,
		Element2ObjectConversionContext context,
		Reference reference)
	{
		String className = element.getAttribute( "class" );
		reference.setClassName( className );

		String methodName = element.getAttribute( "method" );
		reference.setMethodName( methodName );

		String staticValue = element.getAttribute( "static" );
		// Boolean(String) is true only for "true", ignoring case; a missing or other value gives
		// false.
		Boolean isStatic = new Boolean( staticValue );
		reference.setIsStatic( isStatic );
	}

	/**
	 * Set all the relevant attributes for this element.
	 * 
	 * @param reference
	 * @param context
	 * @param element
	 */
	private void setAttributes(
		Reference reference,
		Object2ElementConversionContext context,
		Element element)
	{
		String className = reference.getClassName();
		setOneAttribute( element, "class", className );

		String methodName = reference.getMethodName();
		setOneAttribute( element, "method", methodName );

		String staticValue = String.valueOf(reference.isItStatic());
		setOneAttribute( element, "static", staticValue );
	}

	/**
	 * Set one attribute for this element.
	 * 
	 * @param elem
	 * @param name
	 * @param value
	 */
	private void setOneAttribute(
		Element elem,
		String name,
		String value)
	{
		// A null value is written as an empty attribute, so reading it back gives "" and not null.
		if(value != null)
			elem.setAttribute( name, value );
		else
			elem.setAttribute( name, "" );
	}

	private static String targetClassname = "com.melsanix.qrules.rom.Reference";
	private static String targetElementName = "reference";
}
