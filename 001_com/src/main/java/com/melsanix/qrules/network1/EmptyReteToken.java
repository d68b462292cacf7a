/*
 * A token that carries no facts: it reports zero facts and an empty type array, finds nothing by
 * type or id, and throws if asked for a fact by index.
 */
package com.melsanix.qrules.network1;

public class EmptyReteToken implements BvReteToken {
	private String[] factTypes = new String[0];
        
	public final BvReteFact getFact(int index) {
		throw new UnsupportedOperationException("BvEmptyReteToken does not have any facts!");
	}

	public final BvReteFact getFact(String factType) {
		return null;
	}

	public final int getFactCount() {
		return 0;
	}

	public final String[] getFactTypes() {
		return factTypes;
	}

	public final boolean containsFactId(int factId) {
		return false;
	}

	public final boolean hasFact(String factType, int factId) {
		return false;
	}
	
	public String toString() {
		return "BvEmptyReteToken";
	}
}
