/*
 * Names one rule within a ruleset, with a RulesetLocation as its parent; ROMLocationFinderStack
 * creates one when an ActionRule is pushed, and rule action locations hang beneath it.
 */
package com.melsanix.qrules.networkcommon;

public class RuleLocation
    extends Location
{
    private String ruleName;

    public RuleLocation(RulesetLocation parentLocation,
                        String ruleName)
    {
        super(parentLocation);

        if(parentLocation == null)
        {
            throw new IllegalArgumentException("parentLocation must not be null");
        }
        if(ruleName == null)
        {
            throw new IllegalArgumentException("ruleName must not be null");
        }

        this.ruleName = ruleName;
    }

    public Object clone()
        throws CloneNotSupportedException
    {
        return super.clone();
    }

    /**
     * Uses only the rule name, which is never null after construction, so this cannot throw.
     */
    protected int computeHashCode()
    {
        return this.ruleName.hashCode();
    }

    public boolean equals(Object obj)
    {
        boolean retVal = super.equals(obj);
        if(!retVal)
        {
            return false;
        }

        if(!(obj instanceof RuleLocation))
        {
            return false;
        }

        RuleLocation otherLocation = (RuleLocation) obj;
        // Names compare with case-sensitive String.equals, after the inherited check has already
        // passed.
        if(this.ruleName.equals(otherLocation.getRuleName()))
        {
            return true;
        }

        return false;
    }

    public String getRuleName()
    {
        return ruleName;
    }
}
