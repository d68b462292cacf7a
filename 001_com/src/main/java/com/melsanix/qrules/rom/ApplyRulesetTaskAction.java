/*
 * Holds an apply-ruleset action as one ruleset reference plus a list of arguments. The reference
 * is created in the constructor and is only changed in place afterwards, so the name and guid
 * accessors read and write through it without a null check. clone gives the copy its own reference
 * and cloned arguments.
 */
package com.melsanix.qrules.rom;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents an apply ruleset task action.  It references
 * a ruleset and holds optional arguments.
 */
public class ApplyRulesetTaskAction extends TaskAction
{
    private List arguments;
    private EntityRef rulesetRef;

    public ApplyRulesetTaskAction()
    {
        super(1);

        this.arguments = new ArrayList();
        // The reference starts with a null name, so toString before setRulesetName prints apply
        // ruleset "null".
        this.rulesetRef = new EntityRef(null, "ruleset", null);
    }

    public void addArgument(Argument argument)
    {
        if (argument == null)
            throw new IllegalArgumentException("arg must not be null");

        arguments.add(argument);
    }

    public Object clone() throws CloneNotSupportedException
    {
        ApplyRulesetTaskAction retVal = (ApplyRulesetTaskAction) super.clone();

        // Cloning the reference stops a setRulesetName on the copy from renaming the source's
        // ruleset.
        retVal.rulesetRef = (EntityRef) rulesetRef.clone();

        retVal.arguments = new ArrayList();
        for (int i=0; i < arguments.size(); i++)
            retVal.arguments.add(((Argument)arguments.get(i)).clone());
        return retVal;
    }

    /**
     * The ruleset reference and then each argument are visited after this action.
     */
    public void doRecursive(RecursiveOperation recursiveOperation)
    {
        recursiveOperation.operateOnApplyRulesetTaskAction(this);
        rulesetRef.doRecursive(recursiveOperation);
        for (int i=0; i < arguments.size(); i++)
            ((Argument)arguments.get(i)).doRecursive(recursiveOperation);
    }

    public List getArguments()
    {
        return arguments;
    }

    public EntityRef getEntityRef()
    {
        return rulesetRef;
    }

    public String getRulesetGuid()
    {
        return rulesetRef.getGuid();
    }

    public String getRulesetName()
    {
        return rulesetRef.getName();
    }

    public void setArguments(List list)
    {
        if (list == null)
            throw new IllegalArgumentException("list must not be null");

        // Passing the current list back in would otherwise clear it before it is copied, emptying
        // it.
        if (list == arguments)
            return;

        arguments.clear();
        arguments.addAll(list);
    }


    public void setRulesetGuid(String rulesetGuid)
    {
        rulesetRef.setGuid(rulesetGuid);
    }

    public void setRulesetName(String rulesetName)
    {
        rulesetRef.setName(rulesetName);
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("apply ruleset ");
        // A ruleset named R with arguments x and y renders as apply ruleset "R" on xy, since
        // arguments are appended with no separator.
        buffer.append("\"" + rulesetRef.getName() + "\"");

        if (arguments.size() > 0)
        {
            buffer.append(" on ");
            for (int i=0; i < arguments.size(); i++)
                buffer.append(arguments.get(i).toString());
        }
        return buffer.toString();
    }
}
