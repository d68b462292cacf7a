package com.melsanix.qrules.network1;

import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.rom.VariableReference;

import java.lang.reflect.Member;
import java.util.List;

/**
 * Represents a node in a parse tree that is a variable.
 */
public class VariablePTNode
        extends PTNode {
  /**
   * Kept alongside variable so toString and tracing need not go through it; bind sets both from
   * the same Variable.
   */
  public String variableName;
  public Variable variable = null;
  public int type; // value type code of the variable
  public boolean assignable;
  /**
   * Holds the evaluated result for one pass; reset clears its data so no value leaks into the next
   * evaluation.
   */
  public MutableValue2 value = new MutableValue2(null, -1);
  public VariableReference variableReference = null;
/**
 * Attribute that holds the member reference.
 */
  public transient Member member = null;
/**
 * Holds an array of recursive parsetree nodes each of which is a value
 * or sub-tree which represents a method argument. For example, for
 * variableName.method(2, 3) the argumentPTNodes will have
 * two elements.
 */
  public PTNode[] argumentPTNodes = null;
/**
 * Arguments that are values, not parsetree nodes.
 */
  public Object[] argumentValues = null;

  public PTNode[] getArgumentPTNodes() {
    return argumentPTNodes;
  }

  public Member getMember() {
    return member;
  }

  public MutableValue2 getValue() {
    return value;
  }

  public Variable getVariable() {
    return variable;
  }

  public VariableReference getVariableReference() {
    return variableReference;
  }

  /**
   * Clears this node's cached value, then recursively resets every non-null argument subtree so a
   * whole expression tree starts fresh.
   */
  public void reset() {
    value.setData(null);
    if (argumentPTNodes != null) {
      for (int i = argumentPTNodes.length - 1; i >= 0; i--) {
        if (argumentPTNodes[i] != null) {
          argumentPTNodes[i].reset();
        }
      }
    }
  }

  public void setMember(Member member) {
    this.member = member;
  }

  /**
   * Rebinds this node to a variable and replaces any earlier arguments and member, so a reused
   * node keeps no state from a previous binding.
   */
  public void bind(Variable variable, VariableReference varRef, List arguments) {
    this.variableName = variable.getName();
    this.variable = variable;
    this.type = BvValueTypes.typeCodeForName(variable.getType());
    this.assignable = variable.isAssignable();
    this.variableReference = varRef;
    this.argumentPTNodes = null;
    this.argumentValues = null;
    // Both arrays are sized together, so argumentValues[i] always lines up with
    // argumentPTNodes[i]; only the node slots are filled here.
    if (arguments != null) {
      this.argumentPTNodes = new PTNode[arguments.size()];
      this.argumentValues = new Object[arguments.size()];
      for (int i = 0; i < arguments.size(); i++) {
        PTNode argPTNode = (PTNode) arguments.get(i);
        this.argumentPTNodes[i] = argPTNode;
      }
    } else {
      // A null argument list yields empty arrays rather than null, so callers can loop without a
      // null check after bind.
      this.argumentPTNodes = new PTNode[0];
      this.argumentValues = new Object[0];
    }
    // The member is cleared on every bind and must be set again through setMember.
    this.member = null;
  }

  public VariablePTNode() {
    super(3);
    this.assignable = false;
  }

  /**
   * Returns a String that represents the value of this object.
   * The format of the string is as follows:<pre>
   * Var[variableName.methodName(a, b, ...)]
   * </pre>
   */
  public String toString() {
    // Returned unchanged when no variable reference is bound.
    String retVal = "VariablePTNode[" + null + "]";
    if (variableReference != null) {
      StringBuffer sb = new StringBuffer(100);
      sb.append("Var[");
      sb.append(variableReference.getVarName());
      String methodName = variableReference.getMethodName();
      if ((methodName != null) && (methodName.length() > 0)) {
        sb.append(".");
        sb.append(methodName);
        sb.append("(");
        if (argumentPTNodes != null) {
          for (int i = 0; i < argumentPTNodes.length; i++) {
            if (i != 0) {
              sb.append(", ");
            }
            // A null node slot falls back to the literal in argumentValues at the same index.
            if (argumentPTNodes[i] != null) {
              sb.append(argumentPTNodes[i].toString());
            } else {
              sb.append(argumentValues[i]);
            }
          }
        }
        sb.append(")");
      }
      sb.append("]");
      retVal = sb.toString();
    }
    return retVal;
  }

  public void visitPTNode(ReteNodeVisitor2 visitor) {
    visitor.visit(this);
    // Arguments are visited only when the visitor reports completion after visiting this node.
    if (visitor.isVisitComplete()) {
      if (argumentPTNodes != null) {
        for (int i = 0; i < argumentPTNodes.length; i++) {
          if (argumentPTNodes[i] != null) {
            argumentPTNodes[i].visitPTNode(visitor);
          }
        }
      }
    }
  }
}
