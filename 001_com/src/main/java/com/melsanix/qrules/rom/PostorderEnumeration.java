package com.melsanix.qrules.rom;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.Vector;

/**
 * Enumerates a fact tree in post order: the children of a fact, each with its
 * own children first, and then the fact itself.
 */
public class PostorderEnumeration implements Enumeration {

    /**
     * Facts still to be returned, the next one on top.
     */
    private Stack pending = new Stack();

    /**
     * The whole order is worked out here, so facts added to the tree later are not returned.
     */
    public PostorderEnumeration(Fact root) {
        // Pushing each fact before its children, children in reverse order,
        // leaves the stack with the post order reversed.
        Stack work = new Stack();
        work.push(root);
        while (!work.isEmpty()) {
            Fact fact = (Fact) work.pop();
            pending.push(fact);
            Vector children = fact.getFactVector();
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    // For a root R with children A and B, pending holds R, B, A from the bottom
                    // up, so nextElement gives A, then B, then R.
                    work.push(children.get(i));
                }
            }
        }
    }

    public boolean hasMoreElements() {
        return !pending.isEmpty();
    }

    public Object nextElement() {
        if (pending.isEmpty()) {
            throw new NoSuchElementException();
        }
        return pending.pop();
    }
}
