/*
 * Inclusive range test that takes a MultipleValue holding exactly a lower and an upper bound. It
 * compares them as dates or numbers according to the left value's type.
 */
package com.melsanix.qrules.util;

import java.util.Date;
import java.util.List;

public class Between extends Operator
{
    public boolean call(Value arg1, Value arg2) throws Exception
    {
      if (!(arg2 instanceof MultipleValue))
        throw new IllegalArgumentException("Second argument should be mutiplevalue!");
      MultipleValue mv = (MultipleValue)arg2;
      List rhsValues = mv.getValues();
      // Element 0 is the lower bound and element 1 the upper. Other sizes are rejected rather than
      // guessed at.
      if (rhsValues.size() !=2)
          throw new IllegalArgumentException("Between operator requires two values in the rhs, found: " + rhsValues.size());
      Value rhs1 = (Value)rhsValues.get(0);
      Value rhs2 = (Value)rhsValues.get(1);
      boolean retVal = false;
      // Only the left value's type picks the branch, and the bounds are converted with the same
      // accessor.
      switch(arg1.getType())
      {
      case Value.DATE: // date
        Date d1 = arg1.dateTimeValue();
        Date d2 = rhs1.dateTimeValue();           
        Date d3 = rhs2.dateTimeValue();           
        int val1 = d2.compareTo(d1);
        int val2 = d1.compareTo(d3);

        // Both ends are inclusive: true only when the lower bound compares as -1 or 0 against the
        // value and the value compares as -1 or 0 against the upper bound.
        retVal = ((val1 == -1 || val1 == 0) && (val2 == -1 || val2 == 0));

        break;

      case Value.NUMBER: // number
          Number x = arg1.numberValue();
          Number lhs = rhs1.numberValue();
          Number rhs = rhs2.numberValue();

          // For bounds 1 and 5 and the value 5, val1 is the comparison of 1 with 5 and val2 that
          // of 5 with 5, and both must be -1 or 0 for true.
          val1 = CompareUtil.compare(lhs, x);
          val2 = CompareUtil.compare(x, rhs);

          retVal = ((val1 == -1 || val1 == 0) && (val2 == -1 || val2 == 0));

          break;
      // A null left value and any type other than date or number never fall in range.
      case Value.NULL:
          retVal = false;
          
          break;
      default:
          retVal = false;

      }
      return retVal;
    }
   
  /**
   * Only the MultipleValue form is supported; an array of values always throws.
   */
  public boolean call(Value arg1, Value[] arg2) throws Exception
  {
    throw new UnsupportedOperationException("Between does not support this call");
  }

}
