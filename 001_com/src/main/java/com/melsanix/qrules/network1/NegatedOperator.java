package com.melsanix.qrules.network1;

/**
 * Wraps another operator and inverts its boolean result. Any result that is not exactly
 * Boolean.TRUE, including null or a non-boolean, becomes TRUE.
 */
public class NegatedOperator extends Operator
{
    /** The operator to negate. */
    private Operator delegate;

    

    /**
     * Create an operator which negates the results of a supplied operator.
     * @param delegateOperator The operator the results of which to negate. This cannot be null.
     * @throws IllegalArgumentException if the argument is null.
     */
    public NegatedOperator( Operator delegateOperator )
    {
        if( delegateOperator == null )
            throw new IllegalArgumentException( "delegateOperator cannot be null" );

        // The delegate is fixed at construction, so both operate methods can call it without a
        // null check.
        this.delegate = delegateOperator;
    }

    

    public void operateOn( Value p_leftValue , Value p_rightValue , MutableValue2 p_returnValue )
    {
        // get the result
        delegate.operateOn( p_leftValue , p_rightValue , p_returnValue );

        // negate it
        final boolean retVal = Boolean.TRUE.equals( p_returnValue.fData );

        // Anything other than Boolean.TRUE negates to TRUE, so a null or failed delegate result
        // reads as "false, negated". Type 3 is the type tag every boolean result in these files is
        // stored with.
        p_returnValue.setDataAndType( retVal ? Boolean.FALSE : Boolean.TRUE , 3 );
    }


    public void operateOnArray( Value p_leftValue , Value[] p_rightValues , MutableValue2 p_returnValue )
    {
        // get the result
        delegate.operateOnArray( p_leftValue , p_rightValues , p_returnValue );

        // negate it
        final boolean retVal = Boolean.TRUE.equals( p_returnValue.fData );

        // Same inversion as operateOn: only an exact Boolean.TRUE from the delegate yields FALSE.
        p_returnValue.setDataAndType( retVal ? Boolean.FALSE : Boolean.TRUE , 3 );
    }
	
}
