package com.melsanix.qrules.network;

import com.melsanix.qrules.rom.Variable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VariableStore {

	/**
	 * Keyed by name; adding a second variable with the same name replaces the first.
	 */
	Map variableMap;		// Variable Name -> Variable
	private Map alphaNodesByVariable; 
	// Alpha nodes using the assignable variables, grouped by assignable variable.
	
	public VariableStore() {
		variableMap = new HashMap(20);
		alphaNodesByVariable = new HashMap(20);
	}

	/**
	 * Registers a node that uses an assignable variable
	 * 
	 * @param var
	 * @param node
	 * 
	 */

	public void addAlphaNodesForAssignableVariable(Variable var,
			ReteNode node) {
		// Keyed by the Variable object itself, so lookups depend on Variable's equals and
		// hashCode.
		List nodeList = (List) alphaNodesByVariable.get(var);
		if (nodeList == null) {
			nodeList = new ArrayList();
			nodeList.add(node);
			alphaNodesByVariable.put(var, nodeList);
		} else {
			// The same node may be listed twice and would then be re-evaluated twice.
			nodeList.add(node);
		}

	}

	public void addAlphaNodesForAssignableVariable(List varList,
			ReteNode node) {
		for (int i = 0; i < varList.size(); i++) {
			addAlphaNodesForAssignableVariable((Variable) varList.get(i), node);
		}
	}

	
	// Adds a variable to the list of all variables.
	void addVariable(Variable var) {
		variableMap.put(var.getName(), var);
	}

	public void display() {
		Iterator it = alphaNodesByVariable.entrySet().iterator();
		Map.Entry entry;
		while (it.hasNext()) {
			entry = (Map.Entry) it.next();

		}

	}

	/**
	 * return Variable with given name
	 * 
	 * @return Variable
	 */
	Variable getVariable(String name) {
		return (Variable) variableMap.get(name);
	}
	
	/**
	 * return the map of variable names to Variables
	 * 
	 * @return Map
	 */
	public Map getVariableMap() {
		return variableMap;
	}

	/**
	 * A snapshot array; later changes to the map are not reflected.
	 */
	public String[] getVariableNames() {
		Set keySet = variableMap.keySet();
		String[] varNames = (String[]) keySet.toArray(new String[0]);
		return varNames;
	}

	/**
	 * Check if any of the assignable variables is used in rules condition
	 * 
	 * @return boolean
	 */
	public boolean isVariableUsedInConditions(String variableName) {
		// An unknown name gives a null variable, which finds no list and returns false.
		Variable var = (Variable) variableMap.get(variableName);
		List l = (List) alphaNodesByVariable.get(var);
		if (l == null)	return false;
		else	return true;
	}

	// Resets the actual value of every variable
	public void reset() {
		Iterator it = variableMap.values().iterator();
		while (it.hasNext()){
			Variable vars = (Variable) it.next();
			vars.resetActualValue();
		}
	}
	
	/**
	 * @param var
	 * @throws Exception
	 * 
	 *             re-evaluates the tokens of every alpha node that uses the
	 *             modified assignable variable
	 */
	public void revaluateRulesInvolvingVariable(Variable var) throws Exception {
		if (var == null)
			return;
		List l = (List) alphaNodesByVariable.get(var);
		if (l != null) {
			for (int i = 0, size = l.size(); i < size; i++) {
				AlphaNode node = (AlphaNode) l.get(i);
				node.reEvaluateTokens();
			}
		} else
			return;

	}
}
