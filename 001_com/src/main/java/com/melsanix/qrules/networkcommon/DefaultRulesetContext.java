/*
 * Holds the per-invocation state of a ruleset run: project and ruleset names, facts, rule, class
 * and schema names, abort status, statistics and event details. setValueForDefinition checks a
 * value's kind against the definition's declared type. It then wraps the value in a Value and
 * records it in definitionsVsValues. getValueOfVariableDefinition reads values from a separate map
 * that setVariableDefinitionsVsValues installs. setEventFilter turns the filter's flags into an
 * event-details object whose class depends on newNetwork, so setNewNetwork has to be called first
 * for its choice to apply.
 */
package com.melsanix.qrules.networkcommon;

import com.melsanix.qrules.engine.AbstractVariable;
import com.melsanix.qrules.engine.EventFilter;
import com.melsanix.qrules.engine.RulesetContext;
import com.melsanix.qrules.engine.ValueObject;
import com.melsanix.qrules.network.DefaultEventDetails;
import com.melsanix.qrules.network1.BvDefaultEventDetails;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.util.PrimitiveUtil;
import com.melsanix.qrules.util.Value;
import com.melsanix.qrules.util.ValueAdapter;
import com.melsanix.util.uid.GUIDGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultRulesetContext extends RulesetContext implements Serializable {
	/**
	 * Names of assignable definitions given values through setValueForDefinition, in call order;
	 * setting the same definition twice adds its name twice.
	 */
	private List variableDefinitionNames = new ArrayList();
	/**
	 * Lookup map for getValueOfVariableDefinition, keyed by definition name with Value entries;
	 * setVariableDefinitionsVsValues replaces it wholesale and setValueForDefinition does not
	 * write to it.
	 */
	private Map variableDefinitionsVsValues = new HashMap();
	/**
	 * Every value set through setValueForDefinition, keyed by definition name; a repeat call for
	 * the same name replaces the earlier Value.
	 */
	private Map definitionsVsValues = new HashMap();
	/**
	 * Turns true on the first successful setValueForDefinition; clear() leaves it as it is.
	 */
	private boolean usesDefinition = false;
	private String[] ruleNames;
	private String[] classesUsed;
	private String[] schemasUsed;
	/**
	 * Selects BvDefaultEventDetails (true, the default) or DefaultEventDetails when setEventFilter
	 * runs.
	 */
	private boolean newNetwork = true;
	/**
	 * Throws unless the value's kind suits the definition's declared type name, as judged by
	 * PrimitiveUtil. For example, a definition of type java.lang.String accepts a REFERENCE value,
	 * while a NUMBER value for a type PrimitiveUtil cannot treat as numeric is refused. Any kind
	 * other than the four listed is refused outright.
	 */
	private void checkForValidValueTypes(AbstractVariable definition,
			ValueObject valObj) throws IllegalArgumentException {
		String varType = definition.getType();
		switch (valObj.getType()) {
		case ValueObject.BOOLEAN:
			if (!PrimitiveUtil.canBeTreatedAsBoolean(varType)) {
				throw new IllegalArgumentException(
						"The type of valueObject does not match with "
								+ definition.getName() + " type");
			}
			break;
		case ValueObject.NUMBER:
			if (!PrimitiveUtil.canBeTreatedAsNumeric(varType)) {
				throw new IllegalArgumentException(
						"The type of valueObject does not match with "
								+ definition.getName() + " type");
			}
			break;
		case ValueObject.REFERENCE:
			// references are accepted for non-primitive types and for String
			if (PrimitiveUtil.canBeTreatedAsPrimitive(varType)
					&& !varType.equals("java.lang.String")) {
				throw new IllegalArgumentException(
						"The type of valueObject does not match with "
								+ definition.getName() + " type");
			}
			break;
		case ValueObject.DATE:
			if (!PrimitiveUtil.canBeTreatedAsDate(varType)) {
				throw new IllegalArgumentException(
						"The type of valueObject does not match with "
								+ definition.getName() + " type");
			}
			break;
		default:
			throw new IllegalArgumentException(
					"The type of valueObject does not match with "
							+ definition.getName() + " type");
		}
	}
	/**
	 * Sets no fields here; the two-argument constructor is the one that fills the names,
	 * statistics and id.
	 */
	public DefaultRulesetContext() {
	}
	public DefaultRulesetContext(String prjName,String rsName) {
		projectName = prjName;
		rulesetName = rsName;
		// clear() casts this object to DefaultRuleStatistics, so the context relies on it being
		// installed here.
		statisticsObject = new DefaultRuleStatistics();
		// Each context gets a fresh identifier with the RCTX prefix.
		id = GUIDGenerator.generateGUID("RCTX");
	}
	public void clear() {
		// Resets the inherited state first, then the statistics and abort status; usesDefinition
		// and the definition maps are kept.
		super.clear();
		((DefaultRuleStatistics) statisticsObject).clearStatistics();
		wasAborted = false;
		abortMessage = null;
	}
	public java.lang.String[] getClassesUsed() {
		return classesUsed;
	}
	public List getClazzNameList() {
		return clazzNameList;
	}
	/**
	 * Returns the live map, so later setValueForDefinition calls show through to anyone holding
	 * it.
	 */
	public Map getDefinitionValues() {
		return definitionsVsValues;
	}
	public java.util.List getFacts() {
		return facts;
	}
	public Calendar getInvocationDate() {
		return calendar;
	}
	public String[] getRuleNames() {
		return ruleNames;
	}
	public java.lang.String[] getSchemasUsed() {
		return schemasUsed;
	}
	/**
	 * Looks the definition up by name in the map installed by setVariableDefinitionsVsValues and
	 * wraps the entry in a ValueAdapter. Non-assignable definitions are refused.
	 */
	public ValueObject getValueOfVariableDefinition(AbstractVariable definition)
			throws IllegalArgumentException {
		if (definition == null) {
			throw new IllegalArgumentException("variable must not be null");
		}
		if (!definition.isAssignable()) {
			throw new IllegalArgumentException("The definition "
					+ definition.getName() + " is not a variable definition");
		}
		// The map is null only after setVariableDefinitionsVsValues was given null, and then no
		// value is returned.
		if (variableDefinitionsVsValues == null){
			return null;
		}
		Value val = (Value) variableDefinitionsVsValues
				.get(definition.getName());
		ValueObject valObj = new ValueAdapter(val);
		return valObj;
	}
	public java.util.List getVariableDefinitionNames() {
		return variableDefinitionNames;
	}
	/**
	 * Any call, even with a null message, marks the run as aborted; clear() resets both fields.
	 */
	public void setAbortMessage(String message) {
		wasAborted = true;
		abortMessage = message;
	}
	public void setClassesUsed(String[] classesUsed) {
		this.classesUsed = classesUsed;
	}
	public void setClazzNameList(List nameList) {
		clazzNameList = nameList;
	}
	/**
	 * The filter must not be null, since its flags are read right away. The nine flags are passed
	 * in the order satisfied, satisfied-as-string, failed, failed-as-string, evaluate-action,
	 * evaluate-action-as-string, decision-table, decision-table-as-string, business objects, which
	 * differs from the order they are read below.
	 */
	public void setEventFilter(EventFilter filter) {
		this.eventFilter = filter;
		boolean collOfCondSatisfiedEv = (eventFilter
				.isCollectionOfConditionSatisfiedEventsEnabled());
		boolean collOfCondSatisfiedEvAsString = (eventFilter
				.isCollectionOfConditionSatisfiedEventsAsStringEnabled());
		boolean collOfCondFailedEv = (eventFilter
				.isCollectionOfConditionFailedEventsEnabled());
		boolean collOfCondFailedEvAsString = (eventFilter
				.isCollectionOfConditionFailedEventsAsStringEnabled());
		boolean collOfDtEv = (eventFilter
				.isCollectionOfDecisionTableEventsEnabled());
		boolean collOfDtEvAsString = (eventFilter
				.isCollectionOfDecisionTableEventsAsStringEnabled());
		boolean collOfExecEv =(eventFilter
				.isCollectionOfEvaluateActionEventsEnabled());
		boolean collOfExecEvAsString = (eventFilter
				.isCollectionOfEvaluateActionEventsAsStringEnabled());
		boolean retBusinessObj = (eventFilter
				.isReturningOfBusinessObjectsInEventsEnabled());
		// Uses the newNetwork value at the time of this call; a later setNewNetwork does not
		// rebuild eventDetails.
		if (newNetwork){
			this.eventDetails = new BvDefaultEventDetails(collOfCondSatisfiedEv,
						collOfCondSatisfiedEvAsString, collOfCondFailedEv,
						collOfCondFailedEvAsString, collOfExecEv,
						collOfExecEvAsString, collOfDtEv, collOfDtEvAsString,
						retBusinessObj);
			
		} else {
			this.eventDetails = new DefaultEventDetails(collOfCondSatisfiedEv,
						collOfCondSatisfiedEvAsString, collOfCondFailedEv,
						collOfCondFailedEvAsString, collOfExecEv,
						collOfExecEvAsString, collOfDtEv, collOfDtEvAsString,
						retBusinessObj);
		}
			
	}
	public void setFacts(java.util.List facts) {
		this.facts = facts;
	} 
	/**
	 * Call before setEventFilter for the choice of event-details class to take effect.
	 */
	public void setNewNetwork(boolean newNW){
		newNetwork = newNW;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public void setReturnedFacts(List retObjects) {
		this.returnedFacts = retObjects;
	}
	public void setRuleNames(String[] ruleNames) {
		this.ruleNames = ruleNames;
	}
	public void setRulesetName(String rulesetName) {
		this.rulesetName = rulesetName;
	}
	public void setSchemasUsed(String[] schemasUsed) {
		this.schemasUsed = schemasUsed;
	}
	/**
	 * Validates the pair, converts the value into a Value of the same kind and stores it under the
	 * definition's name. The definition must be a Variable, since it is cast to one. Its name also
	 * goes into variableDefinitionNames when it is assignable.
	 */
	public void setValueForDefinition(AbstractVariable definition,
			ValueObject valObj) throws IllegalArgumentException {
		if (definition == null) {
			throw new IllegalArgumentException("variable must not be null");
		}
		if (valObj == null) {
			throw new IllegalArgumentException("valueObject must not be null");
		}
		checkForValidValueTypes(definition, valObj);
		// Set only after the type check passes, so a refused value leaves the flag unchanged.
		usesDefinition = true;
		Variable def = (Variable) definition;
		Value valueImp = null;
		switch (valObj.getType()) {
		case ValueObject.BOOLEAN:
			valueImp = new Value(valObj.booleanValue());
			break;
		case ValueObject.NUMBER:
			valueImp = new Value(valObj.numberValue());
			break;
		case ValueObject.REFERENCE:
			valueImp = new Value(valObj.referenceValue());
			break;
		case ValueObject.DATE:
			valueImp = new Value(valObj.dateValue());
			break;
		default:
			// an exception should have already been raised before,
			// this being the final fail-safe denial.
		}
		if (def.isAssignable()) {
			variableDefinitionNames.add(def.getName());
		}
		definitionsVsValues.put(def.getName(), valueImp);
	}
	public void setVariableDefinitionsVsValues(Map defsVsVals) {
		this.variableDefinitionsVsValues = defsVsVals;
	}
	public boolean usesDefinitionsFromContext() {
		return usesDefinition;
	}
}
