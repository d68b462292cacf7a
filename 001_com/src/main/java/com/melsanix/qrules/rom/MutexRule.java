/*
 * A Rule that names a higher and a lower rule by string and reports a fixed type of 2. The shallow
 * super.clone is enough for the two added fields because Strings are immutable. doRecursive visits
 * only this object and does not descend further.
 */
package com.melsanix.qrules.rom;

public class MutexRule extends Rule {
  private String rulehigher = null;
  private String rulelower = null;

  public Object clone() throws CloneNotSupportedException {
    MutexRule retVal = (MutexRule)super.clone();
    return retVal;
  }

  public void doRecursive(RecursiveOperation operation) {
    operation.operateOnMutexRule(this);
  }

  public String getRulehigher() {
    return this.rulehigher;
  }

  public String getRulelower() {
    return this.rulelower;
  }

  public int getType() {
    return 2;
  }

  public void setRulehigher(String rule) {
    this.rulehigher = rule;
  }

  public void setRulelower(String rule) {
    this.rulelower = rule;
  }
}
