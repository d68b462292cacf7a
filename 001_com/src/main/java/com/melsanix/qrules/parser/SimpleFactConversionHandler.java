/*
 * Maps a SimpleFact to a "simplefact" element and back. Writing stores the comparator as an
 * attribute and emits the left and right expressions as children, first setting a shared store key
 * so that the expression's handler names its element "lvalue" or "rvalue". Reading takes the
 * comparator attribute and picks up the children the context has converted under those two names.
 * A null comparator is written as an empty attribute, so it reads back as an empty string rather
 * than null.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.ChildObjectsIterator;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.SimpleFact;

import java.util.List;

import org.w3c.dom.Element;

public class SimpleFactConversionHandler extends AbstractConversionHandler
{
	private static String targetClassname = "com.melsanix.qrules.rom.SimpleFact";
	private static String targetElementName = "simplefact";

	public SimpleFactConversionHandler()
	{
		super(targetElementName, targetClassname);
	}

	/**
	 * Converts object to DOM element.
	 */
	public Element convertToElement(Object object, Object2ElementConversionContext context)
	{
		// Create the element
		SimpleFact simplefact = (SimpleFact) object;
		Element elem = context.createElement(targetElementName);

		// Set attributes for the element
		setAttributes(simplefact, context, elem);
		
		// Add child elements that correspond to any associated objects
		addChildElements(simplefact, context, elem);
		
		return elem;
	}
	
	/**
	 * Converts DOM element to object.
	 */
	public Object convertToObject(Element element, Element2ObjectConversionContext context)
	{
		SimpleFact simplefact = createNewObject(context);
		
		// createNewObject yields null when the context cannot instantiate the class; in that case
		// the element is not read at all and null goes back to the caller.
		if (simplefact == null) return simplefact;
		
		// Handle the attributes of the element
		handleAttributes(element, context, simplefact);
		
		// Enumerate and handle children
		enumerateChildren(element, context, simplefact);
		
		return simplefact;
	}

	private SimpleFact createNewObject(Element2ObjectConversionContext context)
	{
		SimpleFact obj = null;
		
		try
		{
			// An InstantiationException is swallowed here, leaving obj null for convertToObject to
			// check.
			obj = (SimpleFact)context.createNewInstance(targetClassname);
		}
		catch (InstantiationException ie) {}
	
		return obj;
	}
	
	/**
	 * Sets any attributes for the DOM element that are based on the object being converted.
	 */
	private void setAttributes(SimpleFact simpleFact, 
							 final Object2ElementConversionContext context,
							 Element element)
	{
		String comparator = simpleFact.getComparator();
		if (comparator != null)
		{
			element.setAttribute("comparator", comparator);
		}
		else
		{
			// Set to empty string
			element.setAttribute("comparator", "");
		}
	}
	
	private void addChildElements(SimpleFact simplefact, 
									Object2ElementConversionContext context,
									Element element)
	{
		Expression lval = simplefact.getLValue();
		Expression rval = simplefact.getRValue();
		
		if (lval != null)
		{
			// The key must be set right before each convertObject call. A handler that reads it,
			// such as the SimpleExpList handler, removes it and uses it as the tag name, so the
			// "lvalue" setting cannot carry over to the rvalue.
			context.getStore().put("EXPRESSION:TAG_TO_GENERATE", 
									"lvalue");
			Element lvalElement = context.convertObject(lval);
			element.appendChild(lvalElement);
		}

		if (rval != null)
		{
			context.getStore().put("EXPRESSION:TAG_TO_GENERATE",
									"rvalue");
			Element rvalElement = context.convertObject(rval);
			element.appendChild(rvalElement);
		}
	}
	
	private void enumerateChildren(Element element, 
									Element2ObjectConversionContext context,
									SimpleFact simpleFact)
	{
		ChildObjectsIterator iterator = context.convertChildren(element);
	
		List llist = iterator.getObjects("lvalue");
		List rlist = iterator.getObjects("rvalue");
	    	
		// Only a single match is used: with zero or several "lvalue" objects the left value stays
		// unset, and the same holds for "rvalue" below.
		if (llist.size() == 1)
		{
			Expression lval = (Expression)llist.get(0);
			simpleFact.setLValue(lval);
		}
    	
		if (rlist.size() == 1)
		{
			Expression rval = (Expression)rlist.get(0);
			simpleFact.setRValue(rval);
		}
	}
	
	private void handleAttributes(Element element, 
									Element2ObjectConversionContext context, 
									SimpleFact simpleFact)
	{
		// DOM getAttribute returns "" for a missing attribute, so the comparator set here is never
		// null.
		String comparator = element.getAttribute("comparator");
		simpleFact.setComparator(comparator);
	}
}
