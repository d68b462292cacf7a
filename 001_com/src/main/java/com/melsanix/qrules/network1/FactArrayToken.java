/*
 * Token holding a fixed-size fact array alongside a parallel array of fact type names, slot i of
 * each describing one fact. The facts array is sized at construction and filled by setFact, while
 * the type array is attached separately by setFactTypes. Lookups compare type names with ==, so
 * callers must pass the identical String instances.
 */
package com.melsanix.qrules.network1;

public class FactArrayToken implements BvReteToken {
	
	public String[] factTypes;
	
	public BvReteFact[] facts;
	
	public FactArrayToken(int numFacts) {
		this.facts = new BvReteFact[numFacts];
	}
	
	void setFact(int index, BvReteFact reteFact) {
		facts[index] = reteFact;
	}
	
	public BvReteFact getFact(int index) {
		return facts[index];
	}
	
	/**
	 * Returns the first fact whose type is the same reference, or null; factTypes must already be
	 * set.
	 */
	public BvReteFact getFact(String factType) {
		for (int i=0; i<factTypes.length; i++) {
			if (factTypes[i] == factType) {
				return facts[i];
			}
		}
		return null;
	}
	
	public final int getFactCount() {
		return facts.length;
	}
		
	public String[] getFactTypes() {
		return factTypes;
	}
	
	/**
	 * Needs every slot filled: a null fact throws when its factId is read.
	 */
	public boolean hasFact(String factType, int factId) {
		for (int i=0; i<facts.length; i++) {
			if (facts[i].factId == factId && factTypes[i] == factType) {
				return true;
			}
		}
		return false;
	}
	
	void setFactTypes(String[] factTypes) {
		this.factTypes = factTypes;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer(300);
		buffer.append("[");
		for (int i=0; i<facts.length; i++) {
			if (i!=0) {
				buffer.append(", ");
			}
			buffer.append(facts[i].toString());
		}
		buffer.append("]");
		return buffer.toString();
	}

}
