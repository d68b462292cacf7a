/*
 * Holds an apply-rule action as two lists, rule references and arguments, plus an optional
 * variable name. Rules enter either as bare names wrapped in new references or as references
 * retyped to "rule". clone gives the copy its own lists of cloned elements, doRecursive walks the
 * action before its parts, and toString builds the text form.
 */
package com.melsanix.qrules.rom;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents an apply rule task action.  It references
 * one or more rules, optional arguments and an optional variable
 * to update.
 */
public class ApplyRuleTaskAction extends TaskAction
{
    private List arguments;
    private List ruleReferences;
    private String variableName;

    public ApplyRuleTaskAction()
    {
        super(0);
        this.arguments = new ArrayList();
        this.ruleReferences = new ArrayList();
    }

    public void addArgument(Argument argument)
    {
        if (argument == null)
            throw new IllegalArgumentException("argument must not be null");

        arguments.add(argument);
    }

    public void addRuleName(String ruleName)
    {
        // Each call adds a new reference, so adding the same name twice lists that rule twice.
        EntityRef ref = new EntityRef(ruleName, "rule", null);
        ruleReferences.add(ref);
    }

    public void addRuleReference(EntityRef entityRef)
    {
        if (entityRef == null)
            throw new IllegalArgumentException("entityRef must not be null");

        // The caller's reference itself is retyped and stored, not a copy, so later changes the
        // caller makes to it show up in this action.
        entityRef.setType("rule");
        ruleReferences.add(entityRef);
    }

    public Object clone() throws CloneNotSupportedException
    {
        ApplyRuleTaskAction retVal = (ApplyRuleTaskAction) super.clone();

        // Fresh lists filled with clones keep the copy from sharing or altering the source's rule
        // references and arguments.
        retVal.ruleReferences = new ArrayList();
        for (int i=0; i < ruleReferences.size(); i++)
        {
            EntityRef ref = (EntityRef) ruleReferences.get(i);
            retVal.ruleReferences.add(ref.clone());
        }

        retVal.arguments = new ArrayList();
        for (int i=0; i < arguments.size(); i++)
        {
            Argument arg = (Argument) arguments.get(i);
            retVal.arguments.add(arg.clone());
        }

        return retVal;
    }

    public void doRecursive(RecursiveOperation op)
    {
        // Pre-order walk: the operation sees this action first, then each rule reference and then
        // each argument, in list order.
        op.operateOnApplyRuleTaskAction(this);

        for (int i=0; i < ruleReferences.size(); i++)
        {
            EntityRef ref = (EntityRef) ruleReferences.get(i);
            ref.doRecursive(op);
        }

        for (int i=0; i < arguments.size(); i++)
        {
            Argument arg = (Argument) arguments.get(i);
            arg.doRecursive(op);
        }
    }

    public List getArguments()
    {
        return arguments;
    }

    public List getRuleReferences()
    {
        return ruleReferences;
    }

    public String getVariableName()
    {
        return variableName;
    }

    public void setArguments(List listOfArguments)
    {
        if (listOfArguments == null)
            throw new IllegalArgumentException("arguments must not be null");

        // Without this check, passing the current list back in would clear it before addAll reads
        // from it, leaving it empty.
        if (arguments == listOfArguments)
            return;

        // Elements are copied into the existing list, so later changes to the caller's list do not
        // reach this action.
        arguments.clear();
        arguments.addAll(listOfArguments);
    }

    public void setRuleReferences(List listOfReferences)
    {
        if (listOfReferences == null)
            throw new IllegalArgumentException("references must not be null");

        if (ruleReferences == listOfReferences)
            return;

        ruleReferences.clear();
        ruleReferences.addAll(listOfReferences);
    }

    public void setVariableName(String variableName)
    {
        this.variableName = variableName;
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        // For rules A and B, arguments x and y, and variable v this yields apply rule "A", "B" on
        // xy update v, because arguments are appended with no separator.
        buffer.append("apply rule ");

        for (int i=0; i < ruleReferences.size(); i++)
        {
            if (i != 0)
                buffer.append(", ");
            EntityRef entityRef = (EntityRef)ruleReferences.get(i);
            buffer.append("\"" + entityRef.getName() + "\"");
        }

        if (arguments.size() > 0)
        {
            buffer.append(" on ");

            for (int i=0; i < arguments.size(); i++)
                buffer.append(arguments.get(i).toString());
        }

        if (variableName != null)
        {
            buffer.append(" update ");
            buffer.append(variableName);
        }

        return buffer.toString();
    }
}
