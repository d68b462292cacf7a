package com.melsanix.qrules.rom;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of operands joined by their operators. Each element's own operator is written in
 * front of it, and the operator of the first element is never written.
 */
public class SimpleExpList extends Expression {

  /**
   * Set only by addToList. A list passed through setList leaves this flag as it was.
   */
  private boolean allPrimitive = true;
  /**
   * Transient cache of evaluated values, held for callers; it is not copied by clone or included
   * in equals.
   */
  private transient List primitiveValues;

  private List theList = new ArrayList();

  public void addToList(SimpleExp expression) {
    theList.add(expression);
    if (!expression.containsOnlyPrimitive()) {
      allPrimitive = false;
    }
  }

  public Object clone() throws CloneNotSupportedException {
    SimpleExpList ret = (SimpleExpList) super.clone();
    if (this.theList != null) {
      // Each element is cloned so the copy shares no operands with the original.
      List tmp = new ArrayList(this.theList.size() + 2);
      for (int i = 0; i < this.theList.size(); i++) {
        tmp.add(((SimpleExp) theList.get(i)).clone());
      }
      ret.setList(tmp);
    }
    return ret;
  }

  public void doRecursive(RecursiveOperation operation) {
    operation.operateOnSimpleExpList(this);

    for (int i = 0; i < theList.size(); i++) {
      ((SimpleExp) theList.get(i)).doRecursive(operation);
    }

  }

  public boolean equals(Object obj) {
    if (obj instanceof SimpleExpList) {
      SimpleExpList other = (SimpleExpList) obj;

      // Compares element by element in order, so the same operands in a different order are not
      // equal.
      if (theList.size() != other.theList.size()) {
        // no point checking anything.
        return false;
      }

      boolean isEqual = true;

      SimpleExp curr1;
      SimpleExp curr2;

      for (int i = 0; (i < theList.size()) && (isEqual == true); i++) {
        curr1 = (SimpleExp) theList.get(i);
        curr2 = (SimpleExp) other.theList.get(i);

        isEqual = isEqual && curr1.equals(curr2);
      }

      return isEqual;
    }
    else {
      return false;
    }

  }

  public List getCachedValues() {
    return primitiveValues;
  }

  public List getList() {
    return theList;
  }

  public boolean isAllPrimitive() {
    return allPrimitive;
  }

  public boolean isAnArithmeticExpression() {
    return true;
  }

  public void setCachedValues(List cachedValues) {
    this.primitiveValues = cachedValues;

  }

  public void setList(List list) {
    this.theList = list;
  }

  public String toShortString() {
    StringBuffer sb = new StringBuffer(100);
    boolean appendAndPrependParenthesis = false;
    // if necessary parenthesis are added only at the outer most level
    // not inside. We assume that there will never be a situation where
    // one expression list has 2 expressions...
    for (int i = 0; i < theList.size(); i++) {
      SimpleExp curr = (SimpleExp) theList.get(i);

      // appendAndPrependParenthesis becomes true on the first element, so any list with at least
      // one element is wrapped once. For a and b with operator + the result is "(a + b)"; an empty
      // list gives "".
      if (!appendAndPrependParenthesis
          || SimpleExp.isBracketOperator(curr.getOperator())) {
        appendAndPrependParenthesis = true;
      }

      if (i != 0) {
        sb.append(" " + curr.getOperator() + " ");
      }

      sb.append(curr.toShortString());
    }

    if (appendAndPrependParenthesis) {
      sb.append(SimpleExp.CLOSE_BRACKET);
      sb.insert(0, SimpleExp.OPEN_BRACKET);
    }

    return sb.toString();

  }

  /**
   * Same rendering as toShortString, with each operand resolved through the resolver.
   */
  public String toShortString(AliasResolver resolver) {
    StringBuffer sb = new StringBuffer(100);
    boolean appendAndPrependParenthesis = false;
    // if necessary parenthesis are added only at the outer most level
    // not inside. We assume that there will never be a situation where
    // one expression list has 2 expressions...
    for (int i = 0; i < theList.size(); i++) {
      SimpleExp curr = (SimpleExp) theList.get(i);

      if (!appendAndPrependParenthesis
          || SimpleExp.isBracketOperator(curr.getOperator())) {
        appendAndPrependParenthesis = true;
      }

      if (i != 0) {
        sb.append(" " + curr.getOperator() + " ");
      }

      sb.append(curr.toShortString(resolver));
    }

    if (appendAndPrependParenthesis) {
      sb.append(SimpleExp.CLOSE_BRACKET);
      sb.insert(0, SimpleExp.OPEN_BRACKET);
    }

    return sb.toString();

  }

  /**
   * Same rendering as toShortString, using each operand's full toString.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer(100);
    boolean appendAndPrependParenthesis = false;
    // if necessary parenthesis are added only at the outer most level
    // not inside. We assume that there will never be a situation where
    // one expression list has 2 expressions...
    for (int i = 0; i < theList.size(); i++) {
      SimpleExp curr = (SimpleExp) theList.get(i);

      if (!appendAndPrependParenthesis
          || SimpleExp.isBracketOperator(curr.getOperator())) {
        appendAndPrependParenthesis = true;
      }

      if (i != 0) {
        sb.append(" " + curr.getOperator() + " ");
      }

      sb.append(curr.toString());
    }

    if (appendAndPrependParenthesis) {
      sb.append(SimpleExp.CLOSE_BRACKET);
      sb.insert(0, SimpleExp.OPEN_BRACKET);
    }

    return sb.toString();

  }

}
