/*
 * Finds which rules in a ruleset refer to a given variable by name, searching either the whole
 * rule, only its action side, or only its condition side. Each of the three static methods checks
 * its arguments, casts them to the concrete Ruleset and Variable types, walks every rule name, and
 * runs a fresh CountVariableOccurencesOperation over the chosen part of the rule. It keeps the
 * names whose count for the variable is at least one, in the order getRuleNames returns them. The
 * methods share no state.
 */
package com.melsanix.qrules.introspector;

import com.melsanix.qrules.engine.AbstractRuleset;
import com.melsanix.qrules.engine.AbstractVariable;
import com.melsanix.qrules.rom.Action;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.CountVariableOccurencesOperation;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.rom.RefAction;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.rom.XmlAction;

public class RulesetIntrospector
{
  public static String[] getRulesWhichUseThisDefinition(AbstractRuleset ruleset, AbstractVariable absVar)
  {
    if (ruleset == null)
    {
      throw new IllegalArgumentException("Ruleset can not be null");
    }
    if (absVar == null)
    {
      throw new IllegalArgumentException("Variable can not be null");
    }


    // These casts throw ClassCastException if other implementations of the abstract types are
    // passed; each rule fetched below is likewise assumed to be an ActionRule.
    Ruleset argRuleset = (Ruleset)ruleset;
    Variable argVariable = (Variable)absVar;

    String varName = argVariable.getName();
    String[] ruleNamesArr = argRuleset.getRuleNames();

    java.util.List resultRulesList = new java.util.ArrayList();

    for (int i = 0; i < ruleNamesArr.length; i++)
    {
      ActionRule rule = (ActionRule) argRuleset.getRule(ruleNamesArr[i]);

      // A new counter per rule keeps counts from earlier rules from carrying over; reusing one
      // would list every rule after the first match.
      CountVariableOccurencesOperation countVariablesOpr = new CountVariableOccurencesOperation();
      rule.doRecursive(countVariablesOpr);

      // Matching is by name only, so a rule that uses the variable three times gets a count of 3
      // but is added once.
      int count = countVariablesOpr.getCount(varName);

      if (count >=1)
      {
        resultRulesList.add(ruleNamesArr[i]);
      }
    }


    // When no rule matches, this returns an empty array, not null.
    return (String[])resultRulesList.toArray(new String[resultRulesList.size()]);
  }


  public static String[] getRulesWhichUseThisDefinitionInTheActions(AbstractRuleset ruleset, AbstractVariable absVar)
  {
    if (ruleset == null)
    {
      throw new IllegalArgumentException("Ruleset can not be null");
    }

    if (absVar == null)
    {
      throw new IllegalArgumentException("Variable can not be null");
    }


    Ruleset argRuleset = (Ruleset)ruleset;
    Variable argVariable = (Variable)absVar;

    String varName = argVariable.getName();
    String[] ruleNamesArr = argRuleset.getRuleNames();

    java.util.List resultRulesList = new java.util.ArrayList();

    for (int i = 0; i < ruleNamesArr.length; i++)
    {
      ActionRule rule = (ActionRule) argRuleset.getRule(ruleNamesArr[i]);

      CountVariableOccurencesOperation countVariablesOpr = new CountVariableOccurencesOperation();

      java.util.List rhs = rule.getRHS();
      // Items that are none of Action, XmlAction or RefAction are skipped and add nothing to the
      // count.
      for (int j = 0; j< rhs.size(); j++)
      {
        Object item = rhs.get(j);

        if (item instanceof Action)
        {
          Action action = (Action)item;

          action.doRecursive(countVariablesOpr);
        }
        else if (item instanceof XmlAction)
        {
          XmlAction action = (XmlAction)item;

          action.doRecursive(countVariablesOpr);
        }
        else if (item instanceof RefAction)
        {
          RefAction action = (RefAction)item;

          action.doRecursive(countVariablesOpr);
        }
      }


      int count = countVariablesOpr.getCount(varName);

      if (count >=1)
      {
        resultRulesList.add(ruleNamesArr[i]);
      }
    }


    return (String[])resultRulesList.toArray(new String[resultRulesList.size()]);
  }



  public static String[] getRulesWhichUseThisDefinitionInTheConditions(AbstractRuleset ruleset, AbstractVariable absVar)
  {
    if (ruleset == null)
    {
      throw new IllegalArgumentException("Ruleset can not be null");
    }

    if (absVar == null)
    {
      throw new IllegalArgumentException("Variable can not be null");
    }


    Ruleset argRuleset = (Ruleset)ruleset;
    Variable argVariable = (Variable)absVar;

    String varName = argVariable.getName();
    String[] ruleNamesArr = argRuleset.getRuleNames();

    java.util.List resultRulesList = new java.util.ArrayList();

    for (int i = 0; i < ruleNamesArr.length; i++)
    {
      ActionRule rule = (ActionRule) argRuleset.getRule(ruleNamesArr[i]);

      CountVariableOccurencesOperation countVariablesOpr = new CountVariableOccurencesOperation();

      java.util.Vector lhs = rule.getLHS();
      for (int j = 0; j< lhs.size(); j++)
      {
        // Every condition entry is assumed to be a Fact; any other type causes a
        // ClassCastException.
        Fact fact = (Fact)lhs.get(j);

        fact.doRecursive(countVariablesOpr);
      }


      int count = countVariablesOpr.getCount(varName);

      if (count >=1)
      {
        resultRulesList.add(ruleNamesArr[i]);
      }
    }


    return (String[])resultRulesList.toArray(new String[resultRulesList.size()]);
  }


}
