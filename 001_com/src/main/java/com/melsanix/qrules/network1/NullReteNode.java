package com.melsanix.qrules.network1;

import com.melsanix.qrules.network.ReteException;

/**
 * No-op node: it takes tokens and visits without effect, ending a chain that needs a node but no
 * behaviour.
 */
public class NullReteNode extends AbstractReteNode {

  /**
   * Accepts the specified Visitor.
   * NullReteNode does nothing
   */
  public void accept(ReteNodeVisitor v) {
  }
  
  /**
   * Does nothing
   */
  public void assertToken(BvReteNode sender, BvReteToken token)
    throws ReteException {
  }

  /**
   * Does nothing
   */
  public void retractToken(BvReteNode sender, BvReteToken token)
    throws ReteException {
  }
  
  public void clearNode() {
  }
}
