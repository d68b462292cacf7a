package com.melsanix.qrules.rom;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to count how often each variable is referenced.
 * Use getCount(String varName) method to get specific variable count.
 *
 */
public class CountVariableOccurencesOperation extends AbstractRecursiveOperation {
	/**
	 * Used to store variable names with count.
	 */
	private Map varNameVsCount = new HashMap(21);

	/**
	 * Sole constructor.
	 *
	 */
	public CountVariableOccurencesOperation() {
		super();
	}
	

	/**
	 * Adds one to the count for varName, starting it at 1 if no entry exists yet.
	 */
	private void addCount(final String varName) {
		/*
		 * Get the count, then increase the count and insert.
		 */
		Integer integ = (Integer) varNameVsCount.get(varName);
		if(integ != null) {
			Integer newinteg = new Integer(integ.intValue() + 1);
			varNameVsCount.put(varName, newinteg);	
		} else {
			varNameVsCount.put(varName, new Integer(1));
		}
	}
	public int getCount(final String varName) {
		Integer integ = (Integer) varNameVsCount.get(varName);
		// A name that was never declared or referenced reports 0 rather than null.
		return (integ != null)?integ.intValue():0;
	}

	/**
	 * @see com.melsanix.qrules.rom.AbstractRecursiveOperation#operateOnAction(com.melsanix.qrules.rom.Action)
	 */
	public void operateOnAction(final Action action) {
		// Actions that name no variable are not counted.
		if(action.getVarName() != null) {
			addCount(action.getVarName());
		}
	}

	/**
	 * @see com.melsanix.qrules.rom.AbstractRecursiveOperation#operateOnVariable(com.melsanix.qrules.rom.Variable)
	 */
	public void operateOnVariable(final Variable var) {
		// Declaring a variable resets its count to 0. Any references counted before the
		// declaration was visited are therefore lost, so the result depends on the order of the
		// traversal.
		Integer integ = new Integer(0);
		varNameVsCount.put(var.getName(), integ);
	}

	/**
	 * @see com.melsanix.qrules.rom.AbstractRecursiveOperation#operateOnVariableReference(com.melsanix.qrules.rom.VariableReference)
	 */
	public void operateOnVariableReference(final VariableReference varRef) {
		// A reference to a name that was never declared still gets a count, starting at 1.
		addCount(varRef.getVarName());
	}
}
