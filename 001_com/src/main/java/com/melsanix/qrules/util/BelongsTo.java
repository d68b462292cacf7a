/*
 * Membership test built on Equals: the left value belongs if it equals the single right-hand
 * value, or any element of a MultipleValue.
 */
package com.melsanix.qrules.util;

import java.util.List;

class BelongsTo extends Equals
{
    public boolean call(Value arg1, Value arg2) throws Exception
    {
      if (!(arg2 instanceof MultipleValue))
        return super.call(arg1, arg2); //Just a single value on the rhs this is just equals
      else 
      {
        if (arg2 instanceof MultipleValue)
        {
          List temp = ((MultipleValue)arg2).getValues();
          // Stops at the first equal element; an empty list gives false.
          for  (int i = 0; i < temp.size(); i++)
          {
            if (super.call(arg1, (Value)temp.get(i)))
              return true;
          }
          return false;
        }
        else return false;
      }         
    }
  
    public String getName() { return "bt"; }
}
