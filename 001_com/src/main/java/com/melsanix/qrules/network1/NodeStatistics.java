/*
 * Collects counters from nodes while walking the Rete network as a visitor. The generic visit
 * checks each node's runtime class and calls the matching typed overload. Each overload records
 * snapshots into maps keyed by fact text or rule name. The getters then read those maps.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.rom.SimpleFact;
import com.melsanix.qrules.util.Counter;

import java.util.HashMap;
import java.util.Map;

/**
 * traverse the Rete tree and collect statistics on the nodes
 * 
 */
public class NodeStatistics extends ReteNodeVisitorBase {
  private Map terminalCounts;
  private Map matchCounts;
  private Map attemptCounts;
  private Map pendingCounts;
  private Map mutexCounts;
  private Map mutexBlockers;
  private Counter counter;

  private boolean printEnabled;

  public NodeStatistics(boolean print) {
    super(true);
    this.terminalCounts = new HashMap(21);
    this.matchCounts = new HashMap(21);
    this.attemptCounts = new HashMap(21);
    this.pendingCounts = new HashMap(21);
    this.mutexCounts = new HashMap(21);
    this.mutexBlockers = new HashMap(21);

    this.printEnabled = print;
    this.counter = new Counter();
  }

  public Map getAttemptCounts() {
    return this.attemptCounts;
  }

  public Map getMatchCounts() {
    return this.matchCounts;
  }

  public Map getMutexCounts() {
    return this.mutexCounts;
  }

  public Map getMutexBlockers() {
    return this.mutexBlockers;
  }

  public Map getPendingCounts() {
    return this.pendingCounts;
  }

  public Map getTerminalCounts() {
    return this.terminalCounts;
  }

  public void visit(AlphaNode alphaNode) {
    super.visit(alphaNode);
    SimpleFact[] sFacts = alphaNode.getFacts();
    int[] attemptCount = alphaNode.getMatchCounts();
    int[] matchCount = alphaNode.getPendingCounts();

    // The facts and both count arrays are read at the same index, so they must have the same
    // length. Facts with the same toString text overwrite each other's entries.
    for (int i = 0; i < sFacts.length; i++) {
      matchCounts.put(sFacts[i].toString(), new Counter(matchCount[i]));
      this.attemptCounts.put(sFacts[i].toString(), new Counter(attemptCount[i]));
    }
  }

  public void visit(MutexNode mutexNode) {
    super.visit(mutexNode);
    // The blocker entry is the node's own live counts map, not a copy, so later increments and
    // clearNode show through it. Entries are keyed by higher rule name, so when two mutex nodes
    // share a higher rule, only the last one visited is kept.
    this.mutexBlockers.put(mutexNode.getHigherRuleName(), mutexNode.getCounts());
    this.mutexCounts.put(mutexNode.getHigherRuleName(), new Counter(mutexNode.getTotalCount()));
  }

  /**
   * Nodes of any other type record nothing.
   */
  public void visit(BvReteNode reteNode) {
    if (reteNode instanceof AlphaNode) {
      AlphaNode alphaNode = (AlphaNode) reteNode;
      visit(alphaNode);
    } else if (reteNode instanceof MutexNode) {
      MutexNode mutexNode = (MutexNode) reteNode;
      visit(mutexNode);
    } else if (reteNode instanceof TerminalNode) {
      TerminalNode terminalNode = (TerminalNode) reteNode;
      visit(terminalNode);
    }
    if (this.printEnabled) {
      String sName = reteNode.getClass().getName();
      sName = sName.substring(sName.lastIndexOf(".") + 1);
    }
  }

  public void visit(TerminalNode terminalNode) {
    super.visit(terminalNode);
    // The Counter is a snapshot of the token count when the node is visited.
    this.terminalCounts.put(terminalNode.getRuleName(), new Counter(terminalNode.getTokenCount()));
  }
}
