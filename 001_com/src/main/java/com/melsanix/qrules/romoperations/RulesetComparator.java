package com.melsanix.qrules.romoperations;

import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.RulePriority;
import com.melsanix.qrules.rom.Variable;

import java.util.Comparator;

/**
 * A utility class for sorting rules or variables in a ruleset
 * 
 */
public class RulesetComparator implements Comparator {

	/**
	 * Sort by rule name ascending
	 */
	public static final int SORT_RULE_BY_NAME_ASCENDING = 0;
	/**
	 * Sort by rule name descending
	 */
	public static final int SORT_RULE_BY_NAME_DESCENDING = 1;
	/**
	 * Sort by rule priority ascending
	 */
	public static final int SORT_RULE_BY_PRIORITY_ASCENDING = 2;
	/**
	 * Sort by rule priority descending
	 */
	public static final int SORT_RULE_BY_PRIORITY_DESCENDING = 3;
	/**
	 * Sort by variable name ascending
	 */
	public static final int SORT_VARIABLE_BY_NAME_ASCENDING = 4;
	/**
	 * Sort by variable name descending
	 */
	public static final int SORT_VARIABLE_BY_NAME_DESCENDING = 5;
	/**
	 * Mode values 0 to 5 pick the compared type and direction; any other value makes every pair
	 * compare equal.
	 */
	private int mode = SORT_RULE_BY_NAME_ASCENDING;

	/**
	 * Creates a new RulesetComparator instance in the given 
	 * sort mode.
	 * @param mode comparator mode
	 */
	public RulesetComparator(int mode) {
		this.mode = mode;
	}

	/**
	 * Compares its two rules or variables for order. Returns a negative integer,
	 * zero, or a positive integer as the first argument is less than, equal to, or 
	 * greater than the second.
	 * @param object1 object representing the first rule or variable
	 * @param object2 object representing the second rule or variable
	 * @return a negative integer, zero, or a positive integer as object1 is
	 * 	       less than, equal to, or greater than object2; 0 for an unknown mode.
	 */
	public int compare(Object object1, Object object2) {
		int ret = 0;
		switch (mode) {
			case SORT_RULE_BY_NAME_ASCENDING: {
				ActionRule firstRule = (ActionRule) object1;
				ActionRule secondRule = (ActionRule) object2;
				// Names are compared ignoring case, so "Alpha" and "alpha" tie; a null name throws
				// NullPointerException.
				ret = firstRule.getName().compareToIgnoreCase(secondRule.getName());
				break;
			}
			case SORT_RULE_BY_NAME_DESCENDING: {
				ActionRule firstRule = (ActionRule) object1;
				ActionRule secondRule = (ActionRule) object2;
				// Descending is the negated ascending result; negating never overflows here
				// because compareToIgnoreCase returns a character or length difference.
				ret = -firstRule.getName().compareToIgnoreCase(secondRule.getName());
				break;
			}
			case SORT_RULE_BY_PRIORITY_ASCENDING: {
				ActionRule firstRule = (ActionRule) object1;
				ActionRule secondRule = (ActionRule) object2;
				// Priority and sub-priority are compared together through RulePriority, so
				// sub-priority only breaks ties as RulePriority defines.
				ret = new RulePriority(firstRule.getPriority(), firstRule.getSubPriority()).compareTo(new RulePriority(
						secondRule.getPriority(), secondRule.getSubPriority()));
				break;
			}
			case SORT_RULE_BY_PRIORITY_DESCENDING: {
				ActionRule firstRule = (ActionRule) object1;
				ActionRule secondRule = (ActionRule) object2;
				ret = -new RulePriority(firstRule.getPriority(), firstRule.getSubPriority()).compareTo(new RulePriority(
						secondRule.getPriority(), secondRule.getSubPriority()));
				break;
			}
			case SORT_VARIABLE_BY_NAME_ASCENDING: {
				// The variable modes cast to Variable, so the list must contain only variables; a
				// rule here throws ClassCastException.
				Variable firstVariable = (Variable) object1;
				Variable secondVariable = (Variable) object2;
				ret = firstVariable.getName().compareToIgnoreCase(secondVariable.getName());
				break;
			}
			case SORT_VARIABLE_BY_NAME_DESCENDING: {
				Variable firstVariable = (Variable) object1;
				Variable secondVariable = (Variable) object2;
				ret = -firstVariable.getName().compareToIgnoreCase(secondVariable.getName());
				break;
			}
		}
		return ret;
	}
}
