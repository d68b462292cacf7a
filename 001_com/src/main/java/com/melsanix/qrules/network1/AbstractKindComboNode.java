package com.melsanix.qrules.network1;

import java.util.ArrayList;
import java.util.List;

/**
 * Rete node that knows the kinds of the facts in the tokens it passes on.
 */
public abstract class AbstractKindComboNode extends AbstractReteNode implements KindProvider
{
    /**
     * Output fact types, in the order of the facts in the tokens.
     */
    protected String[] types;
    protected BvKindCombo kindCombo;

    public AbstractKindComboNode()
    {
        super();
    }

    public AbstractKindComboNode(BvKindCombo kindCombo)
    {
        super();
        this.kindCombo = kindCombo;
    }

    /**
     * Kinds are computed only when no combo was given. A node built with a combo keeps it, and its
     * types stay null.
     */
    protected void buildKinds()
    {
        if (kindCombo == null)
        {
            computeKinds();
        }
    }

    /**
     * The output types are the types of the kind providing parents, in parent order.
     */
    protected void computeKinds()
    {
        // Parents must be resolved before parentNodes is read.
        resolveParents();
        List typeList = new ArrayList();
        for (int i = 0; i < parentNodes.length; i++)
        {
            // Parents that are not kind providers add no types.
            if (parentNodes[i] instanceof KindProvider)
            {
                String[] parentTypes = ((KindProvider)parentNodes[i]).getNullKindNames();
                for (int j = 0; j < parentTypes.length; j++)
                {
                    typeList.add(parentTypes[j]);
                }
            }
        }
        // Example: parents giving ["A"] and ["B","C"] make types ["A","B","C"], in that order.
        types = (String[])typeList.toArray(new String[typeList.size()]);
        kindCombo = new BvKindCombo(types);
    }

    public BvKindCombo getKindCombo()
    {
        return kindCombo;
    }

    public String[] getNullKindNames()
    {
        return types;
    }
}
