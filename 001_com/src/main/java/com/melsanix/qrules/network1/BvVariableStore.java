package com.melsanix.qrules.network1;

import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.network.InsufficientDataForEvaluationException;
import com.melsanix.qrules.network.ReteException;
import com.melsanix.qrules.rom.Variable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Represents all the information needed by the rule engine
 * about assignable variables in a rule set instance.
 *
 */
public class BvVariableStore implements Serializable {
	/**
	 * Stores all the information about a variable needed by the rule
	 * engine.
	 *
	 */
	private static class VariableInfo {
		/**
		 * The slot is created once per variable and reused: reset and setVariableValue change its
		 * data but never replace it.
		 */
		Variable		 	property;
		PTNode 			initialExpression;
		MutableValue2		slot;
		List					alphaNodes;
		/**
		 * Kept apart from the slot so that a value that is null can still count as set;
		 * getVariableValue returns null whenever this is false.
		 */
		boolean				hasValue;

		/**
		 * Constructor. Requires a property and its initialExpression (if any).
		 *
		 * @param property
		 * @param initialExpression
		 */
		public VariableInfo(Variable property,PTNode initialExpression) {
			this.property = property;
			this.initialExpression = initialExpression;
			this.alphaNodes = new ArrayList();
			this.hasValue = false;
			// The slot type is fixed from the declared type at construction, so each later value
			// is stored under this type.
			int varType = BvValueTypes.toValueType(property.getType());
			this.slot = new MutableValue2(null, varType);
		}

		public void addAlphaNode(AlphaNode alphaNode) {
			this.alphaNodes.add(alphaNode);
		}
	}

	/**
	 * Keyed by the interned variable name; addVariable refuses to add the same name twice.
	 */
	private Map 		variableInfos;
	/**
	 * Keyed by the Variable object itself, so lookups follow that object's equals and hashCode
	 * rather than its name.
	 */
	private Map 		nodesByVariable;
	private List 		variableNames;

	/**
	 * Default Constructor.
	 */
	public  BvVariableStore() {
		super();
		this.variableInfos = new HashMap(51);
		this.nodesByVariable = new HashMap(21); // Use object as hashcode
		this.variableNames = new ArrayList();
	}

	/**
	 * Add an alpha node to the list for the variable defined by the name
	 * <code>variableName</code>
	 *
	 * @param variableName the name of the variable
	 * @param alphaNode the node
	 */
	public void addAlphaNodeForAssignableVariable(String variableName,AlphaNode alphaNode) {
		// Requires addVariable to have been called first for this name; there is no implicit
		// creation.
		VariableInfo varInfo = (VariableInfo) variableInfos
				.get(variableName);
		if (varInfo == null)
		{
		    throw new IllegalArgumentException("No variable found with name: " + variableName);
		}
		varInfo.addAlphaNode(alphaNode);
	}

	/**
	 * Add an alpha node to the list for the variable
	 *
	 * @param var the variable
	 * @param reteNode the rete node
	 */
	public void addAlphaNodesForAssignableVariable(Variable var, BvReteNode reteNode) {
		// Registers into nodesByVariable, a separate list from VariableInfo.alphaNodes; only
		// revaluateRulesInvolvingVariable reads it, setVariableValue does not. Adding the same
		// node twice registers it twice.
		List nodesForVar = (List) nodesByVariable.get(var);
		if (nodesForVar == null) {
			nodesForVar = new ArrayList();
			nodesForVar.add(reteNode);
			nodesByVariable.put(var, nodesForVar);
		} else {
			nodesForVar.add(reteNode);
		}
	}

	/**
	 * Add this node  to the lists for the variables mentioned
	 *
	 * @param varList a list of variables
	 * @param reteNode a rete node
	 */
	public void addAlphaNodesForAssignableVariable(List varList, BvReteNode reteNode) {

		// An empty list registers nothing; every element must be a Variable or the cast fails.
		for (int i = 0; i < varList.size(); i++) {
			addAlphaNodesForAssignableVariable((Variable) varList.get(i), reteNode);
		}
	}

	/**
	 * Add an assignable variable.
	 *
	 * @param variable a variable to be added
	 * @param initialExpression the initial value expressed as a expression (if
	 * 			specified; null otherwise)
	 */
	public void addVariable(Variable variable,PTNode initialExpression) {
		if (variable == null)
		{
		    throw new IllegalArgumentException("variable cannot be null");
		}
		String variableName = variable.getName();
		if (variableName == null)
		{
		    throw new IllegalArgumentException("Variable name is null!");
		}
		// Interning lets every holder of the name share one String instance, and the name is
		// written back so the Variable holds that same instance.
		variableName = variableName.intern(); // String
													// literals are
													// now canonicalized.
		variable.setName(variableName); // store back to avoid subsequent
										// subtle copies of the same.
		VariableInfo vInfo = (VariableInfo) variableInfos
				.get(variableName);
		// A duplicate name is rejected before anything is stored, leaving the store unchanged.
		if (vInfo != null) {
			throw new IllegalArgumentException("Duplicate variable: "
					+ variableName);
		}
        vInfo = new VariableInfo(variable, initialExpression);
        this.variableInfos.put(variableName, vInfo);
		// The name is added last, so a rejected variable never appears in the name list.
		this.variableNames.add(variableName);
	}

	/**
	 * Returns the number of alpha nodes using the assignable variable
	 * <code>variableName</code>.
	 *
	 * @param variableName name of the variable
	 * @return number of alpha nodes using the assignable variable
	 */
	public int getNumberOfAlphaNodesUsingAssignableVariable(String variableName) {
		VariableInfo varInfo = (VariableInfo) this.variableInfos
				.get(variableName);
		// An unknown name counts as zero nodes instead of failing, unlike the other lookups in
		// this class.
		return varInfo != null ? (varInfo.alphaNodes.size()) : 0;
	}

	/**
	 * Returns the variable with the name <code>variableName</code> (used for
	 * retrieving information about a variable programmatically).
	 *
	 * @param variableName  name of the variable
	 * @return the variable with the name <code>variableName</code>. If none exists,
	 *         returns null.
	 */
	public final Variable getVariable(String variableName) {
		VariableInfo varInfo = (VariableInfo) variableInfos
				.get(variableName);
		return varInfo != null ? varInfo.property : null;
	}

	/**
	 * Returns the variables map
	 *
	 * @return the variables map
	 */
	public Map getVariableInfoByName() {
		// The live internal map is returned; changes made by the caller change this store.
		return variableInfos;
	}

	/**
	 * Returns the initial expression of the the variable with the name
	 * <code>variableName</code>.
	 *
	 * @param variableName name of the variable
	 * @return the initial expression of the the variable with the name
	 *         <code>variableName</code>
	 */
	public final PTNode getVariableInitialExpression(String variableName) {

		VariableInfo varInfo = (VariableInfo) this.variableInfos
				.get(variableName);
		if (varInfo == null)
		    throw new IllegalArgumentException("No variable found with name: " + variableName);

		return varInfo.initialExpression;
	}

	/**
	 * Returns the variable names.
	 *
	 * @return the variable names.
	 */
	public List getVariableNames() {
		// The live internal list is returned, in the order the variables were added.
		return variableNames;
	}

	/**
	 * Return the value, with right typing, of the variable with the name
	 * <code>variableName</code>. If the variable is not set, then null is returned.
	 *
	 * @param variableName name of the variable
	 * @return the value, with right typing, of the variable with the name
	 *         <code>variableName</code>. If the variable is not set, then null returned.
	 */
	public final Value getVariableValue(String variableName) {

		VariableInfo varInfo = (VariableInfo) this.variableInfos
				.get(variableName);
		if (varInfo == null) {
			throw new IllegalArgumentException("No variable found with name: "
					+ variableName);
		}
		// The returned slot is the live shared object and changes with later sets or a reset.
		return varInfo.hasValue ? varInfo.slot : null;
	}

	/**
	 * Reset all the variables
	 */
	public final void reset() {
		for (Iterator iter = variableInfos.entrySet().iterator(); iter
				.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			VariableInfo varInfo = (VariableInfo) entry.getValue();
			// Clears the flag and data but keeps the registered nodes and initial expressions.
			varInfo.hasValue = false;
			varInfo.slot.setData(null);
		}
	}

	/**
	 * Reevaluates the nodes registered for the variable <code>var</code>, so
	 * that a change of its value may assert or retract facts.
	 * @param var
	 * @throws RuleException
	 * @throws InsufficientDataForEvaluationException
	 */

	public void revaluateRulesInvolvingVariable(Variable var)
			throws RuleException, InsufficientDataForEvaluationException {
		// A null variable is a no-op; a variable with no registered nodes does nothing as well.
		if (var == null) {
			return;
		}
		List nodes = (List) nodesByVariable.get(var);
		if (nodes != null) {
			int size = nodes.size();

			for (int i = 0; i < size; ++i) {
				AlphaNode node = (AlphaNode) nodes.get(i);
				node.reevaluate();
			}
		} // End of if block
	}

	/**
	 * Set the initial expression for the Rete variable with the name
	 * <code>variableName</code>.
	 *
	 * @param variableName name of the variable
	 * @param initialExpression initial expression for the variable
	 */
	public void setVariableInitialExpression(String variableName,PTNode initialExpression) {
		VariableInfo vInfo = (VariableInfo) variableInfos
				.get(variableName);
		if (vInfo == null)
		    throw new IllegalArgumentException("No variable found with name: " + variableName);
		vInfo.initialExpression =  initialExpression;
	}

	/**
	 * Set the value of the variable with the name <code>variableName</code>. The
	 * value <code>value</code> will have its type.
	 *
	 * @param variableName	name of the variable
	 * @param value	the value to be used
	 * @param revaluateRulesInvolvingVariable if true, the alpha nodes using the
	 * variable are reevaluated
	 * @throws ReteException exception may occurring in the reevaluation
	 */
	public final void setVariableValue(String variableName, Value value,
            boolean revaluateRulesInvolvingVariable)
            throws ReteException {
	    VariableInfo varInfo = (VariableInfo) variableInfos
				.get(variableName);
		if (varInfo == null)
		{
		    throw new IllegalArgumentException("No variable found with name: " + variableName);
		}

		// Set the value of the slot
		varInfo.slot.setData(value.fData);
		varInfo.slot.adjustObject();
		// The value is committed before reevaluation, so if a node throws, the new value stays set
		// and the nodes after it are not reevaluated.
		varInfo.hasValue = true; // Set the flag
		try {
			if (revaluateRulesInvolvingVariable) {
				int size = varInfo.alphaNodes.size();
				for (int i = 0; i < size; i++) {
					AlphaNode node = (AlphaNode) varInfo.alphaNodes
							.get(i);
					node.reevaluate();
				}
			}
		}catch(RuleException ex){
			// Any RuleException leaves as a ReteException: one already of that type is rethrown as
			// it is, any other is wrapped with its message and cause.
			if(ex instanceof ReteException){
				throw (ReteException)ex;
			}
			throw new ReteException(ex.getMessage(), ex);
		}
	}

}
