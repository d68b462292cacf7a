package com.melsanix.qrules.rom;

import com.melsanix.qrules.util.CompareUtil;
import com.melsanix.qrules.util.Value;

import java.io.Serializable;

/**
 * Representation of primitives in AbstractROMObject class hierarchy. Primitive means a String 
 * representing a number, date, etc.
 */
public class Primitive implements Serializable, Cloneable {
  private String value;
  /**
   * Transient: built lazily from value and rebuilt after deserialization.
   */
  transient private Value valueObject;

  public Primitive(){
  }

  public Primitive(String someValue) {
    setValue(someValue);
  }

  /**
   * Shallow copy; the clone shares any cached value object.
   */
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  void doRecursive(RecursiveOperation operation){
    operation.operateOnPrimitive(this);
  }

  public boolean equals(Object object){
    if (object==null){
      return false;
    }
    else if (this == object){
      return true;
    }
    else if (object instanceof Primitive){
      Primitive primitive = (Primitive)object;
      boolean samePrimitive = true;
      samePrimitive = samePrimitive && CompareUtil.compareObjects(this.value, primitive.value);
      return samePrimitive;
    }
    else {
      return false;
    }
  }

  public String getValue(){
    return value;
  }

  /**
   * Builds the value object on the first call and reuses it until setValue changes the value.
   */
  public Value getValueObject() {
    if (valueObject == null) {
      valueObject = new Value(value);
    }
    return valueObject;
  }

  /**
   * Only the exact single-character string "*" counts; null is never a wildcard.
   */
  public boolean isWildCard(){
    if (value!=null){
      return value.equals("*");
    }
    else {
      return false;
    }
  }

  public void setValue(String someValue) {
    value = someValue;
    valueObject = null;
  }
}
