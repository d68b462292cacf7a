package com.melsanix.qrules.rom;

import com.melsanix.qrules.util.CompareUtil;
import com.melsanix.qrules.util.ConditionValueParser;
import com.melsanix.qrules.util.PrimitiveUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Header object of a decision table. It contains the header details of a rule
 * table as well as a list of condition values.
 */

public class ConditionStub implements Serializable, Cloneable {
	/**
	 * Adds a condition value at the end of the list of condition values. This
	 * method is synchronized to keep the list and the map consistent in a
	 * multithreaded environment.
	 * 
	 * @param conditionValue
	 *            the condition value to be added at the end of the list of
	 *            condition values
	 */
	public synchronized void addConditionValue(ConditionValue conditionValue) {
		// Both checks below compare against every existing entry, so adding n values costs O(n^2)
		// comparisons in total.
		String value;
		String id;

		// A value whose id is null, blank or already present, or whose short form matches an
		// existing one, is rejected before either collection is touched, so the list and the map
		// never disagree.
		if (conditionValue == null) {
			throw new IllegalArgumentException("ConditionValue can not be null");
		}

		id = conditionValue.getId();
		value = conditionValue.toString();

		if (id == null) {
			throw new IllegalArgumentException(
					"ConditionValue can not have id as null");
		}

		if (id.trim().length() == 0) {
			throw new IllegalArgumentException(
					"ConditionValue can not have id as blank String");
		}

		// Check for duplicate Ids and duplicate values
		for (int i = 0; i < fConditionValues.size(); i++) {
			ConditionValue cv = getConditionValueAt(i);
			String cvId = cv.getId();

			if (cvId.equals(id)) {
				throw new IllegalArgumentException("Duplicate condition value id: new CV"
						+ conditionValue.toString() + " with Id:" + cvId + ":"
						+ "old CV " + cv.toString() + " with Id:" + id + " in CS "
						+ this.toString());
			}

			String cvValue = cv.toString();
			// A value with no expression renders as "", so only one such value can be held per
			// stub.
			if (cvValue != null && cvValue.equals(value)) {
				throw new IllegalArgumentException("Two Condition value can not have same value: "
						+ cvValue + " in CS " + this.toString());
			}
		}
		// The list keeps insertion order for index access and the map gives lookup by id; both
		// must be updated together.
		fConditionValues.add(conditionValue);
		fConditionValuesById.put(conditionValue.getId(), conditionValue);
	}

	/**
	 * Clones this object. This method clones all the objects recursively to get
	 * the deep clone type of behavior.
	 * 
	 * @throws CloneNotSupportedException
	 *             if clone is not supported
	 * @return the cloned object of condition stub
	 * @see #addConditionValue(ConditionValue)
	 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone() copies only references, so the list and map would be shared with the
		// original until they are replaced below.
		ConditionStub cStub = (ConditionStub) super.clone();
		if (fLValue != null) {
			cStub.fLValue = (Expression) fLValue.clone();
		}

		// to put back all condition values, add them to a empty list
		// so that space is not wasted
		cStub.fConditionValuesById = new HashMap((int) (fConditionValues.size() * 1.5));
		cStub.fConditionValues = new ArrayList((int) (fConditionValues.size() * 1.5));

		// Each value is cloned and then re-added through addConditionValue, which rebuilds the map
		// from the new copies and reapplies the duplicate checks.
		List temp = CloneUtil.cloneConditionValuesList(fConditionValues);
		for (int i = 0; i < temp.size(); i++) {
			cStub.addConditionValue((ConditionValue) temp.get(i));
		}
		return cStub;
	}

	/**
	 * Navigates recursively on the object model using the passed object. For
	 * details see the <code>RecursiveOperation</code>,
	 * <code>Visitor</code> patterns, and <code>Iterator</code> patterns.
	 * 
	 * @param recursiveOperation
	 *            The <code>RecursiveOperation</code> object to be operated
	 *            on this ConditionStub object.
	 */

	public void doRecursive(RecursiveOperation recursiveOperation) {
		// The stub is visited before its lvalue and then its condition values in list order, so a
		// visitor sees parents before children.
		recursiveOperation.operateOnConditionStub(this);

		if (fLValue != null) {
			fLValue.doRecursive(recursiveOperation);
		}

		Iterator it = fConditionValues.iterator();
		while (it.hasNext()) {
			ConditionValue cValue = (ConditionValue) it.next();
			cValue.doRecursive(recursiveOperation);
		}

	}

	/**
	 * Compares objects for equality. It is implemented only for ConditionStub
	 * objects.
	 * 
	 * @param conditionStub
	 *            the object to which comparison is to be made.
	 * @return true if objects are equal else false.
	 */
	public boolean equals(Object conditionStub) {
		boolean isEquals;
		if ((conditionStub instanceof ConditionStub)) {
			if (this == conditionStub) {
				return true;
			}

			ConditionStub cStub = (ConditionStub) conditionStub;
			int cvCount = getConditionValueCount();
			// Only fName, fType, fLValue and the value count take part; fId and
			// fProcessedExpression are not compared.
			isEquals = CompareUtil.compareObjects(fName, cStub.fName)
					&& CompareUtil.compareObjects(fType, cStub.fType)
					&& CompareUtil.compareObjects(fType, cStub.fType)
					&& CompareUtil.compareObjects(fLValue, cStub.fLValue)
					&& cvCount == cStub.getConditionValueCount();

			// Values are matched by equals() against the other stub's map, so the same values in a
			// different order still compare equal.
			for (int i = 0; isEquals && i < cvCount; i++) {
				ConditionValue cv = getConditionValueAt(i);
				isEquals = isEquals && cStub.fConditionValuesById.containsValue(cv);
			}
			return isEquals;
		} else {
			return false;
		}
	}

	/**
	 * Returns a hash code consistent with {@link #equals(Object)}.
	 * 
	 * @return the hash code of this condition stub
	 */
	public int hashCode() {
		int hash = getConditionValueCount();
		hash = 31 * hash + (fName == null ? 0 : fName.hashCode());
		hash = 31 * hash + (fType == null ? 0 : fType.hashCode());
		return hash;
	}

	/**
	 * Returns the condition value for the given condition value Id.
	 * 
	 * @param conditionId
	 *            The condition value Id
	 * @return the condition value for the given condition value id.
	 */
	public ConditionValue getConditionValue(String conditionId) {
		// Returns null when no value has this id.
		return (ConditionValue) fConditionValuesById.get(conditionId);
	}

	/**
	 * Returns the condition value at a given index in the list of condition
	 * values.
	 * 
	 * @param index
	 *            The index of the condition value to be returned.
	 * @return the condition value at the given index in the list of condition
	 *         values.
	 */
	public ConditionValue getConditionValueAt(int index) {
		return (ConditionValue) fConditionValues.get(index);
	}

	/**
	 * Returns the count of the number of condition values in this ConditionStub
	 * object.
	 * 
	 * @return the count of the number of condition values in this ConditionStub
	 *         object
	 */
	public int getConditionValueCount() {
		return fConditionValues.size();

	}

	/**
	 * Returns the id of the condition value whose expression and comparator
	 * values matches with the given expression and comparator.
	 * 
	 * @param expression
	 *            Expression of the condition value
	 * @param comparator
	 *            The comparator of the condition value
	 * @return the cvId if match is found else returns null
	 */
	public String getConditionValueIdFor(Expression expression, String comparator) {
		// A throwaway value is built so that ConditionValue.equals() does the match, which
		// compares comparator and expression only and ignores ids.
		ConditionValue tempCv = new ConditionValue();
		tempCv.setExpression(expression);
		tempCv.setComparator(comparator);
		for (int i = 0; i < fConditionValues.size(); i++) {
			ConditionValue cv = (ConditionValue) fConditionValues.get(i);
			if (cv.equals(tempCv)) {
				String cvId = cv.getId();
				return cvId;
			}
		}
		return null;
	}

	/**
	 * Parses the given short form of a condition value and returns the id of
	 * the matching existing condition value.
	 * 
	 * @param value
	 *            short form of condition value in a string format
	 * @return the matching condition value Id, or null if none matches or the
	 *         value can not be parsed
	 */
	public String getConditionValueIdFor(String value) {
		try {
			// The text is parsed using this stub's type, so the same text can parse differently on
			// stubs of different types.
			ConditionValue newCV = new ConditionValueParser().parse(value, fType);
			for (int i = 0; i < fConditionValues.size(); i++) {
				ConditionValue cv = (ConditionValue) fConditionValues.get(i);
				if (cv.equals(newCV)) {
					String cvId = cv.getId();
					return cvId;
				}
			}
			return null;
		} catch (Exception exception) {
			System.err.println("Parse excption has occured: " + exception.getMessage());
		}

		return null;
	}

	/**
	 * Returns the id of condition stub
	 * 
	 * @return the id of condition stub
	 */
	public String getId() {
		return fId;
	}

	/**
	 * Returns the lValue of the condition stub if one exists else returns null.
	 * 
	 * @return the lValue of condition stub
	 */
	public Expression getLValue() {
		return fLValue;
	}

	/**
	 * Returns the name of condition stub
	 * 
	 * @return the name of condition stub
	 */
	public String getName() {
		return fName;
	}

	/**
	 * Returns the type of condition stub
	 * 
	 * @return the type of condition stub
	 */
	public String getType() {
		return fType;
	}

	/**
	 * Removes the condition value with the given condition value Id. This
	 * method is synchronized for thread safety.
	 * 
	 * @param conditionStubId
	 *            condition value id
	 */
	public synchronized void removeConditionValue(String conditionStubId) {
		// The map lookup finds the value first and the list removal uses List.remove(Object),
		// which relies on ConditionValue.equals().
		ConditionValue cValue = (ConditionValue) fConditionValuesById.get(conditionStubId);
		fConditionValues.remove(cValue);
		fConditionValuesById.remove(cValue.getId());
	}

	/**
	 * Removes the condition value at a given index in the list of condition
	 * values. This method is synchronized so as to maintain thread safety.
	 * 
	 * @param index
	 *            the index whose condition value is to be removed
	 */
	public synchronized void removeConditionValueAt(int index) {
		// The id is read from the list entry so the map entry is removed first and both
		// collections stay in step.
		ConditionValue cValue = (ConditionValue) fConditionValues.get(index);
		fConditionValuesById.remove(cValue.getId());
		fConditionValues.remove(index);
	}

	/**
	 * Sets the id of condition stub
	 * 
	 * @param conditionStubId
	 *            id of condition stub
	 */
	public void setId(String conditionStubId) {
		// A null or blank id is rejected; fId starts as "" until this is called.
		if (conditionStubId == null) {
			throw new IllegalArgumentException("Id can not be null");
		}

		if (conditionStubId.trim().length() == 0) {
			throw new IllegalArgumentException("Id can not be a blank String");
		}
		fId = conditionStubId;
	}

	/**
	 * Sets the left hand side expression of condition stub
	 * 
	 * @param lvalue
	 *            left hand side expression
	 */
	public void setLValue(Expression lvalue) {
		if (lvalue == null) {
			throw new IllegalArgumentException("LValue of a condition stub can not be null");
		}
		fLValue = lvalue;
	}

	/**
	 * Sets the name of the condition stub
	 * 
	 * @param conditionStubName
	 *            name of the condition stub
	 */
	public void setName(String conditionStubName) {
		fName = conditionStubName;
	}

	/**
	 * Sets the type of the condition stub.
	 * 
	 * @param typeOfConditionStub
	 *            type of condition stub
	 */
	public void setType(String typeOfConditionStub) {
		// Only types PrimitiveUtil accepts, or exactly "java.util.Date", are allowed; a null
		// argument throws NullPointerException from equals().
		boolean isPrimitive = PrimitiveUtil.canBeTreatedAsPrimitive(typeOfConditionStub);
		boolean isDate = typeOfConditionStub.equals("java.util.Date");
		if (!isPrimitive && !isDate) {
			throw new IllegalArgumentException("Type can be either primitive or String");
		}
		fType = typeOfConditionStub;
	}

	/**
	 * Returns the string representation of this ConditionStub Object. In this
	 * case it returns lvalue if there is one else returns the name of the
	 * ConditionStub.
	 * 
	 * @return string representation of ConditionStub object
	 */
	public String toString() {
		// The lvalue takes precedence over the name; the name is used only when no lvalue is set.
		if (fLValue != null) {
			return fLValue.toString();
		}
		return fName;
	}

	/**
	 * List of all condition values of the ConditionStub
	 */
	private List fConditionValues;

	/**
	 * Map of all condition value for an easy access using the condition value
	 * id
	 */
	private Map fConditionValuesById;

	/**
	 * Id of condition stub
	 */
	private String fId = "";

	/**
	 * left hand side of a condition stub
	 */
	private Expression fLValue;

	/**
	 * Name of the condition stub
	 */
	private String fName = "";
	
	/**
	 * Holds a run time data structure referenced only from this instance.
	 */
	public Object fProcessedExpression;

	/**
	 * type of condition stub
	 */
	private String fType;

	/**
	 * Constructs a ConditionStub
	 */
	public ConditionStub() {
		// The list and map start small and both grow as values are added.
		fConditionValues = new ArrayList(5);
		fConditionValuesById = new HashMap(11);
	}

}
