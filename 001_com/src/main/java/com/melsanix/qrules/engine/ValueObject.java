package com.melsanix.qrules.engine;

import java.io.Serializable;
import java.util.Date;

/**
 * this object represents the one or function of different types that can be
 * passed to an method in Java.
* <p>
 * System uses ValueObject is calculation of a complex expression, when there can be more than
 * one type of calculations. Though this object doesn't attempt to convert to a
 * form the specifies the type exactly, like <code>java.lang.Integer</code>, or
 * <code>java.lang.String</code>.
 *
 */
public interface ValueObject extends Serializable
{


    /**
     * These type codes begin at 1. They differ from the codes in eventdetails.ValueObject, which
     * begin at 101, so the two sets must not be mixed.
     */
    public final static int BOOLEAN=1;

	public final static int NUMBER=2;


	public final static int REFERENCE=3;


	public final static int DATE=4;

   /**
    * returns <code>true</code> is this <code>ValueObject</code> actually represents
    * <tt>wildcard</tt>.
    * @return boolean
    */
   public abstract boolean isWildCard();

   /**
    * returns <code>true</code> is this <code>ValueObject</code> represents a <tt>null</tt> value.
    * @return boolean
    */
   public boolean isNull();

   /**
    * returns the type of the value held by this <code>ValueObjet</code>.
    * This would be one of the constants <code>BOOLEAN</code> , <code>NUMBER</code>,
    * <code>REFERENCE</code>, <code>DATE</code>.
    * @return int
    */
   int getType();

   /**
    * returns the <code>Boolean</code> value represented by this <code>ValueObject</code>.
    * @return Boolean
    */
  Boolean booleanValue();

  /**
   * returns the <code>Number</code> value that is represented by this <code>ValueObject</code>.
   * @return Number
   */
 Number numberValue();

 /**
  * This returns the Date value represented by this ValueObject, and is meaningful when getType
  * returns DATE.
  */
 Date dateValue();

  /**
   * returns the <code>Object</code> that is represented by this <code>ValueObject</code>.
   * @return Object
   */
Object referenceValue();

}
