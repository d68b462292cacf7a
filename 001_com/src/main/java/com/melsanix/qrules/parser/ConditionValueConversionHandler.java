/*
 * Converts a ConditionValue to a "cv" element and back, with "id" and "comparator" attributes. The
 * value's expression is written into the cv element itself by ParserUtil, and on reading
 * ParserUtil is handed the whole cv element, so the two sides mirror each other.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.ConditionValue;
import com.melsanix.qrules.rom.Expression;

import org.w3c.dom.Element;

public class ConditionValueConversionHandler extends AbstractConversionHandler {
	
	private static final String targetClassName = "com.melsanix.qrules.rom.ConditionValue";
	private static final String targetElementName = "cv";
	
	public ConditionValueConversionHandler() {
		super(targetElementName, targetClassName);
	}

	private void addChildElements(ConditionValue conditionValue, Object2ElementConversionContext context, Element element) {
		Expression exp = conditionValue.getExpression();
		if (exp != null) {
			// The cv element is passed in as the parent, so the expression's markup lands directly
			// under it.
			ParserUtil.convertExpressionToElement(exp, context, element);
		}
	}

	public Element convertToElement(Object object, Object2ElementConversionContext context) {
		ConditionValue cValue = (ConditionValue) object;
		Element elem = context.createElement(targetElementName);
		
		String value = cValue.getId();
		// A null id is written as an empty string. The comparator on the next line gets no such
		// substitution.
		if (value == null) { value = ""; }
		elem.setAttribute("id", value);
		
		elem.setAttribute("comparator", cValue.getComparator() );
    addChildElements(cValue, context, elem);

		return elem;
	}

	public Object convertToObject(Element element, Element2ObjectConversionContext context) {
		ConditionValue cValue = new ConditionValue();
		handleAttributes(element, context, cValue);
		enumerateChildren(element, context, cValue);
		
		return cValue;
	}

	private void enumerateChildren(Element element, Element2ObjectConversionContext context, ConditionValue consitionValue) {
    // Whatever ParserUtil returns, including null, is set as the expression without a check.
    Expression exp = ParserUtil.convertToExpression(element, context);
    consitionValue.setExpression(exp);
	}

	private void handleAttributes(Element element, Element2ObjectConversionContext context, ConditionValue conditionValue) {
		String attrValue = element.getAttribute("id");
		// Under DOM, absent attributes come back as empty strings, so these setters receive ""
		// rather than being skipped.
		if (attrValue != null) { conditionValue.setId(attrValue); }
		attrValue = element.getAttribute("comparator");
		if (attrValue != null) { conditionValue.setComparator(attrValue); }
	}
}
