package com.melsanix.qrules.introspector;

import com.melsanix.qrules.engine.AbstractRule;
import com.melsanix.qrules.engine.AbstractRuleset;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.AndFact;
import com.melsanix.qrules.rom.Argument;
import com.melsanix.qrules.rom.CountVariableOccurencesOperation;
import com.melsanix.qrules.rom.EffectiveDateAndTime;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.rom.GetAllObjectsUsedInTheRuleset;
import com.melsanix.qrules.rom.MutexRule;
import com.melsanix.qrules.rom.NestedFactUtility;
import com.melsanix.qrules.rom.OrFact;
import com.melsanix.qrules.rom.Primitive;
import com.melsanix.qrules.rom.RefAction;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.SimpleExp;
import com.melsanix.qrules.rom.SimpleExpList;
import com.melsanix.qrules.rom.SimpleFact;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.rom.VariableReference;
import com.melsanix.qrules.rom.XmlAction;
import com.melsanix.qrules.rom.XmlReference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Rule Introspector provides a coherent framework for introspecting a
 * rule.
 * <p>
 *
 * @see Ruleset
 * @see ActionRule
 *
 */

public class RuleIntrospector {

	  /**
     * <p> return the number of actions in the rule.</p>
     *
     * @param abstractRule represents the rule which is to be introspected for the number of actions in it
     * @return the count of the number of actions in the given rule.
     * @exception IllegalArgumentException if the rule passed is null
     *
     */

	public static int getActionCount(AbstractRule abstractRule) {
		if (abstractRule == null) {
			throw new IllegalArgumentException("Rule can not be null");
		}

		// Any rule that is not an ActionRule fails here with a ClassCastException; the same cast
		// appears in the other methods.
		ActionRule rule = (ActionRule) abstractRule;
		List actions = rule.getRHS(); //surely its an actionrule.

		// The count is the number of entries on the right-hand side, whatever their kind.
		return actions.size();
	}

	  /**
	   *  <p>
	   *       returns all the classes used in this rule, in its conditions
	   *       as well as in its actions.</p>
	   *
	   *  @param abstractRulesets represents the parent ruleset of the rule whose introspection is to be done.
	   *  @param abstractRule represents the rule which is to be introspected
	   *  @return the array of String containing information about all the classes used in the given rule
	   *  @exception IllegalArgumentException if the ruleset or the rule passed is null
	   */

	public static String[] getAllClassesUsedInThisRule(AbstractRuleset abstractRulesets, AbstractRule abstractRule) {
		if (abstractRulesets == null) {
			throw new IllegalArgumentException("Ruleset can not be null");
		}
		if (abstractRule == null) {
			throw new IllegalArgumentException("Rule can not be null");
		}

		GetAllObjectsUsedInTheRuleset getAllObjectsUsedInTheRuleset = new GetAllObjectsUsedInTheRuleset((Ruleset) abstractRulesets);

		ActionRule ar = (ActionRule) abstractRule;
		List classes = getAllObjectsUsedInTheRuleset.getKindList();
		// The list returned here is the same one the walk below fills and the one turned into the
		// result, so clearing it first limits the result to names found in this rule. Anything the
		// list already held is dropped.
		classes.clear();
		// Walks both the conditions and the actions of the rule, so a class used on both sides is
		// reported by one walk.
		ar.doRecursive(getAllObjectsUsedInTheRuleset);

		return (String[]) classes.toArray(new String[classes.size()]);
	}

	  /**
	   *  <p>
	   *   Return the list of logical operators used in the rule.</p>
	   *
	   *  @param abstractRule represents the rule which is to be introspected for all the logical operators used in its conditions.
	   *  @return the String array containing information about the names of all the logical operators used in the given rule.
	   *  @exception IllegalArgumentException if the rule passed is null
	   */

	public static String[] getAllLogicalOperators(AbstractRule abstractRule) {
		if (abstractRule == null) {
			throw new IllegalArgumentException("Rule can not be null");
		}

		ActionRule rule = (ActionRule) abstractRule;

		Vector unwindedFacts = NestedFactUtility.unwindFacts(rule);
		List operatorsList = new ArrayList(10);

		Enumeration enumeration = unwindedFacts.elements();

		while (enumeration.hasMoreElements()) {
			// unwindFacts returns a mix of facts and operator strings; only strings equal to one
			// of the four operator constants are kept.
			Object elem = enumeration.nextElement();
			if (elem instanceof String) {
				String opr = (String) elem;
				if (NestedFactUtility.and.equals(opr)) {
					// Lower-case and upper-case spellings are kept as they are, not made uniform.
					operatorsList.add(opr);
				} else if (NestedFactUtility.AND.equals(opr)) {
					operatorsList.add(opr);
				} else if (NestedFactUtility.or.equals(opr)) {
					operatorsList.add(opr);
				} else if (NestedFactUtility.OR.equals(opr)) {
					operatorsList.add(opr);
				}
			}
		}
		return (String[]) operatorsList.toArray(new String[operatorsList.size()]);
	}

	  /**
	  * <p>
	  *   returns the number of conditions in the given rule.
	  * </p>
	  * @param abstractRule represents the rule INSTANCE which is to be introspected.
	  * @return the count of the number of conditions in the given rule.
	  * @exception IllegalArgumentException if the rule passed is null
	  */

	public static int getConditionCount(AbstractRule abstractRule) {
		if (abstractRule == null) {
			throw new IllegalArgumentException("Rule can not be null");
		}

		ActionRule rule = (ActionRule) abstractRule;
		Vector vector = rule.getLHS();
		Enumeration enumeration = vector.elements();
		int counter = 0;

		while (enumeration.hasMoreElements()) {
			// Every entry on the left-hand side must be a Fact, or the cast fails.
			Fact fact = (Fact) enumeration.nextElement();
			// Sums the simple conditions of each top-level fact, so nesting depth does not change
			// the result.
			counter += getConditionCount(fact);
		}

		return counter;
	}

	  /**
	   *  <p>
	   *       return the number of simple conditions in the given fact.
	   *  </p>
	   *  @return the number of simple conditions in the given fact.
	   */

	private static int getConditionCount(Fact fact) {
		if (fact == null) {
			// A null nested fact fails the whole count.
			throw new IllegalArgumentException("Fact can not be null");
		}

		int counter = 0;
		Vector subFacts = new Vector();

		// type 0 is a simple fact, 1 a nested AND fact, 2 a nested OR fact
		if (fact.getType() == Fact.SIMPLE_FACT) {
			counter++;
		} else if ((fact.getType() == Fact.AND_FACT) || (fact.getType() == Fact.OR_FACT)) {
			//recursively get the fact vector
			if (fact.getType() == Fact.AND_FACT) {
				subFacts = ((AndFact) fact).getFactVector();
			} else if (fact.getType() == Fact.OR_FACT) {
				subFacts = ((OrFact) fact).getFactVector();
			}
			Enumeration enumeration = subFacts.elements();

			while (enumeration.hasMoreElements()) {
				Fact subFact = (Fact) enumeration.nextElement();
				counter += getConditionCount(subFact);
			}

			// Returns the total from the sub-facts; the node itself is not counted.
			return counter;
		}

		return counter;
	}

	  /**
	  * <p>
	  *    return all non static classes used in the actions of this rule.
	  * </p>
	  *
	  * @param abstractRuleset represents the parent ruleset
	  * @param abstractRule represents the rule INSTANCE which is to be introspected.
	  * @return the String array of names containing information about all non static classes used in the actions of the given rule.
	  * @exception IllegalArgumentException if the ruleset or the rule passed is null
	  */

	public static String[] getNonStaticClassesUsedInTheActionsOfRule(AbstractRuleset abstractRuleset, AbstractRule abstractRule) {
		if (abstractRuleset == null) {
			throw new IllegalArgumentException("Ruleset can not be null");
		}
		if (abstractRule == null) {
			throw new IllegalArgumentException("Rule can not be null");
		}

		GetAllObjectsUsedInTheRuleset getAllObjectsUsedInTheRuleset = new GetAllObjectsUsedInTheRuleset((Ruleset) abstractRuleset);
		List classesList = getAllObjectsUsedInTheRuleset.getKindList();
		classesList.clear();

		ActionRule rule = (ActionRule) abstractRule;
		List actions = rule.getRHS();
		for (int i = 0; i < actions.size(); i++) {
			Object ob = actions.get(i);
			if (ob instanceof Action) {
				Action action = (Action) ob;
				// Each action kind is walked separately so that only the right-hand side adds to
				// the list.
				action.doRecursive(getAllObjectsUsedInTheRuleset);
			} else if (ob instanceof XmlAction) {
				XmlAction xmlAction = (XmlAction) ob;
				xmlAction.doRecursive(getAllObjectsUsedInTheRuleset);
			} else if (ob instanceof RefAction) {
				RefAction refAction = (RefAction) ob;
				refAction.doRecursive(getAllObjectsUsedInTheRuleset);
			}
		}

		// The list is fetched again after the walk and then returned.
		classesList = getAllObjectsUsedInTheRuleset.getKindList();

		return (String[]) classesList.toArray(new String[classesList.size()]);
	}

	  /**
	   *  <p>
	   *         returns all the non static classes used in the conditions of this rule.
	   *  </p>
	   *  @param abstractRuleset represents the parent ruleset
	   *  @param abstractRule represents the rule INSTANCE which is to be introspected.
	   *  @return the String array containing information about all non static classes used in the conditions of the given rule
	   *  @exception IllegalArgumentException if the ruleset or the rule passed is null
	   */

	public static String[] getNonStaticClassesUsedInTheConditionOfRule(AbstractRuleset abstractRuleset, AbstractRule abstractRule) {
		if (abstractRuleset == null) {
			throw new IllegalArgumentException("Ruleset can not be null");
		}
		if (abstractRule == null) {
			throw new IllegalArgumentException("Rule can not be null");
		}

		GetAllObjectsUsedInTheRuleset getAllObjectsUsedInTheRuleset = new GetAllObjectsUsedInTheRuleset((Ruleset) abstractRuleset);
		List classesList = getAllObjectsUsedInTheRuleset.getKindList();
		classesList.clear();

		ActionRule rule = (ActionRule) abstractRule;
		Vector facts = rule.getLHS();
		for (int i = 0; i < facts.size(); i++) {
			((Fact) facts.get(i)).doRecursive(getAllObjectsUsedInTheRuleset);
		}

		classesList = getAllObjectsUsedInTheRuleset.getKindList();

		return (String[]) classesList.toArray(new String[classesList.size()]);
	}

	  /**
		* <p>
		* returns the operator preceding the given condition within the rule.
		* the first condition does not have any preceding operator.
		* numbering for conditions start from 1.
		* </p>
		*
		* @param conditionNum the condition number
		* @param abstractRule represents the rule INSTANCE which is to be introspected.
		* @return the operator used in the given rule in the specified condition.
		* @exception IllegalArgumentException if the rule passed is null
		* @exception IllegalArgumentException if the condition number is negative
		*/

	public static String getOperatorPrecedingCondition(int conditionNum, AbstractRule abstractRule) {
		if (abstractRule == null) {
			throw new IllegalArgumentException("Rule can not be null");
		}
		if (conditionNum < 0) {
			throw new IllegalArgumentException("Conditon number can not be negative");
		}
		ActionRule rule = (ActionRule) abstractRule;
		// The first condition has no preceding operator, so null is returned without reading the
		// operator list.
		if (conditionNum == 1) {
			return null;
		}

		// A number past the last condition also yields null rather than an index into the operator
		// array.
		if (conditionNum > getConditionCount(abstractRule)) {
			return null;
		}

		// The operators come back in the order unwindFacts lists them, and the index above relies
		// on that order matching the condition order.
		String[] unwindedFacts = getAllLogicalOperators(rule);
		// Operators are counted from the second condition, so condition n maps to index n - 2.
		// Example: with operators [and, or], condition 2 gets "and" (index 0) and condition 3 gets
		// "or" (index 1).
		return unwindedFacts[conditionNum - 2];
	}

	  /**
	   *  <p>
	   *   return all the rules which can suppress this rule within the said ruleset.
	   *
	   *  </p>
	   *
	   *  @param abstractRuleset represents the parent ruleset
	   *  @param abstractRule represents the rule INSTANCE which is to be introspected for the list
	   *                      of rules which can suppress it.
	   *  @return the names of the array of rules which can suppress this rule.
	   *  @exception IllegalArgumentException if the ruleset or the rule passed is null
	   */

	public static String[] getRulesWhichCanSupressThisRule(AbstractRuleset abstractRuleset, AbstractRule abstractRule) {
		if (abstractRuleset == null) {
			throw new IllegalArgumentException("Ruleset can not be null");
		}

		if (abstractRule == null) {
			throw new IllegalArgumentException("Rule can not be null");
		}

		List canSuppressRulesList = new ArrayList();
		Ruleset rs = (Ruleset) abstractRuleset;
		String desiredRuleName = abstractRule.getName();

		//iterate over all mutex predicates getting all of them which have
		//this name as the lower rule
		//add them to the list and return the list.
		Iterator mutexListIterator = rs.getMutexRules();

		while (mutexListIterator.hasNext()) {
			MutexRule mutexRule = (MutexRule) mutexListIterator.next();
			String lowerRuleName = mutexRule.getRulelower();
			// First pass keeps only mutex entries that name this rule exactly as the lower rule.
			if (lowerRuleName.equals(desiredRuleName)) {
				canSuppressRulesList.add(mutexRule.getRulehigher());
			}
		}

		// Second pass over the same mutex list. It handles wildcard entries, whose lower side "*"
		// matches every rule, so priorities decide whether the higher rule can suppress this one.
		mutexListIterator = rs.getMutexRules();

		while (mutexListIterator.hasNext()) {
			MutexRule mutexRule = (MutexRule) mutexListIterator.next();
			String lowerRuleName = mutexRule.getRulelower();
			String higherRuleName = mutexRule.getRulehigher();
			// The check on the two names skips an entry whose higher side is also "*". That entry
			// names no single rule to look up.
			if (lowerRuleName.equals("*") && !higherRuleName.equals(lowerRuleName)) {
				//check if the rule's priority is less than the current rule's priority
				AbstractRule higherRule = abstractRuleset.getRule(higherRuleName);
				int higherRulePriority = higherRule.getPriority();
				int thisRulePriority = abstractRule.getPriority();
				// A higher rule with strictly greater priority suppresses this rule.
				if (thisRulePriority < higherRulePriority) {
					canSuppressRulesList.add(mutexRule.getRulehigher());
				} else {
					if (thisRulePriority == higherRulePriority) {
						//compare by subpriority
						int higherRuleSubPriority = ((ActionRule) higherRule).getSubPriority();
						int thisRuleSubPriority = ((ActionRule) abstractRule).getSubPriority();
						// When priorities are equal, subpriority breaks the tie, and an equal
						// subpriority still counts as suppressing. Example: priority 5 and
						// subpriority 2 on both rules is added; subpriority 3 on this rule against
						// 2 on the higher one is not.
						if (thisRuleSubPriority <= higherRuleSubPriority) {
							canSuppressRulesList.add(mutexRule.getRulehigher());
						}
					}
				}
			}
		}

		// Names found by both passes are kept twice; no duplicates are removed.
		return (String[]) canSuppressRulesList.toArray(new String[canSuppressRulesList.size()]);
	}

	  /**
	   *  <p>
	   *         return all the rules which can suppress this rule within the said ruleset.
	   *  </p>
	   *
	   *  @param abstractRuleset represents the parent ruleset
	   *  @param ruleName represents the name of the rule INSTANCE which is to be introspected for the list
	   *                  of rules which can suppress this rule this rule named 'ruleName'.
	   *  @return the names of the array of rules which can suppress this rule.
	   *  @exception IllegalArgumentException if the ruleset or the rule name passed is null
	   */

	public static String[] getRulesWhichCanSupressThisRule(AbstractRuleset abstractRuleset, String ruleName) {
		if (abstractRuleset == null) {
			throw new IllegalArgumentException("Ruleset can not be null");
		}
		if (ruleName == null) {
			throw new IllegalArgumentException("Rule name can not be null");
		}
		// A name is looked up first so an unknown name fails with a message naming the ruleset,
		// instead of going into the rule-based overload with null.
		AbstractRule aR = abstractRuleset.getRule(ruleName);
		if (aR == null) {
			throw new IllegalArgumentException("No rule with " + ruleName + " exist in ruleset " + abstractRuleset.getName());
		}
		return getRulesWhichCanSupressThisRule(abstractRuleset, aR);
	}

	  /**
	   * <p>
	   *        return all the rules which this rule can suppress within the said ruleset.
	   * </p>
	   *
	   * @param abstractRuleset represents the parent ruleset
	   * @param abstractRule represents the rule INSTANCE which is to be introspected for the list
	   * of rules which this rule can suppress.
	   * @return the names of the array of rules which this rule can suppress.
	   * @exception IllegalArgumentException if the ruleset or the rule passed is null
	   */

	public static String[] getRulesWhichThisRuleCanSupress(AbstractRuleset abstractRuleset, AbstractRule abstractRule) {
		if (abstractRuleset == null) {
			throw new IllegalArgumentException("Ruleset can not be null");
		}

		if (abstractRule == null) {
			throw new IllegalArgumentException("Rule can not be null");
		}
		List supressedRulesList = new ArrayList();
		Ruleset rs = (Ruleset) abstractRuleset;

		//iterate over all mutex predicates getting all of them which have
		//this name as the higher rule
		//add them to the list and return the list.
		Iterator mutexListIterator = rs.getMutexRules();
		//first get all rules which suppress on the basis of *
		while (mutexListIterator.hasNext()) {
			MutexRule mutexRule = (MutexRule) mutexListIterator.next();
			String higherRuleName = mutexRule.getRulehigher();
			// Every entry whose higher side is "*" counts here whatever rule is being asked about,
			// so its lower rule is reported for every rule.
			if (higherRuleName.equals("*")) {
				supressedRulesList.add(mutexRule.getRulelower());
			}
		}

		mutexListIterator = rs.getMutexRules();

		while (mutexListIterator.hasNext()) {
			MutexRule mutexRule = (MutexRule) mutexListIterator.next();
			String higherRuleName = mutexRule.getRulehigher();
			// Second pass adds lower rules from entries that name this rule exactly as the higher
			// rule. A name matched by both passes appears twice.
			if (higherRuleName.equals(abstractRule.getName())) {
				supressedRulesList.add(mutexRule.getRulelower());
			}
		}

		return (String[]) supressedRulesList.toArray(new String[supressedRulesList.size()]);
	}

	  /**
	   *  <p>
	   *         return all the schemas used in the actions of this rule.
	   *  </p>
	   *
	   *  @param abstractRuleset represents the parent ruleset
	   *  @param abstractRule represents the rule INSTANCE which is to be introspected.
	   *  @return the String array of names of all schemas used in the actions of the given rule.
	   *  @exception IllegalArgumentException if the ruleset or the rule passed is null
	   */

	public static String[] getSchemasUsedInTheActionsOfRule(AbstractRuleset abstractRuleset, AbstractRule abstractRule) {
		if (abstractRuleset == null) {
			throw new IllegalArgumentException("Ruleset can not be null");
		}
		if (abstractRule == null) {
			throw new IllegalArgumentException("Rule can not be null");
		}

		GetAllObjectsUsedInTheRuleset getAllObjectsUsedInTheRuleset = new GetAllObjectsUsedInTheRuleset((Ruleset) abstractRuleset);
		List schemasList = getAllObjectsUsedInTheRuleset.getSchemaList();
		// Schemas are collected in a separate list from class names, and it is cleared for the
		// same reason as the class list.
		schemasList.clear();

		ActionRule rule = (ActionRule) abstractRule;
		List actions = rule.getRHS();
		for (int i = 0; i < actions.size(); i++) {
			Object ob = actions.get(i);
			if (ob instanceof Action) {
				Action action = (Action) ob;
				action.doRecursive(getAllObjectsUsedInTheRuleset);
			} else if (ob instanceof XmlAction) {
				XmlAction xmlAction = (XmlAction) ob;
				xmlAction.doRecursive(getAllObjectsUsedInTheRuleset);
			} else if (ob instanceof RefAction) {
				RefAction refAction = (RefAction) ob;
				refAction.doRecursive(getAllObjectsUsedInTheRuleset);
			}
		}

		schemasList = getAllObjectsUsedInTheRuleset.getSchemaList();

		return (String[]) schemasList.toArray(new String[schemasList.size()]);
	}

	  /**
	   *  <p>
	   *         return all the schemas used in the conditions of this rule.
	   *  </p>
	   *
	   *  @param abstractRuleset represents the parent ruleset
	   *  @param abstractRule represents the rule INSTANCE which is to be introspected.
	   *  @return the String array of names of all schemas used in the conditions of the given rule.
	   *  @exception IllegalArgumentException if the ruleset or the rule passed is null
	   */

	public static String[] getSchemasUsedInTheConditionsOfRule(AbstractRuleset abstractRuleset, AbstractRule abstractRule) {
		if (abstractRuleset == null) {
			throw new IllegalArgumentException("Ruleset can not be null");
		}
		if (abstractRule == null) {
			throw new IllegalArgumentException("Rule can not be null");
		}

		GetAllObjectsUsedInTheRuleset getAllObjectsUsedInTheRuleset = new GetAllObjectsUsedInTheRuleset((Ruleset) abstractRuleset);
		List schemasList = getAllObjectsUsedInTheRuleset.getSchemaList();
		// Cleared so the result holds only schemas from this rule's conditions.
		schemasList.clear();

		ActionRule rule = (ActionRule) abstractRule;
		Vector facts = rule.getLHS();

		// Each top-level condition is walked; nested facts are handled by the walk itself.
		for (int i = 0; i < facts.size(); i++) {
			((Fact) facts.get(i)).doRecursive(getAllObjectsUsedInTheRuleset);
		}

		schemasList = getAllObjectsUsedInTheRuleset.getSchemaList();

		return (String[]) schemasList.toArray(new String[schemasList.size()]);
	}

	  /**
	  *  <p>
	  *          return the names of all variables used in the rule actions.
	  *  </p>
	  * @param abstractRuleset represents the parent ruleset
	  * @param abstractRule represents the rule INSTANCE which is to be introspected.
	  * @return the String array containing names of variables used in the rule's actions.
	  * @exception IllegalArgumentException if the ruleset or the rule passed is null
	  */

	public static String[] getVariablesUsedInTheActionsOfRule(AbstractRuleset abstractRuleset, AbstractRule abstractRule) {
		if (abstractRuleset == null) {
			throw new IllegalArgumentException("Ruleset can not be null");
		}

		if (abstractRule == null) {
			throw new IllegalArgumentException("Rule can not be null");
		}

		Ruleset ruleset = (Ruleset) abstractRuleset;
		ActionRule rule = (ActionRule) abstractRule;
		Iterator iteratorOnVariables = ruleset.getVariables();
		List resultVariablesList = new ArrayList();

		// Only variables declared in the ruleset can be reported, and they come out in the
		// ruleset's order. A name that occurs in the rule but is not declared is never listed.
		while (iteratorOnVariables.hasNext()) {
			Variable variable = (Variable) iteratorOnVariables.next();
			//check if this variable is referred to in the rule's actions
			if (isThisVariableUsedInTheActionsOfRule(abstractRule, variable.getName())) {
				resultVariablesList.add(variable.getName());
			}
		}

		return (String[]) resultVariablesList.toArray(new String[resultVariablesList.size()]);
	}

	  /**
	   *  <p>
	   *   return the names of all variables used in the rule conditions.
	   * </p>
	   * @param abstractRuleset represents the parent ruleset
	   * @param abstractRule represents the rule INSTANCE which is to be introspected.
	   * @return the String array containing names of variables used in the rule's conditions.
	   * @exception IllegalArgumentException if the ruleset or the rule passed is null
	   */

	public static String[] getVariablesUsedInTheConditionsOfRule(AbstractRuleset abstractRuleset, AbstractRule abstractRule) {
		if (abstractRuleset == null) {
			throw new IllegalArgumentException("Ruleset can not be null");
		}

		if (abstractRule == null) {
			throw new IllegalArgumentException("Rule can not be null");
		}

		Ruleset ruleset = (Ruleset) abstractRuleset;
		ActionRule rule = (ActionRule) abstractRule;
		Iterator iteratorOnVariables = ruleset.getVariables();
		List resultVariablesList = new ArrayList();

		while (iteratorOnVariables.hasNext()) {
			Variable variable = (Variable) iteratorOnVariables.next();
			//check if this variable is referred to in the rule's conditions
			if (isThisVariableUsedInTheConditionsOfRule(abstractRule, variable.getName())) {
				resultVariablesList.add(variable.getName());
			}
		}

		return (String[]) resultVariablesList.toArray(new String[resultVariablesList.size()]);
	}

	  /**
	   *  <p>
	   *       return the names of all variables used in the rule.
	   *  </p>
	   * @param abstractRuleset represents the parent ruleset
	   * @param abstractRule represents the rule INSTANCE which is to be introspected.
	   * @return the String array containing names of variables used in the rule.
	   * @exception IllegalArgumentException if the ruleset or the rule passed is null
	   */
	public static String[] getVariablesUsedInTheRule(AbstractRuleset abstractRuleset, AbstractRule abstractRule) {
		if (abstractRuleset == null) {
			throw new IllegalArgumentException("Ruleset can not be null");
		}

		if (abstractRule == null) {
			throw new IllegalArgumentException("Rule can not be null");
		}

		Ruleset ruleset = (Ruleset) abstractRuleset;
		ActionRule rule = (ActionRule) abstractRule;
		Iterator iteratorOnVariables = ruleset.getVariables();
		List resultVariablesList = new ArrayList();

		while (iteratorOnVariables.hasNext()) {
			Variable variable = (Variable) iteratorOnVariables.next();
			//check if this variable is referred to anywhere in the rule
			if (isThisVariableUsedInTheRule(abstractRule, variable.getName())) {
				resultVariablesList.add(variable.getName());
			}
		}

		return (String[]) resultVariablesList.toArray(new String[resultVariablesList.size()]);
	}

	  /**
		* <p>
		* return the list of xpaths for the schema matching the name passed in
		* on the conditions of the specified rule.
		* </p>
		*
		* @param abstractRule represents the rule INSTANCE which is to be introspected.
		* @param schemaName represents the name of the schema whose xpath are required to be returned.
		*
		* @return the String array containing the xpath list as described
		* @exception IllegalArgumentException if the rule passed is null
		*/
	public static String[] getXpathsOfSchemaReferredInConditionsOfRule(AbstractRule abstractRule, String schemaName) {
		if (abstractRule == null) {
			throw new IllegalArgumentException("Rule can not be null");
		}

		List resultXpathsList = new ArrayList();
		ActionRule rule = (ActionRule) abstractRule;
		Vector factsInRule = rule.getLHS();
		// A rule with no left-hand vector yields an empty array rather than failing.
		if (factsInRule != null) {
			for (int i = 0; i < factsInRule.size(); i++) {
				Fact fact = (Fact) factsInRule.get(i);
				populateXpathListStartingFromAFact(fact, resultXpathsList, schemaName);
			}
		}
		return (String[]) resultXpathsList.toArray(new String[resultXpathsList.size()]);
	}

		/**
		* <p>
		* return the list of xpaths for the schema matching the name passed in
		* on the actions of the specified rule.
		* </p>
		*
		* @param abstractRule represents the rule INSTANCE which is to be introspected.
		* @param schemaName represents the name of the schema whose xpath are required to be returned.
		*
		* @return the String array containing the xpath list as described
		*/

	public static String[] getXpathsOfSchemaReferredToInActionsOfRule(AbstractRule abstractRule, String schemaName) {
		ActionRule rule = (ActionRule) abstractRule;
		List resultXpathsList = new ArrayList();

		List actions = rule.getRHS();
		for (int i = 0; i < actions.size(); i++) {
			Object obj = actions.get(i);
			if (obj instanceof Action) {
				Action action = (Action) obj;
				// An action with no assignment value is searched through its arguments. An
				// assignment action is searched only through its assigned expression; its
				// arguments are not visited.
				if (action.getAssignmentValue() == null) {
					Enumeration en = action.getArguments();
					while (en.hasMoreElements()) {
						Argument argument = (Argument) en.nextElement();
						populateXpathListStartingFromAnArgument(argument, resultXpathsList, schemaName);
					}

				} else {
					// An assignment with no expression adds nothing.
					if ((action.getAssignmentValue().getValue()) != null) {
						Expression exp = (action.getAssignmentValue().getValue());
						populateXpathListStartingFromAnExp(exp, resultXpathsList, schemaName);
					}
				}
			} else if (obj instanceof XmlAction) {
				XmlAction xmlaction = (XmlAction) obj;
				for (int j = 0; j < xmlaction.getArgumentsList().size(); j++) {
					Argument argument = (Argument) xmlaction.getArgumentsList().get(j);
					populateXpathListStartingFromAnArgument(argument, resultXpathsList, schemaName);
				}
			}
		}

		return (String[]) resultXpathsList.toArray(new String[resultXpathsList.size()]);
	}

	  /**
	   *  <p>
	   *       return true if the rule is "effective" as of the given date.
	   *  </p>
	   * @param abstractRule represents the rule INSTANCE which is to be introspected.
	   * @param cal represents the date which we wish to query against
	   * @return true if the rule is "effective" as of the date represented by the input parameter cal.
	   * @exception IllegalArgumentException if the rule passed is null
	   */

	public static boolean isRuleEffectiveAsOfCal(AbstractRule abstractRule, Calendar cal) {

		if (abstractRule == null) {
			throw new IllegalArgumentException("Rule can not be null");
		}

		ActionRule rule = (ActionRule) abstractRule;
		EffectiveDateAndTime dateAndTime = rule.getEffectiveDateAndTime();

		dateAndTime.convertToLong();
		// The answer depends entirely on how the effective date checks the calendar passed in.
		return dateAndTime.isEffective(cal);
	}

	  /**
	   *  <p>
	   *        return true if the rule is "effective" as of the current date.
	   *  </p>
	   * @param abstractRule represents the rule INSTANCE which is to be introspected.
	   * @return true if the rule is "effective" as of the current date.
	   * @exception IllegalArgumentException if the rule passed is null
	   */

	public static boolean isRuleEffectiveAsOfNow(AbstractRule abstractRule) {
		if (abstractRule == null) {
			throw new IllegalArgumentException("Rule can not be null");
		}

		ActionRule rule = (ActionRule) abstractRule;
		EffectiveDateAndTime dateAndTime = rule.getEffectiveDateAndTime();

		dateAndTime.convertToLong();
		// The current time is taken in the default time zone and locale.
		return dateAndTime.isEffective(Calendar.getInstance());
	}

	  /**
	   *  <p>
	   *
	   *    return true if the rule is involved as a lower rule in any mutex i.e.
	   *    could get suppressed by some other rule within the ruleset.
	   *
	   *  </p>
	   * @param abstractRuleset represents the parent ruleset
	   * @param abstractRule represents the rule INSTANCE which is to be introspected.
	   * @return true if the rule is involved as a lower rule in any mutex i.e.  could get suppressed by some other rule within the ruleset.
	   * @exception IllegalArgumentException if the ruleset or the rule passed is null
	   */
	public static boolean isRuleInvolvedAsLowerRuleInMutex(AbstractRuleset abstractRuleset, AbstractRule abstractRule) {
		if (abstractRuleset == null) {
			throw new IllegalArgumentException("Ruleset can not be null");
		}
		if (abstractRule == null) {
			throw new IllegalArgumentException("Rule can not be null");
		}
		// Matching is by name only.
		return isRuleInvolvedAsLowerRuleInMutex(abstractRuleset, abstractRule.getName());
	}

	  /**
	   * <p>
	   *
	   *  return true if the rule is involved as a lower rule in any mutex i.e.
	   *  could get suppressed by some other rule within the ruleset.
	   *
	   *  </p>
	   *
	   * @param abstractRuleset represents the parent ruleset
	   * @param ruleName represents the name of the rule which is to be introspected.
	   * @return true if the rule is involved as a lower rule in any mutex i.e.
	   * could get suppressed by some other rule within the ruleset.
	   * @exception IllegalArgumentException if the ruleset or the rule name passed is null
	   */

	public static boolean isRuleInvolvedAsLowerRuleInMutex(AbstractRuleset abstractRuleset, String ruleName) {
		if (abstractRuleset == null) {
			throw new IllegalArgumentException("Ruleset can not be null");
		}
		if (ruleName == null) {
			throw new IllegalArgumentException("Rule name can not be null");
		}
		Ruleset rs = (Ruleset) abstractRuleset;
		//iterate over all mutex predicates looking for one which has
		//this name as the lower rule
		Iterator mutexListIterator = rs.getMutexRules();
		while (mutexListIterator.hasNext()) {
			MutexRule mutexRule = (MutexRule) mutexListIterator.next();
			String lowerRuleName = mutexRule.getRulelower();
			// Only an exact name on the lower side counts. An entry with "*" on the lower side
			// does not make this return true unless the name passed in is "*".
			if (lowerRuleName.equals(ruleName)) {
				return true;
			}
		}
		return false;
	}

	  /**
	  * <p>
	  *  return true if the rule uses the variable of specified name in its rhs ( actions ).
	  *  To check if the said variable is used anywhere in the rule then use
	  *  {@link #isThisVariableUsedInTheRule}.
	  * </p>
	  * @param abstractRule represents the rule INSTANCE which is to be introspected.
	  * @param varName represents the name of the variable that we want to check for.
	  * @return  true if the rule uses the variable of specified name in its actions.
	  * @exception IllegalArgumentException if the rule passed or the var name is null
	  *
	  */

	public static boolean isThisVariableUsedInTheActionsOfRule(AbstractRule abstractRule, String varName) {
		if (abstractRule == null) {
			throw new IllegalArgumentException("Rule can not be null");
		}
		if (varName == null) {
			throw new IllegalArgumentException("Variable name can not be null");
		}

		ActionRule rule = (ActionRule) abstractRule;
		// A new counter for each call keeps counts from earlier calls out of this answer.
		CountVariableOccurencesOperation countVariablesOpr = new CountVariableOccurencesOperation();
		List rhs = rule.getRHS();
		for (int j = 0; j < rhs.size(); j++) {
			Object ob = rhs.get(j);
			// Only these three action kinds are walked; any other entry on the right-hand side is
			// ignored when counting.
			if (ob instanceof Action) {
				Action action = (Action) ob;
				action.doRecursive(countVariablesOpr);
			} else if (ob instanceof XmlAction) {
				XmlAction xmlAction = (XmlAction) ob;
				xmlAction.doRecursive(countVariablesOpr);
			} else if (ob instanceof RefAction) {
				RefAction refAction = (RefAction) ob;
				refAction.doRecursive(countVariablesOpr);
			}
		}

		int count = countVariablesOpr.getCount(varName);
		// Any count of one or more means the variable is used.
		if (count >= 1) {
			return true;
		} else {
			return false;
		}
	}

	  /**
	   * <p> return if this variable is used in the conditions of the rule
	   * </p>
	   *
	   * @param abstractRule represents the rule INSTANCE which is to be introspected.
	   * @param varName represents the name of the variable that we want to check for.
	   *
	   * @return true if this variable is used in the conditions of the rule
	   *
	   * @exception IllegalArgumentException if the rule passed or the var name is null
	   */

	public static boolean isThisVariableUsedInTheConditionsOfRule(AbstractRule abstractRule, String varName) {
		if (abstractRule == null) {
			throw new IllegalArgumentException("Rule can not be null");
		}
		if (varName == null) {
			throw new IllegalArgumentException("Variable name can not be null");
		}

		ActionRule rule = (ActionRule) abstractRule;
		CountVariableOccurencesOperation countVariablesOpr = new CountVariableOccurencesOperation();
		Vector lhs = rule.getLHS();
		for (int j = 0; j < lhs.size(); j++) {
			((Fact) lhs.get(j)).doRecursive(countVariablesOpr);
		}
		int count = countVariablesOpr.getCount(varName);
		if (count >= 1) {
			return true;
		} else {
			return false;
		}
	}

	  /**
	   * <p>
	   *     return if this variable is used in the rule either in lhs ( in conditions ) or rhs( actions ) i.e.
	   *     in either of the two then true. To check if the said variable is used only in the actions of the rule
	   *     then use {@link #isThisVariableUsedInTheActionsOfRule}
	   *
	   * </p>
	   *
	   * @param abstractRule represents the rule INSTANCE which is to be introspected.
	   * @param varName represents the name of the variable that we want to check for.
	   *
	   * @return true if the variable is used anywhere in the rule
	   *
	   * @exception IllegalArgumentException if the rule passed or the var name is null
	   */

	public static boolean isThisVariableUsedInTheRule(AbstractRule abstractRule, String varName) {
		if (abstractRule == null) {
			throw new IllegalArgumentException("Rule can not be null");
		}
		if (varName == null) {
			throw new IllegalArgumentException("Variable name can not be null");
		}

		ActionRule rule = (ActionRule) abstractRule;
		CountVariableOccurencesOperation countVariablesOpr = new CountVariableOccurencesOperation();
		// One walk covers both conditions and actions, so a use on either side gives true.
		rule.doRecursive(countVariablesOpr);
		int count = countVariablesOpr.getCount(varName);
		if (count >= 1) {
			return true;
		} else {
			return false;
		}
	}

	private static void populateXpathListStartingFromAFact(Fact fact, List xpathsList, String schemaName) {
		// type 0 is a simple fact, 1 a nested AND fact, 2 a nested OR fact
		if (fact.getType() == Fact.SIMPLE_FACT) {
			SimpleFact simplefact = (SimpleFact) fact;
			Expression lvalue = simplefact.getLValue();
			Expression rvalue = simplefact.getRValue();
			populateXpathListStartingFromAnExp(lvalue, xpathsList, schemaName);
			populateXpathListStartingFromAnExp(rvalue, xpathsList, schemaName);
		} else if (fact.getType() == Fact.AND_FACT) {
			AndFact andFact = (AndFact) fact;
			Vector factVector = andFact.getFactVector();
			for (int j = 0; j < factVector.size(); j++) {
				populateXpathListStartingFromAFact((Fact) factVector.get(j), xpathsList, schemaName);
			}
		} else if (fact.getType() == Fact.OR_FACT) {
			OrFact orFact = (OrFact) fact;
			Vector factVector = orFact.getFactVector();
			for (int j = 0; j < factVector.size(); j++) {
				populateXpathListStartingFromAFact((Fact) factVector.get(j), xpathsList, schemaName);
			}
		}
	}

	// a primitive holds no xpath, so there is nothing to collect
	private static void populateXpathListStartingFromAPrimitive(Primitive primitive, List xpathsList, String schemaName) {
	}

	private static void populateXpathListStartingFromAReference(Reference reference, List xpathsList, String schemaName) {
		Iterator it = reference.getArguments();
		// Each argument of a reference may hold further references and is searched in turn.
		while (it.hasNext()) {
			populateXpathListStartingFromAnArgument((Argument) it.next(), xpathsList, schemaName);
		}
	}

	private static void populateXpathListStartingFromAnArgument(Argument argument, List xpathsList, String schemaName) {
		populateXpathListStartingFromAnExp(argument.getValue(), xpathsList, schemaName);
	}

	private static void populateXpathListStartingFromAnExp(Expression exp, List xpathsList, String schemaName) {
		// Only SimpleExp and SimpleExpList are searched. A null or any other kind of expression
		// adds nothing.
		if ((exp != null) && (exp instanceof SimpleExp)) {
			SimpleExp simpleExp = (SimpleExp) exp;
			// type 0 is a primitive, 1 a reference, 2 a variable reference, 3 an xml reference
			if (simpleExp.getType() == SimpleExp.REFERENCE) {
				Reference reference = simpleExp.getReferenceValue();
				populateXpathListStartingFromAReference(reference, xpathsList, schemaName);
			} else if (simpleExp.getType() == SimpleExp.PRIMITIVE) {
				Primitive primitive = simpleExp.getPrimitiveValue();
				populateXpathListStartingFromAPrimitive(primitive, xpathsList, schemaName);
			} else if (simpleExp.getType() == SimpleExp.XML_REFERENCE) {
				XmlReference xmlReference = simpleExp.getXmlReferenceValue();
				populateXpathListStartingFromAnXMLReference(xmlReference, xpathsList, schemaName);
			} else if (simpleExp.getType() == SimpleExp.VARIABLE_REFERENCE) {
				VariableReference varReference = simpleExp.getVariableReferenceValue();
				Iterator it = varReference.getArguments();
				while (it.hasNext()) {
					Argument arg = (Argument) it.next();
					populateXpathListStartingFromAnArgument(arg, xpathsList, schemaName);
				}
			}
		} else if ((exp != null) && (exp instanceof SimpleExpList)) {
			SimpleExpList simpleExpList = (SimpleExpList) exp;
			List listOfSimpleExps = simpleExpList.getList();
			// Each element of a list is searched in order, so the xpaths come out in list order.
			for (int k = 0; k < listOfSimpleExps.size(); k++) {
				populateXpathListStartingFromAnExp((Expression) listOfSimpleExps.get(k), xpathsList, schemaName);
			}
		}
	}

	private static void populateXpathListStartingFromAnXMLReference(XmlReference xmlReference, List xpathsList, String schemaName) {
		// The xpath is added before the arguments are searched, so an outer reference comes before
		// any references nested in its arguments. Every match is added, even if the same xpath was
		// already found.
		if (xmlReference.getSchemaName().equals(schemaName)) {
			xpathsList.add(xmlReference.getXpath());
		}
		// Arguments are searched whatever the schema of this reference, because a nested reference
		// may use the requested schema.
		Iterator it = xmlReference.getArguments();
		while (it.hasNext()) {
			Argument arg = (Argument) it.next();
			populateXpathListStartingFromAnArgument(arg, xpathsList, schemaName);
		}
	}
}
