/*
 * Represents an argument as a name, type, datatype and value expression. Equality compares all
 * four fields, while the string forms show only the value, or nothing when it is unset. clone
 * copies the fields and deep-copies the expression.
 */
package com.melsanix.qrules.rom;

import com.melsanix.qrules.util.CompareUtil;

import java.io.Serializable;

public class Argument implements Serializable, Cloneable
{
    private String datatype = null;
    private String name = null;
    private String type = null;
    private Expression value = null;

    public Object clone() throws CloneNotSupportedException
    {
        // Argument extends Object, so super.clone copies the fields; the strings can be shared
        // because they are immutable, but the expression is cloned so the two arguments do not
        // share it.
        Argument arg = (Argument) super.clone();
        arg.value = value != null ? (Expression) value.clone() : null;
        return arg;
    }

    /**
     * Called from the doRecursive of the task actions in this package; the operation sees the
     * argument before its value.
     */
    void doRecursive(RecursiveOperation oper)
    {
        oper.operateOnArgument(this);
        if (value != null)
            value.doRecursive(oper);
    }

    public boolean equals(Object someArgument)
    {
        if (someArgument == null)
            return false;
        else if (someArgument == this)
            return true;
        else if (!(someArgument instanceof Argument))
            return false;

        Argument args = (Argument) someArgument;

        // Two arguments are equal only when name, type, datatype and value all match under
        // CompareUtil.compareObjects.
        boolean sameArgument = true;
        sameArgument = sameArgument && CompareUtil.compareObjects(this.name, args.name);
        sameArgument = sameArgument && CompareUtil.compareObjects(this.type, args.type);
        sameArgument = sameArgument && CompareUtil.compareObjects(this.datatype, args.datatype);
        sameArgument = sameArgument && CompareUtil.compareObjects(this.value, args.value);

        return sameArgument;
    }

    public String getDataType()
    {
        return datatype;
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }

    public Expression getValue()
    {
        return value;
    }

    public static void main(String[] args)
    {
        Argument a1 = new Argument();
        a1.name = "junk";

        new Argument();
    }

    public void setDataType(String type)
    {
        this.datatype = type;
    }

    public void setName(String argumentName)
    {
        this.name = argumentName;
    }

    public void setType(String argumentType)
    {
        this.type = argumentType;
    }

    public void setValue(Expression expression)
    {
        this.value = expression;
    }

    public String toShortString()
    {
        // Returns an empty string when no value is set, so an unset value adds nothing when an
        // owning action joins argument strings.
        return value != null ? value.toShortString() : "";
    }

    public String toShortString(AliasResolver resolver)
    {
        return value != null ? value.toShortString(resolver) : "";
    }

    public String toString()
    {
        return value != null ? value.toString() : "";
    }

}
