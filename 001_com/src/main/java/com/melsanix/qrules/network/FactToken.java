package com.melsanix.qrules.network;

/**
 * Token containing one fact. Extends ReteToken by storing the type of the fact it carries
 */
public class FactToken extends ReteToken {

	private String factType = null;

	public FactToken(ReteFact fact, int tag) {
		// The fact type is read twice here, so a fact whose type is null fails on the intern call.
		super(fact, fact.getFactType(), tag);
		factType = fact.getFactType().intern();
	}

	/**
	 * Get the only fact of the specified type contained in this token
	 */
	public ReteFact getStoredFact() {
		// Looks the fact up by the interned type stored in the constructor.
		return getFact(factType);
	}

	public ReteFact getFact() {
		return getStoredFact();
	}

	public String getFactType() {
		return factType;
	}
}
