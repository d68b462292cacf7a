/*
 * Converts a Decision to and from a "decision" element. The guid is an attribute; name, comment
 * and the yes and no strings are nested elements handled by four I18NStringConversionHandler
 * instances. Properties, local variables, task actions and the fact go through the shared
 * conversion context, which picks the handler for each object or element. Writing emits children
 * in a fixed order, but reading dispatches on each child's element name, so the order of children
 * in the input does not matter.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.Decision;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.rom.I18NString;
import com.melsanix.qrules.rom.LocalVariable;
import com.melsanix.qrules.rom.TaskAction;

import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DecisionConversionHandler extends AbstractConversionHandler {

	private static String targetClassname = Decision.class.getName();

	private static String targetElementName = "decision";

	/**
	 * The four I18NString handlers differ only in the child element name given to them in the
	 * constructor, which is also the name convertToObject compares against when reading.
	 */
	private I18NStringConversionHandler commentConversionHandler;

	private I18NStringConversionHandler nameConversionHandler;

	private I18NStringConversionHandler noDecisionStringConversionHandler;

	private I18NStringConversionHandler yesDecisionStringConversionHandler;

	public DecisionConversionHandler() {
		super(targetElementName, targetClassname);
		commentConversionHandler = new I18NStringConversionHandler("comment");
		nameConversionHandler = new I18NStringConversionHandler("name");
		noDecisionStringConversionHandler = new I18NStringConversionHandler(
				"noDecisionString");
		yesDecisionStringConversionHandler = new I18NStringConversionHandler(
				"yesDecisionString");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.melsanix.qrules.convert.Object2ElementConversionHandler#convertToElement
	 * (java.lang.Object,
	 * com.melsanix.qrules.convert.Object2ElementConversionContext)
	 */
	public Element convertToElement(Object object,
			Object2ElementConversionContext context) {

		Decision decision = (Decision) object;
		Element elem = context.createElement(targetElementName);

		// Set guid
		DOMHelper.setAttribute(elem, "guid", decision.getGuid());

		// Set Name
		I18NString name = decision.getName();
		// A name element is always written: a missing name is replaced by an empty I18NString,
		// whereas comment and the yes and no strings are simply left out when null.
		if (name == null) {
			name = new I18NString();
		}
		elem.appendChild(nameConversionHandler.convertToElement(name, context));

		// Set comment
		I18NString comment = decision.getComment();
		if (comment != null) {
			elem.appendChild(commentConversionHandler.convertToElement(comment,
					context));
		}

		// Set yesdecisionstring
		I18NString yesDecisionString = decision.getYesDecisionString();
		if (yesDecisionString != null) {
			elem.appendChild(yesDecisionStringConversionHandler.convertToElement(
					yesDecisionString, context));
		}

		// Set nodecisionstring
		I18NString noDecisionString = decision.getNoDecisionString();
		if (noDecisionString != null) {
			elem.appendChild(noDecisionStringConversionHandler.convertToElement(
					noDecisionString, context));
		}

		// Set the propertyset
		Properties props = decision.getProperties();
		// An empty property set is not written, so reading it back never calls setProperties and
		// the Decision keeps whatever properties it was created with.
		if (props != null && props.size() > 0) {
			elem.appendChild(context.convertObject(props));
		}

		// add all the local variables
		List variables = decision.getLocalVariables();
		for (int i = 0; i < variables.size(); i++) {
			LocalVariable localVariable = (LocalVariable) variables.get(i);
			elem.appendChild(context.convertObject(localVariable));
		}

		// add all the task actions
		List taskActions = decision.getTaskActions();
		for (int i = 0; i < taskActions.size(); i++) {
			TaskAction taskAction = (TaskAction) taskActions.get(i);
			elem.appendChild(context.convertObject(taskAction));
		}

		// The fact goes last; on reading it is recognised by its converted type rather than by its
		// element name.
		Fact fact = decision.getFact();
		if (fact != null) {
			elem.appendChild(context.convertObject(fact));
		}

		return elem;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.melsanix.qrules.convert.Element2ObjectConversionHandler#convertToObject
	 * (org.w3c.dom.Element,
	 * com.melsanix.qrules.convert.Element2ObjectConversionContext)
	 */
	public Object convertToObject(Element element,
			Element2ObjectConversionContext context) {

		Decision decision = new Decision();

		// guid
		String guid = DOMHelper.getStringAttribute(element, "guid");
		// A null guid is written as an empty attribute and read back as null here, so a missing
		// guid round-trips as null.
		decision.setGuid(guid);

		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node aNode = nodeList.item(i);

			// Text, comment and other non-element nodes, such as whitespace between elements, are
			// skipped.
			if (aNode.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element childElement = (Element) aNode;
			String nodeName = aNode.getNodeName();

			if ("name".equals(nodeName)) {
				// name element
				I18NString name = (I18NString) nameConversionHandler
						.convertToObject(childElement, context);
				// If a single-valued child such as name repeats, the later element overwrites the
				// earlier value; local variables and task actions instead accumulate in document
				// order.
				decision.setName(name);
			} else if ("comment".equals(nodeName)) {
				// comment
				I18NString comment = (I18NString) commentConversionHandler
						.convertToObject(childElement, context);
				decision.setComment(comment);
			} else if ("yesDecisionString".equals(nodeName)) {
				I18NString yesDecisionString = (I18NString) yesDecisionStringConversionHandler
						.convertToObject(childElement, context);
				decision.setYesDecisionString(yesDecisionString);
			} else if ("noDecisionString".equals(nodeName)) {
				I18NString noDecisionString = (I18NString) noDecisionStringConversionHandler
						.convertToObject(childElement, context);
				decision.setNoDecisionString(noDecisionString);
			} else if ("propertyset".equals(nodeName)) {
				Properties props = (Properties) context
						.convertElement(childElement);
				decision.setProperties(props);
			} else if ("localvariable".equals(nodeName)) {
				LocalVariable variable = (LocalVariable) context
						.convertElement(childElement);
				decision.addLocalVariable(variable);
			} else if ("taskaction".equals(nodeName)) {
				TaskAction taskAction = (TaskAction) context
						.convertElement(childElement);
				decision.addTaskAction(taskAction);
			} else {
				// Could be any object (fact)
				Object convertedObj = context.convertElement(childElement);
				// Any other element is converted by whatever handler the context picks for it;
				// only a Fact result is kept, the last one winning, and anything else is
				// discarded.
				if (convertedObj instanceof Fact) {
					decision.setFact((Fact) convertedObj);
				}
			}

		}
		return decision;

	}

}
