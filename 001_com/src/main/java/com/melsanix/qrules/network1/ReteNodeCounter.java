/*
 * Walks a Rete network as a visitor and counts nodes by kind. Along the way it prepares any node
 * not yet prepared, gives unnumbered nodes ids and records every id seen. Each typed visit checks
 * isVisited first, so a node reached through several parents is counted once. Alpha and terminal
 * visits also hand their parents' fact-type names to a FactIndexVisitor, which alpha visits then
 * run over their PT expressions. describe() reports the counts and getTerminalNodes the terminal
 * nodes by rule name.
 */
package com.melsanix.qrules.network1;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;
import com.melsanix.qrules.network.ReteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReteNodeCounter extends ReteNodeVisitorBase {
  private static final Logger logger = LogManager.getLogger("com.melsanix.qrules.network1");
  /**
   * Ids are handed out in visit order from 0, only to nodes whose id is still -1.
   */
  private int nextNodeId = 0;

  private int rootNodeCount;
  private int javaKindNodeCount;
  private int xmlKindNodeCount;
  private int emptyKindNodeCount;
  private int alphaNodeCount;
  private int joinNodeCount;
  private int terminalNodeCount;
  private int mutexNodeCount;

  private BvRete rete;
  private FactIndexVisitor factTypeCollector;
  /**
   * Used as a set of seen node ids; key and value are the same Integer.
   */
  private Map nodeIdMap;
  /**
   * Keyed by rule name, so for two terminal nodes with the same rule name the later one wins.
   */
  private Map terminalNodes;
  /**
   * Reused scratch list, cleared before each setFactTypes call.
   */
  List factTypeLists;

  public ReteNodeCounter(BvRete rete) {
    super(true);
    this.rete = rete;
    factTypeCollector = new FactIndexVisitor(rete);
    nodeIdMap = new HashMap(51);
    factTypeLists = new ArrayList(10);
    terminalNodes = new HashMap(21);
  }

  public String describe() {
    StringBuffer buffer = new StringBuffer(200);
    buffer.append("RootNodes=");
    buffer.append(rootNodeCount);
    buffer.append(", JavaKindNodes=");
    buffer.append(javaKindNodeCount);
    buffer.append(", XmlKindNodes=");
    buffer.append(xmlKindNodeCount);
    buffer.append(", EmptyKindNodes=");
    buffer.append(emptyKindNodeCount);
    buffer.append(", AlphaNodes=");
    buffer.append(alphaNodeCount);
    buffer.append(", JoinNodes=");
    buffer.append(joinNodeCount);
    buffer.append(", TerminalNodes=");
    buffer.append(terminalNodeCount);
    buffer.append(", MutexNodes=");
    buffer.append(mutexNodeCount);
    return buffer.toString();
  }

  public Map getTerminalNodes() {
    return terminalNodes;
  }

  /**
   * First pass gives the collector one name array per parent, in parent order; every parent must
   * be an AbstractKindComboNode or the cast throws. That context is used to walk alphaPTNode. For
   * token-storing alpha nodes, a second pass uses the node's own names to walk secondaryPTNode.
   */
  public void visit(AlphaNode alphaNode) {
    if (isVisited(alphaNode)) {
      return;
    }
    super.visit(alphaNode);
    alphaNodeCount++;

    factTypeLists.clear();
    for (int i=0; i<alphaNode.parentNodes.length; i++) {
      AbstractKindComboNode kindComboNode = (AbstractKindComboNode) alphaNode.parentNodes[i];
      String[] factTypesArray = kindComboNode.getNullKindNames();
      factTypeLists.add(factTypesArray);
    }
    factTypeCollector.setFactTypes(factTypeLists);
    alphaNode.alphaPTNode.visitPTNode(factTypeCollector);

    if (alphaNode.storeTokens) {
      factTypeLists.clear();
      factTypeLists.add(alphaNode.getNullKindNames());
      factTypeCollector.setFactTypes(factTypeLists);
      alphaNode.secondaryPTNode.visitPTNode(factTypeCollector);
    }
  }

  public void visit(SingleAssertNode emptyKindNode) {
    if (isVisited(emptyKindNode)) {
      return;
    }
    super.visit(emptyKindNode);
    emptyKindNodeCount++;
  }

  public void visit(JavaKindNode javaKindNode) {
    if (isVisited(javaKindNode)) {
      return;
    }
    super.visit(javaKindNode);
    javaKindNodeCount++;
  }

  public void visit(MutexNode mutexNode) {
    if (isVisited(mutexNode)) {
      return;
    }
    super.visit(mutexNode);
    mutexNodeCount++;
  }

  public void visit(PredictableAndJoinNode predictableTwoAndJoinNode) {
    if (isVisited(predictableTwoAndJoinNode)) {
      return;
    }
    super.visit(predictableTwoAndJoinNode);
    joinNodeCount++;
  }

  /**
   * Shared per-node step: prepare the node if needed, assign an id if it has none, then record the
   * id. Only AbstractReteNode instances can get an id; any other unnumbered node keeps -1 and -1
   * is recorded.
   */
  protected void visit(BvReteNode reteNode) {
    if (!reteNode.isPrepared()) {
      try {
        reteNode.prepareNode();
      }
      catch (ReteException ex) {
        // The failure is logged with its cause and then rethrown unchecked, so the walk stops at
        // the first node that cannot be prepared.
        logger.error(new StringBuffer("unable to prepare reteNode: ").append(ex.getMessage()).toString(), ex);
        throw new RuntimeException(new StringBuffer("unable to prepare reteNode: ").append(ex.getMessage()).toString());
      }
    }

    if (reteNode.getNodeId() == -1) {
      if (reteNode instanceof AbstractReteNode) {
        ((AbstractReteNode)reteNode).setNodeId(nextNodeId++);
      }
      else {
        System.out.println(new StringBuffer("WARN: Unable to assign ID to node: ").append(reteNode).toString());
      }
    }

    // Recorded after id assignment so that isVisited recognises the node on a later visit.
    Integer intObj = new Integer(reteNode.getNodeId());
    nodeIdMap.put(intObj, intObj);
  }

  public void visit(BvRootNode rootNode) {
    if (isVisited(rootNode)) {
      return;
    }
    super.visit(rootNode);
    rootNodeCount++;
  }

  /**
   * No PT expression is walked here. The collector only gets the first parent's names when that
   * parent is a KindProvider, and otherwise an empty list.
   */
  public void visit(TerminalNode terminalNode) {
    if (isVisited(terminalNode)) {
      return;
    }
    super.visit(terminalNode);
    terminalNodes.put(terminalNode.getRuleName(), terminalNode);
    terminalNodeCount++;

    factTypeLists.clear();
    BvReteNode parentNode = terminalNode.parentNodes[0];
    if (parentNode instanceof KindProvider) {
      String[] factTypesArray = ((KindProvider)parentNode).getNullKindNames();
      factTypeLists.add(factTypesArray);
    }
    factTypeCollector.setFactTypes(factTypeLists);
  }

  public void visit(TwoAndJoinNode twoAndJoinNode) {
    if (isVisited(twoAndJoinNode)) {
      return;
    }
    super.visit(twoAndJoinNode);
    joinNodeCount++;
  }

  public void visit(OrJoinNode twoOrJoinNode) {
    if (isVisited(twoOrJoinNode)) {
      return;
    }
    super.visit(twoOrJoinNode);
    joinNodeCount++;
  }

  public void visit(XMLKindNode xmlKindNode) {
    if (isVisited(xmlKindNode)) {
      return;
    }
    super.visit(xmlKindNode);
    xmlKindNodeCount++;
  }

    /**
     * A node still at id -1 matches once any -1 has been recorded, so every later unnumbered node
     * is treated as visited and skipped. The warning flags that case.
     */
    private boolean isVisited(BvReteNode node) {
    Integer intObject = new Integer(node.getNodeId());
    boolean retVal = nodeIdMap.get(intObject) != null;
    if (retVal && node.getNodeId() == -1) {
        System.out.println(new StringBuffer("WARN: node id not set for node: ").append(node).toString());
    }

    return retVal;
  }

}
