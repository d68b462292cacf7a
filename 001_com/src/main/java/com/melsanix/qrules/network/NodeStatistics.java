/*
 * Collects size figures for a Rete network as a visitor: visit is called for each node reached, so
 * a node reached along several links counts once as a node but once per link. describe joins them
 * into one line, with the root counted as one.
 */
package com.melsanix.qrules.network;

import java.util.HashMap;
import java.util.Map;

/**
 * Visitor that counts the nodes and links of a Rete network.
 */
public class NodeStatistics extends NodeVisitor {
    /**
     * Seen nodes keyed by the node itself, so which nodes count as the same depends on the node
     * classes' equals and hashCode.
     */
    private Map nodes = new HashMap(100);
    private int kindCount = 0;
    private int alphaCount = 0;
    private int joinCount = 0;
    private int mutexCount = 0;
    private int terminalCount = 0;
    boolean printNodes = false;
    int linkCount = 0;

    public NodeStatistics(boolean print) {
        super();
        printNodes = print;
    }

    private boolean containsNode(ReteNode node) {
        return nodes.containsKey(node);
    }

    /**
     * Only the seen-node map is emptied; the type counters and linkCount keep their values.
     */
    public void reset() {
        nodes.clear();
    }

    public int getAlphaCount() {
        return alphaCount;
    }

    public int getJoinCount() {
        return joinCount;
    }

    public int getKindCount() {
        return kindCount;
    }

    public int getLinkCount() {
        return linkCount;
    }

    public int getMutexCount() {
        return mutexCount;
    }

    public int getNodeCount() {
        return nodes.size();
    }

    public String describe() {
        String description = "RootNode=1";
        description += (" KindNodes=" + getKindCount());
        description += (" AlphaNodes=" + getAlphaCount());
        description += (" JoinNodes=" + getJoinCount());
        description += (" TerminalNodes=" + getTerminalCount());
        description += (" MutexNodes=" + getMutexCount());
        description += (" Total Nodes=" + getNodeCount());
        description += (" Total Links=" + getLinkCount());
        return description;
    }

    public int getTerminalCount() {
        return terminalCount;
    }

    public void visit(ReteNode node) {
        // Example: a node reached twice adds 2 to linkCount but 1 to the node count.
        linkCount++;
        if (!containsNode(node)) {
            nodes.put(node, node);
            // The first matching type wins, so a node fitting several of these checks is counted
            // under the earliest one.
            if (node instanceof KindNode)
                kindCount++;
            else if (node instanceof AlphaNode)
                alphaCount++;
            else if (node instanceof JoinNode)
                joinCount++;
            else if (node instanceof MutexNode)
                mutexCount++;
            else if (node instanceof TerminalNode)
                terminalCount++;
        }
        if (printNodes) {
            String className = node.getClass().getName();
            className = className.substring(className.lastIndexOf(".") + 1);
            System.err.println(linkCount + ":" + className + " " + node.toString());
        }
    }
}
