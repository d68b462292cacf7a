/*
 * A serializable, cloneable int count; incrementCount adds any delta, negative ones included.
 */
package com.melsanix.qrules.util;

import java.io.Serializable;

/**
 * A mutable count, e.g. of the firings of a rule.
 *
 */
public class Counter implements Serializable, Cloneable {

  private int count;

  public Counter() {
    this(0);
  }

  public Counter(int count) {
    this.count = count;
  }

  public int getCount() {
    return count;
  }

  public void incrementCount(int delta) {
    // Overflow is not checked: going past Integer.MAX_VALUE wraps to a negative count.
    count += delta;
  }

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  public String toString() {
    return String.valueOf(count);
  }
}
