package com.melsanix.qrules.network1;

/**
 * Operator which tests if the first value contains a reference to an object.
 */
public class NotNullOperator extends Operator
{
    /** The instance used by this VM. */
    private static final NotNullOperator INSTANCE = new NotNullOperator();
    
    /**
     * Disallow instantiation from outside the class.
     */
    private NotNullOperator()
    {
        // do nothing
    }
    
    /**
     * Returns the only instance of this class used by the world.
     * @return The only instance of this class.
     */
    public static final NotNullOperator getInstance()
    {
        return INSTANCE;
    }
    
    
    /**
     * Test if the first value contains a reference to an object.
     * Stores true in the return value if the left value contains a reference, false otherwise.
     */
    public void operateOn( Value p_leftValue , Value p_rightValue , MutableValue2 p_returnValue )
    {
        // Only the left value is checked; the right value is ignored and may be anything.
        p_returnValue.setDataAndType( p_leftValue.fData != null ? Boolean.TRUE : Boolean.FALSE , 3 );
    }
}
