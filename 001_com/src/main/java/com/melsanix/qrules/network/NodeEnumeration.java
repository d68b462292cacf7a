/*
 * Enumerates the nodes breadth first from the root, using a queue of child enumerations whose head
 * supplies the next node. Only non-empty enumerations are enqueued and an exhausted head is
 * dequeued at once, so hasMoreElements only checks the head. No visited set is kept, so a node
 * listed as a child of several nodes is returned once per listing.
 */
package com.melsanix.qrules.network;

import java.util.Enumeration;
import java.util.Vector;

/** enumerates the nodes reachable from a root node
 */ 
public final class NodeEnumeration implements Enumeration {
    protected LinkedQueue pending;
    
    public NodeEnumeration(ReteNode rootNode) {
        Vector v = new Vector(1);
        v.add(rootNode);
        pending = new LinkedQueue();
        pending.enqueue(v.elements());
    }
    
    public boolean hasMoreElements() {
        return !pending.isEmpty() && ((Enumeration)pending.peek()).hasMoreElements();
    }
    
    public Object nextElement() {
        Enumeration enumer = (Enumeration)pending.peek();
        ReteNode node = (ReteNode)enumer.nextElement();
        Enumeration children = node.getChildren();
        if (!enumer.hasMoreElements()) pending.dequeue();
        if (children.hasMoreElements()) pending.enqueue(children);
        return node;
    }
}
