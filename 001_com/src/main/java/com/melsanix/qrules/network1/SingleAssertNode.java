/*
 * Latches one empty token into the network. prepareNode builds that token, takes the node's types
 * from it and clears the flag. The first assertToken call then passes the token to the successors,
 * and later calls do nothing until clearNode resets the flag. reassertToken forwards the given
 * fact every time, and retraction has no effect.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.network.ReteException;

public class SingleAssertNode extends KindedReteNode {

  private EmptyReteToken factTypeTable;
  private boolean asserted;

  public SingleAssertNode() {
    super();
  }

  @Override
  public void accept(ReteNodeVisitor nodeVisitor) {
    nodeVisitor.visit(this);
    // Successors are walked from here only when the visitor asks for left-first order; otherwise
    // this method visits just this node.
    if (nodeVisitor.isLeftFirst()) {
      acceptOnSuccessors(nodeVisitor);
    }
  }

  @Override
  public void assertToken(
    BvReteNode lastModifiedBy,
    BvReteToken assertedToken)
    throws ReteException {
    if (!this.asserted) {
      this.asserted = true;
      // The stored empty token is sent, not assertedToken, so the incoming token's content never
      // reaches the successors.
      assertTokenToSuccessors(this.factTypeTable);
    }
  }

  @Override
  public void clearNode() {
    this.asserted = false;
  }

  @Override
  public void prepareNode() throws ReteException {
    super.prepareNode();
    this.factTypeTable = new EmptyReteToken();
    this.types = this.factTypeTable.getFactTypes();
    this.asserted = false;
  }

  @Override
  public void reassertToken(BvReteFact fact) throws ReteException {
    assertTokenToSuccessors(fact);
  }

  @Override
  public void retractToken(
    BvReteNode lastModifiedBy,
    BvReteToken retractedToken)
    throws ReteException {
  }

  @Override
  public String toString() {
    return new StringBuffer("EKN").append(getNodeId()).toString();
  }
}
