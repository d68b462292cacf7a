package com.melsanix.qrules.network;

/** 
 * used as the root of the Rete network.
 * It passes on any token it gets.
 */
public class RootNode extends ReteNode {
    /**
     * The root is its own parent, which marks the top of the network.
     */
    public RootNode() {
        setParent(this);
        depth = ReteNode.ROOT_DEPTH;
    }
    
    public boolean activate(ReteToken t) throws ReteException {
        propagate(t);
        return true;
    }
    
    public boolean isSelf(ReteNode node) {
        return node == this;
    }
    
    public String toString() {
        return (new StringBuffer("Root Node")).append(getIndex()).toString();
    }
}
