/*
 * Keeps a node's parents in insertion order, without duplicates by identity, and records in
 * parentIndex which parent sent the current token.
 */
package com.melsanix.qrules.network;

import java.util.ArrayList;

/**
 * Base class for nodes that keep track of their parent nodes.
 */
public abstract class ParentTrackingNode extends ReteNode {
    protected ArrayList parents;
    protected int parentIndex;

    public ParentTrackingNode() {
        super();
        parents = new ArrayList();
    }

    /**
     * Searches by identity from the end and leaves the result in parentIndex for the caller to
     * read; an unknown parent sets it to -1 and prints the node and its parents.
     */
    protected void findParentIndex(ReteNode parent) {
        int exitLoop = parents.size() - 1;
        while (exitLoop >= 0) {
            if (parents.get(exitLoop) == parent) {
                parentIndex = exitLoop;
                return;
            }
            exitLoop--;
        }
        parentIndex = -1;
        System.out.println("ERROR: Parent index is null: " + this + " got parent Node : " + parent);
        System.out.println("MY parents are: " + parents);
    }

    public final int getParentCount() {
        return parents.size();
    }

    public ArrayList getParents() {
        return parents;
    }

    private boolean hasParent(ReteNode node) {
        boolean retVal = false;
        for (int i = parents.size() - 1; i >= 0; i--)
            if (parents.get(i) == node) {
                retVal = true;
                break;
            }
        return retVal;
    }

    protected void setParent(ReteNode node) {
        if (!hasParent(node))
            parents.add(node);
    }
}
