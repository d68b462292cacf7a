/*
 * Holds one enumerated item, either a literal string or a class-and-member reference, with a flag
 * telling which. Its display string follows whichever of setValue or setPair ran last. toString,
 * toShortString and the name lookup in DataType all use it.
 */
package com.melsanix.qrules.aliases;

import com.melsanix.qrules.rom.AliasResolver;
import com.melsanix.qrules.util.ClassAndMemberPair;

import java.io.Serializable;

/**
 * The EnumeratedData is a general-purpose datatype that represents literal values
 * as well as class references that are used as arguments.
 */

public class EnumeratedData implements Serializable, Cloneable {
    String displayString = "";
    private ClassAndMemberPair pair = null;
    private boolean referenceFlag;
    private String value = null;

   public EnumeratedData() {
  }

    public EnumeratedData(ClassAndMemberPair classAndMemberPair) {
        setPair(classAndMemberPair);
        referenceFlag = true;
    }

    public EnumeratedData(String value){
        setValue(value);
        referenceFlag = false;
    }


  /**
   * The pair is copied so that edits to the clone's pair leave this one intact.
   */
  public Object clone() throws CloneNotSupportedException {
    EnumeratedData data = (EnumeratedData) super.clone();
      if (pair != null)
          data.pair =(ClassAndMemberPair) pair.clone();
    return data;
  }

    public  ClassAndMemberPair getPair() {
        return pair;
    }

    public  String getValue() {
        return value;
    }

    public boolean isReference() {
        return referenceFlag;
    }

    /**
     * Changes only the flag; the pair, value and display string stay as they are.
     */
    public void setIsReference(boolean isReference) {
        referenceFlag = isReference;
    }

    /**
     * Takes the display text from the pair, so a null argument throws NullPointerException.
     */
    public void setPair(ClassAndMemberPair classAndMemberPair) {
        this.pair = classAndMemberPair;
        this.displayString = classAndMemberPair.toShortString();
    }

    public void setValue(String val) {
        this.value = val;
        displayString = value;
    }
    
    public String toShortString() {
        return displayString;
    }

  /**
   * Uses only the pair, which stays null for an item built from a literal value.
   */
  public String toShortString(AliasResolver aliasResolver) {
     return aliasResolver.getAlias(pair);    
  }

  public String toString() {
      return toShortString();
  }

}
