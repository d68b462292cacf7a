/*
 * Base of the parse tree. Each subclass passes one of the NODE_ codes to the constructor, which
 * fixes it, and NetworkUtil.getNodeType switches on that code to cast to the matching subclass and
 * read its value.
 */
package com.melsanix.qrules.network1;

/**
 * Represents base class for parse tree nodes. 
 */
public abstract class PTNode {
  // Node Values
  public static final int NODE_VALUE = 0;
  public static final int NODE_REFERENCE = 1;
  public static final int NODE_XMLREFERENCE = 2;
  public static final int NODE_VARIABLE = 3;
  public static final int NODE_OPERATOR = 4;
  public static final int NODE_MULTIVALUE = 5;

  private int nodeType;

  public PTNode(int nodeType) {
    this.nodeType = nodeType;
  }
    
  public int getNodeType() {
    return nodeType;
  }
  
  public abstract void reset();   
  
  public String toString() {
    return "PTNode";
  }
  
  public abstract void visitPTNode(ReteNodeVisitor2 visitor);
}
