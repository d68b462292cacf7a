/*
 * Negates the result of a private Between operator for the two-value call.
 */
package com.melsanix.qrules.util;

/**
 * NotBetween
 *
 */
public class NotBetween extends Operator {

  private Between fBetweenOperator = new Between();

  @Override
  public boolean call(Value left, Value right) throws Exception {
    return !fBetweenOperator.call(left, right);
  }

  @Override
  public boolean call( Value left, Value[] rightVals ) {
	  // The array form always throws UnsupportedOperationException.
	  throw new UnsupportedOperationException( "NotBetween does not support this operation." );
  } 
  
}//EndClass
