package com.melsanix.qrules.network;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class to find matching elements for a given xpath.
 */
public class XmlPathFinder {

	/**
	 * Collects the element siblings on each side without duplicates; the walk on a side stops at
	 * the first non-Element node, such as a whitespace text node.
	 */
	private static List getSiblings(Element elem) {
		List siblings = new ArrayList();
		// iterate towards right
		Node startPrev = elem;
		Node startNext = elem;
		Node next;
		Node prev;
		while (true) {
			next = startNext.getNextSibling();
			if (next != null && next instanceof Element) {
				if (!siblings.contains(next))
					siblings.add(next);
				startNext = next; // set the starting node to next sibling each
				// time we get a sibling
			} else
				break;
		}

		// iterate towards left
		while (true) {
			prev = startPrev.getPreviousSibling();
			if (prev != null && prev instanceof Element) {
				if (!siblings.contains(prev))
					siblings.add(prev);
				startPrev = prev; // set the starting node to prev sibling each
				// time we get a sibling
			} else
				break;
		}

		return siblings;

	}
	/**
	 * Depth-first, pre-order: the element itself is tried first, and the first match found wins.
	 */
	private static Object findInChildren(Element elem, String[] xpathTokens) {
		// first check with element itself
		Object ob = matchPath(elem, xpathTokens, 0);
		if (ob != null)
			return ob;
		NodeList nl = elem.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node childNode = nl.item(i);
			if (childNode instanceof Element) {
				ob = findInChildren((Element) childNode, xpathTokens);
				if (ob != null)
					return ob;
			}
		}
		return ob;
	}

	/**
	 * Given an element and xpath, finds the elements that matches the xpath.
	 * The input set include the children, parent and siblings of element.
	 * 
	 * @param elem
	 *            start element.
	 * @param xpathTokens
	 *            tokens of the xpath.
	 */
	public static Object findByXPath(Element elem, String[] xpathTokens) {
		Object ob = findInChildren(elem, xpathTokens);
		if (ob != null)
			return ob;
		ob = findInParent(elem, xpathTokens);
		if (ob != null)
			return ob;
		ob = findInSiblings(elem, xpathTokens);
		return ob;
	}
	/**
	 * At each level the parent is tried first, then the parent's siblings, then the next level up;
	 * the climb stops at the first non-Element parent, such as the Document.
	 */
	private static Object findInParent(Element elem, String[] xpathTokens) {
		Node parentNode = elem.getParentNode();
		// no parent: nothing more to search.
		if (parentNode == null) {
			return null;
		} else {
			if (parentNode instanceof Element) {
				Object ob = matchPath((Element) parentNode, xpathTokens, 0);
				if (ob != null)
					return ob;
				ob = findInSiblings((Element) parentNode, xpathTokens);
				if (ob != null)
					return ob;
				else
					return findInParent((Element) parentNode, xpathTokens);

			} else
				return null;
		}
	}
	private static Object findInSiblings(Element elem, String[] xpathTokens) {
		List siblings = getSiblings(elem);
		for (int i = 0; i < siblings.size(); i++) {
			// Check using match path.
			Object ob =
				matchPath((Element) siblings.get(i), xpathTokens, 0);
			if (ob != null)
				return ob;
		}
		return null;

	}
	private static Object matchPath(
		Element elem,
		String[] xpathTokens,
		int pos) {
		Object retVal = null;
		String elemName = XmlReferenceResolver.getLocalName(elem);
		// A token matches an element by local name or, failing that, by xsi:type. Requires at
		// least one token, else the array access throws.
		boolean matchCurrentToken = (elemName.equals(xpathTokens[pos]));
		if (!matchCurrentToken) {
			elemName = XmlReferenceResolver.getXsiType(elem);
			if (elemName != null)
				matchCurrentToken = (elemName.equals(xpathTokens[pos]));
		}

		if (matchCurrentToken) {
			// Every token but the last must match a child element's name or type; only the element
			// matching the last token is returned.
			if (pos != xpathTokens.length - 1) {
				pos++;
				NodeList nl = elem.getChildNodes();
				int childCount = nl.getLength();
				for (int i = 0; i < childCount; i++) {
					Node childNode = nl.item(i);
					if (childNode instanceof Element) {
						retVal =
							matchPath((Element) childNode, xpathTokens, pos);
						if (retVal != null)
							return retVal;
					}
				}
			} else {
				retVal = elem;
			}
		}
		return retVal;
	}
}
