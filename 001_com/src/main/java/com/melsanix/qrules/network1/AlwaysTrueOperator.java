package com.melsanix.qrules.network1;

/**
 * An operator which always return true.
 */
public class AlwaysTrueOperator extends Operator
{
    /** The singleton instance used by the world. */
    private static final AlwaysTrueOperator INSTANCE = new AlwaysTrueOperator();
    
    
    /**
     * Disallow instantiation from outside the class.
     */
    private AlwaysTrueOperator()
    {
        // do nothing
    }
    
    /**
     * Returns the singleton instance of this operator.
     * @return A reference to the singleton instance.
     */
    public static final AlwaysTrueOperator getInstance()
    {
        return INSTANCE;
    }
    
    /** 
     * Evalate the comparsiion returning always true.
     */
    public void operateOn( Value p_value1, Value p_value2, MutableValue2 p_returnValue )
    {
        // Ignores both inputs, nulls included.
        p_returnValue.setDataAndType( Boolean.TRUE , 3 );
    }
}
