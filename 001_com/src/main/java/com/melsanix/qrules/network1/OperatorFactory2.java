package com.melsanix.qrules.network1;

/**
 * Maps a value type code to a less-or-equal operator. Operator instances are shared and stateless.
 */
public class OperatorFactory2
{
    /** the singleton instance of the less or equal operator. */
    private static final LessOrEqualOperator lessOrEqual = new LessOrEqualOperator();
    /** the singleton instance of the type checking less or equal operator. */
    private static final SafeLessOrEqualOperator safeLessOrEqual = new SafeLessOrEqualOperator();
    
    /** 
     * Private constructor ensures not instantiatable from other classes. 
     */
    private OperatorFactory2() 
    {
        //do nothing
    }
    
    /**
     * Return an operator suitable for the supplied type.
     * @param p_type The value type for which to return the Operator.
     * @exception IllegalArgumentException The type is unknown or not handleable.
     */
    public static Operator forType( final int p_type )
    {
        Operator retVal = null;
        
        switch( p_type )
        {
            // value types compared directly as Comparables
            case BvValueTypes.SHORT_TYPE:
            case BvValueTypes.BYTE_TYPE:
            case BvValueTypes.INT_TYPE:
            case BvValueTypes.LONG_TYPE:
            case BvValueTypes.FLOAT_TYPE:
            case BvValueTypes.DOUBLE_TYPE:
            case BvValueTypes.STRING_TYPE:
            case BvValueTypes.CHAR_TYPE:
            case BvValueTypes.DATE_TYPE:
                retVal = lessOrEqual;
            
                break;                
            // Types 3 and 11 to 13 get the always-false operator, so a less-or-equal test on them
            // never matches.
            case BvValueTypes.BOOLEAN_TYPE:
                retVal = FalseOperator.getInstance();
                break;
            case BvValueTypes.OBJECT_TYPE:
                // Type 10 gets the type-checking variant, which returns false instead of throwing
                // on values that cannot be compared.
                retVal = safeLessOrEqual;
                break; 
            case BvValueTypes.VOID_TYPE:
            case BvValueTypes.NULL_TYPE:
            case BvValueTypes.ANY_TYPE:
                retVal =  FalseOperator.getInstance();
                break;
            default:
                // Codes outside 0 to 13 are rejected.
                throw new IllegalArgumentException( "Unknown type: "+ p_type );
        }
        
        return retVal;
    }

    static private class LessOrEqualOperator extends Operator
    {
        LessOrEqualOperator() {}
        
        /** do a less or equal test. */
        public void operateOn( Value p_value1, Value p_value2, MutableValue2 p_result )
        {   
            boolean val = false;
            // false if either value is null
            if( p_value1.fData != null && p_value2.fData != null )
                val = ( ( (Comparable)p_value1.fData ).compareTo( p_value2.fData ) <=0 );
            p_result.setDataAndType( val ? Boolean.TRUE : Boolean.FALSE, 3 );
        }
    }
    
    /** 
     * A class which checks the types before invoking a lte operation.
     */
    static private class SafeLessOrEqualOperator extends Operator
    {
        SafeLessOrEqualOperator() {}
        
        /** do a less or equal test. */
        public void operateOn( Value p_value1, Value p_value2, MutableValue2 p_result )
        {   
            boolean val = false;
            try
            {
	            // Null or non-Comparable data, or an incompatible pair, gives false rather than an
	            // exception.
	            if(  p_value1.fData instanceof Comparable  && p_value2.fData instanceof Comparable )
	                val = ( ( (Comparable)p_value1.fData ).compareTo( p_value2.fData ) <=0 );
            }
            catch ( ClassCastException ignore ) {}
            p_result.setDataAndType( val ? Boolean.TRUE : Boolean.FALSE, 3 );
        }
    }
}
