/*
 * Identifies one action inside a rule by pairing a RuleLocation parent with the action's position
 * in that rule's right-hand side list, the index ROMLocationFinderStack takes from
 * ActionRule.getRHS(). Equality checks the inherited comparison before the index.
 */
package com.melsanix.qrules.networkcommon;

import java.io.Serializable;

public class RuleActionLocation
    extends Location
    implements Serializable, Cloneable
{
    private int actionIndex;

    public RuleActionLocation(RuleLocation ruleLocation,
                              int actionIndex)
    {
        super(ruleLocation);

        if(ruleLocation == null)
        {
            throw new IllegalArgumentException("ruleLocation must not be null");
        }
        // Indices are zero-based, so 0 is valid and only negatives are rejected.
        if(actionIndex < 0)
        {
            throw new IllegalArgumentException("actionIndex is invalid: " + actionIndex);
        }

        this.actionIndex = actionIndex;
    }

    public Object clone()
        throws CloneNotSupportedException
    {
        return super.clone();
    }

    protected int computeHashCode()
    {
        return this.actionIndex;
    }

    /**
     * For example, names p, r, x and index 2 give RulesetLocation(p, r), then a RuleLocation under
     * it for x, then this location at 2; a null name or a negative index throws from the matching
     * constructor.
     */
    public static RuleActionLocation createRuleActionLocation(String projectName,
                                                              String rulesetName,
                                                              String ruleName,
                                                              int actionIndex)
    {
        RulesetLocation rulesetLocation = new RulesetLocation(projectName, rulesetName);
        RuleLocation ruleLocation = new RuleLocation(rulesetLocation, ruleName);

        return new RuleActionLocation(ruleLocation, actionIndex);
    }

    public boolean equals(Object obj)
    {
        boolean retVal = super.equals(obj);
        if(!retVal)
        {
            // not even equal to parent object
            return false;
        }

        if(!(obj instanceof RuleActionLocation))
        {
            return false;
        }

        RuleActionLocation other = (RuleActionLocation) obj;

        if(this.actionIndex != other.actionIndex)
        {
            return false;
        }

        return true;
    }

    public int getActionIndex()
    {
        return actionIndex;
    }
}
