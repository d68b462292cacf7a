/*
 * Immutable key that pairs a project name with a ruleset name for hash-based lookup. Both names
 * are interned on construction, so equals can compare them by reference, and the hash is computed
 * once and reused.
 */
package com.melsanix.qrules.util;

public class RulesetKey {

    private String projectName;
    private String rulesetName;
    private int cachedHashCode;

    public RulesetKey(String projectName, String rulesetName)
    {
        if (projectName == null)
        {
            throw new IllegalArgumentException("projectName cannot be null");
        }
        if (rulesetName == null)
        {
            throw new IllegalArgumentException("rulesetName cannot be null");
        }
        this.projectName = projectName.intern();
        this.rulesetName = rulesetName.intern();
        // Sum of the two hashes; swapping project and ruleset gives the same hash, but equals
        // still tells such keys apart.
        cachedHashCode = this.projectName.hashCode() + this.rulesetName.hashCode();
    }

    public boolean equals(Object object)
    {
        if (object instanceof RulesetKey)
        {
            RulesetKey other = (RulesetKey) object;
            // Reference comparison works because both keys interned their names in the
            // constructor, so equal strings share one instance.
            return projectName == other.projectName && rulesetName == other.rulesetName;
        }
        return false;
    }

    public String getProjectName()
    {
        return projectName;
    }

    public String getRulesetName()
    {
        return rulesetName;
    }

    public int hashCode()
    {
        return cachedHashCode;
    }

    public String toString()
    {
        return new StringBuffer("project=").append(projectName).append(";ruleset=").
            append(rulesetName).toString();
    }
}
