package com.melsanix.qrules.util;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;
import com.melsanix.qrules.engine.ValueObject;

import java.util.Date;

/**
 * Adapts the <code>Value</code> object to <code>ValueObject</code> interface for the
 * rule engine. 
 * @see ValueObject
 * @see Value
 * 
 */
public class ValueAdapter implements ValueObject{
    private static Logger logger = LogManager.getLogger(ValueAdapter.class);
    private Value value;
    
    /**
     * Creates a new ValueAdapter for the given <code>Value</code> object.
     * 
     * @param value The <code>Value</code> object to store.
     */
    public ValueAdapter(Value value){
        this.value = value;
    }
    
    /**
     * @see ValueObject#booleanValue()
     */
    public Boolean booleanValue(){
        // A failed conversion yields null instead of an exception. Successful conversions also
        // change the wrapped Value in place.
        try{
            return new Boolean(value.booleanValue());
        }catch(Exception e){
            return null;
        }
    }
    
    /**
     * @see ValueObject#dateValue()
     */
    public Date dateValue(){
        try{
            return value.dateValue();
        }catch(Exception e){
            return null;
        }
    }
    
    /**
     * @see ValueObject#getType()
     */
    public int getType(){
        // Wildcards and nulls are reported as REFERENCE, so callers must use isWildCard or isNull
        // to tell them apart.
        if(isWildCard()) return Value.REFERENCE;
        if(isNull()) return Value.REFERENCE;
        return value.getType();
    }
    
    /**
     * @see ValueObject#isNull()
     */
    public boolean isNull(){
        // A missing Value counts as not null, since only a NULL-typed Value returns true.
        if(value != null)
            return value.getType() == Value.NULL;
        
        return false;
    }
    
    /**
     * @see ValueObject#isWildCard()
     */
    public boolean isWildCard(){
        if(value != null)
            return value.getType() == Value.WILDCARD;
        
        return false;
    }
    
    /**
     * @see ValueObject#numberValue()
     */
    public Number numberValue(){
        try{
            return value.numberValue();
        }catch(Exception e){
            return null;
        }
    }
    
    /**
     * @see ValueObject#referenceValue()
     */
    public Object referenceValue(){
        // A missing Value gives null here and an empty string from toString.
        return value != null ? value.referenceValue() : null;
    }
    
    /**
     * Resets this objects value to the given <code>Value</code> object.
     * 
     * @param value The value object to store.
     */
    public void reset(Value value){
        this.value = value;
    }
    
    /**
     * @see ValueObject#toString()
     */
    public String toString(){
        return value != null ? value.toString() : "";
    }
}
