/*
 * Walks rete nodes and empties each alpha, mutex or terminal node after the base visitor has
 * handled it. The generic visit routes a node by its runtime type to the matching handler, and a
 * node of any other type is not cleared.
 */
package com.melsanix.qrules.network1;

public class ClearingReteListener extends ReteNodeVisitorBase {
  private boolean printNodes;

  public ClearingReteListener(final boolean print) {
    super(print);
    printNodes = print;
  }

  public void visit(final AlphaNode alphaNode) {
    // The base visitor runs before clearNode, so it handles the node while its contents are still
    // in place.
    super.visit(alphaNode);
    alphaNode.clearNode();
  }

  /**
   * This method clears a mutex node; visit dispatches mutex nodes here.
   */
  public void clearMutexNode(final MutexNode mutexNode) {
    super.visit(mutexNode);
    mutexNode.clearNode();
  }

 public void visit(BvReteNode reteNode) {
    // The casts select the typed overloads; calling visit on the BvReteNode itself would recurse
    // into this same method.
    if (reteNode instanceof AlphaNode) {
      AlphaNode alphaNode = (AlphaNode)reteNode;
      this.visit(alphaNode);
    } else if (reteNode instanceof MutexNode) {
      MutexNode mutexNode = (MutexNode)reteNode;;
      this.clearMutexNode(mutexNode);
     } else if (reteNode instanceof TerminalNode) {
      TerminalNode terminalNode = (TerminalNode)reteNode;
      this.visit(terminalNode);
    }

    if (printNodes) {
      String sName = reteNode.getClass().getName();
      sName = sName.substring(sName.lastIndexOf(".")+1);
    }
  }

  public void visit(TerminalNode terminalNode) {
    super.visit(terminalNode);
    terminalNode.clearNode();
  }
  
}
