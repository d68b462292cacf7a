/*
 * Turns an XmlReference's method name into an XmlFunction2 that acts on a DOM Element: reading or
 * writing attributes, child element text or the element's own text, counting or testing for
 * children, and asserting, retracting or re-evaluating facts in a ReteContext. createAction
 * dispatches on the exact method name, and each private action class stores the property name or
 * fact key it needs at construction, so invoke does only the DOM or fact work. Getters turn text
 * into typed values through parseValue; setters convert their single argument with toString.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.rom.XmlReference;
import com.melsanix.qrules.util.XMLElementFactWrapper;
import com.melsanix.qrules.xml.XMLObject;
import com.melsanix.qrules.xml.XMLObjectFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Creates the action that implements the method named by an XmlReference.
 *
 */
public class XmlActionFactory
{
	/**
	 * Private, so the factory is used only through the static createAction.
	 */
	private XmlActionFactory()
	{
	}

	/**
	 * Matching is exact and case-sensitive, and an unlisted name throws XMLException rather than
	 * returning null. Five of the actions receive the context: those that register new elements or
	 * look up, assert, retract or re-add facts.
	 */
	public static XmlFunction2 createAction(IEvaluationContext context, XmlReference xmlReference) throws XMLException
	{
		String methodName = xmlReference.getMethodName();
		XmlFunction2 retVal = null;

		if (methodName.equals("getAttribute"))
		{
			retVal = new GetAttributeAction(xmlReference);
		}
		else if (methodName.equals("setAttribute"))
		{
			retVal = new SetAttributeAction(xmlReference);
		}
		else if (methodName.equals("getChildElementValue"))
		{
			retVal = new GetChildElementValueAction(xmlReference);
		}
		else if (methodName.equals("setChildElementValue"))
		{
			retVal = new SetChildElementValueAction(xmlReference);
		}
		else if (methodName.equals("getValue"))
		{
			retVal = new GetValueAction(xmlReference);
		}
		else if (methodName.equals("setValue"))
		{
			retVal = new SetValueAction(xmlReference);
		}
		else if (methodName.equals("size"))
		{
			retVal = new SizeAction(xmlReference);
		}
		else if (methodName.equals("elementExists"))
		{
			retVal = new ElementExistsAction(xmlReference);
		}
		else if (methodName.equals("attributeExists"))
		{
			retVal = new AttributeExistsAction(xmlReference);
		}
		else if (methodName.equals("addChildElement"))
		{
			retVal = new AddChildElementAction(context, xmlReference);
		}
		else if (methodName.equals("isParentOf"))
		{
			retVal = new IsParentOfAction(context, xmlReference);
		}
		else if (methodName.equals("countChildElements"))
		{
			retVal = new CountChildElementsAction(xmlReference);
		}
		else if (methodName.equals("assertElement"))
		{
			retVal = new AssertElementAction(context, xmlReference);
		}
		else if (methodName.equals("retractElement"))
		{
			retVal = new RetractElementAction(context, xmlReference);
		}
		else if (methodName.equals("revaluateElement"))
		{
			retVal = new RevaluateElementAction(context, xmlReference);
		}
		else if (methodName.equals("getXmlElement"))
		{
			retVal = new GetXmlElementAction(xmlReference);
		}
		else
		{
			throw new XMLException(new StringBuffer("Unknown method: ").append(methodName).toString());
		}
		return retVal;
	}

	private static class GetAttributeAction extends XmlFunction
	{
		private String attributeName;

		public GetAttributeAction(XmlReference xmlReference) throws XMLException
		{
			super("getAttribute", xmlReference.getReturnType());
			if (!xmlReference.getMethodName().equals("getAttribute"))
			{
				throw new IllegalArgumentException(new StringBuffer("Method name mismatch ").append(
						xmlReference.getMethodName()).toString());
			}

			attributeName = xmlReference.getPropName();
		}

		/**
		 * DOM getAttribute yields an empty string for an absent attribute, so parseValue receives
		 * "" rather than null in that case.
		 */
		public Object invoke(Element element, Object[] args) throws XMLException
		{
			String attributeValue = element.getAttribute(attributeName);
			return parseValue(attributeValue);
		}
	}

	private static class SetAttributeAction extends XmlFunction
	{
		private String attributeName;

		public SetAttributeAction(XmlReference xmlReference) throws XMLException
		{
			super("setAttribute", xmlReference.getReturnType());
			if (!xmlReference.getMethodName().equals("setAttribute"))
			{
				throw new IllegalArgumentException(new StringBuffer("Method name mismatch ").append(
						xmlReference.getMethodName()).toString());
			}

			attributeName = xmlReference.getPropName();
			// setArgumentTypes fills argumentTypes from the reference; requiring exactly one
			// declared argument makes a misconfigured reference fail when the action is built
			// rather than on its first call.
			setArgumentTypes(xmlReference);

			if (this.argumentTypes.length != 1)
			{
				throw new XMLException(new StringBuffer("Method needs one argument, found: ").append(
						argumentTypes.length).toString());
			}
		}

		public Object invoke(Element element, Object[] args) throws XMLException
		{
			if (args.length != 1)
			{
				throw new XMLException(new StringBuffer("args.length should be 1. Got ").append(args.length).toString());
			}

			String attributeValue = "";

			// A null argument leaves the attribute as it was; the "" default is never written.
			if (args[0] != null)
			{
				attributeValue = args[0].toString();
				element.setAttribute(this.attributeName, attributeValue);
			}

			return null;
		}
	}

	private static class GetChildElementValueAction extends XmlFunction
	{
		private String childElementName;

		public GetChildElementValueAction(XmlReference xmlReference) throws XMLException
		{
			super("getChildElementValue", xmlReference.getReturnType());
			if (!xmlReference.getMethodName().equals("getChildElementValue"))
			{
				throw new IllegalArgumentException(new StringBuffer("Method name mismatch ").append(
						xmlReference.getMethodName()).toString());
			}

			this.childElementName = xmlReference.getPropName();
		}

		/**
		 * Takes the first direct child element with the matching tag; deeper descendants are not
		 * searched. When none matches, null is returned without calling parseValue.
		 */
		public Object invoke(Element element, Object[] args) throws XMLException
		{
			Object childElementValue = null;

			NodeList nl = element.getChildNodes();
			int length = nl.getLength();

			for (int i = 0; i < length; ++i)
			{
				Node childNode = nl.item(i);
				// The ELEMENT_NODE test skips text, comment and other nodes before the cast to
				// Element.
				if (childNode.getNodeType() == Node.ELEMENT_NODE && this.childElementName.equals(((Element) childNode).getTagName()))
				{
					String value = XmlFunction.getElementText((Element)childNode);
					childElementValue = parseValue(value);
					break;
				}
			}

			return childElementValue;
		}
	}

	private static class SetChildElementValueAction extends XmlFunction
	{
		private String childElementName;

		public SetChildElementValueAction(XmlReference xmlReference) throws XMLException
		{
			super("setChildElementValue", xmlReference.getReturnType());
			if (!xmlReference.getMethodName().equals("setChildElementValue"))
			{
				throw new IllegalArgumentException(new StringBuffer("Method name mismatch ").append(
						xmlReference.getMethodName()).toString());
			}

			this.childElementName = xmlReference.getPropName();
			setArgumentTypes(xmlReference);

			if (argumentTypes.length != 1)
			{
				throw new XMLException(new StringBuffer("Method needs one argument, found: ").append(
						argumentTypes.length).toString());
			}
		}

		public Object invoke(Element element, Object[] args) throws XMLException
		{
			String childElementValue = "";

			if (args.length != 1)
			{
				throw new XMLException(new StringBuffer("args.length should be 1. Got ").append(args.length).toString());
			}

			// Here a null argument still writes the child's text, as the empty string.
			if (args[0] != null)
			{
				childElementValue = args[0].toString();
			}

			NodeList nl = element.getChildNodes();
			int length = nl.getLength();
			boolean elementValueSet = false; 
			for (int i = 0; i < length; ++i)
			{
				Node childNode = nl.item(i);
				if (childNode.getNodeType() == Node.ELEMENT_NODE && this.childElementName.equals(((Element) childNode).getTagName()))
				{
					XmlFunction.setElementText((Element) childNode, childElementValue);
					elementValueSet = true;
					break;
				}
			}
			
			// When no child has that tag, one is created in the same owner document and appended
			// as the last child. For example, setting "Zip" to 12 on <Addr><City/></Addr> gives
			// <Addr><City/><Zip>12</Zip></Addr>.
			if(!elementValueSet)
			{
				Document document = element.getOwnerDocument();
				Element childElement = document.createElement(childElementName);
				element.appendChild(childElement);
				XmlFunction.setElementText(childElement, childElementValue);
			}

			return null;
		}
	}

	private static class GetValueAction extends XmlFunction
	{
		public GetValueAction(XmlReference xmlReference) throws XMLException
		{
			super("getValue", xmlReference.getReturnType());
			if (!xmlReference.getMethodName().equals("getValue"))
			{
				throw new IllegalArgumentException(new StringBuffer("Method name mismatch ").append(
						xmlReference.getMethodName()).toString());
			}
		}

		public Object invoke(Element element, Object[] args) throws XMLException
		{
			String value = XmlFunction.getElementText(element);
			return parseValue(value);
		}
	}

	private static class SetValueAction extends XmlFunction
	{
		public SetValueAction(XmlReference xmlReference) throws XMLException
		{
			super("setValue", xmlReference.getReturnType());
			if (!xmlReference.getMethodName().equals("setValue"))
			{
				throw new IllegalArgumentException(new StringBuffer("Method name mismatch ").append(
						xmlReference.getMethodName()).toString());
			}
			setArgumentTypes(xmlReference);
			if (this.argumentTypes.length != 1)
			{
				throw new XMLException(new StringBuffer("Method needs one argument, found: ").append(
						argumentTypes.length).toString());
			}
		}

		public Object invoke(Element element, Object[] args) throws XMLException
		{
			String elementValue = "";

			if (args.length != 1)
			{
				throw new XMLException(new StringBuffer("args.length should be 1. Got ").append(args.length).toString());
			}

			// A null argument leaves the element's text untouched.
			if (args[0] != null)
			{
				elementValue = args[0].toString();
				XmlFunction.setElementText(element, elementValue);
			}

			return null;
		}
	}

	private static class GetXmlElementAction extends XmlFunction
	{
		public GetXmlElementAction(XmlReference xmlReference) throws XMLException
		{
			super("getXmlElement", xmlReference.getReturnType());
			if (!xmlReference.getMethodName().equals("getXmlElement"))
			{
				throw new IllegalArgumentException(new StringBuffer("Method name mismatch ").append(
						xmlReference.getMethodName()).toString());
			}
		}

		public Object invoke(Element element, Object[] args) throws XMLException
		{
			// When getTypeName() is "void", the element is wrapped in an XMLElementFactWrapper
			// together with an XMLObject built from its whole owner document; any other type
			// returns the DOM Element itself.
			if (getTypeName().equals("void"))
			{
				Document doc = element.getOwnerDocument();
				// The schema name comes from the document root, not from the element passed in: a
				// root <Order> gives "OrderSchema".
				String schemaName = new StringBuffer(String.valueOf(doc.getDocumentElement().getTagName())).append("Schema").toString();
				schemaName = schemaName.intern();
				XMLObject xmlObject = XMLObjectFactory.createXMLObject(doc);
				XMLElementFactWrapper obj = new XMLElementFactWrapper(element, xmlObject, schemaName);
				return obj;
			}
			else
			{
				return element;
			}
		}
	}

	private static class SizeAction extends XmlFunction
	{
		private String elementName;

		public SizeAction(XmlReference xmlReference) throws XMLException
		{
			super("size", xmlReference.getReturnType());
			if (!xmlReference.getMethodName().equals("size"))
			{
				throw new IllegalArgumentException(new StringBuffer("Method name mismatch ").append(
						xmlReference.getMethodName()).toString());
			}

			this.elementName = xmlReference.getPropName();
		}

		/**
		 * Counts direct child elements whose tag equals the property name and returns the count as
		 * an Integer. For example, <L><I/>text<I/><J/></L> with name "I" gives 2; walking
		 * backwards does not change the result.
		 */
		public Object invoke(Element element, Object[] args) throws XMLException
		{
			int count = 0;

			NodeList nl = element.getChildNodes();
			for (int i = nl.getLength() - 1; i >= 0; --i)
			{
				Node childNode = nl.item(i);
				if (childNode.getNodeType() == Node.ELEMENT_NODE && ((Element) childNode).getTagName().equals(elementName))
				{
					++count;
				}
			}

			return new Integer(count);
		}
	}

	private static class ElementExistsAction extends XmlFunction
	{
		private String elementName;

		public ElementExistsAction(XmlReference xmlReference) throws XMLException
		{
			super("elementExists", xmlReference.getReturnType());
			if (!xmlReference.getMethodName().equals("elementExists"))
			{
				throw new IllegalArgumentException(new StringBuffer("Method name mismatch ").append(
						xmlReference.getMethodName()).toString());
			}

			this.elementName = xmlReference.getPropName();
		}

		/**
		 * Returns TRUE as soon as one direct child element has the tag; elements further down are
		 * not checked.
		 */
		public Object invoke(Element element, Object[] args) throws XMLException
		{
			NodeList nl = element.getChildNodes();
			for (int i = nl.getLength() - 1; i >= 0; --i)
			{
				Node childNode = nl.item(i);
				if (childNode.getNodeType() == Node.ELEMENT_NODE && ((Element) childNode).getTagName().equals(elementName))
				{
					return Boolean.TRUE;
				}
			}

			return Boolean.FALSE;
		}
	}

	private static class AttributeExistsAction extends XmlFunction
	{
		private String attributeName;

		public AttributeExistsAction(XmlReference xmlReference) throws XMLException
		{
			super("attributeExists", xmlReference.getReturnType());
			if (!xmlReference.getMethodName().equals("attributeExists"))
			{
				throw new IllegalArgumentException(new StringBuffer("Method name mismatch ").append(
						xmlReference.getMethodName()).toString());
			}

			this.attributeName = xmlReference.getPropName();
		}

		/**
		 * Looks the name up in the element's attribute map, so an attribute that is present with
		 * an empty value still counts as existing.
		 */
		public Object invoke(Element element, Object[] args) throws XMLException
		{
			NamedNodeMap nodeMap = element.getAttributes();

			Node attributeNode = nodeMap.getNamedItem(this.attributeName);

			return (attributeNode != null) ? Boolean.TRUE : Boolean.FALSE;
		}
	}


	/**
	 * Appends a new empty child element. When the current scope is an XmlEvaluationContext, it
	 * also registers the child under two keys, so later references can find it by schema-qualified
	 * name or by path.
	 */
	private static class AddChildElementAction extends XmlFunction
	{
		private IEvaluationContext context;
		private String schemaQualifiedName;
		private String schemaQualifiedXpath;
		private String elementName;

		public AddChildElementAction(IEvaluationContext context, XmlReference xmlReference) throws XMLException
		{
			super("addChildElement", xmlReference.getReturnType());
			if (!xmlReference.getMethodName().equals("addChildElement"))
			{
				throw new IllegalArgumentException(new StringBuffer("Method name mismatch ").append(
						xmlReference.getMethodName()).toString());
			}
			this.context = context;
			this.elementName = xmlReference.getPropName();

			String schemaName = xmlReference.getSchemaName();
			// With schema "po" and element "Item", the name key is "po:Item"; with xpath
			// "Order/Items", the path key is "po:Order/Items/Item". String.valueOf turns a null
			// schema name into the text "null".
			this.schemaQualifiedName = new StringBuffer(String.valueOf(schemaName)).append(":").append(elementName).toString();
			this.schemaQualifiedName = this.schemaQualifiedName.intern();

			this.schemaQualifiedXpath = new StringBuffer(String.valueOf(schemaName)).append(":").append(xmlReference.getXpath()).append("/").
	        	append(elementName).toString();
			this.schemaQualifiedXpath = this.schemaQualifiedXpath.intern();
		}

		public Object invoke(Element element, Object[] args) throws XMLException
		{
			Document document = element.getOwnerDocument();
			Element createdElement = document.createElement(this.elementName);
			element.appendChild(createdElement);

			// Only the top of the scope stack is checked; under any other scope type the element
			// is still added to the DOM but not registered.
			IEvaluationContext.Scope scope = this.context.peekScope();
			if(scope instanceof XmlEvaluationContext)
			{
				XmlEvaluationContext tScope = (XmlEvaluationContext)scope;
				tScope.addXmlElement(this.schemaQualifiedName, createdElement);
				tScope.addXmlElement(this.schemaQualifiedXpath, createdElement);
			}

			return null;
		}
	}

	private static class IsParentOfAction extends XmlFunction
	{
		private IEvaluationContext context;
		private String elementName;
		private String factKey;

		public IsParentOfAction(IEvaluationContext context, XmlReference xmlReference) throws XMLException
		{
			super("isParentOf", xmlReference.getReturnType());
			if (!xmlReference.getMethodName().equals("isParentOf"))
			{
				throw new IllegalArgumentException(new StringBuffer("Method name mismatch ").append(
						xmlReference.getMethodName()).toString());
			}
			this.context = context;
			this.elementName = xmlReference.getPropName();

			this.factKey = new StringBuffer(String.valueOf(xmlReference.getSchemaName())).append(":").append(elementName).toString();
			this.factKey = this.factKey.intern();
		}

		/**
		 * Resolves the child fact by the key "schema:element" and returns whether that child's
		 * parent node is this very element, compared by identity, so only direct parenthood
		 * counts. A missing fact throws XMLException.
		 */
		public Object invoke(Element element, Object[] args) throws XMLException
		{
			Element childElement = null;
			// The resolved fact must be a BvXMLReteFact, or the cast throws ClassCastException.
			BvXMLReteFact childReteFact = (BvXMLReteFact)this.context.resolveFact(factKey);

			if(childReteFact == null)
			{
				throw new XMLException(new StringBuffer("Could not find element ").append(factKey).toString());
			}
			else
			{
				childElement = childReteFact.element;
				return (childElement.getParentNode() == element) ? Boolean.TRUE : Boolean.FALSE;
			}
		}
	}

	private static class CountChildElementsAction extends XmlFunction
	{
		public CountChildElementsAction(XmlReference xmlReference) throws XMLException
		{
			super("countChildElements", xmlReference.getReturnType());
			if (!xmlReference.getMethodName().equals("countChildElements"))
			{
				throw new IllegalArgumentException(new StringBuffer("Method name mismatch ").append(
						xmlReference.getMethodName()).toString());
			}
		}

		/**
		 * Counts every direct child element whatever its tag; text, comment and other nodes are
		 * left out.
		 */
		public Object invoke(Element element, Object[] args) throws XMLException
		{
			int count = 0;

			NodeList nl = element.getChildNodes();
			for (int i = nl.getLength() - 1; i >= 0; --i)
			{
				Node childNode = nl.item(i);
				if (childNode.getNodeType() == Node.ELEMENT_NODE)
				{
					++count;
				}
			}

			return new Integer(count);
		}
	}

	private static class AssertElementAction extends XmlFunction
	{
		private IEvaluationContext context;

		public AssertElementAction(IEvaluationContext context, XmlReference xmlReference) throws XMLException
		{
			super("assertElement", xmlReference.getReturnType());
			if (!xmlReference.getMethodName().equals("assertElement"))
			{
				throw new IllegalArgumentException(new StringBuffer("Method name mismatch ").append(
						xmlReference.getMethodName()).toString());
			}
			this.context = context;
		}

		/**
		 * Outside a ReteContext this does nothing and returns null. A RuleException from the
		 * assert is rethrown as XMLException carrying only its message.
		 */
		public Object invoke(Element element, Object[] args) throws XMLException
		{
			try
			{
			if (this.context instanceof ReteContext)
			{
				((ReteContext)this.context).assertXmlElement(element);
			}
			return null;
			}
			catch (RuleException ex)
			{
				throw new XMLException(ex.getMessage());
			}
		}
	}

	private static class RetractElementAction extends XmlFunction
	{
		private IEvaluationContext context;
		private String factName;

		public RetractElementAction(IEvaluationContext context, XmlReference xmlReference) throws XMLException
		{
			super("retractElement", xmlReference.getReturnType());
			if (!xmlReference.getMethodName().equals("retractElement"))
			{
				throw new IllegalArgumentException(new StringBuffer("Method name mismatch ").append(
						xmlReference.getMethodName()).toString());
			}
			this.context = context;
			// The fact is later found by the reference's kind, not by the element passed to
			// invoke.
			this.factName = xmlReference.getKind();
			setOptimized(true);
		}

		/**
		 * Ignores the element argument and retracts the fact found under factName from a
		 * ReteContext. A missing fact or another context type makes the call a no-op that returns
		 * null.
		 */
		public Object invoke(Element element, Object[] args) throws XMLException
		{
			try
			{
				BvXMLReteFact xmlReteFact = null;
				xmlReteFact = (BvXMLReteFact)this.context.resolveFact(this.factName);
				if(xmlReteFact != null)
				{
					if (this.context instanceof ReteContext)
					{
						((ReteContext)this.context).retractFact(xmlReteFact);
					}
				}
				return null;
			}
			catch (RuleException ex)
			{
				ex.printStackTrace(); 
				throw new XMLException(ex.getMessage());
			}
		}
	}

	private static class RevaluateElementAction extends XmlFunction
	{
		private IEvaluationContext context;
		private String factName;

		public RevaluateElementAction(IEvaluationContext context, XmlReference xmlReference) throws XMLException
		{
			super("revaluateElement", xmlReference.getReturnType());
			if (!xmlReference.getMethodName().equals("revaluateElement"))
			{
				throw new IllegalArgumentException(new StringBuffer("Method name mismatch ").append(
						xmlReference.getMethodName()).toString());
			}
			this.context = context;
			this.factName = xmlReference.getKind();
			setOptimized(true);
		}

		public Object invoke(Element element, Object[] args) throws XMLException
		{
			// The fact is looked up by the reference's kind, as in RetractElementAction, and the
			// element argument is not used.
			BvXMLReteFact xmlReteFact = (BvXMLReteFact)this.context.resolveFact(this.factName);

			try
			{
				if(xmlReteFact != null)
				{
					// The order retract, clear, add takes the fact out of the context, resets its
					// cached values while it is out, and adds it back with none cached.
					if (this.context instanceof ReteContext)
					{
						((ReteContext)this.context).retractFact(xmlReteFact);
						xmlReteFact.clearCachedValues();
						((ReteContext)this.context).addFact(xmlReteFact);
					}
				}
				return null;
			}
			catch (RuleException ex)
			{
				throw new XMLException(ex.getMessage());
			}
		}
	}
}
