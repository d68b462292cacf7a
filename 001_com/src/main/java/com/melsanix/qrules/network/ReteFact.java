package com.melsanix.qrules.network;

import com.melsanix.qrules.util.ClassMatchingUtil;
import com.melsanix.qrules.util.Value;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds data about a fact in the Rete working memory. Includes an ID (so
 * two identical instances that are different objects can be distinguished) and
 * the reference to the engine processing the fact.
 */ 

public class ReteFact {
	private Object fact;

	private int factId;

	private Rete engine;

	private String factType;

	/**
	 * Caches Values per method name so a fact's properties can be read once and reused;
	 * clearValues drops the cache.
	 */
	private Map values = new HashMap(21);

	public ReteFact(Object fact, int id, Rete engine) {
		this.fact = fact;
		this.factId = id;
		this.engine = engine;
		// Throws NullPointerException for a null fact, so the null checks below only matter when a
		// subclass passes a null object.
		this.factType = fact.getClass().getName();
	}

	public void clearValues() {
		values.clear();
	}

	/**
	 * Drops the package, e.g. "a.b.Order" with id 7 gives "Order(7)".
	 */
	public String displayString() {
		String s = factType;
		int indexOfDot = s.lastIndexOf(".");
		if (indexOfDot > 0)
			s = s.substring(indexOfDot + 1);
		return new StringBuffer(String.valueOf(s)).append("(").append(factId)
				.append(")").toString();
	}

	public boolean doesFactMatchKind(String kind) {
		if (fact == null)
			return false;
		Class clazz = fact.getClass();
		return ClassMatchingUtil.doesClassMatchType(clazz, kind);
	}

	public boolean doesFactMatchKindList(List kindLists) {
		if (fact == null || kindLists == null || kindLists.size() == 0)
			return false;
		Class clazz = fact.getClass();
		for (int i = 0; i < kindLists.size(); i++) {
			String s = (String) kindLists.get(i);
			if (ClassMatchingUtil.doesClassMatchType(clazz, s))
				return true;
		}

		return false;
	}

	/**
	 * Equality is by id only; hashCode is not overridden to match, so hashed collections fall back
	 * to object identity.
	 */
	public boolean equals(Object obj) {

		if (!(obj instanceof ReteFact)) {
			return false;
		}
		ReteFact f = (ReteFact) obj;
		// Different id means different fact, even if otherwise identical
		return factId == f.getId();
	}

	/**
	 * Return the engine that's processing these facts.
	 */
	Rete getEngine() {
		return engine;
	}

	/**
	 * Return the data object held by this fact.
	 */
	public Object getFact() {
		return fact;

	}

	public String getFactType() {
		return factType;
	}

	/**
	 * Return the ID associated with the data object in the token.
	 */
	public int getId() {
		return factId;
	}

	public Value getValue(String methodName) {
		return (Value) values.get(methodName);
	}

	protected void setFactType(String type) {
		this.factType = type;
	}

	public void setValue(String methodName, Value val) {
		values.put(methodName, val);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(100);
		sb.append("RF[");
		sb.append(new StringBuffer(String.valueOf(factId)).append("; ")
				.toString());
		sb.append(new StringBuffer(String.valueOf(String.valueOf(fact)))
				.append("; ").toString());
		sb.append(new StringBuffer(String.valueOf(factType)).append(";]")
				.toString());
		return sb.toString();
	}

}
