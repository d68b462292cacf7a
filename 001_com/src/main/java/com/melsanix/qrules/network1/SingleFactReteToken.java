/*
 * Token wrapping exactly one fact, whose type is the first entry of factTypes.
 */
package com.melsanix.qrules.network1;

public class SingleFactReteToken implements BvReteToken {
	private BvReteFact fact;
	private String[] factTypes;
	
	public SingleFactReteToken(String[] factTypes, BvReteFact fact) {
		this.fact = fact;
		this.factTypes = factTypes;
	}
	
	public BvReteFact getFact(int index) {
		if (index == 0)
			return fact;
		else
			throw new ArrayIndexOutOfBoundsException(index);
	}

	public BvReteFact getFact(String factType) {
		// Type names are compared with ==, so only the identical String instance matches; an equal
		// but separate string returns null here and false in hasFact.
		if (factTypes[0] == factType)
			return fact;
		else
			return null;
	}

	public final int getFactCount() {
		return 1;
	}

	public String[] getFactTypes() {
		return factTypes;
	}

	public boolean hasFact(String factType, int factId) {
		return (fact.factId == factId && factTypes[0] == factType);
	}

	public String toString()
	{
		return "SFRT: " + fact.toString();
	}
}
