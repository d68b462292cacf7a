/*
 * Chooses the greater-than Operator for a value type code. Numeric, string, char and date codes
 * share the strict comparator, and the object code gets a comparator that tolerates non-comparable
 * data. Boolean, void, null and any codes get the false operator. Both comparators are created
 * once in static fields and shared by every caller, and each writes a Boolean tagged with type
 * code 3 into the result. An unlisted code throws IllegalArgumentException.
 */
package com.melsanix.qrules.network1;

public class ComparatorFactory {
	
	private static final StrictGreaterComparator strictComparator
		= new StrictGreaterComparator();

	private static final SafeGreaterComparator safeComparator
		= new SafeGreaterComparator();

	private ComparatorFactory() {
		
	}
	                
	public static Operator forType(int type) {
		Operator retVal = null;
		
		switch(type) {
			case BvValueTypes.SHORT_TYPE:
			case BvValueTypes.BYTE_TYPE:
			case BvValueTypes.INT_TYPE:
			case BvValueTypes.LONG_TYPE:
			case BvValueTypes.FLOAT_TYPE:
			case BvValueTypes.DOUBLE_TYPE:
			case BvValueTypes.STRING_TYPE:
			case BvValueTypes.CHAR_TYPE:
			case BvValueTypes.DATE_TYPE:
				retVal = strictComparator;
				break;
			case BvValueTypes.BOOLEAN_TYPE:
				retVal = FalseOperator.getInstance();
				break;
			case BvValueTypes.OBJECT_TYPE:
				retVal = safeComparator;
				break;
			case BvValueTypes.VOID_TYPE:
			case BvValueTypes.NULL_TYPE:
			case BvValueTypes.ANY_TYPE:
				retVal = FalseOperator.getInstance();
				break;
			default:
				throw new IllegalArgumentException("Unknown type: "+type);
		}
		return retVal;
	}
	
	private static class StrictGreaterComparator extends Operator {

		StrictGreaterComparator() {
		
		}
		
		/**
		 * TRUE only when both data are non-null and v1.compareTo(v2) is positive; a null on either
		 * side gives FALSE instead of an exception.
		 */
		public void operateOn(Value v1, Value v2, MutableValue2 result) {
			boolean val = false;
			if (v1.fData != null && v2.fData != null) {
				val = (((Comparable)v1.fData).compareTo(v2.fData) > 0);
			}
			result.setDataAndType(val ? Boolean.TRUE :Boolean.FALSE, 
				3);
		}
	}
	
	private static class SafeGreaterComparator extends Operator {

		SafeGreaterComparator() {
		
		}
		
		/**
		 * Both data must be Comparable, otherwise FALSE; a ClassCastException from compareTo, e.g.
		 * Integer against String, is caught and also gives FALSE.
		 */
		public void operateOn(Value v1, Value v2, MutableValue2 result) {
			boolean val = false;
			try {
				if (v1.fData instanceof Comparable && v2.fData instanceof Comparable) {
					val = (((Comparable)v1.fData).compareTo(v2.fData) > 0);
				}	
			} catch (ClassCastException e) {
				
			}
			result.setDataAndType(val ? Boolean.TRUE :Boolean.FALSE, 
				3);
		}
	}
}
