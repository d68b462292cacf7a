package com.melsanix.qrules.util;

import java.io.Serializable;
import java.util.Date;

/**
 * The Value class represents the object that holds an instance/primitive of a 
 * particular data type.
 */
public class Value implements Serializable {
    /**
     * Type codes returned by getType. Conversion methods rewrite the type in place.
     */
    public static final int BOOLEAN = 1;
    public static final int DATE = 4;
    public static final Value FALSE_VALUE = new Value(false);
    public static final int NULL = 6;
    public static final int NUMBER = 2;
    public static final int REFERENCE = 3;
    public static final Value TRUE_VALUE = new Value(true);
    public static final int WILDCARD = 5;
    
    /**
     * referenceVal holds the original object. numberVal is set only for numbers or after a numeric
     * conversion. Conversions replace referenceVal with the converted object.
     */
    private boolean boolVal;
    private boolean isAFloatOrDoubleValue = false;
    private Number numberVal;
    private int type;
    private Object referenceVal;

    public Value(double doubleValue) {
        type = NUMBER;
        isAFloatOrDoubleValue = true;
        numberVal = new Double(doubleValue);
        referenceVal = numberVal;
    }

    public Value(long longValue) {
        type = NUMBER;
        numberVal = new Long(longValue);
        referenceVal = numberVal;
    }

    /**
     * Copy Constructor.
     */
    public Value(Value value) {
        type = value.type;
        boolVal = value.boolVal;
        // This is a shallow copy, so the copy shares the referenced objects with the source.
        referenceVal = value.referenceVal;
        numberVal = value.numberVal;
        isAFloatOrDoubleValue = value.isAFloatOrDoubleValue;
    }

    /**
     * Construct a value from an object. Any Object that is not a Number,
     * Date or Boolean object will be treated as a Reference.
     *
     * @param value Object   an object whose value this instance will denote.
     */
    public Value(Object value) {
        if (value == null) {
            type = NULL;
        } else if (value instanceof Number) {
            type = NUMBER;
            numberVal = (Number) value;
            if(value instanceof Double || value instanceof Float)
                isAFloatOrDoubleValue = true;
        } else if (value instanceof Date) {
            type = DATE;
        } else if (value instanceof Boolean) {
            type = BOOLEAN;
            boolVal = ( (Boolean) value).booleanValue();
        } else
            type = REFERENCE;
    
        // The original object is kept for every type, including null and Date.
        referenceVal = value;
    }

    /**
     * Construct a value from a String object.
     *
     * @param string String    the string whose value this instance will denote.
     */
    public Value(String string) {
        if (string == null) {
            type = NULL;
        } else if (string.trim().equals("*")) {
            type = WILDCARD;
            referenceVal = "*";
        } else if (string.equalsIgnoreCase("null")) {
            type = NULL;
        } else {
            referenceVal = string;
            type = REFERENCE;
        }
    }

    public Value(boolean booleanValue) {
        type = BOOLEAN;
        boolVal = booleanValue;
        referenceVal = new Boolean(boolVal);
    }

    /**
     * Get the boolean value denoted by this instance.
     *
     * @return boolean a boolean value.
     * @throws Exception the underlying value could not be converted to a boolean value.
     */
    public boolean booleanValue() throws Exception {
        if (type != BOOLEAN) {
            // A non-BOOLEAN value must hold a String, or the cast fails. Only "true", in any case,
            // gives true; any other string gives false. The instance then stays BOOLEAN.
            boolVal = new Boolean((String)referenceVal).booleanValue();
            referenceVal = new Boolean(boolVal);
            type = BOOLEAN;
        }
        return boolVal;
    }
    
    public java.util.Date dateTimeValue() throws Exception{
        if(type != DATE){
            // The parsed Date replaces the string, so later calls skip parsing.
            java.util.Date dd = DateUtil.convertToDate((String)referenceVal, false);
            referenceVal = dd;
            type = DATE;
        }
        return (java.util.Date) referenceVal;
    }
    
    public java.util.Date dateValue() throws Exception{
        if(type != DATE){
            java.util.Date dd = DateUtil.convertToDate((String)referenceVal);
            referenceVal = dd;
            type = DATE;
        }
        return (java.util.Date) referenceVal;
    }
    
    /**
     * A Convenience method for double, float, integer and negative integer.
     *
     * @return double a double value.
     * @throws Exception The object cannot be converted to a primitive type
     */
    public double doubleValue() throws Exception {
        // With no number yet, the string is parsed as a Double. An existing number of any type is
        // converted, not parsed again.
        if (numberVal == null)
            numberValue(new Double(0));

        return numberVal.doubleValue();
    }

    public boolean equals(Object object) {
        if(object == null)
            return false;

        if(this == object)
            return true;

        if(!(object instanceof Value))
            return false;

        Value value = (Value)object;
        boolean sameValue = true;

        // The type is not compared. Values match when boolVal, the referenced object and the
        // number all match.
        sameValue = sameValue && this.boolVal == value.boolVal;

        sameValue = sameValue 
            && CompareUtil.compareObjects(this.referenceVal, value.referenceVal);

        sameValue = sameValue
            && CompareUtil.compareObjects(this.numberVal, value.numberVal);

        return sameValue;
    }

    /**
     * Get the type of this value object.
     * @return int
     */
    public int getType() {
        return type;
    }

    /**
     * To determine if this is a double or float value.
     *
     * @return boolean true of this instance is a double or float value, else false.
     */
    public boolean isAFloatOrDoubleValue() {
        // A String containing "." counts as floating point. Once true, the result is cached.
        if(!isAFloatOrDoubleValue &&
                referenceVal instanceof String) {
            isAFloatOrDoubleValue =
                ((String)referenceVal).indexOf(".") != -1;
        }
        return isAFloatOrDoubleValue;
    }

    /**
     * A Convenience method for short, byte, long and negative long.
     *
     * @return long a long value.
     * @throws Exception the object cannot be converted to a Number.
     */
    public long longValue() throws Exception {
        if (numberVal == null)
            numberValue(new Long(0));

        return numberVal.longValue();
    }

    /**
     * This will try to convert the internal object to a Number instance. If the
     * conversion does not success this will throw an Exception.
     *
     * @return Number a numeric object.
     * @throws Exception the object cannot be converted to a Number.
     */
    public Number numberValue() throws Exception {
        if (numberVal != null)
            return numberVal;
        else
            //default behavior
            return numberValue(new Double(0));
    }

    /**
     * Converts the underlying object to a Number instance using the type of the
     * given object.
     *
     * @param refObject Object   the type reference.
     * @return Number    a numeric object.
     * @throws Exception the object cannot be converted to a Number.
     */
    public Number numberValue(Number refObject) throws Exception {
        if (numberVal != null) 
            return numberVal;
        try{           
            // Only the class of refObject matters; its numeric value is ignored.
            if (refObject instanceof Integer)
                numberVal = new Integer((String)referenceVal);
            else if (refObject instanceof Double){
                isAFloatOrDoubleValue = true;
                numberVal = new Double((String)referenceVal);
            } else if (refObject instanceof Long)
                numberVal = new Long((String)referenceVal);
            else if (refObject instanceof Float){
                isAFloatOrDoubleValue = true;
                numberVal = new Float((String)referenceVal);
            }else if (refObject instanceof Byte)
                numberVal = new Byte((String)referenceVal);
            else if (refObject instanceof Short)
                numberVal = new Short((String)referenceVal);
            else               
                throw new Exception("The value :- " + referenceVal +
                        " cannot be converted to numeric type " +
                        refObject.getClass().getName());

            // After a successful parse, the original string is replaced by the Number.
            type = NUMBER;
            referenceVal = numberVal;
        }catch(NumberFormatException e) {
            throw new Exception("The value :- " + referenceVal +
                    " cannot be converted to numeric type " +
                    refObject.getClass().getName());
        }

        return numberVal;
    }

    /**
     * Convert the type to a number value expressed by the type.
     *
     * @param numericType String   representing a numeric type.
     * @return Number    an instance of the numeric type.
     * @throws Exception    types are not both numeric.
     */
    public Number numberValue(String numericType) throws Exception {
        // This branch depends on type, not numberVal, so it runs whenever the value is not already
        // NUMBER.
        if(type != NUMBER){
            numberVal = PrimitiveUtil.getNumericObject(numericType,(String)referenceVal);
            if(numericType.equalsIgnoreCase("double") || 
                       numericType.equalsIgnoreCase("java.lang.Double")){
                isAFloatOrDoubleValue = true; 
                }else if(numericType.equalsIgnoreCase("float") ||
                                 numericType.equalsIgnoreCase("java.lang.Float")){
                    isAFloatOrDoubleValue = true;
            }
            referenceVal = numberVal;
            type = NUMBER;
        }
        return numberVal;
    }

    /**
     * Returns the original object. This indicates that the value in this object is
     * a reference to an object
     * @return Object the object reference indicated by this Value instance.
     */
    public Object referenceValue() {
        return referenceVal;
    }

    /**
     * Get a String representation of this value. If the underlying object is
     * not a String object-type, then it returns the toString value on the
     * underlying object.
     *
     * @return String the value as a string.
     */
    public String stringValue() {
        if (referenceVal instanceof String)
            return (String)referenceVal;
        else
            return String.valueOf(referenceVal);
    }

    /**
     * Get the toString() representation of this object.
     */
    public String toString() {
        switch (type) {
        case NUMBER:
            // NULL prints as "NULL". An unknown type code returns null.
            return numberVal.toString();
    
        case BOOLEAN:
            return String.valueOf(boolVal);
    
        case REFERENCE:
        case DATE:
        case WILDCARD:
            return referenceVal.toString();
    
        case NULL:
            return "NULL";
    
        default:
            return null;
        }
    }
}
