/*
 * Names a rule and whether it is negated, as a serializable, cloneable value. Both fields are a
 * String or a primitive, so the shallow super.clone gives an independent copy. equals compares the
 * rule name and the negation flag, then also the toString forms.
 */
package com.melsanix.qrules.rom;

import java.io.Serializable;

/**
 * Represents the precondition for a rule.
 */
public class Precondition implements Serializable, Cloneable {
  private boolean negated = false;
  private String  ruleName;

  public Precondition(){
  }

  public Precondition(String r, boolean negation){
    ruleName = r;
    negated = negation;
  }

  public Object clone() throws CloneNotSupportedException {
    Precondition pre = (Precondition)super.clone();
    return pre;
  }

  public void doRecursive(RecursiveOperation operation) {
    operation.operateOnPrecondition(this);
  }

  /**
   * The argument's rule name is dereferenced, so it must be non-null for the comparison to
   * complete.
   */
  public boolean equals(Object object){
    if (object==null){
      return false;
    }
    else if (object==this){
      return true;
    }
    else if (!(object instanceof Precondition)){
      return false;
    }
    else {
      Precondition p = (Precondition)object;
      if (p.getRuleName().equals(this.getRuleName()) && 
          p.isNegated() == this.isNegated()){
        if (p.toString().equals(this.toString())){
          return true;
        }
        else {
          return false;
        }
      }
      else {
        return false;
      }
    }
  }
  public String getRuleName(){
    return ruleName;
  }

  public boolean isNegated(){
    return negated;
  }

  public void setNegated(boolean n){
    negated = n;
  }

  public void setRuleName(String r){
    ruleName = r;
  }

  /**
   * Example: rule R1 negated gives "R1 = true", and a null rule name appends as "null".
   */
  public String toString(){
    return new StringBuffer().append(this.getRuleName()).append(" = ").append(this.isNegated()).toString();
  }
}
