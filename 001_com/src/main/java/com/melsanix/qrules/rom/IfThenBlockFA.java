/*
 * Pairs a reference to a decision with an ordered list of flow actions, in the shape "if decision
 * then actions". The list is a ROMObjectList owned by this block, and the decision reference is
 * parented to it; clone and readResolve both rebuild those parent links on the new or deserialized
 * instance. doRecursive visits this block first, then the decision reference, then each flow
 * action in order, and toString renders the same shape as text.
 */
package com.melsanix.qrules.rom;

import java.io.ObjectStreamException;
import java.util.List;

public class IfThenBlockFA extends AbstractROMObject {
  // This is a reference to a decision
  private EntityRef decisionRef = new EntityRef((String)null, "decision", (String)null);
  /**
   * Holds FlowAction elements; the add methods reject null, while setFlowActions copies whatever
   * the given list holds.
   */
  private List flowActions;

  /**
   * Constructor
   */
  public IfThenBlockFA() {
    // Both parent links are set here, so the reference and the list point back at this block from
    // construction.
    decisionRef.setParent(this);
    flowActions = new ROMObjectList((AbstractROMObject)this);
  }

  public void addFlowAction(FlowAction flowAction) {
    if (flowAction == null) {
      throw new IllegalArgumentException("flowAction must not be null");
    }
    flowActions.add((Object)flowAction);
  }

  public void addFlowAction(FlowAction flowAction, int index) {
    if (flowAction == null) {
      throw new IllegalArgumentException("flowAction must not be null");
    }
    flowActions.add(index, (Object)flowAction);
  }

  public Object clone() throws CloneNotSupportedException {
    // super.clone copies fields shallowly, so the reference and the list are replaced below;
    // otherwise the clone would share them with the original.
    IfThenBlockFA retVal = (IfThenBlockFA)super.clone();
    retVal.decisionRef = (EntityRef)this.decisionRef.clone();
    // The cloned reference still points at the original block until it is re-parented here.
    retVal.decisionRef.setParent((AbstractROMObject)retVal);
    retVal.flowActions = new ROMObjectList((AbstractROMObject)retVal);
    for (int i = 0; i < this.flowActions.size(); i++) {
      FlowAction flowAction = (FlowAction)this.flowActions.get(i);
      // Each action is cloned and added through the new list, which is owned by retVal.
      retVal.flowActions.add(flowAction.clone());
    }
    return (Object)retVal;
  }

  public void doRecursive(RecursiveOperation recursiveOperation) {
    recursiveOperation.operateOnIfThenBlockFA(this);
    this.decisionRef.doRecursive(recursiveOperation);
    for (int i = 0; i < this.flowActions.size(); i++) {
      FlowAction flowAction = (FlowAction)this.flowActions.get(i);
      flowAction.doRecursive(recursiveOperation);
    }
  }

  public EntityRef getDecisionEntityRef() {
    return this.decisionRef;
  }

  public String getDecisionGuid() {
    return this.decisionRef.getGuid();
  }

  public String getDecisionName() {
    return this.decisionRef.getName();
  }

  public FlowAction getFlowActionAt(int index) {
    return (FlowAction)this.flowActions.get(index);
  }

  public int getFlowActionCount() {
    return this.flowActions.size();
  }

  public List getFlowActions() {
    return this.flowActions;
  }

  /**
   * Deserialization does not run the constructor, so parent links are restored here. The cast
   * requires flowActions to be a ROMObjectList.
   */
  private Object readResolve() throws ObjectStreamException {
    if (this.decisionRef != null) {
      this.decisionRef.setParent((AbstractROMObject)this);
    }
    ((ROMObjectList)this.flowActions).setParent((AbstractROMObject)this);
    return (Object)this;
  }

  public FlowAction removeFlowAction(int index) {
    return (FlowAction)this.flowActions.remove(index);
  }

  public boolean removeFlowAction(FlowAction flowAction) {
    if (flowAction == null) {
      throw new IllegalArgumentException("flowAction must not be null");
    }
    // Matches by identity, not equals, scanning from the end, so the last occurrence of that exact
    // instance is removed. Returns false if it is absent.
    for (int i = this.flowActions.size() - 1; i >= 0; i--) {
      if (this.flowActions.get(i) == flowAction) {
        this.flowActions.remove(i);
        return true;
      }
    }
    return false;
  }

  public void setDecisionGuid(String decisionGuid) {
    this.decisionRef.setGuid(decisionGuid);
  }

  public void setDecisionName(String decisionName) {
    this.decisionRef.setName(decisionName);
  }

  /**
   * A null argument empties the list. Passing this block's own list does nothing, because clearing
   * it first would empty the source before addAll.
   */
  public void setFlowActions(List list) {
    if (list == null) {
      this.flowActions.clear();
    } else if (list != this.flowActions) {
      this.flowActions.clear();
      this.flowActions.addAll(list);
    }
  }

  /**
   * Example: a decision named Approve with two actions gives if("Approve") then, a newline, then
   * each action followed by ";" and a newline. A decision with no name gives if() then.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer(200);
    buffer.append("if(");
    if (this.decisionRef.getName() != null) {
      buffer.append(new StringBuffer().append("\"").append(this.decisionRef.getName()).append("\"").toString());
    }
    buffer.append(") then\n");
    for (int i = 0; i < this.flowActions.size(); i++) {
      FlowAction flowAction = (FlowAction)this.flowActions.get(i);
      buffer.append(flowAction.toString());
      buffer.append(";\n");
    }
    return buffer.toString();
  }
}
