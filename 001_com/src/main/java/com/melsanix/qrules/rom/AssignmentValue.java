/*
 * Wraps a single optional value expression: equality, cloning, traversal and the string forms all
 * delegate to that expression, and the string forms give an empty string when it is unset.
 */
package com.melsanix.qrules.rom;

import com.melsanix.qrules.util.CompareUtil;

import java.io.Serializable;

public class AssignmentValue implements Serializable, Cloneable 
{
    private Expression value;
    
    public Object clone() throws CloneNotSupportedException
    {
        AssignmentValue sf = (AssignmentValue)super.clone();
        // Cloning the expression keeps the copy independent of the source value.
        sf.value = this.value != null ? 
            (Expression)this.value.clone() : null;
		return sf;
    }
    
    public void doRecursive(RecursiveOperation recursiveOperation)
    {
        recursiveOperation.operateOnAssignmentValue(this);

        if (value != null)
			value.doRecursive(recursiveOperation);
    }
    
    public boolean equals(Object anotherAssignmentValue)
	{
        if (anotherAssignmentValue == null)
            return false;

		if (this == anotherAssignmentValue)
			return true;
			
		if (!(anotherAssignmentValue instanceof AssignmentValue))
			return false;

		AssignmentValue aValue = (AssignmentValue) anotherAssignmentValue;
        return CompareUtil.compareObjects(value, aValue.value);
	}
    
    public Expression getValue()
    {
		return value;
    }

	public void setValue(Expression expression)
	{
		value = expression;
	}
    
    public String toShortString()
    {
        // Without a resolver this gives the full toString form rather than the value's short form.
        return toString();
    }

    public String toShortString(AliasResolver resolver)
    {
        // Only this overload uses the value's short form, resolving aliases through the given
        // resolver.
        return value != null ? value.toShortString(resolver) : "";
    }

    public String toString()
	{
        return value != null ? value.toString() : "";
	}
}
