/*
 * Models a condition that compares a left and a right expression with a comparator named by a
 * string. The text "lValue comparator rValue" is built once, cached, and used for both equals and
 * hashCode, so two facts are equal when they print the same. The comparator string is turned into
 * a Comparator object only when first asked for. doRecursive visits the fact and then whichever
 * sides are set.
 */
package com.melsanix.qrules.rom;

import com.melsanix.qrules.util.Comparator;

import java.util.Vector;

/**
 * This is a simple fact which compares two expressions.
 *  
 */
public class SimpleFact extends Fact {

  /**
   * -1 and null mean not yet computed. calc fills both together on first use, and clone resets
   * them for the copy.
   */
  private int calcHashCode = -1;
  private String calcToString = null;
  private String comparator;
  private transient Comparator fComparatorObject;
  private Expression lValue;
  private Expression rValue;

  /**
   * @see com.melsanix.qrules.rom.Fact#addFact(com.melsanix.qrules.rom.Fact)
   */
  public void addFact(Fact f) {
  }

  private final void calc() {
    if (calcToString == null) {
      calcToString = this.toString();
      calcHashCode = calcToString.hashCode();
    }
  }

  public Object clone() throws CloneNotSupportedException {
    SimpleFact copy = (SimpleFact) super.clone();
    copy.lValue = (this.lValue != null ? (Expression) this.lValue.clone()
        : null);

    copy.rValue = (this.rValue != null ? (Expression) this.rValue.clone()
        : null);

    // The copy gets freshly cloned sides, so it starts with no cached text and computes its own.
    copy.calcToString = null;
    copy.calcHashCode = -1;
    return copy;
  }

  public void doRecursive(RecursiveOperation operation) {
    operation.operateOnSimpleFact(this);
    if (lValue != null) {
      lValue.doRecursive(operation);
    }

    if (rValue != null) {
      rValue.doRecursive(operation);
    }
  }

  public boolean equals(Object obj) {

    if (obj == this) {
      return true;
    }

    if (obj instanceof SimpleFact == false) {
      return false;
    }

    SimpleFact other = (SimpleFact) obj;

    if (other.getType() != this.getType()) {
      return false;
    }

    // getType always returns 0, so the type check passes for every pair and the cached text
    // decides. For example, two facts that both print "a == b" are equal.
    return other.getCalculatedToString().equals(getCalculatedToString());
  }

  /**
   * Returns the calculatedToString.
   * 
   * @return String
   */
  public final String getCalculatedToString() {
    calc();
    return calcToString;
  }

  public String getComparator() {
    return comparator;
  }

  /**
   * Resolved lazily and transient, so after deserialization it is rebuilt from the comparator
   * string. A later setComparator clears it so it is resolved again.
   */
  public Comparator getComparatorObject() {
    if (fComparatorObject == null) {
      fComparatorObject = Comparator.getComparator(comparator);
    }
    return fComparatorObject;
  }

  /**
   * @see com.melsanix.qrules.rom.Fact#getFactVector()
   */
  public Vector getFactVector() {
    return null;
  }

  public Expression getLValue() {
    return lValue;
  }

  public Expression getRValue() {
    return rValue;
  }

  public int getType() {
    return 0;
  }

  public int hashCode() {
    calc();
    return calcHashCode;
  }

  /**
   * @see com.melsanix.qrules.rom.Fact#removeFact(com.melsanix.qrules.rom.Fact)
   */
  public void removeFact(Fact f) {
  }

  public void setComparator(String c) {
    this.comparator = c;
    this.fComparatorObject = null;
  }

  public void setLValue(Expression exp) {
    lValue = exp;
  }

  public void setRValue(Expression exp) {
    rValue = exp;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer(50);
    if (lValue != null) {
      sb.append(lValue.toString());
    }
    // A null comparator prints as "null". With lValue null, comparator "==" and rValue printing b,
    // the text is " == b".
    sb.append(" " + comparator + " ");

    if (rValue != null) {
      sb.append(rValue.toString());
    }

    return sb.toString();
  }

}
