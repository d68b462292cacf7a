/*
 * Network node that passes on XML facts whose element ends a fixed schema-qualified path. The kind
 * is split at the first colon into a schema name and slash-separated steps, all interned. Matching
 * facts are counted, stored in an identity-matching list unless the context has pending changes,
 * and forwarded, retyped to this kind when needed. Retraction drops the stored fact by id and
 * forwards the retraction.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.network.ReteException;

import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLKindNode extends KindedReteNode {
	
	/**
	 * Facts accepted since the last clear; reassertToken treats zero as none having passed.
	 */
	private int matchCount;
	
	private String[] pathSteps;
	
	private String schemaName;
	
	private ReteTokenList facts;
	
	private ReteContext reteContext;

	public XMLKindNode(ReteContext reteContext, String kind) {
		super(kind);
		if (reteContext == null) {
			throw new IllegalArgumentException("reteContext must not be null");
		}
		this.reteContext = reteContext;
		this.matchCount = 0;
		this.facts = new ReteTokenList(true, 20);
		
		// create schema name and xpath
		int index = kind.indexOf(":");
		if (index == -1) {
			throw new IllegalArgumentException("Not an xml kind: "+kind);
		}
		// Example: kind "s:a/b/c" gives schema "s" and steps a, b, c; a kind without a colon was
		// rejected above.
		schemaName = kind.substring(0, index).intern();
		String xpath = kind.substring(index+1);
		java.util.StringTokenizer tokenizer = 
			new java.util.StringTokenizer(xpath, "/");
		pathSteps = new String[tokenizer.countTokens()];
		int tempIndex = 0;
		while (tokenizer.hasMoreTokens()) {
			pathSteps[tempIndex++] = tokenizer.nextToken().intern();
		}
	}

	public void accept(ReteNodeVisitor visitor) {
		visitor.visit(this);
		// Successors are visited straight after this node only when the visitor asks for
		// left-first order.
		if (visitor.isLeftFirst()) {
			acceptOnSuccessors(visitor);
		}
	}

	public void assertToken(BvReteNode sender, BvReteToken token) 
	throws ReteException {
		if (!(token instanceof BvXMLReteFact)) {
			return;
		}
		BvXMLReteFact fact = (BvXMLReteFact)token;
		if (matchesPath(fact)) {
			this.matchCount++;
			// only keep the fact here while the context has no pending changes
			if (!reteContext.hasPendingChanges()) {
				this.facts.addToken(token);
			}
			// Kind is compared by reference; on a mismatch the fact is wrapped in a single-fact
			// token carrying types, which buildKinds fills during prepareNode.
			if (fact.factType != kind) {
				// change the fact type of the token to reflect the current kind
				token = new SingleFactReteToken(types, fact);
			}
			assertTokenToSuccessors(token);
		}
	}

	public void clearNode() {
		this.matchCount = 0;
		this.facts.clear();
	}

	/**
	 * Runs once: an existing combo ends it, otherwise a one-entry type array holding this kind
	 * backs the combo.
	 */
	protected void buildKinds() {
		if (kindCombo != null) {
			return;
		}
		resolveParents();
		types = new String[1];
		types[0] = kind;
		kindCombo = new BvKindCombo(types);
	}

	/**
	 * Walks from the fact's element up through its parents, matching steps from last to first.
	 * Success needs only the steps to match, so the path is not anchored at the root: steps a, b
	 * match element b under a even when a has ancestors.
	 */
	private boolean matchesPath(BvXMLReteFact fact) {
		// compare schema name
		if (this.schemaName == fact.schemaName) {
			boolean retVal = true;
		
			Element currentElement = fact.element;
			for (int i=this.pathSteps.length-1; i>=0; i--) {
				if (currentElement == null) {
					retVal = false;
					break;
				}
				if (!NetworkUtil.getLocalName(currentElement).equals(this.pathSteps[i])) {
					retVal = false;
					break;
				}
				
				// now check the parent
				Node parentNode = currentElement.getParentNode();
				if (parentNode instanceof Element) {
					currentElement = (Element)parentNode;
				} else {
					currentElement = null;
				}
			}
			return retVal;
		} else {
			return false;
		}

	}

	public ReteTokenList getFactsList() {
		return this.facts;
	}

	public void prepareNode() throws ReteException {
		super.prepareNode();
		buildKinds();
	}

	/**
	 * The placeholder fact goes to successors only while no fact has passed this node since the
	 * last clear, and only once.
	 */
	public void reassertToken(BvReteFact reteFact) throws ReteException {
		if (this.matchCount++ == 0) {
			assertTokenToSuccessors(reteFact);
		}
	}

	public void retractToken(BvReteNode sender, BvReteToken token) throws ReteException {
		if (!(token instanceof BvXMLReteFact)) {
			return;
		}
		BvXMLReteFact fact = (BvXMLReteFact)token;

		if (matchesPath(fact)) {
			int factId = fact.factId;
			// Removes only the most recently stored fact with this id; the retraction is forwarded
			// even when none was stored, e.g. for a fact asserted while changes were pending.
			for (int i=this.facts.count-1; i>=0; i--) {
				BvXMLReteFact otherFact = (BvXMLReteFact)this.facts.tokens[i];
				if (otherFact.factId == factId) {
					this.facts.removeToken(i);
					break;
				}
			}
			retractTokenFromSuccessors(token);
		} else {
			return;
		}
	}

	public String toString() {
		return new StringBuffer("XKN").append(getNodeId()).append(":").append(kind).toString();
	}
}
