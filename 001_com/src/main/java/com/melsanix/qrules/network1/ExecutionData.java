package com.melsanix.qrules.network1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Simple class to hold data needed to run a Flow in memory
 * </p>
 * 
 */
public class ExecutionData {
	/** List of Facts */
	private List facts;

	/** Map of variable values */
	private Map variableValues;

	/**
	 * Null arguments become empty collections, so the getters never return null; lists and maps
	 * that are passed in are stored as given, not copied.
	 */
	public ExecutionData(List facts, Map variableValues) {
		if (facts == null) {
			facts = new ArrayList();
		}
		if (variableValues == null) {
			variableValues = new HashMap();
		}
		this.facts = facts;
		this.variableValues = variableValues;
	}

	/**
	 * @return Returns the facts.
	 */
	public List getFacts() {
		return this.facts;
	}

	/**
	 * @return Returns the variableValues.
	 */
	public Map getVariableValues() {
		return this.variableValues;
	}

	/**
	 * @param facts
	 *            The facts to set.
	 */
	public void setFacts(List facts) {
		// A null list is replaced by a new empty list rather than stored.
		if (facts != null) {
			this.facts = facts;
		} else {
			this.facts = new ArrayList();
		}
	}

	/**
	 * @param variableValues
	 *            The variableValues to set.
	 */
	public void setVariableValues(Map variableValues) {
		if (variableValues == null) {
			variableValues = new HashMap();
		}
		// Passing the current map again changes nothing; a null argument always installs a new
		// empty map.
		if (variableValues == this.variableValues) {
			return; // Already set
		}
		this.variableValues = variableValues;
	}
}
