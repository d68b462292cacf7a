/*
 * A join node that also reports a kind combo, made from the kinds of all its parents. This lets
 * the builder use it as a kind-providing parent. The combo is null until clearState runs, so
 * clearState must follow attaching both parents, as the builder does. Every parent must be a
 * KindProvider, or an IllegalStateException is thrown.
 */
package com.melsanix.qrules.network;

import java.util.ArrayList;
import java.util.List;

public class PredictableTwoAndJoinNode extends BetaNode implements KindProvider
{

    public PredictableTwoAndJoinNode()
    {
        super(null);
    }

    private KindCombo kindCombo;

    /**
     * Equality is identity, so two join nodes with the same parents never compare equal.
     */
    public boolean equals(Object obj)
    {
        return this == obj;
    }

    public KindCombo getKindCombo()
    {
        return kindCombo;
    }

    /**
     * also combines the kind combos of all parent nodes
     */
    public void clearState()
    {
        super.clearState();
        List kindList = new ArrayList(10);
        for (int i = 0; i < parents.size(); i++)
        {
            ReteNode node = (ReteNode) parents.get(i);
            if (node instanceof KindProvider)
            {
                KindCombo kc = ((KindProvider) node).getKindCombo();
                kc.fillKinds(kindList);
            } else throw new IllegalStateException(new StringBuffer(
                    "PredictableTwoAndJoinNode: my parent node is not a NodeOutputKindIsPredictable: ").append(
                    node).toString());
        }
        kindCombo = new KindCombo(kindList);
    }

    public String toString()
    {
        return new StringBuffer("PredictableTwoAndJoinNode: ").append(kindCombo)
                .toString();
    }
}
