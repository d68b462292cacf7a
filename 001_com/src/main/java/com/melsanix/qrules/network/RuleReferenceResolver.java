/*
 * Callbacks of a recursive walk over rule objects. operateOnRuleset and operateOnActionRule record
 * the current ruleset and rule so that later simple expressions can be resolved against them.
 * operateOnReference interns class names and assigns class indices and per-class method indices,
 * which persist across calls until reset. operateOnSimpleExp replaces references to the two detail
 * classes with constant primitives, so the ruleset or rule must be visited before its expressions.
 */
package com.melsanix.qrules.network;

import com.melsanix.qrules.rom.AbstractRecursiveOperation;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.Primitive;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.SimpleExp;
import com.melsanix.qrules.util.RuleDetailsUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * String interns the class names in actions and references, assigns class and
 * method indices to references and resolves rule and ruleset detail references
 * 
 */
public class RuleReferenceResolver extends AbstractRecursiveOperation {
	/**
	 * Class name to Integer, numbered in order of first appearance: the first class gets 0, the
	 * next 1.
	 */
	private Map classIndexMap = new HashMap(51);
	/**
	 * Class name to its own map from method name to index; each class numbers its methods from 0.
	 */
	private Map methodIndexMaps = new HashMap(51);
	private Ruleset ruleset;
	private ActionRule actionRule;

	public void reset() {
		classIndexMap.clear();
		methodIndexMaps.clear();
		ruleset = null;
		actionRule = null;
	}

	/**
	 * Intern the className value
	 */
	public void operateOnAction(Action action) {
		String className = action.getClassName();
		// Stores the interned instance so equal class names share one String object.
		action.setClassName(className.intern());

	}

	public void operateOnActionRule(ActionRule ar) {
		actionRule = ar;
	}

	/**
	 * Populate intern and method id specific data for method calls.
	 */
	public void operateOnReference(Reference ref) {
		String className = ref.getClassName();
		String methodName = ref.getMethodName();
		ref.setClassName(className.intern());
		Map methodIdMap = null;
		if (classIndexMap.get(className) == null) {
			// size() is read before put, so indices run 0, 1, 2 without gaps.
			classIndexMap.put(className, new Integer(classIndexMap.size()));
			methodIdMap = new HashMap(21);
			methodIndexMaps.put(className, methodIdMap);
		} else {
			methodIdMap = (Map)methodIndexMaps.get(className);
		}
		// Only argument-free references with a method name get an index. For example, for one
		// class getA then getB gives 0 and 1, and a later getA reuses 0.
		if (!ref.hasArguments() && methodName != null) {
			Integer intObj = (Integer)methodIdMap.get(methodName);
			if (intObj == null) {
				intObj = new Integer(methodIdMap.size());
				methodIdMap.put(methodName, intObj);
			}
			ref.setMethodIndex(intObj);
		}
	}

	public void operateOnRuleset(Ruleset rs) {
		ruleset = rs;
	}

	/**
	 * Resolve reference details for method calls involving the rule and
	 * ruleset detail classes
	 */
	public void operateOnSimpleExp(SimpleExp exp) {
		int type = exp.getType();
		if (type != SimpleExp.REFERENCE) {
			return;
		}
		Reference ref = exp.getReferenceValue();
		String className = ref.getClassName();
		String methodName = ref.getMethodName();

		// Exact name match; references to any other class are left unchanged.
		if (className.equals("ruleutils.RuleDetails")) {
			resolveRuleDetails(exp);
		} else if (className.equals("ruleutils.RulesetDetails")) {
			resolveRulesetDetails(exp);
		}
	}

	/**
	 * Replaces the reference with a primitive from the current rule; needs operateOnActionRule to
	 * have run, or actionRule is null and this throws NullPointerException.
	 */
	private void resolveRuleDetails(SimpleExp exp) {

		Reference ref = exp.getReferenceValue();
		exp.setType(0);

		String methodName = ref.getMethodName();
		Primitive primitive = null;
				
		if (methodName.equals("getRuleName")) {
			primitive = new Primitive(actionRule.getName());
		} else {
			// Any other method name is mapped to a property name and looked up on the rule.
			String prop = RuleDetailsUtil.getPropertyGivenMethodName(methodName);
			String val = actionRule.getProperty(prop);
			primitive = new Primitive(val);
		}
		exp.setPrimitiveValue(primitive);
	}

	private void resolveRulesetDetails(SimpleExp exp) {

		Reference ref = exp.getReferenceValue();
		exp.setType(0);

		String methodName = ref.getMethodName();
		Primitive primitive = null;
		
		// Project and ruleset names come from ruleset fields; other methods are read as ruleset
		// properties.
		if (methodName.equals("getProjectName")) {
			primitive = new Primitive(ruleset.getProjectName());
		} else if (methodName.equals("getRulesetName")) {
			primitive = new Primitive(ruleset.getName());
		} else {
			String prop = RuleDetailsUtil.getPropertyGivenMethodName(methodName);
			String val = ruleset.getProperty(prop);
			primitive = new Primitive(val);
		}
		exp.setPrimitiveValue(primitive);
	}

}
