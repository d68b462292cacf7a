package com.melsanix.qrules.rom;

import com.melsanix.qrules.util.Comparator;

import java.io.Serializable;
import java.util.List;

/**
 * For the internal representation of the condition values of a rule table.
 * Condition value is represented using two entities : expression and
 * comparator. The truth value of the condition value for a particular run time
 * value depends on whether expression value satisfies the comparator rule with
 * the run time value.
 * 
 */

public class ConditionValue implements Serializable, Cloneable {
	/**
	 * @return a copy of this condition value object.
	 */
	public Object clone() throws CloneNotSupportedException {
		// The expression is cloned so the copy does not share it; the id and the comparator string
		// keep the same references.
		ConditionValue value = (ConditionValue) super.clone();
		if (fExpression != null) {
			value.fExpression = (Expression) fExpression.clone();
		}
		return value;
	}

	public void doRecursive(RecursiveOperation recursiveOperation) {
		recursiveOperation.operateOnConditionValue(this);

		if (fExpression != null) {
			fExpression.doRecursive(recursiveOperation);
		}
	}

	/**
	 * Ids are not compared, which lets the stub look up values by content.
	 */
	public boolean equals(Object conditionValue) {
		if ((conditionValue instanceof ConditionValue)) {
			if (this == conditionValue) {
				return true;
			}

			ConditionValue cValue = (ConditionValue) conditionValue;
			// fComparator is dereferenced without a null check, so a value whose comparator was
			// set to null throws here.
			if (!fComparator.equals(cValue.fComparator)) {
				return false;
			}

			if (fExpression != null) {
				if (!fExpression.equals(cValue.fExpression)) {
					return false;
				}
			} else {
				if (cValue.fExpression != null) {
					return false;
				}
			}
		} else {
			return false;
		}

		return true;
	}

	public int hashCode() {
		return fComparator == null ? 0 : fComparator.hashCode();
	}

	/**
	 * @return the comparator for the condition value.
	 */
	public String getComparator() {
		return fComparator;
	}

	/**
	 * @return the expression for the condition value.
	 */
	public Expression getExpression() {
		return fExpression;
	}

	/**
	 * @return the id of this condition value.
	 */
	public String getId() {
		return fId;
	}

	/**
	 * Sets the comparator for this condition value.
	 */
	public void setComparator(String comparator) {
		fComparator = comparator;
	}

	/**
	 * Sets the expression of the condition value.
	 * 
	 * @param expression
	 *            The expression to set.
	 */
	public void setExpression(Expression expression) {
		if (expression == null) {
			throw new IllegalArgumentException("Condition value can not contains null expression");
		}
		fExpression = expression;
	}

	/**
	 * Sets the id of this condition value.
	 * 
	 * @param id
	 *            The id to set.
	 */
	public void setId(String id) {
		if (id == null) {
			throw new IllegalArgumentException("Id can not be null");
		}

		if (id.trim().length() == 0) {
			throw new IllegalArgumentException("Id can not be a blank String");
		}
		fId = id;
	}

	/**
	 * Returns the short form of this condition value: the comparator's short
	 * form (omitted for "Equals") followed by the expression.
	 */
	public String toString() {
		if (fExpression == null) {
			return "";
		}

		String comparatorPrefix = Comparator.getShortForm(fComparator);
		StringBuffer buffer = new StringBuffer(30);
		// The "Equals" comparator is left out of the text, so a plain value renders as just its
		// expression.
		if (fComparator.equals("Equals")) {
			comparatorPrefix = null;
		}

		if (comparatorPrefix != null) {
			buffer.append(comparatorPrefix.trim());
			buffer.append(" ");
		}

		if (fExpression instanceof SimpleExpList) {
			// A between-style list is rendered from its first two entries only, for example "10
			// and 20"; fewer than two entries throws.
			if (fComparator.equals("Between") || fComparator.equals("Not Between")) {
				List expList = ((SimpleExpList) fExpression).getList();
				buffer.append(expList.get(0).toString());
				buffer.append(" and ");
				buffer.append(expList.get(1).toString());
			} else {
				List expList = ((SimpleExpList) fExpression).getList();
				buffer.append(expList.get(0).toString());
				// Other lists are joined with ", ", for example [1, 2, 3] gives "1, 2, 3"; an
				// empty list throws at get(0).
				for (int i = 1; i < expList.size() - 1; i++) {
					buffer.append(", ");
					buffer.append(expList.get(i).toString());
				}
				if (expList.size() > 1) {
					buffer.append(", ");
					buffer.append(expList.get(expList.size() - 1).toString());
				}
			}
		} else {
			buffer.append(fExpression.toString());
		}
		return buffer.toString();
	}

	/**
	 * Default constructor.
	 */
	public ConditionValue() {
		// New values default to the "Equals" comparator.
		fComparator = "Equals";
	}

	/**
	 * Field to store the comparator as in Comparator class.
	 */
	private String fComparator;

	/**
	 * Field to store the expression of the condition value.
	 */
	private Expression fExpression = null;

	/**
	 * Id of the condition value
	 */
	private String fId = "";
	
	/**
	 * Holds a run time data structure referenced only from this instance.
	 */
	public Object fProcessedExpression;
}
