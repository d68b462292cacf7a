/*
 * Evaluation scope that resolves XML elements and facts from the tokens set on it, plus a side
 * list of kind-to-element pairs. It holds no variables, and adding or removing facts is
 * unsupported. tokens starts out null, so setTokens must run before the resolve methods; clear and
 * a null argument reset it to a shared empty array.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.rom.Variable;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class XmlEvaluationContext implements IEvaluationContext.Scope {

    private static BvReteToken[] emptyTokens = new BvReteToken[0];

    BvReteToken[] tokens = null;

    /**
     * Kinds and elements alternate: each even index holds a kind string and the next index its
     * element.
     */
    private List xmlElements;

    public void addXmlElement(String xmlKind, Element element) {
	if (xmlElements == null) {
	    xmlElements = new ArrayList();
	}
	xmlElements.add(xmlKind);
	xmlElements.add(element);
    }

    public void removeFact(BvReteFact reteFact) {
	throw new UnsupportedOperationException();
    }

    public void clear() {
	tokens = emptyTokens;
    }

    public void clearElements() {
	if (xmlElements != null) {
	    xmlElements.clear();
	}
    }

    /**
     * Returns the element of the first pair whose kind equals the argument, or null.
     */
    public Element getElement(String xmlKind) {
	if (xmlElements != null) {
	    for (int i = 0; i < xmlElements.size(); i += 2) {
		String kind = (String) xmlElements.get(i);
		if (kind.equals(xmlKind)) {
		    return (Element) xmlElements.get(i + 1);
		}
	    }
	    return null;
	} else {
	    return null;
	}
    }

    /**
     * No variable lookup succeeds: this one returns null and the two below throw.
     */
    public Variable getVariable(String variableName) {
	return null;
    }

    public PTNode getVariableInitialExpression(String variableName) {
	throw new IllegalArgumentException("No variable with name '"
		+ variableName + "' in scope");
    }

    public Value getVariableValue(String variableName) {
	throw new IllegalArgumentException("No variable with name '"
		+ variableName + "' in scope");
    }

    public void addFact(BvReteFact reteFact) {
	throw new UnsupportedOperationException();
    }

    /**
     * StringTokenizer drops empty pieces, so "/a//b/" gives steps a and b.
     */
    public Element resolveElement(String schemaName, String xpath) {
	// tokenize xpath
	StringTokenizer tokenizer = new StringTokenizer(xpath, "/");
	int count = tokenizer.countTokens();
	String[] xpathTokens = new String[count];
	for (int i = 0; i < count; i++) {
	    xpathTokens[i] = tokenizer.nextToken();
	}

	return resolveElement(schemaName, xpathTokens);
    }

    /**
     * Scans every fact of every token in order; the first same-schema XML fact, schema compared by
     * reference, whose element matches exactly wins. Otherwise it returns the first non-null
     * nearby element NetworkUtil found, or null.
     */
    public Element resolveElement(String schemaName, String[] xpathTokens) {
	// must start with an element
	if (xpathTokens.length == 0) {
	    return null;
	}

	Element nearbyMatch = null;
	for (int i = 0; i < tokens.length; i++) {
	    BvReteToken aToken = tokens[i];
	    int factCount = aToken.getFactCount();
	    for (int j = 0; j < factCount; j++) {
		BvReteFact rf = aToken.getFact(j);
		Object obj = null;
		if (rf instanceof BvXMLReteFact) {
		    BvXMLReteFact xrf = (BvXMLReteFact) rf;

		    if (xrf.schemaName == schemaName) {
			if (NetworkUtil.doesElementMatchXpath(xrf.element,
				xpathTokens)) {
			    // exact match - simple ending
			    return xrf.element;
			} else if (nearbyMatch == null) {
			    // no exact matches, so try to find nearby match
			    nearbyMatch = NetworkUtil.resolveNearbyElement(
				    xrf.element, xpathTokens);
			}
		    }
		}
	    }
	}
	return nearbyMatch;
    }

    /**
     * Returns the first fact of the given kind across the tokens in order, or null.
     */
    public BvReteFact resolveFact(String kindName) {
	for (int i = 0; i < tokens.length; i++) {
	    BvReteFact reteFact = tokens[i].getFact(kindName);
	    if (reteFact != null) {
		return reteFact;
	    }
	}
	return null;
    }

    public void setTokens(BvReteToken[] tokens) {
	if (tokens != null) {
	    this.tokens = tokens;
	} else {
	    this.tokens = emptyTokens;
	}
    }
}
