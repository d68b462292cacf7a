package com.melsanix.qrules.network;

/**
 * Kind node without a kind of its own. It forwards a single enter token down
 * the tree until it receives a reset token. Not keeping track of facts.
 */
public class EmptyKindNode extends KindNode implements KindProvider {
    private Rete engine;

    /**
     * One shared enter token is built once and reused for every entry.
     */
    private ReteToken enterToken;

    private ReteToken exitToken;

    private KindCombo kindCombo = new KindCombo();

    private boolean entered;

    public EmptyKindNode(Rete engine) {
        this.engine = engine;
        enterToken = new EmptyToken(engine,
            1);
        exitToken = new EmptyToken(engine,
            2);
        this.entered = false;

    }

    /**
     * All activate methods FORWARD tokens.
     */
    public boolean activate(ReteToken token) throws ReteException {
        // if reset token, propagate that and reset.
        if (token.getTag() == ReteToken.CLEAR) {
            propagate(token);
            this.entered = false;
        } else if (!this.entered) {
            // for any other token, pump the enter token down the line once.
            this.entered = true;
            propagate(enterToken);
        }

        return true;
    }

    public boolean equals(Object node) {
        if (node == this) {
            return true;
        }
        // Any two EmptyKindNodes compare equal, whatever engine they belong to.
        if (node instanceof EmptyKindNode) {
            return true;
        }
        return false;
    }

    /**
     * @return KindCombo of this node
     */
    public KindCombo getKindCombo() {
        return this.kindCombo;
    }

    public String toString() {
        return "EmptyKindNode";
    }
}
