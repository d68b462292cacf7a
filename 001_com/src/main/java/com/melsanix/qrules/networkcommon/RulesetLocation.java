/*
 * Identifies a ruleset by project name and ruleset name and is built with no parent, making it the
 * root of the location chain; ROMLocationFinderStack passes one as the parent when creating flow,
 * rule, task and decision locations.
 */
package com.melsanix.qrules.networkcommon;

public class RulesetLocation
    extends Location
{
    private String projectName;
    private String rulesetName;

    public RulesetLocation(String projectName,
                           String rulesetName)
    {
        super();

        if(projectName == null)
        {
            throw new IllegalArgumentException("projectName must not be null");
        }
        if(rulesetName == null)
        {
            throw new IllegalArgumentException("rulesetName must not be null");
        }
        this.projectName = projectName;
        this.rulesetName = rulesetName;
    }

    public Object clone()
        throws CloneNotSupportedException
    {
        return super.clone();
    }

    /**
     * The multiplier makes swapped names differ: names a and b (hashes 97 and 98) give 97*123+98 =
     * 12029 one way and 98*123+97 = 12151 the other; large values wrap around in int arithmetic.
     */
    protected int computeHashCode()
    {
        return (projectName.hashCode() * 123) + rulesetName.hashCode();
    }

    public boolean equals(Object obj)
    {
        boolean retVal = super.equals(obj);

        if(!retVal)
        {
            return false;
        }

        if(!(obj instanceof RulesetLocation))
        {
            return false;
        }

        RulesetLocation otherLocation = (RulesetLocation) obj;

        // Both names must match exactly; neither can be null after construction.
        if(!otherLocation.projectName.equals(this.projectName))
        {
            return false;
        }

        if(!otherLocation.rulesetName.equals(this.rulesetName))
        {
            return false;
        }

        return true;
    }

    public String getProjectName()
    {
        return this.projectName;
    }

    public String getRulesetName()
    {
        return this.rulesetName;
    }
}
