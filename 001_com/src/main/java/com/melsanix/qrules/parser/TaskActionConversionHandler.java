/*
 * Handles the "taskaction" wrapper element and delegates its single concrete child to one of the
 * registered concrete handlers. Writing emits an optional "comment" child, then looks up the
 * concrete handler by the action's exact runtime class name and appends its element. Reading
 * collects a leading comment, takes the first other element child and looks up the handler by that
 * child's tag name. Two maps, filled once in the constructor, hold the class-name and element-name
 * lookups, and a type with no registered handler raises IllegalArgumentException in either
 * direction.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.ConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.I18NString;
import com.melsanix.qrules.rom.TaskAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TaskActionConversionHandler extends AbstractConversionHandler
{
	private static String targetClassName = "com.melsanix.qrules.rom.TaskAction";
	private static String targetElementName = "taskaction";

	public TaskActionConversionHandler()
	{
		super(targetElementName, targetClassName);

		// Java runs instance initializers after super() and before the rest of the constructor
		// body, so the maps declared below already exist when registration runs here. Any handler
		// without exactly one element name and exactly one class makes this constructor throw.
		registerConcreteConversionHandler(new ApplyRuleTaskActionConversionHandler());
		registerConcreteConversionHandler(new ApplyRulesetTaskActionConversionHandler());
		registerConcreteConversionHandler(new ExecuteTaskActionConversionHandler());
		registerConcreteConversionHandler(new AssignTaskActionConversionHandler());
		registerConcreteConversionHandler(new AssertTaskActionConversionHandler());
		registerConcreteConversionHandler(new RetractTaskActionConversionHandler());
		registerConcreteConversionHandler(new ConditionalTaskActionConversionHandler());
		registerConcreteConversionHandler(new ForEachTaskActionConversionHandler());
		registerConcreteConversionHandler(new WhileTaskActionConversionHandler());
		registerConcreteConversionHandler(new EvaluateTableTaskActionConversionHandler());
		registerConcreteConversionHandler(new LoopBreakTaskActionConversionHandler());
		registerConcreteConversionHandler(new LoopContinueTaskActionConversionHandler());
	}
			
	private I18NStringConversionHandler commentConversionHandler =
	new I18NStringConversionHandler("comment");
	
	/**
	 * 51 is only the initial capacity; both maps are written during construction and only read
	 * afterwards.
	 */
	private Map concreteConversionHandlersByClassName = new HashMap(51);
	private Map concreteConversionHandlersByElementName = new HashMap(51);

	/**
	 * Converts object to DOM element.
	 */
	public Element convertToElement(Object object, Object2ElementConversionContext context)
	{
		// Create the element
		TaskAction taskAction = (TaskAction)object;
		Element elem = context.createElement(targetElementName);
	
		// The comment is a child element
		I18NString comment = taskAction.getComment();
		// A null comment writes no "comment" child, and reading such an element leaves the comment
		// null.
		if (comment != null)
		{
			elem.appendChild(commentConversionHandler.convertToElement(comment, context));
		}
		
		// Now, convert the concrete child element
		ConversionHandler handler = resolveConcreteConversionHandler(taskAction.getClass());
	
		if (handler != null)
		{
			Element childElement = handler.convertToElement(taskAction, context);
			elem.appendChild(childElement);
		}			
		else
		{
			String message = "Unsupported TaskAction: " + taskAction.getClass().getName();
			throw new IllegalArgumentException(message);
		}
		
		return elem;
	}
	
	/**
	 * Converts DOM element to object.
	 */
	public Object convertToObject(Element element, Element2ObjectConversionContext context)
	{
		NodeList nodeList = element.getChildNodes();
    
		Element childElement = null;
		I18NString comment = null;
		Node aNode = null;
		
		// Comments seen before the concrete child are read, and the last one wins. The loop stops
		// at the first non-comment element, so any comment or element after it is ignored.
		for (int i=0; i<nodeList.getLength(); i++)
		{
			aNode = nodeList.item(i);
			if (aNode.getNodeType() == Node.ELEMENT_NODE)
			{
				if ("comment".equals(aNode.getNodeName()))
				{
					// This is the comment
					comment = (I18NString)commentConversionHandler.convertToObject((Element)aNode, context);
				}
				else
				{
					childElement = (Element)aNode;
					break;
				}
			}
		}
	
		if (childElement != null)
		{
			ConversionHandler handler = (ConversionHandler)concreteConversionHandlersByElementName.get(childElement.getTagName());
			if (handler != null)
			{
				TaskAction taskAction = (TaskAction)handler.convertToObject(childElement, context);
				// The comment, possibly null, is set after the concrete handler builds the action,
				// so it replaces whatever that handler set.
				taskAction.setComment(comment);
	    		
				return taskAction;
			}
			else
			{
				String message = "Unsupported concrete statement: " + childElement.getTagName();
				throw new IllegalArgumentException(message);
			}
		}
		else
		{
			throw new IllegalArgumentException("No child element found in taskaction element");
		}
	}

	private void registerConcreteConversionHandler(ConversionHandler conversionHandler)
	{
		List elementNames = conversionHandler.getTargetElementNames();
		Class[] classes = conversionHandler.getTargetClasses();
		
		if (elementNames.size() != 1)
		{
			throw new IllegalArgumentException("Handler must have one targetElementName: " + elementNames.size());
		}

		if (classes.length != 1)
		{
			throw new IllegalArgumentException("Handler must have one targetClass: " + classes.length);
		}
		
		String elemName = (String)elementNames.get(0);
		String className = classes[0].getName();
		
		// A second handler with the same class name or element name replaces the earlier entry in
		// that map.
		concreteConversionHandlersByClassName.put(className, conversionHandler);
		concreteConversionHandlersByElementName.put(elemName, conversionHandler);
	}

	private ConversionHandler resolveConcreteConversionHandler(Class clazz)
	{
		String className = clazz.getName();
		
		ConversionHandler retVal =
		(ConversionHandler)concreteConversionHandlersByClassName.get(className);
		
		return retVal;
	}
	
}
